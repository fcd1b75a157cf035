/*
 * Wraps a DatePickerDialog that opens on a preset or current date and can enforce a lower bound.
 * Callers set the listener, the minimum dates, the starting date and the output format before the
 * dialog is built. onDateSet turns the picked day into a Calendar, formats it with AppUtils and
 * passes both values to the callback.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

import org.belrenex.learnwise.android.utility.AppUtils;

/**
 * Date Picker with minimum date support.
 * If a minimum date Calendar is provided, the selected date
 * cannot be set to less than it.
 */
public class DatePickerFragment extends DialogFragment
implements DatePickerDialog.OnDateSetListener {

	/**
	 * minDate is the primary lower bound and minDateFallback the secondary one. selectedDate only
	 * sets the date the picker opens on.
	 */
	private Calendar selectedDate, minDate, minDateFallback;
	/**
	 * Pattern passed to AppUtils.formatCalendar; a null pattern makes the formatted string empty.
	 */
	private String dateFormat = "yyyy-MM-dd";

	private DialogInterface.OnDismissListener dismissListener;
	 
	private OnDateSetCallback listener;

	public interface OnDateSetCallback {
		public void onDateSelected(String dateString, Calendar date);
	}
	 
	public DatePickerFragment() {
	}

	public void setOnDateSetListener(OnDateSetCallback listener) {
		this.listener = listener;
	}

	public void setMinDate2(Calendar minDate) {
		this.minDate = minDate;
	}

	/**
	 * The fallback minimum, used when no setMinDate2 value is set.
	 */
	public void setMinDate(Calendar minDate) {
		this.minDateFallback = minDate;
	}

	public void setSelectedDate(Calendar date) {
		this.selectedDate = date;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat  = dateFormat;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		return createDialog();
	}
	 
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from the current instant, so the Calendar keeps the present hour, minute and
        // seconds. Only year, month and day come from the picker, and the month is zero-based, as
        // the picker reports it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        notifyDateSet(formatDate(calendar), calendar);
	}

	private String formatDate(Calendar calendar) {
		return (dateFormat != null && calendar != null) 
			?	AppUtils.formatCalendar(calendar, dateFormat) : "";
	}


	private DatePickerDialog createDialog() {
		
		// The current date is stored back into selectedDate, so a later rebuild of the dialog
		// opens on the same day.
		if(selectedDate == null)
			selectedDate = Calendar.getInstance();
		
		int year = selectedDate.get(Calendar.YEAR);
		int month = selectedDate.get(Calendar.MONTH);
		int day = selectedDate.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dialog =  new DatePickerDialog(getActivity(), this, year, month, day);
		// Both bounds may be set. minDate is applied second and overrides the fallback: a fallback
		// of the 1st with a minDate of the 10th leaves the 10th as the earliest day.
		if(minDateFallback != null)
			dialog.getDatePicker().setMinDate(minDateFallback.getTimeInMillis());

		if(minDate != null)
			dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
		return dialog;
	}
	 
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		 
		if (dismissListener != null) {
			 dismissListener.onDismiss(dialog);
		}
	}
	 

	/**
	 * Without a listener the chosen date is dropped.
	 */
	private void notifyDateSet(String dateFormatted, Calendar date) {
		if(listener != null) {
			listener.onDateSelected(dateFormatted, date);
		}
	}
}

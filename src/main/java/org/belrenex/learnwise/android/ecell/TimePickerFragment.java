/*
 * Wraps a 24-hour TimePickerDialog that opens on a preset or current time. It reports the chosen
 * time through OnTimeSetCallback, both as a formatted string and as a Calendar. Callers set the
 * listener, the starting time and the format before the dialog is built.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

import org.belrenex.learnwise.android.utility.AppUtils;

public class TimePickerFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {

	public interface OnTimeSetCallback {
		public void onTimeSelected(String timeFormatted, Calendar time);
	}

	private Calendar selectedTime;
	/**
	 * Pattern passed to AppUtils.formatCalendar; a null pattern gives an empty string.
	 */
	private String timeFormat = "HH:mm";

	private DialogInterface.OnDismissListener dismissListener;

	private OnTimeSetCallback listener;

	public TimePickerFragment() {
		//empty
	}

	public void setOnTimeSetListener(OnTimeSetCallback listener) {
		this.listener = listener;
	}

	public void setSelectedTime(Calendar date) {
		this.selectedTime = date;
	}

	public void setTimeFormat(String dateFormat) {
		this.timeFormat = dateFormat;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default time in the picker
		return createDialog();
	}

	private String formatTime(Calendar time) {
		return (timeFormat != null && time != null) 
			?	AppUtils.formatCalendar(time, timeFormat) : "";
	}


	private TimePickerDialog createDialog() {

		// The current time is stored back, so a rebuilt dialog opens on the same hour and minute.
		if (selectedTime == null)
			selectedTime = Calendar.getInstance();
		
		int hourOfDay = selectedTime.get(Calendar.HOUR_OF_DAY);
		int minute = selectedTime.get(Calendar.MINUTE);

		// The final true makes the dialog use a 24-hour clock.
		TimePickerDialog dialog =  new TimePickerDialog(getActivity(), this, hourOfDay, minute, true);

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
	 * Without a listener the chosen time is dropped.
	 */
	private void notifyTimeSet(String timeFormatted, Calendar time) {
		if(listener != null) {
			listener.onTimeSelected(timeFormatted, time);
		}
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		// Built from the current moment, so the date and seconds stay those of now; only hour and
		// minute come from the picker. For example, picking 14:05 at 09:30:17 gives today at
		// 14:05:17.
		Calendar selectedTime = Calendar.getInstance();
		selectedTime.set(Calendar.HOUR_OF_DAY, hour);
		selectedTime.set(Calendar.MINUTE, minute);
		notifyTimeSet(formatTime(selectedTime), selectedTime);
	}

}

/*
 * A title-less dialog with one text field and one right-hand button; hint text and button label
 * come from the arguments. Tapping the button hides the keyboard and calls the Callback2 set by
 * the caller, and the dialog neither validates nor dismisses itself. The caller reads getInputText
 * and may call showErrorText to reveal the error label, which the text watcher hides again once
 * the field holds any text. The callback is not kept in the arguments, so setCallback must be
 * called on each new instance.
 */
package org.belrenex.learnwise.android.ecell;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class InputValidationDialog extends DialogFragment implements View.OnClickListener {
	private static final String HINT_MESSAGE = "hint_message_tag";
	private static final String RIGHT_BUTTON = "right_btn_name_tag";

	private View rootView;
	/**
	 * When no callback is set, the right button does nothing at all.
	 */
	private InputValidationDialog.Callback2 callback;
	private String rightButtonName;
	private DialogInterface.OnDismissListener dismissListener;

	public interface Callback2 {
		public void onConfirm();
	}

	public InputValidationDialog() {}

	public static InputValidationDialog newInstance(String hintMsg, String rightBtn) {
		InputValidationDialog fragment = new InputValidationDialog();
		Bundle args = new Bundle();
		args.putString(HINT_MESSAGE, hintMsg);
		args.putString(RIGHT_BUTTON, rightBtn);
		fragment.setArguments(args);
		return fragment;
	}

	public void setCallback(InputValidationDialog.Callback2 callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 means the default dialog theme is kept; only the title bar is removed.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_input_validation_layout, container, false);
		setupViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog window exists by now, so its animation can be set here; arguments are applied
		// here because they need the views inflated in onCreateView.
		getDialog().getWindow().getAttributes().windowAnimations
			= R.style.qbmenu_DialogAnimation;
		// getArguments() may be null, which readArguments checks for.
		readArguments(getArguments());
	}

	private void setupViews() {
		rootView.findViewById(R.id.btn_right_btn).setOnClickListener(this);
		setupErrorWatcher();
	}

	private void setupErrorWatcher() {
		watchField(R.id.edt_institute_one, R.id.current_password_error_text);
	}

	/**
	 * The watcher only hides the error label and never shows it; an empty field leaves the label
	 * as it is.
	 */
	private void watchField(int fieldId, final int errorId) {
		final EditText editText = rootView.findViewById(fieldId);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				if (editText.getText().toString().length() > 0) {
					rootView.findViewById(errorId).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Each key is applied on its own, so a missing hint still lets the button label be set and the
	 * other way round.
	 */
	private void readArguments(Bundle arguments) {
		if (arguments != null && arguments.containsKey(HINT_MESSAGE)) {
			((EditText) rootView.findViewById(R.id.edt_institute_one)).setHint(arguments.getString(HINT_MESSAGE));
		}
		if (arguments != null && arguments.containsKey(RIGHT_BUTTON)) {
			rightButtonName = arguments.getString(RIGHT_BUTTON);
			Button rightBtn = rootView.findViewById(R.id.btn_right_btn);
			rightBtn.setText(rightButtonName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right_btn:
				onConfirm();
				break;
			default:
				break;
		}
	}

	/**
	 * Only valid while rootView exists, that is after onCreateView.
	 */
	public String getInputText() {
		return ((EditText) rootView.findViewById(R.id.edt_institute_one)).getText().toString();
	}

	/**
	 * The keyboard is hidden before the callback so it is gone before the caller reacts, for
	 * example by closing the dialog.
	 */
	private void onConfirm() {
		if (callback != null) {
			View inputView = rootView.findViewById(R.id.edt_institute_one);
			AppUtils2.hideKeyboard(inputView);
			callback.onConfirm();
		}
	}

	/**
	 * Forwards the dismissal to dismissListener when one is present, after the normal
	 * DialogFragment handling.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	/**
	 * Makes the error label visible; typing any character hides it again through the watcher.
	 */
	public void showErrorText() {
		CustomTextView tvErrorMessage = rootView.findViewById(R.id.current_password_error_text);
		tvErrorMessage.setVisibility(View.VISIBLE);
	}
}

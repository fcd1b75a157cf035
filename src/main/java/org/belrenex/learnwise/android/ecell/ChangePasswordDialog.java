/*
 * Shows a dialog with two password fields and one submit button, configured from Bundle arguments
 * that newInstance stores and onCreate reads back. onCreateView wires the button, an eye-icon tap
 * that masks or reveals each field, and watchers that hide a field's error text once the user
 * types into it. The button only notifies the ChangePasswordListener. getEnteredPasswords,
 * validate and showCurrentPasswordError are public so the caller can read the fields and report
 * errors, which requires the view to exist. validate picks one of two rule sets depending on
 * whether a non-empty title was passed.
 */
package org.belrenex.learnwise.android.ecell;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.MenuEntry;
import org.belrenex_foundation.learnwise.android.R;

public class ChangePasswordDialog extends DialogFragment implements View.OnClickListener{

    private View rootView;
    private String hintOne;
    private String hintTwo;
    private String title;

    /**
     * Stays true unless readArguments finds arguments, in which case it becomes true only for a
     * non-empty title.
     */
    private boolean useConfirmMode = true;
    /**
     * Applied through setCancelable in onCreate, so it must be set from the arguments before that
     * call.
     */
    private boolean cancelable = true;

    private String currentPassword;
    private String rightButtonText;

    private ChangePasswordListener listener;
    private DialogInterface.OnDismissListener dismissListener;

    public interface ChangePasswordListener {
        void onSubmit();
    }



    /**
     * Values go into the argument Bundle rather than fields so that the framework can restore them
     * when it recreates the fragment. readArguments reads them only if the right-button key is
     * present.
     */
    public static ChangePasswordDialog newInstance(String title, String currentPassword, String hintOne, String hintTwo,
                                                   String rightButtonText, boolean cancelable) {
        ChangePasswordDialog dialog = new ChangePasswordDialog();

        Bundle args = new Bundle();
        args.putString("hint_message_edtxt_two_tag", hintTwo);
        args.putString("hint_message_edtxt_one_tag", hintOne);
        args.putString("current_pwd_tag", currentPassword);
        args.putString("right_btn_name_tag", rightButtonText);
        args.putString("dialog_title_tag", title);
        args.putBoolean("dialog_cancelable_tag", cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ChangePasswordListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setCancelable below, because it overwrites the cancelable field that the
        // call uses.
        readArguments(getArguments());
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(cancelable);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_default_dialog_two_layout, container, false);
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Change Password Screen");
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog's window exists by this point, so its enter and exit animation style can be
        // set directly on its attributes.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.qbmenu_DialogAnimation;

    }



    private void setupViews() {
        rootView.findViewById(R.id.btn_right_btn).setOnClickListener(this);
        setupFields();
        setupErrorClearing();
    }

    private void setupErrorClearing() {
        // Pairs each field with the error TextView below it: the first field with the
        // current-password error and the second with the new-password error.
        watchErrorField(R.id.edt_institute_one, R.id.current_password_error_text);
        watchErrorField(R.id.edt_institute_two, R.id.new_password_error_text);
    }

    //region validation

    private void showError(MenuEntry error) {
        EditText view = rootView.findViewById(error.getIconRes());
        // The entry's getPosition id names the error TextView, which is made visible and given the
        // entry's getLabel text.
        rootView.findViewById(error.getPosition()).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(error.getPosition())).setText(error.getLabel());
    }

    /**
     * Returns true only when the chosen rule set yields no errors. Otherwise every error is shown
     * at once, so both fields can be flagged together. For example, in standard mode with a blank
     * first field and a valid second one, only the first field's error is shown and the method
     * returns false.
     */
    public boolean validate(String passwordOne, String passwordTwo) {
        Boolean success = false;
        List<MenuEntry> errors;
        if(useConfirmMode)
            errors = buildConfirmErrors(passwordOne, passwordTwo);
        else
            errors = buildStandardErrors(passwordOne, passwordTwo);

        if(errors.isEmpty())
            success = true;
        else
            for(MenuEntry error: errors)
                showError(error);
        return success;
    }

    /**
     * Each field yields at most one entry, so the list has zero to two. A value that is empty
     * after trimming gets the "enter" message; otherwise the untrimmed value is checked with
     * isValidPassword. A null argument throws NullPointerException at trim, but
     * getEnteredPasswords never supplies null.
     */
    private List<MenuEntry> buildStandardErrors(String passwordOne, String passwordTwo) {
        List<MenuEntry> errors = new ArrayList<>();

        if(passwordOne.trim().isEmpty())
            errors.add(new MenuEntry(R.id.edt_institute_one, R.id.current_password_error_text, getString(R.string.enter_current_password)));
        else if(!AppUtils2.isValidPassword(passwordOne))
            errors.add(new MenuEntry(R.id.edt_institute_one, R.id.current_password_error_text, getString(R.string.enter_proper_password)));

        if(passwordTwo.trim().isEmpty())
            errors.add(new MenuEntry(R.id.edt_institute_two, R.id.new_password_error_text, getString(R.string.enter_new_password)));
        else if(!AppUtils2.isValidPassword(passwordTwo))
            errors.add(new MenuEntry(R.id.edt_institute_two, R.id.new_password_error_text, getString(R.string.enter_proper_password)));
        return errors;
    }

    /**
     * Same structure as buildStandardErrors, but the empty-field messages ask for a new password
     * and a confirmation instead of the current and new ones.
     */
    private List<MenuEntry> buildConfirmErrors(String passwordOne, String passwordTwo) {
        List<MenuEntry> errors = new ArrayList<>();

        if(passwordOne.trim().isEmpty())
            errors.add(new MenuEntry(R.id.edt_institute_one, R.id.current_password_error_text, getString(R.string.enter_a_new_password)));
        else if(!AppUtils2.isValidPassword(passwordOne))
            errors.add(new MenuEntry(R.id.edt_institute_one, R.id.current_password_error_text, getString(R.string.enter_proper_password)));

        if(passwordTwo.trim().isEmpty())
            errors.add(new MenuEntry(R.id.edt_institute_two, R.id.new_password_error_text, getString(R.string.enter_confirm_password)));
        else  if(!AppUtils2.isValidPassword(passwordTwo) )
            errors.add(new MenuEntry(R.id.edt_institute_two, R.id.new_password_error_text, getString(R.string.enter_proper_password)));

        return errors;
    }
    //endregion

    private void watchErrorField(int editTextId, final int textViewId) {
        final EditText field = rootView.findViewById(editTextId);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (field.getText().toString().length() > 0) {
                    rootView.findViewById(textViewId).setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * If the arguments are missing or lack the right-button key, the text fields stay null, and
     * cancelable and useConfirmMode keep their default of true.
     */
    private void readArguments(Bundle args) {
        if(args != null && args.containsKey("right_btn_name_tag")) {
            hintOne = args.getString("hint_message_edtxt_one_tag");
            hintTwo = args.getString("hint_message_edtxt_two_tag");
            title = args.getString("dialog_title_tag");
            currentPassword = args.getString("current_pwd_tag");
            rightButtonText = args.getString("right_btn_name_tag");
            cancelable = args.getBoolean("dialog_cancelable_tag");
            updateConfirmMode();
        }
    }

    /**
     * Confirm mode means exactly "a non-empty title was given". The same test decides whether the
     * title view is shown in setupFields.
     */
    private void updateConfirmMode() {
        if(title != null && !title.isEmpty())
            useConfirmMode = true;
        else
            useConfirmMode = false;
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so other ids fall through and
        // do nothing.
        switch (v.getId()){
            case R.id.btn_right_btn:
                submit();
                break;
        }
    }

    private void setupFields() {
        final EditText newPasswordField = rootView.findViewById(R.id.edt_institute_two);

        newPasswordField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A tap counts as hitting the right-hand drawable (index 2 of
                // getCompoundDrawables) when its x lies within that drawable's width from the
                // field's right edge. For example, with a field width of 600 and a drawable width
                // of 48, any ACTION_UP at x of 552 or more toggles visibility.
                if(event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (newPasswordField.getWidth() - newPasswordField
                        .getCompoundDrawables()[2].getBounds().width())) {
                    // A non-null transformation means the text is masked. Clearing it reveals the
                    // text and swaps the icon, and the else branch masks the text again with the
                    // other icon.
                    if(newPasswordField.getTransformationMethod() != null){
                        newPasswordField.setTransformationMethod(null);
                        newPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_one_icon, 0);
                    }
                    else{
                        newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                        newPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_icon, 0);
                    }
                    // Consuming the event keeps the EditText from also handling the icon tap.
                    // Returning false below lets every other touch through unchanged.
                    return true;
                }
                return false;
            }
        });


        // Same masking toggle as above, for the first field.
        final EditText oldPasswordField = rootView.findViewById(R.id.edt_institute_one);
        oldPasswordField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (oldPasswordField.getWidth() - oldPasswordField
                        .getCompoundDrawables()[2].getBounds().width())) {
                    if(oldPasswordField.getTransformationMethod() != null){
                        oldPasswordField.setTransformationMethod(null);
                        oldPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_one_icon, 0);
                    }
                    else{
                        oldPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                        oldPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_icon, 0);
                    }
                    return true;
                }
                return false;
            }
        });

        ((Button)rootView.findViewById(R.id.btn_right_btn)).setText(rightButtonText);

        // Prefills the first field only when a non-empty current password was passed.
        if(currentPassword != null && !currentPassword.isEmpty())
            ((TextView) rootView.findViewById(R.id.edt_institute_one)).setText(currentPassword);

        // The title view is shown only for a non-empty title, which matches the mode chosen in
        // updateConfirmMode.
        if(title != null && !title.isEmpty()) {
            rootView.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
        }
        else
            rootView.findViewById(R.id.tv_title).setVisibility(View.GONE);

        if(hintOne != null && !hintOne.isEmpty()) {
            ((EditText) rootView.findViewById(R.id.edt_institute_one)).setHint(hintOne);
        }
        if(hintTwo != null && !hintTwo.isEmpty())
            ((EditText)rootView.findViewById(R.id.edt_institute_two)).setHint(hintTwo);


    }

    /**
     * Index 0 is always the first field and index 1 the second, in the order validate expects
     * them. Calling this before onCreateView fails because rootView is null.
     */
    public List<String> getEnteredPasswords() {
        List<String> enteredPasswords = new ArrayList<>(2);
        enteredPasswords.add(((EditText) (rootView.findViewById(R.id.edt_institute_one))).getText().toString());
        enteredPasswords.add(((EditText) (rootView.findViewById(R.id.edt_institute_two))).getText().toString());
        return enteredPasswords;
    }

    /**
     * Without a listener the tap does nothing at all. With one, the keyboard is hidden before the
     * callback runs.
     */
    private void submit() {
        if(listener != null) {
            AppUtils2.hideKeyboard(rootView.findViewById(R.id.edt_institute_one));
            listener.onSubmit();
        }
    }

    /**
     * Lets the caller flag the first field with any message, using the same display path as
     * validate.
     */
    public void showCurrentPasswordError(String errorMessage) {
        showError(new MenuEntry(R.id.edt_institute_one, R.id.current_password_error_text, errorMessage));
    }

    /**
     * Forwards the dismissal to the optional dismiss listener after the framework handles it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener!=null)
            dismissListener.onDismiss(dialog);
    }
}

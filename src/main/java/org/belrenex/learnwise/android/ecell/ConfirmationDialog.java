/*
 * Shows a two-button confirmation dialog whose title, message and button labels come from Bundle
 * arguments. The view is inflated and the buttons wired in onCreateView. The texts are applied in
 * onActivityCreated, once rootView exists. Clicks are only forwarded to the ConfirmationListener,
 * and closing the dialog is left to the listener or the user.
 */
package org.belrenex.learnwise.android.ecell;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

public class ConfirmationDialog extends DialogFragment implements View.OnClickListener{

    private View rootView;

    private String title;
    private String message;
    private String rightButtonText;
    private String leftButtonText;

    private ConfirmationListener listener;
    private DialogInterface.OnDismissListener dismissListener;

    public interface ConfirmationListener {
        void onRightClick();
        void onLeftClick();
    }

    /**
     * Stores the four texts as arguments so they survive recreation. The right-button key doubles
     * as the marker that readArguments checks.
     */
    public static ConfirmationDialog newInstance(String title, String message, String rightButtonText, String leftButtonText) {
        ConfirmationDialog dialog = new ConfirmationDialog();

        Bundle args = new Bundle();
        args.putString("dialog_title_text_tag", title);
        args.putString("dialog_message_text_tag", message);
        args.putString("right_btn_name_tag", rightButtonText);
        args.putString("left_btn_name_tag", leftButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ConfirmationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the framework title bar, since the layout provides its own title view.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_confirmation_dialog_layout, container, false);
        bindButtons();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.qbmenu_DialogAnimation;
        // Runs here rather than in onCreate because populateViews writes into views that exist
        // only after onCreateView.
        readArguments(getArguments());
    }

    private void bindButtons() {
        rootView.findViewById(R.id.btn_right_btn).setOnClickListener(this);
        rootView.findViewById(R.id.btn_left_btn).setOnClickListener(this);
    }

    /**
     * When the arguments or the right-button key are missing, nothing is populated and the
     * layout's own texts remain.
     */
    private void readArguments(Bundle args) {
        if(args != null && args.containsKey("right_btn_name_tag")) {
            title = args.getString("dialog_title_text_tag");
            message = args.getString("dialog_message_text_tag");
            rightButtonText = args.getString("right_btn_name_tag");
            leftButtonText = args.getString("left_btn_name_tag");
            populateViews();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each button to its own callback, and any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_right_btn:
                onRightClicked();
                break;

            case R.id.btn_left_btn:
                onLeftClicked();
                break;
        }

    }

    private void populateViews() {
        ((TextView)rootView.findViewById(R.id.tv_confirmation_title)).setText(title);
        ((TextView)rootView.findViewById(R.id.tv_confirmation_message)).setText(message);
        ((Button)rootView.findViewById(R.id.btn_right_btn)).setText(rightButtonText);
        ((Button)rootView.findViewById(R.id.btn_left_btn)).setText(leftButtonText);
    }

    /**
     * Without a listener, clicks on either button have no effect.
     */
    private void onRightClicked() {
        if(listener != null)
            listener.onRightClick();
    }

    private void onLeftClicked() {
        if(listener != null)
            listener.onLeftClick();
    }

    /**
     * Passes the dismissal on to the optional dismiss listener after the framework handles it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener!=null)
            dismissListener.onDismiss(dialog);
    }
}

/*
 * Shows the email verification screen inside the authentication activity and lets the user resend
 * the verification mail or replace a bounced address. The caller argument picks the layout:
 * "bounced" shows both the verify and change-email buttons, "hard_bounced" shows only
 * change-email, and any other value shows the resend link. Only "register" also starts a 60-second
 * resend cooldown once the activity exists. Verify and resend post to the same resend endpoint and
 * differ only in the action label handed to the response handler, which either leaves the screen
 * or restarts the cooldown. The change-email path validates the input, posts it with the user
 * token as a bearer header and, on success, hands the new address to the activity's message
 * fragment in "login" mode.
 */
package org.belrenex.learnwise.android.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Hosted by AuthenticationActivity, whose setFullScreen and showMessageFragment it reaches by
 * casting getActivity().
 */
public class VerifyEmailFragment extends BaseFragment {

    private LinearLayout backArrowLayout, timerLayout, resendLayout;
    private Button verifyButton, changeEmailButton, changeEmailSubmitButton;
    private TextView descriptionView, timerView, resendText;
    private EditText newEmailInput;
    private View rootView;
    /**
     * Kept in a field so it can be cancelled in setupListeners and onDestroy; null until the first
     * cooldown starts.
     */
    private CountDownTimer resendTimer;
    /**
     * email is both the address shown in the description and the one put into the resend URL;
     * caller selects the layout mode.
     */
    private String email, caller;
    /**
     * Set only through newInstanceWithToken and used only as the bearer credential when changing
     * the email.
     */
    private String userToken;

    /**
     * Packs the address and mode into the arguments bundle, which readArguments unpacks when the
     * view is built.
     */
    public static VerifyEmailFragment newInstance(String email, String caller) {

        VerifyEmailFragment verifyEmailFragment = new VerifyEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("caller", caller);
        verifyEmailFragment.setArguments(bundle);
        return verifyEmailFragment;
    }

    /**
     * Same as newInstance plus the token that requestEmailChange sends; the other factory leaves
     * userToken null.
     */
    public static VerifyEmailFragment newInstanceWithToken(String email, String caller, String userToken) {
        VerifyEmailFragment verifyEmailFragment = new VerifyEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("caller", caller);
        bundle.putString("user_token", userToken);
        verifyEmailFragment.setArguments(bundle);
        return verifyEmailFragment;
    }

    @Override
    protected View getContentView() {
        // Order matters: arguments must be read before caller and email are used, and views bound
        // before updateViewsForCaller and setupListeners touch them.
        rootView = inflateLayout(R.layout.fragment_verify_email);
        ((AuthenticationActivity) getActivity()).setFullScreen(false);
        setHeaderVisible(false);
        readArguments();
        bindViews();
        updateViewsForCaller();
        updateDescription();
        setupListeners();
        return rootView;
    }

    /**
     * Each key is read only if present, so a missing key leaves that field at its previous value,
     * null on a fresh instance.
     */
    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey("email"))
                email = getArguments().getString("email");
            if (getArguments().containsKey("caller"))
                caller = getArguments().getString("caller");
            if (getArguments().containsKey("user_token")) {
                userToken = getArguments().getString("user_token");
            }
        }
    }

    private void bindViews() {
        backArrowLayout = rootView.findViewById(R.id.linear_back_arrow);
        descriptionView = rootView.findViewById(R.id.verify_description);
        timerView = rootView.findViewById(R.id.txt_timer);
        resendText = rootView.findViewById(R.id.txt_resend);
        timerLayout = rootView.findViewById(R.id.timer_layout);
        resendLayout = rootView.findViewById(R.id.ll_resend_layout);
        verifyButton = rootView.findViewById(R.id.verify);
        changeEmailButton = rootView.findViewById(R.id.change_email);
        changeEmailSubmitButton = rootView.findViewById(R.id.change_email_submit);
        newEmailInput = rootView.findViewById(R.id.new_email);
    }

    /**
     * Every branch sets the same five things (resend area, both buttons, the "or" divider and the
     * icon), so each mode leaves them in a known state; a null or unknown caller falls to the last
     * branch.
     */
    private void updateViewsForCaller() {
        if ("bounced".equals(caller)) {
            resendLayout.setVisibility(View.GONE);
            verifyButton.setVisibility(View.VISIBLE);
            changeEmailButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.or).setVisibility(View.VISIBLE);
            ((ImageView) rootView.findViewById(R.id.email_icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error));
        } else if ("hard_bounced".equals(caller)) {
            resendLayout.setVisibility(View.GONE);
            changeEmailButton.setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.or).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.email_icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error));
        } else {
            resendLayout.setVisibility(View.VISIBLE);
            changeEmailButton.setVisibility(View.GONE);
            verifyButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.or).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.email_icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mail_sent));
        }
    }

    /**
     * Both bounce modes share one description; the chosen resource is formatted with the address
     * and parsed as HTML so markup in the string renders.
     */
    private void updateDescription() {
        if ("bounced".equals(caller) || "hard_bounced".equals(caller)) {
            descriptionView.setText(Html.fromHtml(String.format(getString(R.string.email_bounced_description), email)));
        } else {
            descriptionView.setText(Html.fromHtml(String.format(getString(R.string.email_verify_description), email)));
        }
    }

    private void setupListeners() {
        // Cancels a countdown still held in resendTimer, if any, before the click handlers are
        // wired.
        if(resendTimer != null) {
            resendTimer.cancel();
        }
        backArrowLayout.setOnClickListener(createBackListener());
        resendText.setOnClickListener(createResendListener());
        verifyButton.setOnClickListener(createVerifyListener());
        changeEmailButton.setOnClickListener(createShowChangeEmailListener());
        changeEmailSubmitButton.setOnClickListener(createChangeEmailSubmitListener());
    }

    private View.OnClickListener createChangeEmailSubmitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitNewEmail(newEmailInput.getText().toString());
            }
        };
    }

    private View.OnClickListener createShowChangeEmailListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeEmailForm();
            }
        };
    }

    private View.OnClickListener createVerifyListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the localized verify label as the action; showResendResult compares
                // against the same resource to tell verify from resend.
                sendVerifyEmail(getString(R.string.verify));
            }
        };
    }

    private View.OnClickListener createBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        };
    }

    private View.OnClickListener createResendListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyEmail(getString(R.string.resend));
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the "register" mode opens with the resend link locked behind the cooldown.
        startTimerIfRegistered();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops further ticks once the fragment is destroyed; until then the isAdded checks in the
        // callbacks skip updates on a detached fragment.
        if (resendTimer != null)
            resendTimer.cancel();
    }

    private void startTimerIfRegistered() {
        if ("register".equals(caller)) {
            startResendTimer();
        }
    }

    /**
     * Locks and greys the resend link and shows the countdown; onFinish reverses both. Called on
     * registration and after each successful resend, replacing the timer held in resendTimer.
     */
    private void startResendTimer() {
        timerLayout.setVisibility(View.VISIBLE);
        resendText.setTextColor(getResources().getColor(R.color.batch_progress_color));
        resendText.setEnabled(false);

        // Runs 60 seconds with one tick per 1000 ms; a tick with 42,700 ms left shows 42 followed
        // by the seconds string, since the division truncates.
        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks can arrive after the fragment detaches, so view and resource access is
                // skipped unless it is still added.
                if(isAdded()) {
                    try {
                        String timeLeftText = millisUntilFinished / 1000 + getString(R.string.seconds);
                        timerView.setText(timeLeftText);
                    }catch (IllegalStateException e) {
                        Log.d(getString(R.string.error_txt), e.getMessage());
                    }
                }
            }

            @Override
            public void onFinish() {
                // Hides the countdown and re-enables the link in its orange color, ending the
                // lockout.
                if(isAdded()) {
                    try {
                        timerLayout.setVisibility(View.GONE);
                        resendText.setTextColor(getResources().getColor(R.color.dialog_orange));
                        resendText.setEnabled(true);
                    }catch (IllegalStateException e) {
                        Log.d(getString(R.string.error_txt), e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * Replaces the verify/change choice with the new-address form and focuses its input.
     */
    private void showChangeEmailForm() {
        verifyButton.setVisibility(View.GONE);
        changeEmailButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.or).setVisibility(View.GONE);
        rootView.findViewById(R.id.change_email_layout).setVisibility(View.VISIBLE);
        newEmailInput.requestFocus();
    }

    /**
     * action only travels through to handleResendResponse; the request itself is the same for
     * verify and resend.
     */
    private void sendVerifyEmail(final String action) {
        showProgressDialog(getString(R.string.loading_msg));

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.resendVerifyEmailUrl(email));
        apiRequest.setMethod(1);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleResendResponse(apiRequest, action);
            }
        });
        // The callback runs later and may find the fragment detached, which is why the handler
        // checks isAdded first.
        new NetworkManager().execute(apiRequest);
    }

    private void handleResendResponse(ApiRequest apiRequest, String action) {
        // When detached, the whole response is dropped, including hiding the progress dialog.
        if (isAdded()) {
            hideProgressDialog();
            NetworkModel resultObj = apiRequest.getResult();
            // Success needs both a zero timeout value and a success status in the parsed result.
            if (apiRequest.getTimeout() == 0
                    && resultObj.getmStatus().ismIsSuccess()) {
                showResendResult(action);
            } else {
                // The message is the error prefix plus the server's error text when an error
                // object exists, otherwise plus the request's own error message.
                String errorMessage = getString(R.string.error_txt);
                if (resultObj != null && resultObj.getmErrorObj() != null) {
                    errorMessage = getString(R.string.error_txt) + resultObj.getmErrorObj().getmErrorMsg();
                    // Error code 144 also toasts the server message and leaves the screen; the
                    // error is still logged and shown in the snackbar below.
                    if (resultObj.getmErrorObj().getmErrorCode() == 144) {
                        Toast.makeText(getActivity(), resultObj.getmErrorObj().getmErrorMsg(), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                } else {
                    errorMessage = getString(R.string.error_txt) + apiRequest.getErrorMessage();
                }

                ErrorLogger.tag("ResendVerifyEmailApi");
                ErrorLogger.warn(errorMessage);

                showErrorSnackbar(errorMessage);
            }
        }
    }

    private void showResendResult(String action) {
        String verifyResultText;
        // Verify closes the screen after success; resend stays and relocks the link for another 60
        // seconds.
        if (getString(R.string.verify).equals(action)) {
            verifyResultText = getString(R.string.verify_email_toast_msg);
            getActivity().onBackPressed();
        } else {
            verifyResultText = getString(R.string.resent_message);
            startResendTimer();
        }
        Toast.makeText(getActivity(), verifyResultText, Toast.LENGTH_LONG).show();
    }

    private void submitNewEmail(String newEmail) {
        // Checks run in order: whitespace-only input first, then format; the field error is
        // cleared only when both pass, and the untrimmed text is what gets validated and sent.
        if (newEmail.trim().isEmpty()) {
            ((TextInputLayout) rootView.findViewById(R.id.new_email_layout)).setError(getString(R.string.email_empty));
        } else if (!AppUtils2.isValidEmail(newEmail)) {
            ((TextInputLayout) rootView.findViewById(R.id.new_email_layout)).setError(getString(R.string.email_invalid));
        } else {
            ((TextInputLayout) rootView.findViewById(R.id.new_email_layout)).setError(null);
            requestEmailChange(newEmail);
        }

    }

    private void requestEmailChange(final String newEmail) {
        showProgressDialog(getString(R.string.loading_msg));
        HashMap<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("new_email", newEmail);
        HashMap<String, String> headerHashMap = new HashMap<>();
        // The token is sent as given in the Authorization header; Accept asks for a versioned
        // media type.
        headerHashMap.put("Authorization", "Bearer " + userToken);
        headerHashMap.put("Accept", "application/vnd.learnwise.v2+json");
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.changeEmailForInvalidUsersUrl());
        apiRequest.setMethod(1);
        apiRequest.setParams(paramHashMap);
        apiRequest.setHeaders(headerHashMap);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleChangeEmailResponse(apiRequest, newEmail);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void handleChangeEmailResponse(ApiRequest apiRequest, String newEmail) {
        if (isAdded()) {
            hideProgressDialog();
            NetworkModel resultObj = apiRequest.getResult();
            if (apiRequest.getTimeout() == 0
                    && resultObj.getmStatus().ismIsSuccess()) {
                // On success the activity switches to its message fragment with the new address
                // and the "login" mode.
                Toast.makeText(getActivity(), R.string.email_changed_message, Toast.LENGTH_LONG).show();
                ((AuthenticationActivity) getActivity()).showMessageFragment(newEmail, "login");

            } else {
                String errorMessage = getString(R.string.error_txt);
                // The server message and AppUtils.handleResponseError are used only when an error
                // object exists; otherwise just the bare prefix is logged and shown.
                if (resultObj != null && resultObj.getmErrorObj() != null) {
                    if(resultObj.getmErrorObj() != null) errorMessage = getString(R.string.error_txt) + resultObj.getmErrorObj().getmErrorMsg();
                    AppUtils.handleResponseError(apiRequest, getActivity());
                }

                ErrorLogger.tag("ResendVerifyEmailApi");
                ErrorLogger.warn(errorMessage);

                showErrorSnackbar(errorMessage);
            }
        }
    }

    /**
     * Exposes the address this screen was created with.
     */
    public String getEmail() {
        return email;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume, tagged with whether AppUtils reports a type-four
        // user.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " verify email screen ");
    }
}

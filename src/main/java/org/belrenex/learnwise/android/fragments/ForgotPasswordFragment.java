/*
 * Shows a password-reset form prefilled with the e-mail of a User passed in through the fragment
 * arguments, checks the address and sends it to the reset endpoint through NetworkManager.
 * getContentView inflates the layout, reads the User from the arguments and only then binds the
 * views, because binding copies that user's e-mail into the input. The response callback hides the
 * progress dialog and then either moves the AuthenticationActivity on to its user screen or
 * reports the error in a snackbar. The back arrow hands the same User back to the account screen.
 */
package org.belrenex.learnwise.android.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.models.LoginNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex_foundation.learnwise.android.R;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private User user;

    private ImageView backButton;

    private EditText emailInput;

    private View rootView;

    /**
     * Packs the User under the "user_model" key, the same key setBackListener checks before
     * reading it back.
     */
    public static ForgotPasswordFragment newInstance(User user) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_model", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView() {
        // The app-wide language is applied first, and setBackListener then applies the user's own
        // language code, so the user's code is the last one applied.
        rootView = inflateLayout(R.layout.fragment_forgot_password);
        ((AuthenticationActivity) getActivity()).setFullScreen(false);
        setHeaderVisible(false);

        String defaultLanguage = LanguageUtils.getLanguage(LearnWiseApplication.getAppContext());
        LanguageUtils.applyLanguage(getContext(), defaultLanguage);

        // Must run before bindViews, which reads the e-mail from the user field that this call
        // fills.
        setBackListener();
        bindViews();
        return rootView;
    }

    /**
     * Installs no listener: it only restores the User from the arguments and switches the locale
     * to that user's language code, logging what applyLanguage returned.
     */
    private void setBackListener() {
        if (getArguments() != null && getArguments().containsKey("user_model")) {
            user = getArguments().getParcelable("user_model");
            Log.d("", "extractBundle: " +
                    LanguageUtils.applyLanguage(getContext(), user.getLanguageCode()));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Forgot password screen ");
    }

    private void bindViews() {
        backButton = rootView.findViewById(R.id.back_button);
        emailInput = rootView.findViewById(R.id.edit_email);
        emailInput.setText(user.getmEmailId());
        rootView.findViewById(R.id.password_send_button).setOnClickListener(this);

        // Going back passes the same User to the account screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenticationActivity) getActivity()).showAccountFragment(user);
            }
        });
    }

    private void validateAndSendReset() {
        clearEmailError();
        if (emailInput != null && !"".equals(emailInput.getText().toString().trim())) {
            if (AppUtils2.isValidEmail(emailInput.getText().toString().trim())) {
                requestPasswordReset(emailInput.getText().toString().trim());
            } else {
                TextInputLayout emailInputLayout = rootView.findViewById(R.id.faculty_name_text_input_layout);
                emailInputLayout.setError(getString(R.string.forgot_password_invalid_email));
            }
        } else {
            TextInputLayout emailInputLayout = rootView.findViewById(R.id.faculty_name_text_input_layout);
            emailInputLayout.setError(getString(R.string.forgot_password_no_email));
        }
    }

    private void clearEmailError() {
        TextInputLayout emailInputLayout= rootView.findViewById(R.id.faculty_name_text_input_layout);
        emailInputLayout.setError(null);
    }

    /**
     * The progress dialog shown here is hidden in the callback before the response is handled, so
     * it closes on success and failure alike.
     */
    private void requestPasswordReset(String email) {
        showProgressDialog(getString(R.string.loading_msg));
        Map<String,String> params = new HashMap<>();
        params.put("email", email);

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.FORGOT_PASSWORD));
        request.setMethod(1);
        request.setResult(new LoginNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                ForgotPasswordFragment.this.hideProgressDialog();
                ForgotPasswordFragment.this.handlePasswordResetResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * The request's error message is logged first, even on success. Nothing else runs once the
     * fragment is detached, since getString and getActivity need a host.
     */
    private void handlePasswordResetResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());
        if (isAdded()) {
            LoginNetworkModel networkModel = (LoginNetworkModel) request.getResult();
            // Success needs both a zero timeout value and a success flag in the parsed status.
            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                ((AuthenticationActivity) getActivity()).showUserFragment(user);
                AppUtils2.showToast(getActivity(), networkModel.getmStatus().getmServerMessage());
            } else {
                // The fallback text uses the request's own error message, and a server-side error
                // object, when present, replaces it.
                String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
                if (networkModel != null) {
                    if (networkModel.getmErrorObj() != null) {
                        errorMsg = getString(R.string.error_txt) + networkModel.getmErrorObj().getmErrorMsg();
                    }
                    // The shared error handling runs only when a response model exists.
                    AppUtils.handleResponseError(request, getActivity());
                }

                ErrorLogger.tag("ForgetPasswordApi");
                ErrorLogger.warn(errorMsg);
                showErrorSnackbar(errorMsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_send_button:
                validateAndSendReset();
                break;
        }
    }

    /**
     * Returns the User read from the arguments, or null if none was passed.
     */
    public User getUser() {
        return user;
    }


}

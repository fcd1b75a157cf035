/*
 * Runs the first sign-in step: it takes an email, checks it with the server and routes the user to
 * the next AuthenticationActivity screen, or signs in through a social provider instead. The
 * typed-email path runs validateAndContinue, validateEmail, checkEmail, onLoginResponse and
 * navigateAfterLogin. The social path runs startSocialLogin, then onSignInResult from
 * SocialLoginManager, then registerSocialUser and onSocialLoginResponse. The email field is set by
 * validateAndContinue and read again when the server rejects the email with error code 139. Every
 * navigation casts the host to AuthenticationActivity, so the fragment must be hosted by one.
 */
package org.belrenex.learnwise.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.models.LoginNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.socialchannels.SocialLoginManager;
import org.belrenex.learnwise.android.socialchannels.SocialSignInInfo;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex.learnwise.android.utility.StatusTypes;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class LoginStepOneFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, SocialLoginManager.SocialLoginListener {
    /**
     * The last email submitted through validateAndContinue; onLoginResponse hands it on when the
     * server returns error code 139.
     */
    String email;
    private View rootView;
    private EditText emailInput;

    /**
     * Stores an email for prefillEmail to put into the input. The no-argument overload sets no
     * arguments, so the input starts empty.
     */
    public static LoginStepOneFragment newInstance(String email) {
        LoginStepOneFragment loginStepOneFragment = new LoginStepOneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        loginStepOneFragment.setArguments(bundle);
        return loginStepOneFragment;
    }

    public static LoginStepOneFragment newInstance() {
        LoginStepOneFragment fragment = new LoginStepOneFragment();
        return fragment;
    }

    @Override
    protected View getContentView() {
        // setupViews must run before prefillEmail because it assigns emailInput; the host is also
        // taken out of full-screen mode here.
        rootView = inflateLayout(R.layout.fragment_new_login);
        ((AuthenticationActivity) getActivity()).setFullScreen(false);
        setHeaderVisible(false);
        setupViews();
        prefillEmail();
        return rootView;
    }

    /**
     * Copies the "email" argument into the input only when that key was supplied.
     */
    private void prefillEmail() {
        if (getArguments() != null) {
            if (getArguments().containsKey("email")) {
                emailInput.setText(getArguments().getString("email"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),
                " Login Step One Screen ");
    }

    private void setupViews() {
        emailInput = rootView.findViewById(R.id.email_id);
        // The fragment itself handles the keyboard action for the email field and every click
        // target below.
        emailInput.setOnEditorActionListener(this);

        rootView.findViewById(R.id.tv_privacy).setOnClickListener(this);
        rootView.findViewById(R.id.terms).setOnClickListener(this);
        rootView.findViewById(R.id.facebook_login).setOnClickListener(this);
        rootView.findViewById(R.id.linkedIn_login).setOnClickListener(this);
        rootView.findViewById(R.id.google_login).setOnClickListener(this);
        rootView.findViewById(R.id.next_button).setOnClickListener(this);
        showAppVersion(AppUtils.getAppVersionHeaders());
    }

    /**
     * Shows the APP-VERSION value from AppUtils.getAppVersionHeaders. If the map is null or lacks
     * that key, the label keeps its layout text.
     */
    private void showAppVersion(HashMap<String, String> headers) {
        if (headers != null && headers.containsKey("APP-VERSION")) {
            ((TextView) rootView.findViewById(R.id.tv_app_version)).setText(headers.get("APP-VERSION"));

        }
    }

    private void openPrivacyPolicy() {
        AppUtils2.openUrl(getActivity(), getString(R.string.privacy_policy));
    }

    private void openTerms() {
        AppUtils2.openUrl(getActivity(), getString(R.string.terms_and_condition_url));
    }

    /**
     * Each social button launches its own provider type code and then logs a click event; the
     * sign-in itself continues asynchronously in onSignInResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_button:
                validateAndContinue();
                break;
            case R.id.facebook_login:
                startSocialLogin(1);
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),"Login","Social Login - Facebook Click",AppUtils2.getPreference(getActivity(), "user_email-tag"));
                break;
            case R.id.linkedIn_login:
                startSocialLogin(2);
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),"Login","Social Login - LinkedIn Click",AppUtils2.getPreference(getActivity(), "user_email-tag"));
                break;
            case R.id.google_login:
                startSocialLogin(3);
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),"Login","Social Login - GooglePlus Click",AppUtils2.getPreference(getActivity(), "user_email-tag"));
                break;
            case R.id.tv_privacy:
                openPrivacyPolicy();
                break;
            case R.id.terms:
                openTerms();
                break;
        }
    }

    /**
     * Reads the text from the view again rather than using the field, validates it and hides the
     * keyboard. It calls the server only when a network is available; otherwise a toast explains
     * and nothing is sent.
     */
    private void validateAndContinue() {
        email = ((EditText) rootView.findViewById(R.id.email_id)).getText().toString();
        if (validateEmail(email)) {
            // hide keyboard on continue button pressed
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            if (AppUtils2.isNetworkAvailable(getActivity())) {
                checkEmail(email);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Issues a GET to a URL built from the email, with an empty header map. The reply is parsed
     * into a LoginNetworkModel and handled by onLoginResponse.
     */
    private void checkEmail(String emailId) {
        showProgressDialog(getString(R.string.loading_msg));
        HashMap<String, String> headers = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest();

        apiRequest.setUrl(ApiEndpoints.validateTeacherByEmailUrl(emailId));
        apiRequest.setMethod(com.android.volley.Request.Method.GET);
        apiRequest.setHeaders(headers);
        apiRequest.setResult(new LoginNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                onLoginResponse(apiRequest);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * The dialog is hidden only after the fragment is known to be attached.
     */
    private void onLoginResponse(ApiRequest apiRequest) {
        AppUtils2.logError(apiRequest.getErrorMessage());

        if (!isAdded()) {
            return;
        }

        hideProgressDialog();

        LoginNetworkModel loginNetworkModel = (LoginNetworkModel) apiRequest.getResult();
        if (apiRequest.getTimeout() == 0 && loginNetworkModel.getmStatus().ismIsSuccess()) {
            if (loginNetworkModel.getmLoginData() != null) {
                // Navigation happens only for an active user; a missing or inactive user gets the
                // suspended-account message. The user's language code is applied right after the
                // navigation call.
                if (loginNetworkModel.getmLoginData().getmUserData() != null && loginNetworkModel.getmLoginData().getmUserData().ismUserIsActive()) {
                    navigateAfterLogin(loginNetworkModel.getmLoginData().getmUserData());
                    String selectedLanguageCode = loginNetworkModel.getmLoginData().getmUserData().getLanguageCode();
                    LanguageUtils.applyLanguage(getContext(), selectedLanguageCode);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.account_suspended), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Error handling
            if (loginNetworkModel != null) {
                // Error code 139 sends the submitted email to AuthenticationActivity's text
                // screen. The shared error handler runs for any parsed model whatever the code; a
                // null model gets no feedback.
                if (loginNetworkModel.getmErrorObj() != null && loginNetworkModel.getmErrorObj().getmErrorCode() == 139) {
                    ((AuthenticationActivity) getActivity()).showTextFragment(email);
                }
                AppUtils.handleResponseError(apiRequest, getActivity());
            }
        }
    }

    /**
     * User type "3" skips the email-verification check. Every other type must first have a
     * verified email before the same showUserFragment or showAccountFragment choice is made.
     */
    private void navigateAfterLogin(User mUserData) {
        if (mUserData.getmUserTypeId().equals("3")) {
            if (mUserData.ismHasToNavigateForgotPWD()) {
                ((AuthenticationActivity) getActivity()).showUserFragment(mUserData);
            } else {
                ((AuthenticationActivity) getActivity()).showAccountFragment(mUserData);
            }

        } else {
            //first check if Email is verified
            if (mUserData.getmEmailStatus().equals(StatusTypes.EmailVerificationStatus.NOT_VERIFIED.getValue())) {
                // A non-empty temporary email is preferred over the primary address when showing
                // the verification message.
                if (mUserData.getmTempEmail() != null && !mUserData.getmTempEmail().isEmpty()) {
                    ((AuthenticationActivity) getActivity()).showMessageFragment(mUserData.getmTempEmail(), "login");
                } else {
                    ((AuthenticationActivity) getActivity()).showMessageFragment(mUserData.getmEmailId(), "login");
                }

            } else {
                // ismHasToNavigateForgotPWD selects showUserFragment; otherwise
                // showAccountFragment opens, the same choice made for type "3" above.
                if (mUserData.ismHasToNavigateForgotPWD()) {
                    ((AuthenticationActivity) getActivity()).showUserFragment(mUserData);
                } else {
                    ((AuthenticationActivity) getActivity()).showAccountFragment(mUserData);
                }
            }
        }
    }

    /**
     * Whitespace-only input counts as empty, so "  " shows the empty-email error. Anything failing
     * AppUtils2.isValidEmail shows the invalid error, and a valid address clears any earlier error
     * on the TextInputLayout.
     */
    private boolean validateEmail(String email) {
        boolean isValid = false;
        if (email.trim().isEmpty()) {
            ((TextInputLayout) rootView.findViewById(R.id.text_input_email_id)).setError(getString(R.string.email_empty));
            isValid = false;
        } else if (!AppUtils2.isValidEmail(email)) {
            ((TextInputLayout) rootView.findViewById(R.id.text_input_email_id)).setError(getString(R.string.email_invalid));
            isValid = false;
        } else {
            ((TextInputLayout) rootView.findViewById(R.id.text_input_email_id)).setError(null);
            isValid = true;
        }
        return isValid;
    }

    /* Social Authentication Modules */
    private void startSocialLogin(int socialType) {
        // The network check and its error use the application context. When online, the shared
        // manager gets this fragment as its listener, so the result comes back to onSignInResult.
        if (!AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {
            AppUtils2.showNetworkError(LearnWiseApplication.getAppContext());
        } else {
            SocialLoginManager socialLoginManager = SocialLoginManager.getOrCreateInstance(getActivity());
            socialLoginManager.setListener(this);
            socialLoginManager.launchSocialLogin(socialType);
        }
    }

    @Override
    public void onSignInResult(SocialSignInInfo socialSignInInfo) {
        // Ignores results that arrive after detachment or carry no info. A provider result without
        // an email cannot continue and shows an error snackbar instead of calling the server.
        if (!isAdded() || socialSignInInfo == null) {
            return;
        }
        if (socialSignInInfo.getEmailId() != null && !socialSignInInfo.getEmailId().isEmpty()) {
            registerSocialUser(socialSignInInfo);
        } else {
            showErrorSnackbar(getString(R.string.unable_to_retrieve_emailid));
        }
    }

    @Override
    public void onLoginRequested(int socialType) {

    }

    /**
     * POSTs the provider's user id and type with user type "4". The sign-in info is captured by
     * the callback so that onSocialLoginResponse can copy the picture and type onto the returned
     * user.
     */
    private void registerSocialUser(SocialSignInInfo socialSignInInfo) {
        if (!isAdded()) {
            return;
        }
        showProgressDialog(getString(R.string.loading_msg));

        Map<String, String> params = new HashMap<>();
        params.put("social_network_user_id", socialSignInInfo.getSocialId());
        params.put("social_network_type_id", socialSignInInfo.getSocialType() + "");
        params.put("user_type_id", "4");

        HashMap<String, String> headers = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest();

        apiRequest.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.SOCIAL_LOGIN));
        apiRequest.setMethod(com.android.volley.Request.Method.POST);
        apiRequest.setHeaders(headers);
        apiRequest.setResult(new LoginNetworkModel());
        apiRequest.setParams(params);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                // The dialog is hidden before the response is handled, even if the fragment has
                // since detached.
                hideProgressDialog();
                onSocialLoginResponse(apiRequest, socialSignInInfo);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * There are three outcomes. A completed profile finishes login. A token with an incomplete
     * profile opens the profile screen with the provider's picture. No login data builds a user
     * locally and opens the profile screen. Login data with a null token or without a user does
     * nothing.
     */
    private void onSocialLoginResponse(ApiRequest apiRequest, SocialSignInInfo socialSignInInfo) {
        AppUtils2.logError(apiRequest.getErrorMessage());

        if (!isAdded()) {
            return;
        }

        LoginNetworkModel loginNetworkModel = (LoginNetworkModel) apiRequest.getResult();
        // Uses the same success test as the email login: no timeout and a success status.
        if (apiRequest.getTimeout() == 0 && loginNetworkModel.getmStatus().ismIsSuccess()) {
            if (loginNetworkModel.getmLoginData() != null) {
                if (loginNetworkModel.getmLoginData().getmUserToken() != null && loginNetworkModel.getmLoginData().getmUserData() != null) {
                    // setLoginType runs on both branches, so the returned user records the
                    // provider type; only the incomplete-profile branch also takes the provider's
                    // picture URL.
                    if (loginNetworkModel.getmLoginData().getmUserData().ismHasCompletedProfile()) {
                        if (loginNetworkModel.getmLoginData().getmUserData() != null) {
                            setLoginType(loginNetworkModel.getmLoginData().getmUserData(), socialSignInInfo.getSocialType());
                        }
                        ((AuthenticationActivity) getActivity()).completeLogin(loginNetworkModel.getmLoginData().getmUserToken(), loginNetworkModel.getmLoginData().getmUserData(), loginNetworkModel.getmLoginData().getmNotificatonDisableDuration());

                    } else {
                        setProfilePic(loginNetworkModel.getmLoginData().getmUserData(), socialSignInInfo.getProfilePicUrl());
                        setLoginType(loginNetworkModel.getmLoginData().getmUserData(), socialSignInInfo.getSocialType());
                        ((AuthenticationActivity) getActivity()).showProfileFragment(loginNetworkModel.getmLoginData().getmUserData());
                    }
                }

            } else {
                // Built only from provider data (email, names, ids, access token and picture),
                // with user type "4" to match the registration request.
                User user = buildUserFromSocial(socialSignInInfo);
                ((AuthenticationActivity) getActivity()).showProfileFragment(user);
            }

        } else {
            // Error handling
            String errorMsg = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            // The error text prefers the server's message. The shared error handler runs for any
            // parsed model, and the snackbar shows the final text.
            if (loginNetworkModel != null) {
                if (loginNetworkModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + loginNetworkModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest, getActivity());
            }


            ErrorLogger.tag("SocialLoginApi");
            ErrorLogger.warn(errorMsg);
            showErrorSnackbar(errorMsg);
        }
    }

    private void setProfilePic(User mUserData, String profilePicUrl) {
        mUserData.setmProfilePic(profilePicUrl);
    }

    private void setLoginType(User mUserData, int socialLoginType) {
        mUserData.setmLoginType(socialLoginType);
    }

    /**
     * The provider type is written as both social type and login type, matching what setLoginType
     * does on the server-returned path.
     */
    private User buildUserFromSocial(SocialSignInInfo socialSignInInfo) {
        User user = new User();
        user.setmEmailId(socialSignInInfo.getEmailId());
        user.setmFirstName(socialSignInInfo.getFirstName());
        user.setmLastName(socialSignInInfo.getLastName());
        user.setmSocialType(socialSignInInfo.getSocialType());
        user.setmLoginType(socialSignInInfo.getSocialType());
        user.setmSocialId(socialSignInInfo.getSocialId());
        user.setmProfilePic(socialSignInInfo.getProfilePicUrl());
        user.setmAccessToken(socialSignInInfo.getAccessToken());
        user.setmUserTypeId("4");

        return user;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits. Returning false lets the editor still run its default
        // handling for the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validateAndContinue();
        }
        return false;
    }
}

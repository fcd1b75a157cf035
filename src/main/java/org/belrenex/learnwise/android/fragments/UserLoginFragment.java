/*
 * Signs in a returning user whose profile arrives in the fragment arguments, so the screen asks
 * only for the password. A successful login leads to an institute language lookup. That lookup
 * either shows a preferred-language dialog or goes straight to navigateUser. navigateUser routes
 * by email bounce status, then by terms and privacy acceptance, then by profile completion and
 * user type. Missing acceptances start a chain of request, dialog and accept calls: accepted terms
 * lead to the privacy policy request, and an accepted privacy policy sends the login request
 * again. Fields carry state between these asynchronous steps: the fetched terms and privacy
 * models, the token, and the language codes.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.client.ApiClient;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.CountryLanguage;
import org.belrenex.learnwise.android.models.InstituteCodeModel;
import org.belrenex.learnwise.android.models.LoginNetworkModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.newmodels.PrivacyPolicyNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditionsNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Several methods cast getActivity() to AuthenticationActivity without a check, so this fragment
 * must be hosted by that activity or those paths throw ClassCastException.
 */
public class UserLoginFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set in getContentView and used by every later findViewById on the login screen, so those
     * lookups only work after getContentView has run.
     */
    private View rootView;
    private RoundedImageView profilePhoto;
    private LinearLayout backArrow;
    private Button signInButton;
    private EditText passwordEdit;

    /**
     * Terms response stored by onTermsResponse; showTermsDialog and acceptTerms read it, so a
     * terms fetch must complete before either of them runs.
     */
    private TermsAndConditionsNetworkModel termsModel;
    /**
     * Privacy response stored by onPrivacyPolicyResponse; showPrivacyPolicyDialog and
     * acceptPrivacyPolicy read its first data element, so a fetch with a non-empty array must come
     * first.
     */
    private PrivacyPolicyNetworkModel privacyModel;

    /**
     * Loaded from the arguments by bindViews. setBackListener and requestLogin dereference it, so
     * the fragment must be built through newInstance with a non-null user.
     */
    private User user;
    /**
     * Uptime in milliseconds of the last accepted sign-in tap, used for the one-second debounce;
     * the starting value of zero lets the first tap through.
     */
    long lastClickTime = 0;


    /**
     * instituteCode is the login response's institute code with hyphens stripped. userToken is the
     * login token; it is assigned right after navigateUser returns and is later read by the terms
     * language links and by onAcceptTermsResponse.
     */
    private String instituteCode,userToken;

    /**
     * selectedLanguage is the code picked in the language dialog and stays null until a known
     * label is selected. userLanguage is the language code from the login response and is used to
     * preselect the spinner.
     */
    private  String selectedLanguage,userLanguage;

    private Spinner languageSpinner;
    private TextView invisibleError;

    /**
     * Copied from the login response's user data just before deciding whether the language dialog
     * is needed.
     */
    private boolean languageConsentAccepted;


    /**
     * Returns a new instance of this fragment for the given user.
     */
    public static UserLoginFragment newInstance(final User user) {
        UserLoginFragment fragment = new UserLoginFragment();
        Bundle args = new Bundle();
        // The user travels as a Parcelable under "user_model", the same key bindViews checks for.
        args.putParcelable("user_model", user);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    protected View getContentView() {
        // The order matters here. rootView must exist before any lookup, and bindViews must load
        // the user before setBackListener reads the user's name, picture and email status.
        rootView = inflateLayout(R.layout.fragment_login_subsequent_time);
        ((AuthenticationActivity) getActivity()).setFullScreen(false);
        setHeaderVisible(false);
        bindViews();
        setBackListener();
        return rootView;
    }
    private void bindViews() {
        // Without a "user_model" argument, user stays null and setBackListener fails on its first
        // call on the user.
        if (getArguments() != null && getArguments().containsKey("user_model")) {
            user = getArguments().getParcelable("user_model");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen from another one logs another view.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Login screen ");
    }

    private void setBackListener() {
        backArrow = rootView.findViewById(R.id.linear_back_arrow);
        passwordEdit = rootView.findViewById(R.id.password_edittext);
        profilePhoto = rootView.findViewById(R.id.login_profile_photo);
        signInButton = rootView.findViewById(R.id.signin_button);
        ((TextView) rootView.findViewById(R.id.profile_name)).setText(user.getmFullName());
        // A null or empty picture URL skips Picasso and leaves the layout's own image in place; a
        // failed load falls back to the placeholder drawable.
        if (user.getmProfilePic() != null && !"".equals(user.getmProfilePic())) {
            Picasso.with(getActivity()).load(user.getmProfilePic()).placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .error(R.drawable.ic_profile_placeholder_copy_12).into(profilePhoto);
        }
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted tap are dropped. For example, if a tap
                // is accepted at 5000, a tap at 5600 gives 600 < 1000 and returns, while a tap at
                // 6200 gives 1200 and runs. lastClickTime is also updated after an empty-password
                // attempt, so that attempt starts a new window too.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                validateAndLogin();
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
        // Both of these clicks are routed to this fragment's onClick switch.
        rootView.findViewById(R.id.forgot_my_password_textview).setOnClickListener(this);
        backArrow.setOnClickListener(this);

        hideForgotPasswordIfBounced();
    }

    private void hideForgotPasswordIfBounced() {
        // Hides the link only when the email status matches the bounced or hard-bounced value and
        // the type id is "4". equals is called on both getters, so neither may be null.
        if ((user.getmEmailStatus().equals(StatusTypes.EmailVerificationStatus.BOUNCED.getValue())
                || user.getmEmailStatus().equals(StatusTypes.EmailVerificationStatus.HARD_BOUNCED.getValue()))
                && user.getmUserTypeId().equals("4")) {
            rootView.findViewById(R.id.forgot_my_password_textview).setVisibility(View.GONE);
        }
    }

    private void validateAndLogin() {
        // The earlier error is cleared first so a corrected field does not keep the old message; a
        // password made only of spaces counts as empty because it is trimmed.
        clearPasswordError();
        if (passwordEdit != null && !"".equals(passwordEdit.getText().toString().trim())) {
            requestLogin();
        } else {
            TextInputLayout textInputLayout = rootView.findViewById(R.id.password_text_input_layout);
            textInputLayout.setError(getString(R.string.password_empty));
        }
    }

    /**
     * Shown after login when the institute offers more than one language and the user has not
     * accepted language consent. Both buttons end in navigateUser with the login data. Only the
     * proceed button saves and applies the chosen language and sends it to the server.
     */
    private void showLanguageDialog(List<CountryLanguage> countryLanguages, final LoginNetworkModel loginModel){

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_preferred_language);

        // Re-applies the stored app language to this context before the dialog's views are filled.
        String languageToLoad = LanguageUtils.getLanguage(LearnWiseApplication.getAppContext());
        LanguageUtils.applyLanguage(getContext(), languageToLoad);

        final SharedPreferences settings;
        languageSpinner = dialog.findViewById(R.id.sp_language_selector);
        invisibleError = dialog.findViewById(R.id.tvInvisibleError);




        // Labels are taken in the order the server sent them and then reversed; a null list gives
        // an empty spinner.
        List<String> languageList = new ArrayList<>();
        if(countryLanguages != null) {
            for (int i = 0; i < countryLanguages.size(); i++) {
                languageList.add(countryLanguages.get(i).getLanguageName());
            }
        }
        Collections.reverse(languageList);

        // In the closed spinner, items have their top and bottom padding removed; the open list
        // uses item_duration_spinner rows instead.
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_language_spinner, languageList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
                return view;
            }
        };
        languageAdapter.setDropDownViewResource(R.layout.item_duration_spinner);
        languageSpinner.setAdapter(languageAdapter);

        // The label stored under "language" is the fallback preselection. A userLanguage among the
        // six known codes replaces it with that code's label, for example "es" gives "Español".
        // userLanguage.equals is called below, so userLanguage must be non-null here.
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String language = settings.getString("language", "");

        //Preselect the spinner entry matching the user's language
        if(userLanguage.equals("en")){
            language = "English";
        }else if(userLanguage.equals("es")){
            language = "Español";
        }else if(userLanguage.equals("id")){
            language = "Bahasa";
        }else if(userLanguage.equals("hi")){
            language = "Hindi";
        }else if(userLanguage.equals("pt")){
            language = "Portuguese";
        }else if(userLanguage.equals("ar")){
            language = "Arabic";
        }

        if(!language.equalsIgnoreCase("")){
            // getPosition returns -1 for a label that is not in the adapter's list.
            int position = languageAdapter.getPosition(language);
            languageSpinner.setSelection(position);
        }


        // Map the selected language name to its code
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int i, long l) {
                // Also recolors the selected text. A label outside the six known names leaves
                // selectedLanguage at whatever it held before.
                if(selectedItemView != null && selectedItemView instanceof TextView) {
                    TextView selectedTextView = ((TextView) selectedItemView);
                    ((TextView) selectedItemView).setTextColor(ContextCompat.getColor(getContext(), R.color.black_gray));

                    //Auto select language code
                    if(selectedTextView.getText().equals("English")){
                        selectedLanguage = "en";
                    }else if(selectedTextView.getText().equals("Español")){
                        selectedLanguage = "es";
                    }else if(selectedTextView.getText().equals("Hindi")){
                        selectedLanguage = "hi";
                    }else if(selectedTextView.getText().equals("Bahasa")){
                        selectedLanguage = "id";
                    } else if(selectedTextView.getText().equals("Portuguese")){
                        selectedLanguage = "pt";
                    }else if(selectedTextView.getText().equals("Arabic")){
                        selectedLanguage = "ar";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        CustomButton cancel = dialog.findViewById(R.id.btn_cancel);
        CustomButton proceedButton = dialog.findViewById(R.id.btn_change_language);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes before the work starts. The saved value is the label, not the
                // code, which matches what the preselection above reads back.
                dialog.dismiss();

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("language", languageSpinner.getSelectedItem().toString());
                editor.apply();

                // Runs before updateUserLanguage, which reads the language back through
                // LanguageUtils for every code except "pt". An unmapped label leaves no code to apply.
                if (selectedLanguage != null) {
                    LanguageUtils.applyLanguage(getContext(), selectedLanguage);
                }

                // Every path in this file that hands the logged-in user to navigateUser sets the
                // login type to 5 first.
                loginModel.getmLoginData().getmUserData().setmLoginType(5);
                navigateUser(loginModel.getmLoginData().getmUserData(), loginModel.getmLoginData().getmUserToken(),
                        loginModel.getmLoginData().getmNotificatonDisableDuration());
                userToken = loginModel.getmLoginData().getmUserToken();

                //Update preferred user language
                updateUserLanguage();
            }
        });


        //Navigate to next
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel keeps the current language: nothing is saved, applied or sent, and
                // navigation is the same as for proceed.
                dialog.dismiss();
                loginModel.getmLoginData().getmUserData().setmLoginType(5);
                navigateUser(loginModel.getmLoginData().getmUserData(), loginModel.getmLoginData().getmUserToken(),
                        loginModel.getmLoginData().getmNotificatonDisableDuration());
                userToken = loginModel.getmLoginData().getmUserToken();
            }
        });
        dialog.show();
        // Widens the dialog to the full screen width with wrapped height. The progress dialog that
        // requestLogin opened is hidden only once this dialog is up.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // set width
        hideProgressDialog();
    }


    /**
     * Sends the preferred language using the token stored under the "user_token" preference rather
     * than the userToken field. Errors are handled in onLanguageUpdateResponse; success shows
     * nothing.
     */
    private void updateUserLanguage() {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token"));

        Map<String, String> params = new HashMap<>();

        // "pt" is sent as is. Any other selection sends what LanguageUtils.getLanguage returns
        // after applyLanguage was called with the selection.
        if("pt".equals(selectedLanguage)){
            params.put("language", "pt");
        }else{
            params.put("language", LanguageUtils.getLanguage(getContext()));
        }

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.changeUserLanguageUrl());
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setParams(params);
        request.setHeaders(headers);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onLanguageUpdateResponse(request);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    private void onLanguageUpdateResponse(ApiRequest request) {
        NetworkModel result = request.getResult();
        // A non-zero timeout or an unsuccessful status counts as failure; the server's error
        // message replaces the request's own message when one is present.
        if (request.getTimeout() != 0 || !result.getmStatus().ismIsSuccess()) {
            String message = request.getErrorMessage();
            if(result != null && result.getmErrorObj() != null) {
                message = result.getmErrorObj().getmErrorMsg();
            }
            showErrorSnackbar(message);
        }
    }

    private void clearPasswordError() {
        // Clear any previous error on the password field.
        TextInputLayout textInputLayout = rootView.findViewById(R.id.password_text_input_layout);
        textInputLayout.setError(null);
    }

    /**
     * The progress dialog stays up through the institute lookup. It is hidden by navigateUser, by
     * the language dialog or by an error path. The email comes from the user passed in, and the
     * password is trimmed.
     */
    private void requestLogin() {
        showProgressDialog(getString(R.string.loading_msg));
        Map<String, String> params = new HashMap<>();
        params.put("email", user.getmEmailId());
        params.put("password", passwordEdit.getText().toString().trim());

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.loginUrl());
        request.setMethod(1);
        request.setResult(new LoginNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onLoginResponse(request);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    private void onLoginResponse(ApiRequest request) {
        // Logs the request's error message first, even for a successful request. The rest runs
        // only while the fragment is added, so a late response does not touch detached views.
        AppUtils2.log(request.getErrorMessage());
        if(isAdded()) {
            LoginNetworkModel result = (LoginNetworkModel) request.getResult();
            if (request.getTimeout() != 0 || !result.getmStatus().ismIsSuccess()) {
                hideProgressDialog();
                // The message starts as the error_txt string plus the request's error message, and
                // the server's error message replaces that suffix when present.
                // handleResponseError runs whenever a result exists.
                String message = getString(R.string.error_txt) + request.getErrorMessage();
                if (result != null) {
                    if(result.getmErrorObj() != null) {
                        message = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(request, getActivity());


                }
                ErrorLogger.tag("LoginApi");
                ErrorLogger.warn(message);

                showErrorSnackbar(message);
            } else {
                if (result.getmLoginData() != null && result.getmLoginData().getmUserToken() != null
                        && result.getmLoginData().getmUserData() != null) {
                    // Sign-in stays disabled while the lookup runs; the failure branches of
                    // fetchLanguagesForInstitute turn it back on.
                    signInButton.setEnabled(false);

                    instituteCode = result.getmLoginData().getmUserData().getmInstitute().getmCode();
                    userLanguage = result.getmLoginData().getmUserData().getmUserLanguage();
                    // Removes each hyphen along with at most one whitespace character on each
                    // side. For example, "AB - 12" becomes "AB12" and "X-Y-Z" becomes "XYZ".
                    instituteCode = instituteCode.replaceAll("\\s?-\\s?", "");
                    fetchLanguagesForInstitute(instituteCode, result);
                }
            }
        }
    }

    /**
     * Looks up the institute's languages through the Retrofit service and chooses the next step:
     * the language dialog or direct navigation. The login response is passed along so both paths
     * can reach the user data, token and notification setting.
     */
    public void fetchLanguagesForInstitute(String instituteCode, final LoginNetworkModel loginModel) {

        // With no network only a toast appears, and the lookup is not attempted.
        if (AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {

                ApiClient.getService().getLanguageFromInstitute(instituteCode).enqueue(new Callback<InstituteCodeModel>() {
                    @Override
                    public void onResponse(Call<InstituteCodeModel> call,
                                           Response<InstituteCodeModel> response) {

                            if (response.isSuccessful() && (response.body() != null)) {

                                if(response.body().getData() != null) {
                                    // size() is called on the country languages, so that list must
                                    // be non-null. For example, two languages and no consent open
                                    // the dialog, while one language, or consent already given,
                                    // goes straight to navigation.
                                    int languageCount = response.body().getData().getCountry_languages().size();

                                    languageConsentAccepted = loginModel.getmLoginData().getmUserData().isLanguageConsentAccepted();

                                    if(languageCount > 1 && !languageConsentAccepted ){

                                        showLanguageDialog(response.body().getData().getCountry_languages(), loginModel);

                                    }else{
                                        loginModel.getmLoginData().getmUserData().setmLoginType(5);
                                        navigateUser(loginModel.getmLoginData().getmUserData(), loginModel.getmLoginData().getmUserToken(),
                                                loginModel.getmLoginData().getmNotificatonDisableDuration());
                                        // Code running inside navigateUser gets the token through
                                        // its parameter, because this field is assigned only after
                                        // navigateUser returns.
                                        userToken = loginModel.getmLoginData().getmUserToken();
                                    }
                                }else {
                                    // A successful response without data is reported with the
                                    // server's error message, and sign-in is allowed again.
                                    Toast.makeText(getContext(),response.body() != null ? response.body().getmErrorObj().getmErrorMsg() : null, Toast.LENGTH_SHORT).show();
                                    hideProgressDialog();
                                    signInButton.setEnabled(true);
                                }

                            } else {
                                // A non-success HTTP code or an empty body hides progress and
                                // re-enables sign-in without showing a message.
                                hideProgressDialog();
                                signInButton.setEnabled(true);
                            }
                    }

                    @Override
                    public void onFailure(Call<InstituteCodeModel> call, Throwable t) {
                        // A failed lookup is logged and sign-in is allowed again.
                        Log.d("UserLoginFragment", "onFailure : ", t);
                        hideProgressDialog();
                        signInButton.setEnabled(true);
                    }
                });

        } else {
            Toast.makeText(getContext(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bounced and hard-bounced email statuses go to the message screen before any terms check.
     * Otherwise terms come before privacy. With both accepted, the event is logged and the user
     * moves on by profile state. A missing acceptance starts the matching request in English.
     */
    private void navigateUser(final User user, final String userToken, final String notificationSetting) {
        hideProgressDialog();
        if(user.getmEmailStatus().equals(StatusTypes.EmailVerificationStatus.BOUNCED.getValue())) {
            ((AuthenticationActivity) getActivity()).showMessageFragmentWithTitle(user.getmEmailId(), "bounced", userToken);
        } else if(user.getmEmailStatus().equals(StatusTypes.EmailVerificationStatus.HARD_BOUNCED.getValue())) {
            ((AuthenticationActivity) getActivity()).showMessageFragmentWithTitle(user.getmEmailId(), "hard_bounced", userToken);
        } else {
            if (user.getTermsAccepted() && user.isPrivacyPolicyAccepted()) {
                hideProgressDialog();
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), " Login ", " SuccessFul Login ", AppUtils2.getPreference(getActivity(), "user_email-tag") );
                // An incomplete profile is routed by type id: "3" goes to the notification screen,
                // and "4" goes to the dashboard with the token and notification setting saved. Any
                // other type id reaches no screen here. A complete profile finishes through
                // completeLogin.
                if (!user.ismHasCompletedProfile()) {
                    if (user.getmUserTypeId().equals("3")) {
                        ((AuthenticationActivity) getActivity()).showNotificationFragment(user, userToken);
                    } else if (user.getmUserTypeId().equals("4")) {
                        ((AuthenticationActivity) getActivity()).showDashboardFragment(user);
                        ((AuthenticationActivity) getActivity()).saveUserToken(userToken);
                        ((AuthenticationActivity) getActivity()).saveNotificationSetting(notificationSetting);
                    }
                } else {
                    ((AuthenticationActivity) getActivity()).completeLogin(userToken, user, notificationSetting);
                }
            } else if (!user.getTermsAccepted()) {
                // Terms are checked first, and their acceptance chain always ends in
                // requestPrivacyPolicy, so a user missing both sees terms and then privacy.
                requestTermsAndConditions(userToken, getString(R.string.english_language_code));
            } else if (!user.isPrivacyPolicyAccepted()) {
                requestPrivacyPolicy(userToken, getString(R.string.english_language_code));
            } else {
                ErrorLogger.tag("Navigating User");
                ErrorLogger.warn("Something wentwrong during navigating the user");
            }
        }
    }

    /**
     * The forgot-password link leads here and opens the profile edit screen for the same user.
     */
    private void openNextScreen() {
        ((AuthenticationActivity) getActivity()).showProfileEditFragment(user);
    }

    private void requestPrivacyPolicy(final String token, final String languageCode) {
        showProgressDialog(getString(R.string.loading_msg));

        ApiRequest request = new ApiRequest();
        // The URL is built with the English language code from resources.
        request.setUrl(ApiEndpoints.privacyPolicyUrl(getString(R.string.english_language_code)));
        request.setMethod(0);
        request.setResult(new PrivacyPolicyNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onPrivacyPolicyResponse(request, token);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    private void onPrivacyPolicyResponse(ApiRequest request, String token) {
        if (!isAdded()) {
            return;
        }
        hideProgressDialog();
        privacyModel = (PrivacyPolicyNetworkModel) request.getResult();
        // The dialog needs a non-null first element in the data array, so a null or empty array
        // counts as failure even with a success status. Timeout and status are checked only after
        // that.
        if (privacyModel != null && privacyModel.getData() != null && privacyModel.getData().length > 0
                && privacyModel.getData()[0] != null) {
            if (request.getTimeout() == 0 && privacyModel.getmStatus().ismIsSuccess()) {
                showPrivacyPolicyDialog(token, getString(R.string.english_language_code));
                return;
            }
        }
        // Every failure path ends here with a toast and a log entry, and no dialog is shown.
        String message = getString(R.string.error_txt) + request.getErrorMessage();
        if(privacyModel != null && privacyModel.getmErrorObj() != null) {
            message = getString(R.string.error_txt) + privacyModel.getmErrorObj().getmErrorMsg();
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        ErrorLogger.tag("getPrivacyPolicy");
        ErrorLogger.warn(message);
    }

    /**
     * onTermsResponse stores the model and opens the dialog with this same token and language
     * code, which acceptTerms later sends.
     */
    private void requestTermsAndConditions(final String token, final String languageCode) {
        showProgressDialog(getString(R.string.loading_msg));

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.termsAndConditionUrl(languageCode));
        request.setMethod(0);
        request.setResult(new TermsAndConditionsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onTermsResponse(request, token, languageCode);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    private void onTermsResponse(ApiRequest request, String token, String languageCode) {
        if(isAdded()) {
            hideProgressDialog();
            termsModel = (TermsAndConditionsNetworkModel) request.getResult();
            if (request.getTimeout() != 0 || !termsModel.getmStatus().ismIsSuccess()) {
                String message = getString(R.string.error_txt) + request.getErrorMessage();
                if(termsModel != null && termsModel.getmErrorObj() != null) {
                    message = getString(R.string.error_txt) + termsModel.getmErrorObj().getmErrorMsg();
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                ErrorLogger.tag("getTermsAndConditions");
                ErrorLogger.warn(message);
            } else {
                showTermsDialog(token, languageCode);
            }
        }
    }

    /**
     * Shows the policy page full screen in a WebView, with a checkbox that enables the submit
     * button. Submitting posts the acceptance, and a successful acceptance triggers a fresh login.
     */
    private void showPrivacyPolicyDialog(final String token, final String languageCode) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_privacy_policy);

        WebView mWebView = dialog.findViewById(R.id.privacy_policy_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        final ProgressBar progressBar = dialog.findViewById(R.id.mProgressBar);
        final CheckBox checkBox = dialog.findViewById(R.id.check_box);
        final Button submitButton = dialog.findViewById(R.id.submit);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Text autosizing exists only from KitKat on, so older devices keep the default layout
        // algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Links open inside the same WebView, and the progress bar hides once any page finishes
        // loading.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

        });

        if (privacyModel.getData() != null) {
            mWebView.loadUrl(privacyModel.getData()[0].getPrivacyPolicy());
        }
        // Checking the box enables submit and colors it with the theme's primary orange;
        // unchecking disables it and turns it grey.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundColor(getActivity().getResources().getColor(R.color.orange_theme_colorPrimary));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundColor(getActivity().getResources().getColor(R.color.warm_grey));
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptPrivacyPolicy(token, dialog);
            }
        });
        dialog.show();
        //set layout for dialog
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Posts acceptance of the first policy element's id. The token passed in is sent as bearer,
     * along with the versioned Accept header.
     */
    private void acceptPrivacyPolicy(String token, final Dialog dialog) {
        showProgressDialog(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Accept", "application/vnd.learnwise.v2+json");
        request.setUrl(ApiEndpoints.acceptPrivacyPolicyUrl(privacyModel.getData()[0].getId()));
        request.setMethod(1);
        request.setHeaders(headers);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onAcceptPrivacyResponse(request, dialog);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    private void onAcceptPrivacyResponse(ApiRequest request, Dialog dialog) {
        if(isAdded()) {
            hideProgressDialog();
            NetworkModel result = request.getResult();
            // A timeout or an unsuccessful status counts as failure.
            if (request.getTimeout() == 0 && result != null && result.getmStatus() != null && result.getmStatus().ismIsSuccess()) {
                // Success closes the dialog and sends the login request again, so navigateUser
                // routes on a fresh login response.
                dialog.dismiss();
                requestLogin();
            } else {
                String message = getString(R.string.error_txt) + request.getErrorMessage();
                if (result != null && result.getmErrorObj() != null) {
                    message = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                ErrorLogger.tag("AcceptPrivacyPolicy");
                ErrorLogger.warn(message);
            }
        }
    }

    /**
     * Works like the privacy dialog, but adds English and Bahasa links handled by this fragment's
     * onClick. Those links fetch the terms in the chosen language and open another terms dialog
     * through onTermsResponse.
     */
    private void showTermsDialog(final String token, final String languageCode) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_terms_and_conditions);

        final WebView mWebView = dialog.findViewById(R.id.terms_webview);
        final ProgressBar progressBar = dialog.findViewById(R.id.mProgressBar);
        final CheckBox checkBox = dialog.findViewById(R.id.check_box);
        final Button submitButton = dialog.findViewById(R.id.submit);
        final TextView languageEnglishView = dialog.findViewById(R.id.language_english);
        final TextView languageBahasaView = dialog.findViewById(R.id.language_bahasa);
        languageEnglishView.setOnClickListener(this);
        languageBahasaView.setOnClickListener(this);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

        });
        // Here getData is a single object, unlike the array in the privacy model.
        if (termsModel.getData() != null) {
            mWebView.loadUrl(termsModel.getData().getTermsAndConditions());
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(getActivity()!=null) {
                    if (b) {
                        submitButton.setEnabled(true);
                        submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange_theme_colorPrimary));
                    } else {
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.warm_grey));
                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptTerms(token, dialog, languageCode);
            }
        });
        dialog.show();
        //set layout for dialog
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void acceptTerms(final String token, final Dialog dialog, final String languageCode) {
        showProgressDialog(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Accept", "application/vnd.learnwise.v2+json");
        // The URL carries the terms id and the language the terms were fetched in.
        request.setUrl(ApiEndpoints.acceptTermsUrl(termsModel.getData().getId(), languageCode));
        request.setMethod(1);
        request.setHeaders(headers);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onAcceptTermsResponse(request, dialog);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    private void onAcceptTermsResponse(ApiRequest request, final Dialog dialog) {
        if(isAdded()) {
            hideProgressDialog();
            final NetworkModel result = request.getResult();
            // Success closes the dialog and always moves on to the privacy policy request,
            // whatever the user's privacy state. It uses the userToken field rather than the token
            // given to acceptTerms.
            if (request.getTimeout() == 0 && result != null && result.getmStatus() != null && result.getmStatus().ismIsSuccess()) {
                dialog.dismiss();
                requestPrivacyPolicy(userToken, getString(R.string.english_language_code));
            } else {
                String message = getString(R.string.error_txt) + request.getErrorMessage();
                if (result != null && result.getmErrorObj() != null) {
                    message = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                ErrorLogger.tag("AcceptTermsAndConditions");
                ErrorLogger.warn(message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back arrow, the forgot-password link and the terms dialog's language links;
        // other ids are ignored.
        switch (v.getId()) {
            case  R.id.linear_back_arrow:
                getActivity().onBackPressed();
                break;
            case R.id.forgot_my_password_textview:
                openNextScreen();
                break;
            case R.id.language_english:
                // Both language links read the userToken field, which is assigned once navigation
                // from the login response has started.
                requestTermsAndConditions(userToken, getString(R.string.english_language_code));
                break;
            case R.id.language_bahasa:
                requestTermsAndConditions(userToken, getString(R.string.bahasa_lang_code));
                break;
            default:
                break;
        }
    }

}

/*
 * Lets a student register with an e-mail passed in the arguments, an institute code, a password
 * typed twice, a preferred language and acceptance of the terms. onCreateView binds the form and
 * at once requests the terms-and-conditions and privacy-policy documents, keeping their parsed
 * models for the links and for the IDs sent at registration. Typing an eight-character institute
 * code fetches that institute's languages through the Retrofit service and fills the language
 * spinner, whose choice sets the locale and the language sent. The terms checkbox enables the
 * submit button only when the form and language checks pass, and submission sends the fields
 * through NetworkManager, then shows a message screen on success or a toast on failure. One
 * ProgressDialog instance is shared by all three NetworkManager requests.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.PrivacyPolicyActivity;
import org.belrenex.learnwise.android.activities.TermsAndConditionsActivity;
import org.belrenex.learnwise.android.client.ApiClient;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.models.CountryLanguage;
import org.belrenex.learnwise.android.models.InstituteCodeModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.PrivacyPolicy;
import org.belrenex.learnwise.android.models.newmodels.PrivacyPolicyNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditions;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditionsNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex_foundation.learnwise.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentRegistrationFragment extends BaseFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {
    private View rootView;
    private LinearLayout backButton;
    private EditText instituteCodeInput, newPasswordInput, confirmPasswordInput;
    Spinner languageSpinner;
    private TextInputLayout instituteCodeLayout, newPasswordLayout, confirmPasswordLayout;
    private Button submitButton;
    /**
     * instituteCode and lookupCode both take the code once eight characters are typed, and
     * instituteCode is overwritten with the trimmed input on submit. selectedLanguage stays null
     * until one of the known language names is picked in the spinner.
     */
    String instituteCode, lookupCode, password,
            defaultLanguage, initialInstituteCode, selectedLanguage;
    private String email;
    private TextView termsLink, privacyLink;
    private CheckBox termsCheckBox;
    private TermsAndConditions termsAndConditions;
    private PrivacyPolicy privacyPolicy;
    private ProgressDialog progressDialog;
    private TextView preferredLanguageLabel;
    private List<CountryLanguage> countryLanguages = new ArrayList<>();
    /**
     * Backs the spinner adapter; it is cleared and refilled on every institute lookup, in reverse
     * of the server's order.
     */
    List<String> languageNames = new ArrayList<>();

    /**
     * Hides the "preferred language" label as soon as the user lifts a finger on the spinner;
     * returning false lets the spinner still open its drop-down.
     */
    private View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                preferredLanguageLabel.setVisibility(View.GONE);
            }
            return false;
        }
    };

    /**
     * Stores the e-mail under the "email" key that bindViews reads back; it is sent as the account
     * e-mail at registration.
     */
    public static Fragment newInstance(String email) {
        StudentRegistrationFragment fragment = new StudentRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Inflates the layout here, records the starting text of the institute code field, applies the
     * app's saved language and wires the form. bindViews only reads the e-mail argument, while
     * setBackListener looks up every other view, attaches the listeners and starts the two
     * document requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_student_registration, container, false);

        instituteCodeInput  = rootView.findViewById(R.id.edt_institute_code);
        initialInstituteCode = instituteCodeInput.getText().toString();

        defaultLanguage = LanguageUtils.getLanguage(LearnWiseApplication.getAppContext());
        LanguageUtils.applyLanguage(getContext(), defaultLanguage);

        bindViews();
        setBackListener();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // After each edit the whole text length is checked, and the lookup fires only when it is
        // exactly 8, so "ABCD1234" triggers it while 7 or 9 characters do not. Deleting back down
        // to 8 characters fires it again.
        instituteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int charCount = instituteCodeInput.getText().toString().length();
                if(charCount == 8){
                    instituteCode = instituteCodeInput.getText().toString();
                    lookupCode = instituteCodeInput.getText().toString();

                    loadLanguagesForInstitute(lookupCode);
                }
            }
        });
    }

    /**
     * Checks connectivity first and only shows a toast when offline. On a successful response with
     * data the spinner is rebuilt from the country languages; with no data the server's error
     * message is toasted; an unsuccessful HTTP response is ignored and a transport failure is only
     * logged.
     */
    public void loadLanguagesForInstitute(String lookupCode) {
        if (AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {

            Call<InstituteCodeModel> instituteCodeModelCall = ApiClient.getService().getLanguageFromInstitute(lookupCode);
            instituteCodeModelCall.enqueue(new Callback<InstituteCodeModel>() {
            @Override
            public void onResponse(Call<InstituteCodeModel> call, Response<InstituteCodeModel> response) {
                if(response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        populateLanguageSpinner(response.body().getData().getCountry_languages());
                    } else {
                        Toast.makeText(getContext(), response.body() != null ? response.body().getmErrorObj().getmErrorMsg() : null, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<InstituteCodeModel> call, Throwable t) {
                Log.d("StudentRegisterFragment", "onFailure : ", t);
            }
        });
        }else {
            Toast.makeText(getContext(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the same layout, leaves full-screen mode and hides the header; it binds no views.
     */
    @Override
    protected View getContentView() {
        rootView = inflateLayout(R.layout.fragment_student_registration);
        ((AuthenticationActivity) getActivity()).setFullScreen(false);
        setHeaderVisible(false);
        return rootView;
    }

    /**
     * Only reads the e-mail argument; the field stays null when none was given.
     */
    private void bindViews() {
        if (getArguments() != null && getArguments().containsKey("email")) {
            email = getArguments().getString("email");
        }
    }

    /**
     * Looks up the form's views, masks both password fields with a sans-serif face, and starts
     * with the submit button disabled and greyed. Both document requests start here, each showing
     * the shared progress dialog.
     */
    private void setBackListener() {
        backButton = rootView.findViewById(R.id.back);
        newPasswordInput = rootView.findViewById(R.id.student_new_password);
        confirmPasswordInput = rootView.findViewById(R.id.student_confirm_password);

        instituteCodeLayout = rootView.findViewById(R.id.student_registration_text_input_layout);
        newPasswordLayout = rootView.findViewById(R.id.new_password_text_input_layout);
        confirmPasswordLayout = rootView.findViewById(R.id.confirm_password_text_input_layout);

        newPasswordInput.setTypeface(Typeface.SANS_SERIF);
        newPasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        confirmPasswordInput.setTypeface(Typeface.SANS_SERIF);
        confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        termsLink = rootView.findViewById(R.id.txt_terms_conditions);
        privacyLink = rootView.findViewById(R.id.txt_privacy_policy);

        submitButton = rootView.findViewById(R.id.submit_button);
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(Color.parseColor("#5c000000"));
        termsCheckBox = rootView.findViewById(R.id.check_terms_and_conditions);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        confirmPasswordInput.setOnEditorActionListener(this);
        termsLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        // The checkbox is the only place the submit button is re-enabled: ticking it runs
        // validateInputs, which also sets the field errors, and then isLanguageSelected, while
        // unticking or any failed check disables it again. Later edits to the fields do not re-run
        // these checks.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && validateInputs() && isLanguageSelected()) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundColor(Color.parseColor("#ff6633"));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundColor(Color.parseColor("#5c000000"));
                }
            }
        });

        requestTermsAndConditions();
        requestPrivacyPolicy();
    }

    /**
     * Copies each language name and then reverses the list, so a server order of English, Hindi,
     * Arabic shows as Arabic, Hindi, English. A null list leaves the spinner empty. A fresh
     * adapter and listeners are installed on every call.
     */
    private void populateLanguageSpinner(List<CountryLanguage> languageList) {
        languageNames.clear();

        if (languageList != null) {
            for (int i = 0; i < languageList.size(); i++) {
                String languageName = languageList.get(i).getLanguageName();
                languageNames.add(languageName);
            }
        }

        Collections.reverse(languageNames);

        languageSpinner = rootView.findViewById(R.id.sp_language_selector);
        preferredLanguageLabel = rootView.findViewById(R.id.tv_preferred_language);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_language_spinner, languageNames) {
            // Removes top and bottom padding from the closed spinner's view; drop-down rows use
            // the item layout unchanged.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setPadding(
                        view.getPaddingLeft(),
                        0,
                        view.getPaddingRight(),
                        0);
                return view;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_language_spinner);

        languageSpinner.setAdapter(spinnerArrayAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The mapping goes by the displayed text, so only the six listed names change
                // selectedLanguage and the locale; any other name leaves the earlier choice in
                // place.
                if (view != null && view instanceof TextView) {
                    preferredLanguageLabel.setVisibility(View.GONE);
                    TextView tv = (TextView) view;
                    ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.black_gray));

                    if(tv.getText().equals("English")) {
                        selectedLanguage = "en";
                        LanguageUtils.applyLanguage(getContext(), selectedLanguage);
                    } else if(tv.getText().equals("Espa\u00f1ol")) {
                        selectedLanguage = "es";
                        LanguageUtils.applyLanguage(getContext(), selectedLanguage);
                    } else if(tv.getText().equals("Hindi")) {
                        selectedLanguage = "hi";
                        LanguageUtils.applyLanguage(getContext(), selectedLanguage);
                    } else if(tv.getText().equals("Bahasa")) {
                        selectedLanguage = "id";
                        LanguageUtils.applyLanguage(getContext(), selectedLanguage);
                    } else if(tv.getText().equals("Portuguese")) {
                        selectedLanguage = "pt";
                        LanguageUtils.applyLanguage(getContext(), selectedLanguage);
                    } else if(tv.getText().equals("Arabic")) {
                        selectedLanguage = "ar";
                        LanguageUtils.applyLanguage(getContext(), selectedLanguage);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Required empty callback
            }
        });

        languageSpinner.setOnTouchListener(spinnerTouchListener);
    }

    /**
     * The document is requested for "en" whatever language is selected.
     */
    private void requestTermsAndConditions() {
        showProgressDialog(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.termsAndConditionUrl("en"));
        apiRequest.setMethod(0);
        apiRequest.setResult(new TermsAndConditionsNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                StudentRegistrationFragment.this.handleTermsResponse(request);
                // The shared dialog is dismissed by whichever of the two document requests answers
                // first.
                hideProgressDialog();
            }
        });

        new NetworkManager().execute(apiRequest);
    }

    /**
     * On success the terms model is kept for the link and for its ID at registration. On failure
     * the message, built from the server's error object when there is one and otherwise from the
     * request's error message, is only logged, and the terms link stays inactive.
     */
    private void handleTermsResponse(ApiRequest request) {
        if (isAdded()) {
            TermsAndConditionsNetworkModel networkModel = (TermsAndConditionsNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                termsAndConditions = networkModel.getData();
            } else {

                String defaultErrorMsg = getString(R.string.error_txt) + request.getErrorMessage();
                String errorMsg;
                if (networkModel != null && networkModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + networkModel.getmErrorObj().getmErrorMsg();
                } else {
                    errorMsg = defaultErrorMsg;
                }

                ErrorLogger.tag("termsAndConditions");
                ErrorLogger.warn(errorMsg);
            }
        }
    }


    private void requestPrivacyPolicy() {
        showProgressDialog(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.privacyPolicyUrl("en"));
        apiRequest.setMethod(0);
        apiRequest.setResult(new PrivacyPolicyNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                StudentRegistrationFragment.this.handlePrivacyPolicyResponse(request);
                hideProgressDialog();
            }
        });

        new NetworkManager().execute(apiRequest);
    }

    private void handlePrivacyPolicyResponse(ApiRequest request) {
        if (isAdded()) {
            PrivacyPolicyNetworkModel networkModel = (PrivacyPolicyNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                // Only the first entry of the returned array is kept; the failure path matches
                // handleTermsResponse.
                privacyPolicy = networkModel.getData()[0];
            } else {

                String defaultErrorMsg = getString(R.string.error_txt) + request.getErrorMessage();
                String errorMsg;
                if (networkModel != null && networkModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + networkModel.getmErrorObj().getmErrorMsg();
                } else {
                    errorMsg = defaultErrorMsg;
                }

                ErrorLogger.tag("PrivacyPolicy");
                ErrorLogger.warn(errorMsg);
            }
        }
    }


    /**
     * Registration can also start from the keyboard's done action on the confirmation field,
     * through onEditorAction.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                attemptRegistration();
                break;

            case R.id.back:
                getActivity().onBackPressed();
                break;

            case R.id.txt_terms_conditions:
                openTermsAndConditions();
                break;

            case R.id.txt_privacy_policy:
                openPrivacyPolicy();
                break;
        }
    }

    /**
     * Opens only after the terms have loaded, and no extras are attached to the intent;
     * openPrivacyPolicy follows the same rule for the policy.
     */
    private void openTermsAndConditions() {
        if (termsAndConditions != null) {
            Intent tAndCIntent = new Intent(getActivity(), TermsAndConditionsActivity.class);
            startActivity(tAndCIntent);
        }
    }

    private void openPrivacyPolicy() {
        if (privacyPolicy != null) {
            Intent pPIntent = new Intent(getActivity(), PrivacyPolicyActivity.class);
            startActivity(pPIntent);
        }
    }

    /**
     * Stores the trimmed code and password in fields; the trimmed confirmation is compared inside
     * validateInputs, which reads the inputs directly. Submission runs only validateInputs, not
     * the language check.
     */
    private void attemptRegistration() {
        instituteCode = instituteCodeInput.getText().toString().trim();
        password = newPasswordInput.getText().toString().trim();

        String confirmPwd = confirmPasswordInput.getText().toString().trim();

        if (validateInputs()) {
            registerStudent(instituteCode, password);
        }
    }

    /**
     * Builds the parameters with empty first and last names and a fixed user_type_id alongside the
     * e-mail, password and institute code.
     */
    private void registerStudent(String instituteCode, String password) {
        showProgressDialog(getString(R.string.loading_msg));

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("institute_code", instituteCode);
        params.put("first_name", "");
        params.put("last_name", "");
        params.put("user_type_id", "4");

        // No language may have been picked yet
        if ("pt".equals(selectedLanguage)) {
            params.put("language", "pt");
        } else {
            // Every other case, including no pick at all, sends the language LanguageUtils
            // currently reports for the context.
            params.put("language", LanguageUtils.getLanguage(getContext()));
        }

        try {
            // If either document failed to load, its field is null and the NullPointerException is
            // caught, so the request goes out without the accepted IDs; the same happens when
            // either ID is null.
            if (privacyPolicy.getId() != null && termsAndConditions.getId() != null) {
                params.put("accepted_tc_id", termsAndConditions.getId());
                params.put("accepted_privacy_policy_id", privacyPolicy.getId());
            } else {
                ErrorLogger.tag("StudentRegisterFragment");
            }

        } catch (NullPointerException e) {
            ErrorLogger.warn(e.getMessage(), "");
        }

        // The dialog opened above is dismissed after the response has been handled.
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.registerStudentUrl());
        request.setMethod(1);
        request.setParams(params);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                StudentRegistrationFragment.this.handleRegistrationResponse(request);
                hideProgressDialog();
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Success needs a zero timeout value and a success status; it then opens the message screen
     * for the e-mail with "register" and logs an analytics event carrying the e-mail from the
     * request parameters. On failure the server's error text is used if present, otherwise the
     * no-internet message, and it is logged and shown as a toast.
     */
    private void handleRegistrationResponse(ApiRequest request) {
        if (isAdded()) {
            NetworkModel networkModel = request.getResult();

            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                ((AuthenticationActivity) getActivity()).showMessageFragment(email, "register");

                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), " Users ", " Student registered ", (String) request.getParams().get("email"));
            } else {

                String defaultErrorMsg = getString(R.string.error_txt);

                String errorMsg;
                if (networkModel != null && networkModel.getmErrorObj() != null) {
                    errorMsg = defaultErrorMsg + networkModel.getmErrorObj().getmErrorMsg();
                } else {
                    errorMsg = defaultErrorMsg + getString(R.string.space) + getString(R.string.no_internet_msg);
                }

                ErrorLogger.tag("RegistrationApi");
                ErrorLogger.warn(errorMsg);
                
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when the spinner has a selected item. Before any institute lookup the
     * spinner field is null, so the checkbox cannot enable the submit button. With no item
     * selected, if the visible text is still the preferred-language prompt, an error mark and a
     * toast ask the user to choose.
     */
    private boolean isLanguageSelected() {
        boolean isLanguageSelected = false;
        // The spinner only exists once the institute's languages were loaded
        if (languageSpinner == null) {
            return false;
        }
        if (languageSpinner.getSelectedItem() == null) {
            View selectedView = languageSpinner.getSelectedView();
            if(selectedView instanceof TextView) {
                TextView tv = (TextView) selectedView;
                if(tv.getText().equals(getString(R.string.preferred_language_str))) {
                    tv.setError(getString(R.string.select_your_preferred_language));
                    Toast.makeText(getContext(), getString(R.string.select_your_preferred_language), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            isLanguageSelected = true;
        }
        return isLanguageSelected;
    }

    /**
     * Checks in a fixed order and stops at the first failure: code, new password, confirmation,
     * match, then the checkbox. Each field failure sets that field's error and clears the other
     * two; for example code "X1" with passwords "abc" and "abd" marks only the confirmation as not
     * matching. An unticked checkbox only shows a toast and leaves existing errors. Trimming makes
     * "abc " and "abc" count as equal.
     */
    private boolean validateInputs() {
        boolean isValid = false;

        if (instituteCodeInput.getText().toString().trim().isEmpty()) {
            instituteCodeLayout.setError(getString(R.string.enter_institute_code));
            newPasswordLayout.setError(null);
            confirmPasswordLayout.setError(null);
        } else if (newPasswordInput.getText().toString().trim().isEmpty()) {
            newPasswordLayout.setError(getString(R.string.faculty_setup_new_password));
            instituteCodeLayout.setError(null);
            confirmPasswordLayout.setError(null);
        } else if (confirmPasswordInput.getText().toString().trim().isEmpty()) {
            confirmPasswordLayout.setError(getString(R.string.faculty_setup_confirm_password));
            instituteCodeLayout.setError(null);
            newPasswordLayout.setError(null);
        } else if (!confirmPasswordInput.getText().toString().trim().equals(newPasswordInput.getText().toString().trim())) {
            confirmPasswordLayout.setError(getString(R.string.faculty_setup_password_no_match));
            instituteCodeLayout.setError(null);
            newPasswordLayout.setError(null);
        } else if (!termsCheckBox.isChecked()) {
            Toast.makeText(getActivity(), R.string.accept_t_and_c, Toast.LENGTH_SHORT).show();
        } else {
            instituteCodeLayout.setError(null);
            newPasswordLayout.setError(null);
            confirmPasswordLayout.setError(null);
            isValid = true;
        }

        return isValid;
    }

    /**
     * Returning false lets the system still apply its own handling of the done action after the
     * registration attempt.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptRegistration();
        }
        return false;
    }

    /**
     * Reuses one dialog for the fragment and only updates its message, so the three requests never
     * stack separate dialogs.
     */
    @Override
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog before the view goes away, so it is not left showing over a destroyed
     * screen.
     */
    @Override
    public void onDestroyView() {
        hideProgressDialog();
        super.onDestroyView();
    }

}

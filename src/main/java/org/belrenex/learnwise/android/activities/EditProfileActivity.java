/*
 * Lets a signed-in student or teacher edit their profile, preferred language and
 * notification-disable frequency, and change their password, all from one screen. On creation it
 * fills the fields from stored preferences and starts independent requests for the frequency list,
 * user details, country codes, terms and privacy policy. The user-details response then starts the
 * institute language lookup that builds the language spinner. Saving validates by role, may post a
 * language change, then sends the profile update and the frequency update as two separate
 * requests; a successful profile update stores the returned user and opens the home screen.
 * Picking an image runs a pick step and then a crop step through onActivityResult, leaving a
 * bitmap that the save encodes.
 */
package org.belrenex.learnwise.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiClient;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.ChangePasswordDialog;
import org.belrenex.learnwise.android.ecell.CountryCodeFragment;
import org.belrenex.learnwise.android.models.CountryCodeListModel;
import org.belrenex.learnwise.android.models.CountryLanguage;
import org.belrenex.learnwise.android.models.CountyCodeNetworkModel;
import org.belrenex.learnwise.android.models.InstituteCodeModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.StreamsData;
import org.belrenex.learnwise.android.models.StreamsNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.UserDetailsNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.DisableFrequenciesDataModel;
import org.belrenex.learnwise.android.models.newmodels.DisableFrequenciesModel;
import org.belrenex.learnwise.android.models.newmodels.NotificationsDisableModel;
import org.belrenex.learnwise.android.models.newmodels.PrivacyPolicy;
import org.belrenex.learnwise.android.models.newmodels.PrivacyPolicyNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditions;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditionsNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex_foundation.learnwise.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every view reference and all state shared between callbacks live in fields, because each request
 * handler and dialog listener reads and writes them after onCreate has returned.
 */
public class EditProfileActivity extends AppCompatActivity {
    private ImageView profileImage;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText countryCodeInput;
    private EditText phoneInput;
    private Button saveButton;
    private TextInputLayout tilFirstName;
    private ChangePasswordDialog changePasswordDialog;
    private EditText graduationYearInput;
    private EditText streamInput;
    private EditText otherStreamInput;
    private EditText notificationFrequencyInput;
    private TextView invisibleErrorView;
    private Spinner languageSpinner;
    /**
     * File URI given to the crop activity as its output target; the crop result (request code 2)
     * reads the bitmap back from here rather than from the returned intent.
     */
    private Uri cropImageUri;
    private ProgressDialog progressDialog;
    /**
     * Empty until the country-code response replaces it; selectDefaultCountryCode searches it for
     * the code taken from the stored phone number.
     */
    List<CountryCodeListModel.CountryCode> countryCodes = new ArrayList<>();
    /**
     * Stays null until the user opens the stream picker and the streams request succeeds;
     * buildStudentParams then derives stream_id from positions in this array, otherwise it falls
     * back to the stored stream_id.
     */
    String[] streamNames;
    private TermsAndConditions termsAndConditions;
    private PrivacyPolicy privacyPolicy;
    /**
     * Rebuilt from frequencies each time the frequency dialog opens; index i of durationLabels and
     * index i of durationIds describe the same row.
     */
    String[] durationLabels;
    String[] durationIds;
    /**
     * Frequency id sent on save. It is set from the user-details response, which
     * applyNotificationFrequency reads as "1", "2" or "3", and replaced by the id of any row
     * tapped in the frequency dialog.
     */
    String notificationDisableValue;
    String selectedDurationLabel;
    /**
     * Checked row of the frequency dialog; -1 leaves every row unchecked, which is the state until
     * applyNotificationFrequency or a tap sets it.
     */
    int selectedFrequencyIndex = -1;
    /**
     * Starts at 0, so the first stream is pre-checked the first time the picker opens; afterwards
     * it holds the last confirmed choice.
     */
    int selectedStreamIndex = 0;
    /**
     * Null until a crop completes; while null, profile saves send an empty image_data value.
     */
    private Bitmap profileBitmap = null;
    private SharedPreferences prefs;
    /**
     * Written by validateGraduationYear and read right after that call to build the year-range
     * error text.
     */
    int maxPassingYear;
    int minPassingYear;
    /**
     * Filled by the disable-frequency response; the frequency dialog has no rows until that
     * response has arrived.
     */
    List<DisableFrequenciesDataModel> frequencies;
    private TextView preferredLanguageLabel;
    private List<CountryLanguage> languages = new ArrayList<>();
    /**
     * Two-letter code chosen in the language spinner; when it is still null at save time, saving
     * falls back to "en".
     */
    private String selectedLanguageCode;
    /**
     * Language code the server reports for this user; it preselects the spinner and picks the
     * localized frequency labels.
     */
    private String userLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_edit_profile);
        // All setup, including the network requests, happens in initViews once the layout is
        // inflated, since every lookup there needs the views.
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first so the delegate's support action bar exists for these
        // calls.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.student_edit_profile);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen without saving anything.
                finish();
            }
        });

        // Find views
        profileImage = findViewById(R.id.img_profile);
        firstNameInput = findViewById(R.id.first_name);
        firstNameInput.setSelection(firstNameInput.getText().length());
        lastNameInput = findViewById(R.id.ed_last_name);
        countryCodeInput = findViewById(R.id.ed_country_code);
        phoneInput = findViewById(R.id.ed_number);
        saveButton = findViewById(R.id.btn_save_changes);
        tilFirstName = findViewById(R.id.first_name_text_input_layout);

        // Student-specific fields
        graduationYearInput = findViewById(R.id.student_graduation_year);
        streamInput = findViewById(R.id.edt_add_stream);
        otherStreamInput = findViewById(R.id.edt_other_stream);
        notificationFrequencyInput = findViewById(R.id.edt_notification_frequency);
        frequencies = new ArrayList<>();

        // Prevent editing
        countryCodeInput.setEnabled(false);

        // Each load call here starts an asynchronous request and returns at once, so the responses
        // may arrive in any order. loadDisableFrequencies, loadUserDetails and the two policy
        // loads all show the one shared progress dialog, and the first of their responses to
        // arrive dismisses it.
        loadDisableFrequencies();

        setupClickListeners();
        // Role layout runs before populateProfileFields; when both treat the user as a student,
        // each fills the name field with first and last name joined by a space, so the later call
        // rewrites the same text.
        applyRoleVisibility();
        loadUserDetails();
        populateProfileFields();
        // Country codes do not show the progress dialog; on success the country and phone-code
        // fields are set from the stored phone number.
        loadCountryCodes();

        // The terms and privacy ids are only used by the change-password request, which sends them
        // once both have loaded.
        loadTermsAndConditions();
        loadPrivacyPolicy();
    }

    /**
     * The response supplies the notification setting, the user's language and the institute code
     * that decides which languages the spinner offers.
     */
    private void loadUserDetails() {
        showProgress(getString(R.string.loading_msg));

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.userUrl());
        request.setMethod(0);
        request.setResult(new UserDetailsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleUserDetailsResponse(request);
            }
        });

        new NetworkManager().execute(request);
    }

    private void handleUserDetailsResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        // The shared progress dialog is dismissed before the result is checked, so it closes on
        // success and on failure alike.
        hideProgress();

        UserDetailsNetworkModel notificationsResponse = (UserDetailsNetworkModel) request.getResult();

        // getTimeout must be 0 and the status successful; any other outcome is reported through
        // the snackbar and the error logger.
        if (request.getTimeout() == 0 && notificationsResponse.getmStatus().ismIsSuccess()) {
            notificationDisableValue = notificationsResponse.getmUserData().getmUserDeatils().getmNotificationDisable();
            userLanguage = notificationsResponse.getmUserData().getmUserDeatils().getmUserLanguage();
            // The institute code is sent with each hyphen and one optional space on either side
            // removed, so a code such as "AB - 12" becomes "AB12".
            loadLanguageFromInstitute(notificationsResponse.getmUserData().getmUserDeatils().getmInstitute().getmCode().replaceAll("\\s?-\\s?", ""));
            // Called after userLanguage is assigned, because the labels it chooses depend on that
            // code.
            applyNotificationFrequency(userLanguage);
        } else {
            // The message starts from the transport error and is replaced by the server's own
            // message when the response carries an error object; the other handlers follow the
            // same pattern.
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (notificationsResponse != null) {
                if (notificationsResponse.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + notificationsResponse.getmErrorObj().getmErrorMsg();
                }
                // Generic response handling runs only when a response model exists.
                AppUtils.handleResponseError(request, this);
            }
            app.logging.ErrorLogger.tag("GetUserData");
            app.logging.ErrorLogger.warn(errorMsg);
            showError(errorMsg);
        }
    }

    /**
     * Offline, only a toast is shown and the spinner is never built, so the save button then
     * leaves the language untouched.
     */
    public void loadLanguageFromInstitute(String instituteName) {
        if (AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {
            // Retrofit on Android delivers these callbacks on the main thread, so the spinner can
            // be built directly inside onResponse.
            ApiClient.getService().getLanguageFromInstitute(instituteName).enqueue(new Callback<InstituteCodeModel>() {
                @Override
                public void onResponse(Call<InstituteCodeModel> call, Response<InstituteCodeModel> response) {
                    // An unsuccessful status or an empty body is ignored silently; only a body
                    // without data produces a toast with the server's error message.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getData() != null) {
                            populateLanguages(response.body().getData().getCountry_languages());
                        } else {
                            Toast.makeText(getApplication(), response.body() != null ? response.body().getmErrorObj().getmErrorMsg() : null, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<InstituteCodeModel> call, Throwable t) {
                    // Failures are only logged, and the language spinner stays unset.
                    Log.d("", "onFailure : ", t);
                }
            });

        } else {
            Toast.makeText(this, getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the spinner from the institute's language names and preselects the entry that matches
     * the user's server-side language.
     */
    private void populateLanguages(List<CountryLanguage> languages) {
        List<String> list = new ArrayList<>();
        if (languages != null) {
            for (int i = 0; i < languages.size(); i++) {
                list.add(languages.get(i).getLanguageName());
            }
        }
        // Reversed, so the spinner shows the last language of the response first and spinner
        // positions count from the end of the server list.
        Collections.reverse(list);

        // The language views are looked up here rather than in initViews; the touch listener
        // relies on invisibleErrorView and preferredLanguageLabel being assigned by this point.
        languageSpinner = findViewById(R.id.sp_language_selector);
        invisibleErrorView = findViewById(R.id.tvInvisibleError);
        preferredLanguageLabel = findViewById(R.id.tv_preferred_language);

        // LANGUAGE LABEL AND SPINNER ADAPTER
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_language_spinner, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(R.layout.item_profile_language_spinner);
        languageSpinner.setAdapter(dataAdapter);

        if (languages != null) {
            // With a single language there is nothing to switch to, so the warning touch listener
            // is attached only for two or more.
            if (languages.size() > 1) {
                languageSpinner.setOnTouchListener(languageSpinnerTouchListener);
            }
        }

        // The separate preferred-language label is hidden as soon as any list arrives, even an
        // empty one.
        if (languages != null) {
            preferredLanguageLabel.setVisibility(View.GONE);
        }

        // prefs is assigned only here, so a non-null prefs also tells the save button that the
        // language UI exists.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored display name is the fallback; a known userLanguage code overrides it with
        // that language's name. For example "es" gives "Español", which getPosition then finds in
        // the adapter.
        String restoredText = prefs.getString("language", "");
        if (userLanguage.equals("en")) {
            restoredText = "English";
        } else if (userLanguage.equals("es")) {
            restoredText = "Español";
        } else if (userLanguage.equals("id")) {
            restoredText = "Bahasa";
        } else if (userLanguage.equals("hi")) {
            restoredText = "Hindi";
        } else if (userLanguage.equals("pt")) {
            restoredText = "Portuguese";
        } else if (userLanguage.equals("ar")) {
            restoredText = "Arabic";
        }
        // An empty name means neither source gave a language, and the spinner keeps its default
        // first entry.
        if (!restoredText.equalsIgnoreCase("")) {
            int spinnerPosition = dataAdapter.getPosition(restoredText);
            // Preselect the spinner entry matching the stored language name
            languageSpinner.setSelection(spinnerPosition);
        }

        // Maps the selected display name back to a code. Spinners also report the initial
        // selection made above, so selectedLanguageCode normally reflects the preselected entry; a
        // name outside this chain leaves the previous code in place.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView pickedLanguage = (TextView) view;
                if (view != null && view instanceof TextView) {
                    // Any selection, including the initial one, enables saving and recolors the
                    // chosen text.
                    saveButton.setEnabled(true);
                    ((TextView) view).setTextColor(ContextCompat.getColor(getApplication(), R.color.black_gray));
                    if (pickedLanguage.getText().equals("English")) {
                        selectedLanguageCode = "en";
                    } else if (pickedLanguage.getText().equals("Español")) {
                        selectedLanguageCode = "es";
                    } else if (pickedLanguage.getText().equals("Hindi")) {
                        selectedLanguageCode = "hi";
                    } else if (pickedLanguage.getText().equals("Bahasa")) {
                        selectedLanguageCode = "id";
                    } else if (pickedLanguage.getText().equals("Portuguese")) {
                        selectedLanguageCode = "pt";
                    } else if (pickedLanguage.getText().equals("Arabic")) {
                        selectedLanguageCode = "ar";
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Turns the server's numeric setting into a dialog index and a localized label. Values "1",
     * "2" and "3" map to indexes 0, 1 and 2; any other value leaves the index and the field
     * untouched. Codes other than en, es, id and hi reach the default case, which uses the English
     * string.
     */
    private void applyNotificationFrequency(String userLanguage) {
        String frequencyName = "";

        // Example: value "2" with language "es" gives frequencyName "3horas", so index 1 and the
        // three_horas label; with "pt" frequencyName stays empty and the default branch shows
        // three_hours.
        if (notificationDisableValue.equals("1")) {
            switch (userLanguage) {
                case "en":
                    frequencyName = "1hour";
                    break;
                case "es":
                    frequencyName = "1hora";
                    break;
                case "id":
                    frequencyName = "1jam";
                    break;
                case "hi":
                    frequencyName = "1hour";
                    break;
            }
            // Every branch writes back the value already matched, so only the index and the field
            // text actually change.
            switch (frequencyName) {
                case "1hour":
                    selectedFrequencyIndex = 0;
                    notificationDisableValue = "1";
                    notificationFrequencyInput.setText(getString(R.string.one_hour));
                    break;
                case "1hora":
                    selectedFrequencyIndex = 0;
                    notificationDisableValue = "1";
                    notificationFrequencyInput.setText(getString(R.string.one_hora));
                    break;
                case "1jam":
                    selectedFrequencyIndex = 0;
                    notificationDisableValue = "1";
                    notificationFrequencyInput.setText(getString(R.string.one_jam));
                    break;
                default:
                    selectedFrequencyIndex = 0;
                    notificationDisableValue = "1";
                    notificationFrequencyInput.setText(getString(R.string.one_hour));
                    break;
            }
        } else if (notificationDisableValue.equals("2")) {
            switch (userLanguage) {
                case "en":
                    frequencyName = "3hours";
                    break;
                case "es":
                    frequencyName = "3horas";
                    break;
                case "id":
                    frequencyName = "3jam";
                    break;
                case "hi":
                    frequencyName = "3hours";
                    break;
            }
            switch (frequencyName) {
                case "3hours":
                    selectedFrequencyIndex = 1;
                    notificationDisableValue = "2";
                    notificationFrequencyInput.setText(getString(R.string.three_hours));
                    break;
                case "3horas":
                    selectedFrequencyIndex = 1;
                    notificationDisableValue = "2";
                    notificationFrequencyInput.setText(getString(R.string.three_horas));
                    break;
                case "3jam":
                    selectedFrequencyIndex = 1;
                    notificationDisableValue = "2";
                    notificationFrequencyInput.setText(getString(R.string.three_jam));
                    break;
                default:
                    selectedFrequencyIndex = 1;
                    notificationDisableValue = "2";
                    notificationFrequencyInput.setText(getString(R.string.three_hours));
                    break;
            }
        } else if (notificationDisableValue.equals("3")) {
            switch (userLanguage) {
                case "en":
                    frequencyName = "1day";
                    break;
                case "es":
                    frequencyName = "1dia";
                    break;
                case "id":
                    frequencyName = "1hari";
                    break;
                case "hi":
                    frequencyName = "1day";
                    break;
            }
            switch (frequencyName) {
                case "1day":
                    selectedFrequencyIndex = 2;
                    notificationDisableValue = "3";
                    notificationFrequencyInput.setText(getString(R.string.one_day));
                    break;
                case "1dia":
                    selectedFrequencyIndex = 2;
                    notificationDisableValue = "3";
                    notificationFrequencyInput.setText(getString(R.string.one_dia));
                    break;
                case "1hari":
                    selectedFrequencyIndex = 2;
                    notificationDisableValue = "3";
                    notificationFrequencyInput.setText(getString(R.string.one_hari));
                    break;
                default:
                    selectedFrequencyIndex = 2;
                    notificationDisableValue = "3";
                    notificationFrequencyInput.setText(getString(R.string.one_day));
                    break;
            }
        }
    }

    /**
     * The order of the loaded frequencies defines the dialog rows, and their ids are what the save
     * sends.
     */
    private void loadDisableFrequencies() {
        showProgress(getString(R.string.loading_msg));

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.disableFrequenciesUrl());
        request.setMethod(0);
        request.setResult(new DisableFrequenciesModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleDisableFrequenciesResponse(request);
            }
        });

        new NetworkManager().execute(request);
    }

    private void handleDisableFrequenciesResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        hideProgress();

        DisableFrequenciesModel disableFrequencyModel = (DisableFrequenciesModel) request.getResult();

        // On success each entry is appended to frequencies; an empty data list leaves frequencies
        // empty and the dialog shows no rows.
        if (request.getTimeout() == 0 && disableFrequencyModel.getmStatus().ismIsSuccess()) {
            if (!disableFrequencyModel.getData().isEmpty()) {
                for (int i = 0; i < disableFrequencyModel.getData().size(); i++) {
                    frequencies.add(disableFrequencyModel.getData().get(i));
                }
            }
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (disableFrequencyModel != null) {
                if (disableFrequencyModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + disableFrequencyModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, this);
            }
            app.logging.ErrorLogger.tag("GetAllStreamsApi");
            app.logging.ErrorLogger.warn(errorMsg);
            showError(errorMsg);
        }
    }

    /**
     * Wires every tap on the screen; the image tap first checks storage permission, and save
     * handles the language before the profile.
     */
    public void setupClickListeners() {
        countryCodeInput.setOnClickListener(view -> openCountryCodePicker());
        // The preferred-language label opens a separate screen instead of using the spinner.
        findViewById(R.id.tv_preferred_language).setOnClickListener(view -> startActivity(new Intent(this, PreferredLanguageActivity.class)));

        profileImage.setOnClickListener(view -> {
            // 11 is the permission request code; when the permission is missing, the picker does
            // not open on this tap.
            if (checkStoragePermission(this, 11)) {
                openImagePicker();
            }
        });

        saveButton.setOnClickListener(view -> {
            // prefs and languageSpinner are assigned only in populateLanguages, which runs after
            // both the user-details and institute responses have arrived. Until then the language
            // is left as it is. The stored "language" value is the display name shown in the
            // spinner, not a code.
            if (prefs != null && languageSpinner != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("language", languageSpinner.getSelectedItem().toString());
                editor.apply();
                // With no code mapped from the spinner, English is applied and saved locally and
                // no language request goes to the server.
                if (selectedLanguageCode == null) {
                    selectedLanguageCode = "en";
                    LanguageUtils.applyLanguage(EditProfileActivity.this, selectedLanguageCode);
                    AppUtils.saveLanguage(this, selectedLanguageCode);
                } else {
                    // The server request is started without waiting; the locale is applied and
                    // saved locally right away, whatever that request's outcome.
                    submitLanguageChange();
                    LanguageUtils.applyLanguage(EditProfileActivity.this, selectedLanguageCode);
                    AppUtils.saveLanguage(this, selectedLanguageCode);
                }
            }
            // The profile save runs even when the language UI never loaded.
            saveProfile();
        });

        // Each tap refetches the stream list before the picker appears.
        streamInput.setOnClickListener(view -> loadStreams());

        notificationFrequencyInput.setOnClickListener((v) -> {
            showNotificationFrequencyDialog();
        });
    }

    /**
     * Posts the chosen language code with a Bearer token read from the stored user_token
     * preference.
     */
    private void submitLanguageChange() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token"));
        Map<String, String> params = new HashMap<String, String>();
        if (selectedLanguageCode.equals("pt")) {
            params.put("language", "pt");
        } else {
            params.put("language", selectedLanguageCode);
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
                handleLanguageChangeResponse(request);
            }
        });

        new NetworkManager().execute(request);
    }

    /**
     * Success is silent; only a timeout or a failure status shows the snackbar, and the progress
     * dialog is not touched here.
     */
    private void handleLanguageChangeResponse(ApiRequest request) {
        NetworkModel networkModel = request.getResult();
        if (request.getTimeout() != 0 || !networkModel.getmStatus().ismIsSuccess()) {
            String errorMsg = request.getErrorMessage();
            if (networkModel != null && networkModel.getmErrorObj() != null) {
                errorMsg = networkModel.getmErrorObj().getmErrorMsg();
            }
            showError(errorMsg);
        }
    }

    /**
     * Labels and ids are rebuilt on every open from the frequencies loaded at start. The "es" and
     * "id" branches write label slots 0 to 2 directly, so they need at least three loaded entries.
     * Ids always follow the order of the loaded list. A null selectedLanguageCode uses the loaded
     * durations as labels.
     */
    private void showNotificationFrequencyDialog() {
        durationLabels = new String[frequencies.size()];
        durationIds = new String[frequencies.size()];

        for (int i = 0; i < frequencies.size(); i++) {
            if ("es".equals(selectedLanguageCode)) {
                durationLabels[0] = getString(R.string.one_hora);
                durationLabels[1] = getString(R.string.three_horas);
                durationLabels[2] = getString(R.string.one_dia);
                durationIds[i] = frequencies.get(i).getId();
            } else if ("id".equals(selectedLanguageCode)) {
                durationLabels[0] = getString(R.string.one_jam);
                durationLabels[1] = getString(R.string.three_jam);
                durationLabels[2] = getString(R.string.one_hari);
                durationIds[i] = frequencies.get(i).getId();
            } else {
                durationLabels[i] = frequencies.get(i).getDuration();
                durationIds[i] = frequencies.get(i).getId();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        // Tapping a row commits at once: the id goes into notificationDisableValue and the label
        // into selectedDurationLabel before OK is pressed. The dialog cannot be cancelled, so OK
        // is the only way to close it.
        builder.setSingleChoiceItems(durationLabels, selectedFrequencyIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedFrequencyIndex = which;
                notificationDisableValue = durationIds[which];
                selectedDurationLabel = durationLabels[which];
            }
        });

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // selectedDurationLabel is null until a row has been tapped in some opening, so
                // pressing OK on the preset selection leaves the field text as
                // applyNotificationFrequency set it.
                if (selectedDurationLabel != null && !selectedDurationLabel.isEmpty()) {
                    notificationFrequencyInput.setText(selectedDurationLabel);
                }
            }
        });

        builder.show();
    }

    /**
     * Checks the name, splits it for students, validates by role, then starts the profile and
     * frequency requests one after the other without waiting for either.
     */
    private void saveProfile() {
        if (!validateFirstName(firstNameInput.getText().toString().trim())) {
            return;
        }

        String name, lname, phoneCode, phone;
        if (isStudentUser()) {
            // Students type their full name in one field; when the split yields one part the last
            // name becomes a single space, otherwise the first two parts become first and last
            // name.
            String[] nameParts = AppUtils.splitNameParts(firstNameInput.getText().toString().trim());

            if (nameParts.length == 1) {
                name = nameParts[0];
                lname = " ";
            } else {
                name = nameParts[0];
                lname = nameParts[1];
            }
        } else {
            name = firstNameInput.getText().toString();
            lname = lastNameInput.getText().toString();
        }
        // The code comes from the phone_code field, which onCountryCodeSelected and
        // selectDefaultCountryCode fill, not from the field showing the country name.
        phoneCode = ((EditText) findViewById(R.id.phone_code)).getText().toString();
        phone = phoneInput.getText().toString();

        if (!validateProfileFields(name, lname, phone)) {
            return;
        }

        // Both requests use the same progress dialog, whichever finishes first dismisses it, and
        // the profile handler may leave the screen before the frequency result arrives.
        updateProfile(name, lname, phone, phoneCode);
        // Submit notification frequency separately
        submitNotificationFrequency(notificationDisableValue);
    }

    /**
     * The id goes into the URL built by disableNotificationsUrl rather than into body parameters;
     * the callback keeps the value passed in, so a later dialog change does not alter what is
     * stored on success.
     */
    private void submitNotificationFrequency(String notificationDisableValue) {
        showProgress(getString(R.string.saving_profile));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.disableNotificationsUrl(notificationDisableValue));
        request.setMethod(1);
        request.setResult(new NotificationsDisableModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleNotificationSubmitResponse(request, notificationDisableValue);
            }
        });

        new NetworkManager().execute(request);
    }

    private void handleNotificationSubmitResponse(ApiRequest request, String notificationDisableValue) {
        AppUtils2.log(request.getErrorMessage());

        NotificationsDisableModel notificationsResponse = (NotificationsDisableModel) request.getResult();

        if (request.getTimeout() == 0 && notificationsResponse.getmStatus().ismIsSuccess()) {
            saveNotificationFrequencyPref(notificationDisableValue);
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (notificationsResponse != null) {
                if (notificationsResponse.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + notificationsResponse.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, this);
            }
            app.logging.ErrorLogger.tag("NotificationDisableTimeSubmitApiRequest");
            app.logging.ErrorLogger.warn(errorMsg);
            showError(errorMsg);
            // Failure is shown twice, as a snackbar and as a toast.
            Toast.makeText(this, "ERROR"+ errorMsg, Toast.LENGTH_SHORT).show();
        }
        hideProgress();
    }

    private void saveNotificationFrequencyPref(String notificationDisableValue) {
        // An empty id is never stored; any other value overwrites the saved preference, even when
        // it has not changed.
        if (!("".equals(notificationDisableValue))) {
            AppUtils2.saveString(this, "user_notification_disable", notificationDisableValue);
        }
    }

    /**
     * Runs before the name is split so a blank name stops the save early; the error stays on the
     * name layout until clearFieldErrors runs on a later attempt.
     */
    private boolean validateFirstName(String firstName) {
        if (firstName.trim().isEmpty()) {
            tilFirstName.setError(getString(R.string.enter_first_name));
            return false;
        }
        return true;
    }

    /**
     * Fields are checked in a fixed order and only the first problem gets an error, so one attempt
     * flags at most one of them. Type "3" needs first name, last name and phone; everyone else
     * needs name, phone, a graduation year in range and a stream, plus other-stream text when the
     * stream is an Others variant.
     */
    private boolean validateProfileFields(String firstName, String lastName, String phone) {
        boolean valid = true;
        clearFieldErrors();

        // The role comes from the user_type_id_tag preference, the same source applyRoleVisibility
        // uses.
        if (AppUtils2.getPreference(this, "user_type_id_tag").equals("3")) {
            //teacher
            if (firstName.trim().isEmpty()) {
                tilFirstName.setError(getString(R.string.enter_first_name));
                valid = false;
            } else if (lastName.trim().isEmpty()) {
                ((TextInputLayout) findViewById(R.id.last_name)).setError(getString(R.string.enter_last_name));
                valid = false;
            } else if (phone.trim().isEmpty()) {
                ((TextInputLayout) findViewById(R.id.number)).setError(getString(R.string.enter_mobile_no));
                valid = false;
            } else if (!AppUtils2.isValidPhone(phone)) {
                ((TextInputLayout) findViewById(R.id.number)).setError(getString(R.string.enter_valid_mobile_no));
                // An invalid phone returns at once; the other branches set valid and fall through
                // to the end, which gives the same result.
                return false;
            }
        } else {
            //student
            if (firstName.trim().isEmpty()) {
                tilFirstName.setError(getString(R.string.enter_name));
                valid = false;
            } else if (phone.trim().isEmpty()) {
                ((TextInputLayout) findViewById(R.id.number)).setError(getString(R.string.enter_mobile_no));
                valid = false;
            } else if (!AppUtils2.isValidPhone(phone)) {
                ((TextInputLayout) findViewById(R.id.number)).setError(getString(R.string.enter_valid_mobile_no));
                return false;
            } else if (graduationYearInput != null && !"".equals(graduationYearInput.getText().toString().trim())) {
                if (!validateGraduationYear(graduationYearInput.getText().toString().trim())) {
                    ((TextInputLayout) findViewById(R.id.year_text_input_layout)).setError(getString(R.string.year_between) + minPassingYear + getString(R.string.to_year) + maxPassingYear);
                    valid = false;
                } else if (streamInput != null && !"".equals(streamInput.getText().toString().trim())) {
                    // Others is matched in four spellings, ignoring case; showStreamPicker uses
                    // the same four, so both lists must change together.
                    if ("Others".equalsIgnoreCase(streamInput.getText().toString().trim()) ||
                            "Outros".equalsIgnoreCase(streamInput.getText().toString().trim()) ||
                            "Lainnya".equalsIgnoreCase(streamInput.getText().toString().trim()) ||
                            "Otros".equalsIgnoreCase(streamInput.getText().toString().trim())) {
                        if (("").equals(otherStreamInput.getText().toString().trim())) {
                            ((TextInputLayout) findViewById(R.id.other_stream_text_input_layout)).setError(getString(R.string.enter_other_stream));
                            // The other-stream field is shown again so its error is visible even
                            // if it had been hidden.
                            otherStreamInput.setVisibility(View.VISIBLE);
                            valid = false;
                        }
                    }
                } else {
                    ((TextInputLayout) findViewById(R.id.add_stream_text_input_layout)).setError(getString(R.string.enter_stream));
                    valid = false;
                }
            } else {
                ((TextInputLayout) findViewById(R.id.year_text_input_layout)).setError(getString(R.string.enter_yop));
                valid = false;
            }
        }
        return valid;
    }

    private boolean validateGraduationYear(String passoutYear) {
        // Passing year must lie between the account creation year and five years after it
        boolean validPassingYear = false;

        // Text that is not a whole number makes parseInt throw NumberFormatException.
        int enteredPassingYear = Integer.parseInt(passoutYear);

        // The bounds come from the stored account creation date in yyyy-MM-dd form, not from the
        // current date.
        Calendar cal = AppUtils.parseCalendar(AppUtils2.getPreference(this, "user_created_at"), "yyyy-MM-dd");
        minPassingYear = cal.get(Calendar.YEAR);
        int galaxyYear = 5;
        cal.add(Calendar.YEAR, galaxyYear);
        maxPassingYear = cal.get(Calendar.YEAR);

        // Both ends are inclusive: with a creation year Y, entries Y through Y+5 pass, while Y-1
        // and Y+6 fail.
        if ((enteredPassingYear >= minPassingYear) && (enteredPassingYear <= maxPassingYear)) {
            validPassingYear = true;
        }
        return validPassingYear;
    }

    /**
     * Clears only the name and phone errors, plus last name for teachers; the year, stream and
     * other-stream errors set by validateProfileFields are not reset here.
     */
    public void clearFieldErrors() {
        if (AppUtils2.getPreference(this, "user_type_id_tag").equals("3")) {
            //teacher
            tilFirstName.setError(null);
            ((TextInputLayout) findViewById(R.id.last_name)).setError(null);
            ((TextInputLayout) findViewById(R.id.number)).setError(null);
        } else {
            //student
            tilFirstName.setError(null);
            ((TextInputLayout) findViewById(R.id.number)).setError(null);
        }
    }

    /**
     * Only from Android 6.0 on can the permission be missing at run time; there a missing grant
     * starts the system request and returns false, while older versions return true because
     * install-time grants apply.
     */
    public boolean checkStoragePermission(Context ctx, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                AppUtils2.log("Permission is granted");
                return true;
            } else {
                AppUtils2.log("Permission is revoked");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
                return false;
            }
        } else {
            AppUtils2.log("Permission is granted");
            return true;
        }
    }

    /**
     * Any type id other than "3" counts as a student.
     */
    private boolean isStudentUser() {
        return !AppUtils.getUserTypeId(this).equals("3");
    }

    private String getUserEmail() {
        return AppUtils2.getPreference(this, "user_email-tag");
    }

    /**
     * The phone is joined with its code by AppUtils.joinWithDash, and user_type_id is always "4"
     * for this form.
     */
    private Map<String, String> buildStudentParams(String firstName, String lastName, String phone, String phoneCode) {
        String streamId = "";
        // stream_id is the 1-based position of the entered stream name in streamNames, so the
        // second name gives "2". With no loaded list the stored stream_id is reused; a name
        // matching no entry sends an empty id, and with duplicate names the last match wins.
        if (streamNames == null || streamNames.length == 0) {
            streamId = AppUtils2.getPreference(this, "stream_id");
        } else {
            for (int i = 0; i < streamNames.length; i++) {
                if (streamInput.getText().toString().trim().equals(streamNames[i])) {
                    streamId = String.valueOf(i + 1);
                }
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", getUserEmail());
        params.put("phone", AppUtils.joinWithDash(phoneCode, phone));
        params.put("user_type_id", "4");
        params.put("gender", AppUtils2.getPreference(this, "gender"));
        params.put("passing_year", graduationYearInput.getText().toString().trim());
        params.put("stream_id", streamId);
        params.put("other_stream", otherStreamInput.getText().toString().trim());
        params.put("user_stream_tag", streamInput.getText().toString().trim());
        // A picked and cropped image is sent inline as a data URI; otherwise image_data is sent
        // empty.
        if (profileBitmap != null) {
            params.put("image_data", encodeBitmapToBase64(profileBitmap));
        } else {
            params.put("image_data", "");
        }
        return params;
    }

    /**
     * Compresses as PNG (the quality value is ignored) and encodes Base64 without line breaks (the false turns
     * off chunking), behind a data-URI prefix.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return "data:image/png;base64," + StringUtils.newStringUtf8(Base64.encodeBase64(b, false));
    }

    /**
     * Params and endpoint come from two separate role tests: isStudentUser treats any type other
     * than "3" as a student, while getProfileEndpoint picks the student endpoint only for "4".
     */
    private void updateProfile(String firstName, String lastName, String phone, String phoneCode) {
        showProgress(getString(R.string.saving_profile));

        Map<String, String> params = isStudentUser()
                ? buildStudentParams(firstName, lastName, phone, phoneCode)
                : buildTeacherParams(firstName, lastName, phone, phoneCode);

        ApiRequest request = new ApiRequest();
        request.setUrl(getProfileEndpoint());
        request.setMethod(1);
        // The response uses the user-details model, so a successful update carries the updated
        // user.
        request.setResult(new UserDetailsNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleProfileUpdateResponse(request);
            }
        });

        new NetworkManager().execute(request);
    }

    private void handleProfileUpdateResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());

        UserDetailsNetworkModel userDetailsNetworkModel = (UserDetailsNetworkModel) request.getResult();

        // Success needs getTimeout 0, a model and a success status; a success response without
        // user details shows nothing and the screen stays open.
        if (request.getTimeout() == 0 && userDetailsNetworkModel != null && userDetailsNetworkModel.getmStatus() != null && userDetailsNetworkModel.getmStatus().ismIsSuccess()) {
            if (userDetailsNetworkModel != null && userDetailsNetworkModel.getmUserData() != null && userDetailsNetworkModel.getmUserData().getmUserDeatils() != null) {
                showProfileUpdateSuccess();
                // The locally typed other-stream text overwrites the server's value before the
                // user is stored.
                userDetailsNetworkModel.getmUserData().getmUserDeatils().setmOtherStream(otherStreamInput.getText().toString().trim());
                saveUserToPrefs(userDetailsNetworkModel.getmUserData().getmUserDeatils());
                navigateToHome();
            }
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (userDetailsNetworkModel != null) {
                if (userDetailsNetworkModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + userDetailsNetworkModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, this);
            }
            app.logging.ErrorLogger.tag("ProfileSubmitApi");
            app.logging.ErrorLogger.warn(errorMsg);
            showError(errorMsg);
        }
        hideProgress();
    }

    private void showProfileUpdateSuccess() {
        AppUtils2.showToast(EditProfileActivity.this, getString(R.string.update_success));
    }

    /**
     * login_type is stored as text and copied into the user as an int before saving; when that
     * preference is null the user keeps the value it arrived with.
     */
    private void saveUserToPrefs(User user) {
        if (user != null) {
            if (AppUtils2.getPreference(this, "login_type") != null) {
                int loginType = Integer.parseInt("" + AppUtils2.getPreference(this, "login_type"));
                user.setmLoginType(loginType);
            }
            AppUtils.saveUser(this, user);
        }
    }

    /**
     * Closes this screen, logs a Profile Updated event keyed by the stored email, then opens the
     * home screen.
     */
    private void navigateToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        finish();
        LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(EditProfileActivity.this), "Profile Updated", AppUtils2.getPreference(EditProfileActivity.this, "user_email-tag") + " Updated Account ", AppUtils2.getPreference(EditProfileActivity.this, "user_email-tag"));
        startActivity(intent);
    }

    /**
     * Type id "4" selects the student endpoint; every other id selects the teacher endpoint.
     */
    private String getProfileEndpoint() {
        String path = ApiEndpoints.endpointUrl(ApiEndpoint.STUDENTS_COMPLETE_PROFILE);
        return AppUtils.getUserTypeId(this).equals("4")
                ? ApiEndpoints.endpointUrl(ApiEndpoint.STUDENTS_COMPLETE_PROFILE)
                : ApiEndpoints.endpointUrl(ApiEndpoint.TEACHERS_COMPLETE_PROFILE);
    }

    /**
     * Teacher form: first and last name as typed, phone joined with its code, user_type_id fixed
     * at "3", plus the optional image.
     */
    private Map<String, String> buildTeacherParams(
            String firstname,
            String lastname,
            String phone,
            String countryCode
    ) {
        Map<String, String> params = new HashMap<>();
        String phoneFull = AppUtils.joinWithDash(countryCode, phone);

        params.put("first_name", firstname);
        params.put("last_name", lastname);
        params.put("phone", phoneFull);

        params.put("user_type_id", "3");
        if (profileBitmap != null) {
            params.put("image_data", encodeBitmapToBase64(profileBitmap));
        } else {
            params.put("image_data", "");
        }
        return params;
    }

    /**
     * Request code 1 marks the picker result in onActivityResult. setAction replaces ACTION_PICK
     * with ACTION_GET_CONTENT, so the chooser lists content sources offering any image type.
     */
    public void openImagePicker() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_profile));
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Two steps share this callback: code 1 is the picked image, which is resolved and sent to
        // cropping; code 2 is the crop, whose output file becomes the profile bitmap and the
        // preview.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (null == resultIntent) {
                AppUtils2.showToast(EditProfileActivity.this, getString(R.string.invalid_file));
                return;
            }
            // A null result from AppUtils.resolveImageUri ends the flow without a message.
            Uri selectedFileUri = AppUtils.resolveImageUri(this, resultIntent.getData());
            if (selectedFileUri != null) {
                cropProfileImage(selectedFileUri);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (requestCode == 2) {
                if (resultIntent != null) {
                    // The bitmap is read from the file prepared in cropProfileImage; the returned
                    // intent only has to be non-null.
                    if (cropImageUri != null) {
                        setProfileBitmap(AppUtils.loadBitmapFromUri(this, cropImageUri));
                        Bitmap bitmapProfile = getProfileBitmap();
                        showProfileImage(bitmapProfile);
                    }
                }
            }
        }
    }

    private Bitmap getProfileBitmap() {
        return profileBitmap;
    }

    private void showProfileImage(Bitmap bitmapProfile) {
        if (bitmapProfile != null) {
            ImageView imageView = findViewById(R.id.img_profile);
            imageView.setImageBitmap(bitmapProfile);
        }
    }

    private void setProfileBitmap(Bitmap bitmapImage) {
        profileBitmap = bitmapImage;
    }

    /**
     * Launches the system crop action for a square 200 by 200 image written to a new file;
     * return-data false asks for the output in EXTRA_OUTPUT rather than in the result intent.
     * Returns false for a null URI or when no app handles the action.
     */
    private boolean cropProfileImage(Uri selectedFileUri) {
        boolean operationSuccessful;
        try {
            operationSuccessful = true;
            if (selectedFileUri != null) {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(selectedFileUri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("outputX", 200);
                cropIntent.putExtra("outputY", 200);
                cropIntent.putExtra("return-data", false);

                // Create output file here
                File f = createImageFile("CROP_");

                try {
                    // The file is created before launch so the crop app has an existing target; a
                    // failure is only logged and the launch still goes ahead.
                    f.createNewFile();
                } catch (IOException ex) {
                    Log.e("IO", String.valueOf(ex));
                }
                // Kept in a field because the crop result arrives in a later onActivityResult
                // call.
                cropImageUri = Uri.fromFile(f);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
                startActivityForResult(cropIntent, 2);
            } else {
                operationSuccessful = false;
            }
        } catch (ActivityNotFoundException err) {
            Log.e("IO", String.valueOf(err));
            // display an error message
            String errorMessage = getString(R.string.dont_support);
            AppUtils2.showToast(this, errorMessage);
            operationSuccessful = false;
        }
        return operationSuccessful;
    }

    /**
     * A null or empty prefix becomes "IMG_". The mypics folder under external storage is made with
     * mkdir, which creates only that last level; the name appends the current time in
     * milliseconds, so two calls in the same millisecond get the same file.
     */
    private File createImageFile(String type) {
        if (type == null) {
            type = "";
        }
        if (("").equalsIgnoreCase(type)) {
            type = "IMG_";
        }
        File directory = new File(Environment.getExternalStorageDirectory() + "/mypics/");
        if (!directory.exists()) {
            boolean mkdirSuccessful = directory.mkdir();
            if (mkdirSuccessful) {
                AppUtils2.log(directory.getAbsolutePath() + " directory created");
            }
        }
        // Create an image file name
        File image = new File(directory, type + System.currentTimeMillis() + ".jpg");
        // An existing file with that name is replaced by a new empty one.
        if (image.exists()) {
            image.delete();
            try {
                image.createNewFile();
            } catch (IOException ex) {
                Log.e("createNewFile: ", String.valueOf(ex));
            }
        }
        return image;
    }

    /**
     * The selection comes back through onCountryCodeSelected, which dismisses the dialog by the
     * same tag used here.
     */
    private void openCountryCodePicker() {
        CountryCodeFragment dialogfragment = CountryCodeFragment.newInstance(false);

        dialogfragment.setListener(new CountryCodeFragment.CountryCodeSelectListener() {
            @Override
            public void onCountrySelected(CountryCodeListModel.CountryCode country) {
                onCountryCodeSelected(country);
            }
        });

        dialogfragment.show(getSupportFragmentManager(), "countrycodeFragmentTag");
    }

    public void onCountryCodeSelected(CountryCodeListModel.CountryCode country) {
        // A null country is ignored and the picker stays open.
        if (!(country == null)) {
            ((EditText) findViewById(R.id.ed_country_code)).setText(country.getCountryName());
            ((EditText) findViewById(R.id.phone_code)).setText(country.getCountryCode());
            dismissCountryCodePicker();
        }
    }

    private void dismissCountryCodePicker() {
        CountryCodeFragment countryCodeFragment = (CountryCodeFragment) getSupportFragmentManager().findFragmentByTag("countrycodeFragmentTag");
        if (countryCodeFragment != null && countryCodeFragment.isVisible()) {
            countryCodeFragment.dismiss();
        }
    }

    /**
     * Fills the form from stored preferences. Students get both names in one field plus year,
     * stream and other stream; the other-stream field is shown only when a stored value exists.
     */
    private void populateProfileFields() {
        if (isStudentUser()) {
            firstNameInput.setText(AppUtils2.getPreference(this, "user_firstname_tag") + " " +
                    AppUtils2.getPreference(this, "user_seccond_name_tag"));
            graduationYearInput.setText(AppUtils2.getPreference(this, "user_passout_year_tag"));
            graduationYearInput.setSelection(graduationYearInput.length());
            streamInput.setText(AppUtils2.getPreference(this, "user_stream_tag"));
            if (AppUtils2.getPreference(this, "other_stream").isEmpty()) {
                otherStreamInput.setVisibility(View.GONE);
            } else {
                otherStreamInput.setText(AppUtils2.getPreference(this, "other_stream"));
                otherStreamInput.setVisibility(View.VISIBLE);
            }
        } else {
            firstNameInput.setText(AppUtils2.getPreference(this, "user_firstname_tag"));
        }
        firstNameInput.setSelection(firstNameInput.length());

        lastNameInput.setText(AppUtils2.getPreference(this, "user_seccond_name_tag"));
        lastNameInput.setSelection(lastNameInput.length());

        String phone = AppUtils2.getPreference(this, "phone");
        // Only the part of the stored phone after its code goes in the number field; the code part
        // is matched against the country list by selectDefaultCountryCode once that list arrives.
        phoneInput.setText(AppUtils.getSecondPart(phone));
        phoneInput.setSelection(phoneInput.length());

        loadProfileImage(AppUtils2.getPreference(this, "user_profile_pic_url"));
    }

    /**
     * Matches the code part of the stored phone, or "+91" when it is missing, against the loaded
     * list. Every match writes both fields, so the last match wins; with no match the fields keep
     * their text.
     */
    private void selectDefaultCountryCode() {
        String code = AppUtils.getFirstPart(AppUtils2.getPreference(this, "phone"));
        if (code == null || code.isEmpty()) {
            code = "+91";
        }
        for (int i = 0; i < countryCodes.size(); i++) {
            if (countryCodes.get(i).getCountryCode().equals(code)) {
                ((EditText) findViewById(R.id.ed_country_code)).setText(countryCodes.get(i).getCountryName());
                ((EditText) findViewById(R.id.phone_code)).setText(countryCodes.get(i).getCountryCode());
            }
        }
    }

    private void loadProfileImage(String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // A null or empty URL keeps the layout's image; a failed load shows the placeholder
            // drawable.
            Picasso.with(this).load(Uri.parse(imageUrl)).error(R.drawable.ic_profile_placeholder_copy_12).into(profileImage);
        }
    }

    /**
     * Teachers (type "3") see separate first and last names and none of the student fields;
     * students get one name field pre-filled with both names and no last-name layout.
     */
    private void applyRoleVisibility() {
        if (AppUtils2.getPreference(this, "user_type_id_tag").equals("3")) {
            // User is a faculty
            profileImage.setVisibility(View.VISIBLE);
            firstNameInput.setVisibility(View.VISIBLE);
            lastNameInput.setVisibility(View.VISIBLE);
            countryCodeInput.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            findViewById(R.id.year_text_input_layout).setVisibility(View.GONE);
            findViewById(R.id.other_stream_text_input_layout).setVisibility(View.GONE);
            findViewById(R.id.add_stream_text_input_layout).setVisibility(View.GONE);
        } else {
            // User is a student
            profileImage.setVisibility(View.VISIBLE);
            String name = AppUtils2.getPreference(this, "user_firstname_tag");
            String lname = AppUtils2.getPreference(this, "user_seccond_name_tag");
            firstNameInput.setText(name + " " + lname);
            firstNameInput.setSelection(firstNameInput.length());

            firstNameInput.setVisibility(View.VISIBLE);
            firstNameInput.setSelection(firstNameInput.length());
            tilFirstName.setHint(getString(R.string.name));
            findViewById(R.id.last_name).setVisibility(View.GONE);
            lastNameInput.setSelection(lastNameInput.length());
            countryCodeInput.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.VISIBLE);
            phoneInput.setSelection(phoneInput.length());
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadCountryCodes() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.phoneCodesUrl());
        request.setMethod(0);
        request.setResult(new CountyCodeNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleCountryCodesResponse(request);
            }
        });

        new NetworkManager().execute(request);
    }

    /**
     * A response not served from cache is saved raw under countryCodeTag; the list then replaces
     * countryCodes and the default country is selected.
     */
    private void handleCountryCodesResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        CountyCodeNetworkModel countyCodeNetworkModel = (CountyCodeNetworkModel) request.getResult();

        if (countyCodeNetworkModel != null && countyCodeNetworkModel.getmStatus() != null &&
                countyCodeNetworkModel.getmStatus().ismIsSuccess()) {
            if (!request.isUseCache()) {
                AppUtils2.saveString(LearnWiseApplication.getAppContext(), "countryCodeTag", request.getResponseText());
            }
            countryCodes = countyCodeNetworkModel.getDataList().getCountryListModel().getCountryList();
            selectDefaultCountryCode();
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (countyCodeNetworkModel != null) {
                if (countyCodeNetworkModel.getmErrorObj() != null) {
                    // The error text here comes from the field-list entry "errorMessage"; a
                    // failure is only logged, with no snackbar.
                    errorMsg = getString(R.string.error_txt) + countyCodeNetworkModel.getmErrorObj().getmErrorFieldList().get("errorMessage");
                }
                AppUtils.handleResponseError(request, this);
            }
            app.logging.ErrorLogger.tag("CountryCodeApi");
            app.logging.ErrorLogger.warn(errorMsg);
        }
    }

    /**
     * One dialog is created lazily and reused; each call only swaps its message, so overlapping
     * requests share it.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window;
        // the reference is then dropped.
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    protected void showError(String message) {
        // The snackbar attaches to the co_container view; a null message shows the generic error
        // string.
        Snackbar.make(findViewById(R.id.co_container),
                (null == message ? getString(R.string.error) : message),
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * The submit listener checks the two entered values, current password at index 0 and new
     * password at index 1, and sends the change only when the dialog's own validation passes.
     */
    public void openChangePasswordPopup(View view) {
        changePasswordDialog = ChangePasswordDialog.newInstance(
                getString(R.string.change_password_txt),
                "",
                getString(R.string.current_password_txt),
                getString(R.string.new_password),
                getString(R.string.SAVE),
                true);
        changePasswordDialog.show(getSupportFragmentManager(), "paasword_update_dialog");
        // The listener is set after show; submits only come from later user input, so it is in
        // place by then.
        changePasswordDialog.setListener(new ChangePasswordDialog.ChangePasswordListener() {
            @Override
            public void onSubmit() {
                if (changePasswordDialog.validate(
                        changePasswordDialog.getEnteredPasswords().get(0),
                        changePasswordDialog.getEnteredPasswords().get(1))) {
                    changePassword(
                            changePasswordDialog.getEnteredPasswords().get(0),
                            changePasswordDialog.getEnteredPasswords().get(1));
                }
            }
        });
    }

    private void changePassword(
            String currentPassword,
            String newPassword
    ) {
        if (AppUtils2.isNetworkAvailable(getApplicationContext())) {
            showProgress(getString(R.string.loading_msg));
            Map<String, String> params = new HashMap<>();
            params.put("current_password", currentPassword);
            params.put("new_password", newPassword);
            // The accepted terms and privacy ids are sent only when both documents loaded with
            // ids; otherwise the request carries just the two passwords.
            if (privacyPolicy != null && termsAndConditions != null
                    && privacyPolicy.getId() != null && termsAndConditions.getId() != null) {
                params.put("accepted_tc_id", termsAndConditions.getId());
                params.put("accepted_privacy_policy_id", privacyPolicy.getId());
            }
            ApiRequest request = new ApiRequest();
            request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.CHANGE_PASSWORD));
            request.setMethod(1);
            request.setResult(new NetworkModel());
            request.setParams(params);
            request.setCallback(new NetworkManager.ResponseCallback() {
                @Override
                public void onResponse(ApiRequest request) {
                    handleChangePasswordResponse(request);
                }
            });

            new NetworkManager().execute(request);
        } else {
            // Offline, the dialog is closed and a toast explains why.
            hideProgress();
            changePasswordDialog.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleChangePasswordResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        NetworkModel networkModel = request.getResult();
        // On success the server's message is toasted and the dialog closed. On a failure carrying
        // an error object, the message also appears under the current-password field inside the
        // dialog.
        if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
            AppUtils2.showToast(EditProfileActivity.this, networkModel.getmStatus().getmServerMessage());
            if (changePasswordDialog != null) {
                changePasswordDialog.dismiss();
            }
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (networkModel != null) {
                if (networkModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + networkModel.getmErrorObj().getmErrorMsg();
                    if (changePasswordDialog != null) {
                        changePasswordDialog.showCurrentPasswordError(errorMsg);
                    }
                }
                AppUtils.handleResponseError(request, this);
            }
            app.logging.ErrorLogger.tag("ChangePasswordApi");
            app.logging.ErrorLogger.warn(errorMsg);
            showError(errorMsg);
        }
        hideProgress();
    }

    /**
     * The response fills streamNames and then opens the picker.
     */
    private void loadStreams() {
        showProgress(getString(R.string.loading_msg));

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.allStreamsUrl());
        request.setMethod(0);
        request.setResult(new StreamsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleStreamsResponse(request);
            }
        });

        new NetworkManager().execute(request);
    }

    private void handleStreamsResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        hideProgress();

        StreamsNetworkModel streamsResponse = (StreamsNetworkModel) request.getResult();

        if (request.getTimeout() == 0 && streamsResponse.getmStatus().ismIsSuccess()) {

            if (streamsResponse.getData() != null) {
                // Names keep the response order, which is the order buildStudentParams turns into
                // stream_id.
                streamNames = new String[streamsResponse.getData().size()];
                for (int i = 0; i < streamsResponse.getData().size(); i++) {
                    streamNames[i] = ((StreamsData) streamsResponse.getData().get(i)).getStreamName();
                }
                showStreamPicker(streamNames);
            }
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (streamsResponse != null) {
                if (streamsResponse.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + streamsResponse.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, this);
            }
            app.logging.ErrorLogger.tag("GetAllStreamsApi");
            app.logging.ErrorLogger.warn(errorMsg);
            showError(errorMsg);
        }
    }

    /**
     * No item listener is set, so the checked row is read from the list view when OK is pressed;
     * closing the dialog any other way leaves the stream unchanged.
     */
    private void showStreamPicker(String[] streamNames) {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(streamNames, selectedStreamIndex, null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The confirmed position becomes the preselection the next time the picker
                        // opens.
                        selectedStreamIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        streamInput.setText(streamNames[selectedStreamIndex]);
                        // An Others variant reveals the free-text field; any other choice hides it
                        // and clears its text and error, so an old other-stream value is not
                        // saved.
                        if ("Others".equalsIgnoreCase(streamInput.getText().toString().trim())
                                || "Outros".equalsIgnoreCase(streamInput.getText().toString().trim())
                                || "Lainnya".equalsIgnoreCase(streamInput.getText().toString().trim())
                                || "Otros".equalsIgnoreCase(streamInput.getText().toString().trim())) {
                            otherStreamInput.setVisibility(View.VISIBLE);
                            ((TextInputLayout) findViewById(R.id.other_stream_text_input_layout)).setVisibility(View.VISIBLE);
                        } else {
                            otherStreamInput.setVisibility(View.GONE);
                            otherStreamInput.setText("");
                            ((TextInputLayout) findViewById(R.id.other_stream_text_input_layout)).setError(null);
                            ((TextInputLayout) findViewById(R.id.other_stream_text_input_layout)).setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Fetched in English whatever the user's language; only its id is used later, by the
     * change-password request.
     */
    private void loadTermsAndConditions() {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.termsAndConditionUrl(getString(R.string.english_language_code)));
        request.setMethod(0);
        request.setResult(new TermsAndConditionsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleTermsResponse(request);
                // hideProgress runs after the handler and closes the shared dialog even if other
                // loads are still running.
                hideProgress();
            }
        });

        new NetworkManager().execute(request);
    }

    private void handleTermsResponse(ApiRequest request) {
        TermsAndConditionsNetworkModel termsApiResult =
                (TermsAndConditionsNetworkModel) request.getResult();

        // Failure is only logged; termsAndConditions then stays null and change-password requests
        // leave out both ids.
        if (request.getTimeout() == 0 && termsApiResult.getmStatus().ismIsSuccess()) {
            termsAndConditions = termsApiResult.getData();
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (termsApiResult != null) {
                if (termsApiResult.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) +
                            termsApiResult.getmErrorObj().getmErrorMsg();
                }
            }

            app.logging.ErrorLogger.tag(getString(R.string.terms_and_conditions));
            app.logging.ErrorLogger.warn(errorMsg);
        }
    }

    private void loadPrivacyPolicy() {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.privacyPolicyUrl(getString(R.string.english_language_code)));
        request.setMethod(0);
        request.setResult(new PrivacyPolicyNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handlePrivacyResponse(request);
                hideProgress();
            }
        });
        new NetworkManager().execute(request);
    }

    private void handlePrivacyResponse(ApiRequest request) {
        PrivacyPolicyNetworkModel privacyNetworkModel =
                (PrivacyPolicyNetworkModel) request.getResult();

        if (request.getTimeout() == 0 && privacyNetworkModel.getmStatus().ismIsSuccess()) {
            // The first element of the returned array is taken as the current policy.
            privacyPolicy = privacyNetworkModel.getData()[0];
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (privacyNetworkModel != null) {
                if (privacyNetworkModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) +
                            privacyNetworkModel.getmErrorObj().getmErrorMsg();
                }
            }
            app.logging.ErrorLogger.tag(getString(R.string.privacy_policy));
            app.logging.ErrorLogger.warn(errorMsg);
        }
    }

    /**
     * Field initializers run when the activity object is constructed, so this listener exists
     * before populateLanguages attaches it.
     */
    private View.OnTouchListener languageSpinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the finger lifts, the warning is set as the error of a hidden text view, so it
            // appears without blocking the spinner.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                preferredLanguageLabel.setVisibility(View.GONE);
                invisibleErrorView.requestFocus(); // Request focus to the invisible error view
                invisibleErrorView.setError(Html.fromHtml("<font color='red'>Warning: Changing your existing language preference will reset your course progress.</font>")); // Set invisible error message
            }
            // Returning false leaves the event unconsumed, so the spinner still opens its
            // drop-down.
            return false;
        }
    };
}

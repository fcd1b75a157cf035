/*
 * Lets the user pick a preferred app language from a list of countries fetched from the server,
 * then saves that choice locally and sends it to the server. onCreate builds the toolbar, search
 * box and expandable list, then fetches the countries only if a network is available. The fetched
 * list feeds a LanguageAdapter, and typing in the search box narrows the adapter's list by country
 * name. A selection in the list sets languageCode and languageName through LanguageSelectListener,
 * and the update button stores both and sends the code, closing the screen on success.
 * showProgress and hideProgress share one ProgressDialog across both requests.
 */
package org.belrenex.learnwise.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.LanguageAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.listeners.LanguageSelectListener;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.Countries;
import org.belrenex.learnwise.android.models.newmodels.LanguageList;
import org.belrenex.learnwise.android.models.newmodels.LanguageNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class PreferredLanguageActivity extends AppCompatActivity {

    private ExpandableListView languageList;
    /**
     * Full, unfiltered list from the last successful fetch; filterCountries always filters from
     * this list, so deleting search text brings hidden countries back.
     */
    private List<Countries.CountryData> countries;
    LanguageAdapter languageAdapter;
    private LanguageSelectListener languageListener;
    private EditText searchView;
    private Button updateButton;
    /**
     * languageCode starts from the saved app language in initLanguageList; languageName stays null
     * until a list selection or resolveLanguageName sets it.
     */
    private String languageCode, languageName;
    private ProgressDialog progressDialog;
    /**
     * Index of the group last expanded, or -1 before any group has been expanded; it is not reset
     * when a group collapses.
     */
    private int expandedGroup = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferred_language);

        countries = new ArrayList<>();

        initViews();
        initLanguageList();

        if (AppUtils2.isNetworkAvailable(this)) {
            loadCountries();
        } else {
            Toast.makeText(this, getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        setupToolbar();
        updateButton = findViewById(R.id.update_language);
        updateButton.setOnClickListener(createUpdateClickListener());
        searchView = findViewById(R.id.searchView);
        searchView.setSingleLine(true);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Group positions change once the adapter gets a new list, so the open group is
                // collapsed before filtering.
                if (expandedGroup != -1) {
                    languageList.collapseGroup(expandedGroup);
                }
                filterCountries(s.toString());
            }
        });
    }

    /**
     * Compares the code against four string resources, stores the matching display name in
     * languageName and returns it; a null or unmatched code falls back to the English name.
     */
    public String resolveLanguageName(String deviceLanguageCode) {
        String lang;
        if (deviceLanguageCode!=null && deviceLanguageCode.equals(getString(R.string.spanish_language_code))) {
            lang = getString(R.string.spanish_lang);
            languageName = lang;
        } else if (deviceLanguageCode!=null && deviceLanguageCode.equals(getString(R.string.bahasa_language_code))) {
            lang = getString(R.string.bahasa);
            languageName = lang;
        } else if (deviceLanguageCode!=null && deviceLanguageCode.equals(getString(R.string.english_language_code))) {
            lang = getString(R.string.english_lang);
            languageName = lang;
        } else if (deviceLanguageCode!=null && deviceLanguageCode.equals(getString(R.string.hindi_language_code))) {
            lang = getString(R.string.hindi_lang);
            languageName = lang;
        } else {
            lang = getString(R.string.english_lang);
            languageName = lang;
        }
        return lang;
    }

    /**
     * Case-insensitive substring match on country names: query "IND" keeps any country whose
     * lower-cased name contains "ind". An empty query matches every country, and if no countries
     * have loaded yet the result is empty and the no-results toast shows.
     */
    private void filterCountries(String query) {
        List<Countries.CountryData> filteredList = new ArrayList<>();
        for (Countries.CountryData cd : countries) {
            if (cd.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(cd);
            }
        }
        languageAdapter.setCountries(filteredList);

        if (filteredList.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_results), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(Html.fromHtml(getString(R.string.preferred_language_txt)));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initLanguageList() {

        // Records the code and name of the language tapped in the adapter; the update button reads
        // both fields later.
        languageListener = new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(LanguageList.LanguageDataModel model) {
                languageCode = model.getCode();
                languageName = model.getLanguage();
            }
        };

        languageCode = LanguageUtils.getLanguage(LearnWiseApplication.getAppContext());
        // The saved Indonesian code is swapped for the Bahasa code so it matches the code
        // resolveLanguageName recognises as Bahasa.
        if (languageCode.equals(getString(R.string.indonesian_language_code))) {
            languageCode =getString(R.string.bahasa_language_code);
        }

        languageList = findViewById(R.id.expand_language);
        languageAdapter = new LanguageAdapter(this,languageListener);
        languageList.setAdapter(languageAdapter);
        languageList.setChildDivider(getResources().getDrawable(R.color.black_gray));

        languageList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Expanding a different group collapses the previously recorded one, so normally
                // only one group is open at a time.
                if (expandedGroup != -1 && groupPosition != expandedGroup) {
                    languageList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });
    }

    private void loadCountries() {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        // Sent through NetworkManager with an empty header map; the response is parsed into a
        // fresh LanguageNetworkModel and handed to onCountriesLoaded.
        request.setUrl(ApiEndpoints.sortedCountriesUrl());
        request.setMethod(0);
        request.setHeaders(headers);
        request.setResult(new LanguageNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onCountriesLoaded(request);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onCountriesLoaded(ApiRequest request) {
        LanguageNetworkModel networkModel = (LanguageNetworkModel) request.getResult();
        // Success needs both no timeout (getTimeout() == 0) and a success flag in the parsed
        // status; only then is the full list replaced and pushed to the adapter.
        if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
            countries = networkModel.getCountryResponseModel().getCountries().getCountryDataList();
            languageAdapter.setCountries(countries);
        } else {
            // Starts from the request's own error text; when the server sent an error object, the
            // request goes to AppUtils.handleResponseError and the server's message is used
            // instead.
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (networkModel!=null && networkModel.getmErrorObj()!=null) {
                AppUtils.handleResponseError(request, this);
                errorMsg = getString(R.string.error_txt) + networkModel.getmErrorObj().getmErrorMsg();
            }
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            ErrorLogger.tag("CountryLanguageListApiRequest");
            ErrorLogger.warn(errorMsg);
        }
        // Runs on both paths, so the dialog opened by loadCountries is dismissed whatever the
        // response.
        hideProgress();
    }

    private View.OnClickListener createUpdateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called for its side effect of setting languageName from languageCode when no
                // language was selected on this screen; a name set by onLanguageSelected is kept.
                if (languageName == null) {
                    resolveLanguageName(languageCode);
                }
                // The choice is saved locally before the server update, so it is kept even if the
                // request below fails.
                LanguageUtils.saveLanguageCode(PreferredLanguageActivity.this,languageCode);
                AppUtils.saveLanguage(PreferredLanguageActivity.this,languageName);
                updateUserLanguage();
            }
        };
    }

    private void updateUserLanguage() {
        showProgress(getString(R.string.loading_msg));
        Map<String, String> headers = new HashMap<>();
        // The bearer token is read from the "user_token" preference at send time; the request
        // carries the chosen code as the "language" parameter, and its callback hands the result
        // to onUpdateLanguageResponse.
        headers.put("Authorization", "Bearer "+ AppUtils2.getPreference(LearnWiseApplication.getAppContext(),"user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("language", languageCode);
        ApiRequest request = new ApiRequest();
        Log.d("request", "request" + countries);
        request.setUrl(ApiEndpoints.changeUserLanguageUrl());
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setParams(params);
        request.setHeaders(headers);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onUpdateLanguageResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onUpdateLanguageResponse(ApiRequest request) {
        // Network availability is checked again when the response arrives; if it is gone, only the
        // no-internet toast shows and the result is not examined.
        if (AppUtils2.isNetworkAvailable(getApplicationContext())) {
            hideProgress();
            NetworkModel networkModel = request.getResult();
            // On success the screen closes; otherwise the server's error message, if present,
            // replaces the request error and is shown in a Snackbar while the screen stays open.
            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                finish();
            } else {
                String errorMsg = request.getErrorMessage();
                if (networkModel!=null && networkModel.getmErrorObj()!=null) {
                    errorMsg = networkModel.getmErrorObj().getmErrorMsg();
                }
                Log.d(getString(R.string.error_txt), errorMsg + "");
                showError(errorMsg);
            }
        } else {
            hideProgress();
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * One dialog is created lazily and reused, so a second call only changes the message of the
     * same dialog.
     */
    protected void showProgress(String message) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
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
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    protected void showError(String message) {
        // Anchors the Snackbar to the rv_language view and falls back to the generic error string
        // when message is null.
        Snackbar.make(findViewById(R.id.rv_language), message == null ? getString(R.string.error): message, Snackbar.LENGTH_LONG).show();
    }

}

/*
 * Lets the user pick a language during sign-up, or skip, before moving to the sign-in screen.
 * getContentView inflates the layout, binds the views, wires the search box, buttons and
 * expandable list, then fetches the country list if a network is available. The full country list
 * is kept in a field; each search builds a filtered copy for the adapter. A selection made through
 * the adapter's listener stores a code and name and restyles the continue button; continue saves
 * that choice, with "en"/"English" as defaults, and skip always saves English. The host must be an
 * AuthenticationActivity, which is cast to for full screen mode and navigation.
 */
package org.belrenex.learnwise.android.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.adapters2.LanguageAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.listeners.LanguageSelectListener;
import org.belrenex.learnwise.android.models.newmodels.Countries;
import org.belrenex.learnwise.android.models.newmodels.LanguageList;
import org.belrenex.learnwise.android.models.newmodels.LanguageNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class LanguageFragment extends BaseFragment {

    private ExpandableListView languageList;
    private View rootView;
    private EditText searchInput;
    private Button continueButton;
    private Button skipButton;
    LanguageSelectListener languageListener;
    private List<Countries.CountryData> countries;
    /**
     * Index of the expanded country group; -1 means none.
     */
    private int expandedGroup = -1;
    /**
     * Defaults saved when continue is pressed before any language is chosen.
     */
    String languageCode = "en", languageName = "English";
    LanguageAdapter languageAdapter;

    /**
     * Plain factory; the views are bound later in getContentView.
     */
    public static LanguageFragment bindViews() {
        LanguageFragment languageFragment = new LanguageFragment();
        return languageFragment;
    }

    @Override
    protected View getContentView() {
        rootView = inflateLayout(R.layout.activity_language);

        ((AuthenticationActivity) getActivity()).setFullScreen(false);
        setHeaderVisible(false);
        continueButton = rootView.findViewById(R.id.btn_skip);
        skipButton = rootView.findViewById(R.id.skip);
        searchInput = rootView.findViewById(R.id.searchView);
        searchInput.setSingleLine(true);
        languageList = rootView.findViewById(R.id.rv_language);
        // Starts empty so a search typed before the response filters an empty list instead of a
        // null one.
        countries = new ArrayList<>();

        setBackListener();
        setupButtons();
        setupLanguageList();

        if (AppUtils2.isNetworkAvailable(getActivity())) {
            fetchLanguages();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    /**
     * On each text change the open group is collapsed first, since filtering changes which country
     * sits at each group index, and then the list is filtered.
     */
    private void setBackListener() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (expandedGroup != -1) {
                    languageList.collapseGroup(expandedGroup);
                }
                filterCountries(editable.toString());
            }
        });
    }

    /**
     * Continue needs a network; it saves the code through LanguageUtils and the name through
     * AppUtils before moving to sign-in and hiding the keyboard.
     */
    private void setupButtons() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils2.isNetworkAvailable(getActivity())) {
                    LanguageUtils.saveLanguageCode(getContext(), languageCode);
                    AppUtils.saveLanguage(getContext(), languageName);
                    navigateNext();
                    hideKeyboard();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipLanguage();
            }
        });
    }

    /**
     * When nothing has focus a new View is used so there is still a view to read a window token
     * from.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Always saves English, whatever was selected, and like continue it needs a network.
     */
    private void skipLanguage() {
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            LanguageUtils.saveLanguageCode(getContext(), "en");
            AppUtils.saveLanguage(getContext(), "English");
            navigateNext();

        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener turns the continue button into an "OK" button, shows skip and records the
     * chosen language's code and name for continue to save.
     */
    private void setupLanguageList() {
        languageListener = new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(LanguageList.LanguageDataModel language) {
                continueButton.setText(getString(R.string.ok));
                continueButton.setTextColor(getResources().getColor(R.color.white));
                continueButton.setBackgroundColor(getResources().getColor(R.color.color_49));
                skipButton.setVisibility(View.VISIBLE);

                languageCode = language.getCode();
                languageName = language.getLanguage();

            }
        };
        languageAdapter = new LanguageAdapter(getActivity(), languageListener);
        languageList.setAdapter(languageAdapter);
        languageList.setChildDivider(getResources().getDrawable(R.color.black_gray));
        // Keep only one country group expanded at a time
        languageList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Collapses the previously open group, so at most one stays expanded.
                if (expandedGroup != -1 && i != expandedGroup) {
                    languageList.collapseGroup(expandedGroup);
                }
                expandedGroup = i;
            }
        });
    }

    /**
     * The progress dialog opened here is closed in handleLanguages. The header map is empty.
     */
    private void fetchLanguages() {

        showProgressDialog(getString(R.string.loading_msg));

        ApiRequest request = new ApiRequest();

        HashMap<String, String> mHeaders = new HashMap<String, String>();

        request.setUrl(ApiEndpoints.sortedCountriesUrl());
        request.setMethod(0);
        request.setHeaders(mHeaders);
        request.setResult(new LanguageNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleLanguages(apiRequest);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Ignored once detached, and then the dialog stays open. The full list is replaced only when
     * both the response model and its countries object are non-null; otherwise the earlier list is
     * kept. Failures show a toast with the server's error text when there is one, and are logged.
     */
    private void handleLanguages(ApiRequest apiRequest) {
        if (isAdded()) {
            LanguageNetworkModel languageNetworkModel = (LanguageNetworkModel) apiRequest.getResult();
            if (apiRequest.getTimeout() == 0 && languageNetworkModel.getmStatus().ismIsSuccess()) {
                if (languageNetworkModel.getCountryResponseModel() != null) {
                    if (languageNetworkModel.getCountryResponseModel().getCountries() != null) {
                        countries = languageNetworkModel.getCountryResponseModel().getCountries().getCountryDataList();
                        languageAdapter.setCountries(countries);
                    }
                }

            } else {
                String errorMessage = getString(R.string.error_txt) + apiRequest.getErrorMessage();
                if (languageNetworkModel != null) {
                    if (languageNetworkModel.getmErrorObj() != null) {
                        AppUtils.handleResponseError(apiRequest, getActivity());
                        errorMessage = getString(R.string.error_txt) + languageNetworkModel.getmErrorObj().getmErrorMsg();
                    }
                }
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                ErrorLogger.tag("CountryLanguageListApiRequest");
                ErrorLogger.warn(errorMessage);
            }
            hideProgressDialog();
        }
    }


    /**
     * Case-insensitive substring match on country names: "ind" keeps both "India" and "Indonesia".
     * An empty query keeps every country, and an empty result shows a toast. The loop variable
     * shadows the field only inside the loop body.
     */
    private void filterCountries(String query) {
        List<Countries.CountryData> filteredCountries = new ArrayList<>();
        for (Countries.CountryData countries : countries) {
            if (countries.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredCountries.add(countries);
            }
        }
        languageAdapter.setCountries(filteredCountries);
        if (filteredCountries.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.no_results), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves this screen by asking the host activity to show the sign-in fragment.
     */
    private void navigateNext() {


        ((AuthenticationActivity) getActivity()).showSignInFragment();
    }


}

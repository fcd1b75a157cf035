/*
 * Shows a dialog listing telephone country codes, loaded by a network request or replayed from a
 * response string cached in preferences. onCreateView builds the list with an adapter that takes
 * the listener present at that moment. onActivityCreated reads the cache flag and starts the
 * request. On success the callback stores a fresh response in the cache, sorts the codes by
 * country name and hands them to the adapter. On failure it hides the spinner and shows a toast.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.CountryCodeAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.CountryCodeListModel;
import org.belrenex.learnwise.android.models.CountyCodeNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class CountryCodeFragment extends DialogFragment{

    /**
     * The argument key for the flag that allows serving the list from the cached response.
     */
    private static String FROM_CACHE_KEY = "has_to_take_from_cache_tag";

    private View rootView;
    private ProgressBar progressBar;
    private CountryCodeSelectListener listener;
    private CountryCodeAdapter adapter;
    /**
     * Defaults to false, so without arguments the list is always fetched from the network.
     */
    private boolean fromCache;

    /////////////
    // Creation
    ////////////

    public static CountryCodeFragment newInstance(boolean fromCache) {
        CountryCodeFragment fragment = new CountryCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_CACHE_KEY, fromCache);
        fragment.setArguments(args);
        return fragment;
    }

    /////////////////////////
    // Android Life Cycle
    /////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_country_code, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Country Code selection Screen ");
    }

    public CountryCodeSelectListener getListener() {
        return listener;
    }

    public void setListener(CountryCodeSelectListener listener) {
        this.listener = listener;
    }
    ///////////////////
    // Initialization
    ///////////////////

    private void initViews() {
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_country_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the listener as it is now, so setListener must be called before the
        // view is created to reach it.
        adapter = new CountryCodeAdapter(getListener());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        // The flag must be read before the fetch, which takes it as a parameter.
        fetchCountryCodes(fromCache);
    }

    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey(FROM_CACHE_KEY)) {
                fromCache = getArguments().getBoolean(FROM_CACHE_KEY);
            }
        }
    }

    /////////////////
    // Helper Methods
    ////////////////////

    private void fetchCountryCodes(boolean fromCache) {

        ApiRequest request = new ApiRequest();
        showProgress(getString(R.string.loading_msg));
        // The cache is used only when a non-blank cached response exists and the caller asked for
        // it. With the flag set but nothing cached, the request goes to the network as usual.
        if(hasCachedCodes() && fromCache) {
            String cachedResponse = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "countryCodeTag");
            request.setUseCache(true);
            request.setCachedResponse(cachedResponse);
        }
        request.setUrl(ApiEndpoints.phoneCodesUrl());
        request.setMethod(0);
        request.setResult(new CountyCodeNetworkModel());

        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleResponse(request);
            }
        });

        new NetworkManager().execute(request);
    }

    private void handleResponse(ApiRequest request) {
        // Logs the request's error message on every response, including successful ones.
        AppUtils2.logError(request.getErrorMessage());

        CountyCodeNetworkModel model = (CountyCodeNetworkModel)request.getResult();
        // Success requires a parsed model, a status object and that status reporting success.
        // Anything else goes to the error branch.
        if(model != null && model.getmStatus() != null && ((CountyCodeNetworkModel)request.getResult()).getmStatus().ismIsSuccess()) {
            // Only a response fetched from the network is written back, so a replayed cache entry
            // is not saved again.
            if(!request.isUseCache())
                AppUtils2.saveString(LearnWiseApplication.getAppContext(),"countryCodeTag", request.getResponseText());

            // The cache is saved even if the fragment is no longer shown, but the list and spinner
            // are touched only while it is added and visible.
            if(isAdded() && isVisible()) {
                List<CountryCodeListModel.CountryCode> countryCodes = model.getDataList().getCountryListModel().getCountryList();
                sortAndShow(countryCodes);
                hideProgress();
            }
        }
        else {
            // Uses the request's own error message unless the error object carries an
            // "errorMessage" field, which then takes precedence.
            String message = request.getErrorMessage();
            if (model != null && model.getmErrorObj() != null) {

                String fieldMsg = (String)model.getmErrorObj().getmErrorFieldList().get("errorMessage");
                if (fieldMsg != null) message = fieldMsg;


            }
            // The isAdded check keeps getActivity from being used after the fragment has been
            // detached.
            if (isAdded()) {
                hideProgress();
                AppUtils2.showToast(getActivity(), message);
            }
        }
    }

    /**
     * Sorts the list in place with String.compareTo, so ordering is by character code. For
     * example, "Chad" comes before "Chile", and a lowercase name would sort after "Zambia". A null
     * list or adapter does nothing, while an empty list is still passed on and clears the adapter.
     */
    private void sortAndShow(List<CountryCodeListModel.CountryCode> countryCodes) {
        if(countryCodes != null && adapter != null) {
            if(!countryCodes.isEmpty()) {
                Collections.sort(countryCodes, new Comparator<CountryCodeListModel.CountryCode>() {
                    @Override
                    public int compare(CountryCodeListModel.CountryCode lhs, CountryCodeListModel.CountryCode rhs) {
                        return lhs.getCountryName().compareTo(rhs.getCountryName());
                    }
                });
            }

            adapter.setCountryCodes(countryCodes);
        }
    }
    /**
     * True only when a stored response exists and is not blank after trimming.
     */
    private boolean hasCachedCodes() {

        String countryCodes = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "countryCodeTag");
        return !(countryCodes == null || countryCodes.trim().isEmpty());
    }

    /////////////////
    // Interfaces
    ////////////////////

    public interface CountryCodeSelectListener {
        void onCountrySelected(CountryCodeListModel.CountryCode countryCode);
    }

    /**
     * The progress bar is looked up once, on first use, and reused after that.
     */
    public void showProgress(String message) {
        if (progressBar == null) {
            progressBar = rootView.findViewById(R.id.ProgressBar);
        }
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing if showProgress has never run, because the bar is looked up only there.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}

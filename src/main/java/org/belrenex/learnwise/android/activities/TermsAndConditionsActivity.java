/*
 * Shows the terms and conditions page in a WebView, fetching for a chosen language a response
 * whose data holds the URL to load. onCreate builds the toolbar and requests the "en" terms; a
 * successful response stores terms and runs setupWebView, which finds the views, configures the
 * WebView and loads that URL. The English and Bahasa labels get their click listener only inside
 * setupWebView, so switching language becomes possible after the first successful load, and each
 * switch repeats the request and the setup. Failures are only logged under the termsAndConditions
 * tag, with no message on screen.
 */
package org.belrenex.learnwise.android.activities;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditions;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditionsNetworkModel;
import org.belrenex_foundation.learnwise.android.R;

public class TermsAndConditionsActivity extends AppCompatActivity implements View.OnClickListener {


    private WebView webView;
    private ProgressDialog progressDialog;
    private TextView englishText, bahasaText;
    /**
     * Set only by a successful response; while it is null, setupWebView configures the view but
     * loads nothing.
     */
    private TermsAndConditions terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        setupToolbar();
        loadTerms("en");
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getResources().getString(R.string.eula));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupWebView() {
        webView = findViewById(R.id.terms_and_conditions_webView);
        englishText = findViewById(R.id.english_text);
        englishText.setOnClickListener(this);
        bahasaText = findViewById(R.id.bahasa_text);
        bahasaText.setOnClickListener(this);
        // A scale of 1, together with overview mode and a wide viewport, makes the page zoom out
        // so its full width fits on screen.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // TEXT_AUTOSIZING exists only from API level 19, so older devices keep the default layout
        // algorithm.
        if (Build.VERSION.SDK_INT >= 19)
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the activity instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The layout's progress bar is hidden once any page finishes loading, including a
                // followed link.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });

        if (terms != null) {
            webView.loadUrl(terms.getTermsAndConditions());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.bahasa_text:
                loadTerms("bs");
                break;
            case R.id.english_text:
                loadTerms("en");
                break;
        }
    }

    /**
     * Each call shows the shared dialog and sends a new request; the language code goes to
     * ApiEndpoints.termsAndConditionUrl, and "en" and "bs" are the two values used here.
     */
    private void loadTerms(String language) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest termsAndConditionsApi = new ApiRequest();
        termsAndConditionsApi.setUrl(ApiEndpoints.termsAndConditionUrl(language));
        termsAndConditionsApi.setMethod(0);
        termsAndConditionsApi.setResult(new TermsAndConditionsNetworkModel());
        termsAndConditionsApi.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The response is handled before the dialog is dismissed, so the page load has
                // already started while the dialog is still up.
                handleTermsResponse(request);
                hideProgress();
            }
        });
        (new NetworkManager()).execute(termsAndConditionsApi);
    }

    private void handleTermsResponse(ApiRequest request) {
        TermsAndConditionsNetworkModel termsAndConditionsNetworkResponse = (TermsAndConditionsNetworkModel) request.getResult();
        // Each step of the response is null-checked before the status is read, and a non-zero
        // timeout value also counts as failure.
        if (request.getTimeout() == 0 && termsAndConditionsNetworkResponse != null && termsAndConditionsNetworkResponse.getmStatus() != null
                && termsAndConditionsNetworkResponse.getmStatus().ismIsSuccess()) {
            terms = termsAndConditionsNetworkResponse.getData();
            // Runs on every success, so the listeners and WebView settings are applied again each
            // time the language changes.
            setupWebView();
        } else {
            // Falls back to the request's error message when the response carries no error object.
            String msg = getString(R.string.error_txt) + request.getErrorMessage();
            if (termsAndConditionsNetworkResponse != null && termsAndConditionsNetworkResponse.getmErrorObj() != null) {
                msg = getString(R.string.error_txt) + termsAndConditionsNetworkResponse.getmErrorObj().getmErrorMsg();
            }
            ErrorLogger.tag("termsAndConditions");
            ErrorLogger.warn(msg);
        }
    }

    private void showProgress(String progressMsg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(progressMsg);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window when a request is
        // still pending at destruction.
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }
}

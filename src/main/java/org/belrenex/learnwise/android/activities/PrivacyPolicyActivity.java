/*
 * Shows the app's privacy policy by fetching, in English, a record from the server whose first
 * entry holds the policy URL, then opening that URL in a WebView. onCreate sets up the toolbar and
 * starts loadPolicy, whose callback passes the result to onPolicyResponse. That method configures
 * and loads the WebView on success or only logs the error otherwise. The destroyed flag, set in
 * onDestroy, makes a late callback do nothing.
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

import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.newmodels.PrivacyPolicyNetworkModel;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class PrivacyPolicyActivity extends AppCompatActivity implements View.OnClickListener {

    private PrivacyPolicyNetworkModel policyModel;
    private WebView webView;
    private ProgressDialog progressDialog;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar();
        loadPolicy(getString(R.string.english_language_code));

    }
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getResources().getString(R.string.txt_privacy_policy));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void setupWebView() {
        webView = findViewById(R.id.privacy_policy_webView);
        // A minimal initial scale together with overview mode and a wide viewport lets the page
        // open zoomed out to its full width; text autosizing is applied only on KitKat and later.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // hides the progress bar once the page has loaded
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
        // Only the first data entry's policy URL is loaded; a null data array leaves the WebView
        // empty.
        if (policyModel.getData()!= null) {
            webView.loadUrl(policyModel.getData()[0].getPrivacyPolicy());
        }
    }

    @Override
    public void onClick(View view) {
        // Reloads the English policy when the view with id txt_privacy_policy is clicked; other
        // ids are ignored.
        switch (view.getId()) {

            case R.id.txt_privacy_policy:
                loadPolicy(getString(R.string.english_language_code));
                break;

        }
    }

    private void loadPolicy(String language) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.privacyPolicyUrl(language));
        request.setMethod(0);
        request.setResult(new PrivacyPolicyNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // A response arriving after onDestroy is dropped, skipping both setupWebView and
                // hideProgress; the dialog was already dismissed in onDestroy.
                if (destroyed) {
                    return;
                }
                onPolicyResponse(request);
                hideProgress();
            }
        });
        new NetworkManager().execute(request);
    }

    private void onPolicyResponse(ApiRequest request) {
        policyModel = (PrivacyPolicyNetworkModel) request.getResult();
        // Success needs no timeout, a parsed model with a status, and that status's success flag;
        // otherwise the error, preferring the server's message, is only logged under the
        // "PrivacyPolicy" tag and nothing is shown to the user.
        if (request.getTimeout() == 0 && policyModel != null && policyModel.getmStatus() != null
                && policyModel.getmStatus().ismIsSuccess()) {
            setupWebView();
        } else {
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (policyModel != null && policyModel.getmErrorObj() != null) {
                errorMsg = getString(R.string.error_txt) + policyModel.getmErrorObj().getmErrorMsg();
            }
            ErrorLogger.tag("PrivacyPolicy");
            ErrorLogger.warn(errorMsg);
        }
    }
    /**
     * The dialog is created once and reused for each load, with only its message updated.
     */
    private void showProgress(String message) {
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
        // Set before dismissing so any response callback that runs after this point returns early.
        destroyed = true;
        hideProgress();
        super.onDestroy();
    }
}

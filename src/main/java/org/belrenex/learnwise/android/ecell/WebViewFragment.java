/*
 * Shows a web page whose address comes from the fragment arguments, with JavaScript and zoom
 * enabled. Once the activity is created, the URL is read, the WebView is configured and the page
 * loads, with a progress dialog showing until a page finishes. Inside HomeActivity, each resume
 * marks the CONNECT drawer entry as selected and logs a screen view.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

public class WebViewFragment extends Fragment {

    private String url;
    private View rootView;
    /**
     * Created once and reused. onDestroyView dismisses it so that it does not stay up after the
     * view is gone.
     */
    private ProgressDialog progressDialog;

    /**
     * The URL goes under url_location_tag, the key readArguments looks for; without it no page is
     * loaded.
     */
    public static WebViewFragment newInstance(String urlLocationTag,String urlTitleTag) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url_location_tag", urlLocationTag);
        args.putString("url_title_tag", urlTitleTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview_layout, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).selectMenuItem(DrawerItemType.CONNECT);
        }
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"NEN site visited ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set when setupWebView looks up the
        // WebView.
        readArguments(getArguments());

    }

    private void readArguments(Bundle args) {
        if(args != null && args.containsKey("url_location_tag")){
            url = args.getString("url_location_tag");
            setupWebView();
        }
    }

    private void setupWebView() {
        showLoading(getString(R.string.loading_msg));
        WebView webView = rootView.findViewById(R.id.webview_page);

        // Uses hardware layers on KitKat and later and software layers on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // Together with the next setting, this makes the page open zoomed out so its width fits
        // the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page, including pages reached by links, and closes the
                // dialog if it is showing.
                hideLoading();
            }

        });
        webView.loadUrl(url);
    }

    /**
     * Shows loading message on screen.
     * @param msg Loading message to display.
     */
    private void showLoading(String msg){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Hides loading message being shown on screen.
     */
    private void hideLoading(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if the view goes away before the page finishes.
        hideLoading();
    }
}

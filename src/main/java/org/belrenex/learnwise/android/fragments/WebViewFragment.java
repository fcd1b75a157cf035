/*
 * Loads a URL passed in the arguments into a WebView. newInstance stores the URL, and
 * onActivityCreated reads it back once the view exists and calls loadPage. loadPage configures the
 * WebView and shows a progress dialog until a page finishes. Each resume marks the contact item in
 * the drawer when the host is a HomeActivity, and logs a screen view.
 */
package org.belrenex.learnwise.android.fragments;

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

/**
 * This Fragment contains a WebView.
 */
public class WebViewFragment extends Fragment {

    private View rootView;
    private String url;
    private ProgressDialog progressDialog;

    /**
     * Create a new {@link WebViewFragment} instance.
     *
     * @return Returns the newly created WebViewFragment instance.
     */
    public static WebViewFragment newInstance(String url, String contactUs) {

        // required arguments
        Bundle arguments = new Bundle();
        // These keys must match the ones readArguments looks up.
        String KEY_LOCATION = "url_location_tag";
        String KEY_TITLE = "url_title_tag";
        arguments.putString(KEY_LOCATION, url);
        arguments.putString(KEY_TITLE, contactUs);

        // Instantiate a new fragment.
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public WebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_webview_layout, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // To set the Selected item in Drawer
        if(getActivity() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.selectMenuItem(DrawerItemType.CONTACT);
        }
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"Contact us site visited ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read arguments
        readArguments(getArguments());
    }

    /**
     * Read arguments provided in bundle.
     *
     * @param bundle Bundle that provides input arguments.
     */
    private void readArguments(Bundle bundle) {
        if(bundle == null) return;
        String KEY_LOCATION = "url_location_tag";
        // Without the key, no page loads and no progress dialog appears.
        if(bundle.containsKey(KEY_LOCATION)) {
            url = bundle.getString(KEY_LOCATION);
            loadPage();
        }
    }

    private void loadPage() {

        showProgress(getString(R.string.loading_msg));
        WebView wvView = rootView.findViewById(R.id.webview_page);

        // give an option to perform hardware acceleration on devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wvView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        wvView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript, a wide viewport and overview mode let the page render at its own width,
        // scaled to fit the screen and zoomable through the built-in controls.
        wvView.getSettings().setJavaScriptEnabled(true);
        wvView.getSettings().setLoadWithOverviewMode(true);
        wvView.getSettings().setUseWideViewPort(true);
        wvView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvView.setScrollbarFadingEnabled(false);
        wvView.getSettings().setBuiltInZoomControls(true);

        wvView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String src) {
                // Every link is loaded in this same WebView; returning true tells the WebView that
                // the click was handled here.
                view.loadUrl(src);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires after each finished page. Link navigations do not show the dialog again,
                // so only the first load displays progress.
                hideProgress();
            }
        });

        wvView.loadUrl(url);
     }

    private void showProgress(String msg) {
        // Created once and reused for any later call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view so it does not stay on screen after the
        // fragment's view is gone.
        hideProgress();
    }
}

/*
 * Shows the LinkedIn authorization page in a full-screen dialog and passes the URL of every page
 * the web view starts loading to the hosting activity through onPageUrlChanged. The host must be a
 * LinkedInActivity, because the callback casts getActivity() to that class. The starting URL also
 * comes from LinkedInActivity.buildAuthorizationUrl. Any listener set with setOnDismissListener is
 * told when the dialog goes away.
 */
package org.belrenex.learnwise.android.socialchannels;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.belrenex_foundation.learnwise.android.R;

/**
 * Dialog whose web view opens the LinkedIn authorization page. Each page it starts loading is
 * reported to the hosting LinkedInActivity, which watches for the redirect.
 */
public class LinkedInWebFragment extends DialogFragment {

    /**
     * Optional; while it is null, the dismissal is not passed on.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linked_in_web, container, false);
        WebView webView = view.findViewById(R.id.linked_in_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Pages still loading after the dialog is gone are not reported.
                if (isAdded()) {
                    ((LinkedInActivity) getActivity()).onPageUrlChanged(url);
                }
            }
        });
        webView.loadUrl(LinkedInActivity.buildAuthorizationUrl());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, once the dialog window exists, and stretches that window to
        // fill the screen. When the fragment has no dialog or window, the layout is left as it is.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}

/*
 * Reads two extras whose keys are string resources: a file name for the toolbar title and a URL.
 * The URL is loaded into a WebView with JavaScript enabled, and the back arrow finishes the
 * screen.
 */
package org.belrenex.learnwise.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import org.belrenex_foundation.learnwise.android.R;

/**
 * Shows the practicum document whose URL comes in the intent, titled with its file name.
 */
public class PdfViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra keys come from string resources, so senders must put the extras under those
        // same resources' text.
        String fileName = getIntent().getStringExtra(getString(R.string.pdfFileViewName));
        // A missing file name falls back to the generic viewer title.
        getSupportActionBar().setTitle(fileName != null ? fileName : getString(R.string.pdf_view_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.pdf_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra(getString(R.string.practicumViewPdfUrl)));
    }
}

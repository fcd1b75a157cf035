/*
 * Shows a quiz page in a WebView whose address comes from the launching intent, and closes itself
 * when the page's script reports that the quiz is complete. onCreate inflates the layout, then
 * initViews finds the views and setupWebView configures and loads the page. setupWebView has to
 * run after the views are found, because it uses both the WebView and the progress bar. The page
 * reaches back into the activity through the object registered under the name Quiz.
 */
package org.belrenex.learnwise.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Activity to show HTML quiz
 * The Activity is called when a User wishes to take A particular quiz Assigned to him.
 */
public class BatchQuizActivity extends AppCompatActivity {
  private ProgressDialog progressDialog;
  private WebView quizWebView;
  private ProgressBar progressBar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_batch_quiz);
    initViews();
  }

  @Override protected void onResume() {
    super.onResume();
    LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this), " Quiz taking Screen");
  }

  @SuppressLint("AddJavascriptInterface") private void initViews() {
    quizWebView = findViewById(R.id.quizWebView);
    progressBar = findViewById(R.id.progressBar);
    setupWebView();
  }

  /**
   * Setup webSettings
   */
  private void setupWebView() {
    quizWebView.setWebViewClient(new WebViewClient());
    quizWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // The bar is visible until the page reports 60 percent loaded: it shows at 59 and is
        // hidden at 60 and above, even though loading has not finished.
        if (progress < 60) {
          progressBar.setVisibility(View.VISIBLE);
        } else {
          progressBar.setVisibility(View.GONE);
        }
      }
    });
    WebSettings webSettings = quizWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    // Scripts in the loaded page call the public @JavascriptInterface methods of QuizJsInterface
    // through a global object named Quiz, which only works because JavaScript is enabled above.
    quizWebView.addJavascriptInterface(new QuizJsInterface(this), "Quiz");
    // The extra's key is the text of the R.string.url resource, so the launcher must put the
    // address under that same resource string.
    quizWebView.loadUrl(getIntent().getStringExtra(getString(R.string.url)));
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    quizWebView = null;
    progressDialog = null;
  }

  /**
   * Class to handle javascript interface of Quiz
   */
  public class QuizJsInterface {
    Context context;

    QuizJsInterface(Context context) {
      this.context = context;
    }

    @JavascriptInterface
    public void onQuizComplete(int correctResp, int incorrectResp, int unsureResp, int history) {
      // Completing the quiz closes this activity. WebView invokes @JavascriptInterface methods on
      // a background thread, not the main thread.
      finish();
    }
  }
}

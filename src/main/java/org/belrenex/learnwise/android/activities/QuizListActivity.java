/*
 * Shows the enabled quizzes of one course and lets the user open any of them, or the course's
 * final assessment, in BatchQuizActivity. Each onResume fetches the quiz list with a GET request.
 * The list handler filters it down to enabled quizzes, and then a POST to the final-assessment
 * endpoint decides whether the final assessment button is enabled and which node id it opens.
 * Tapping a quiz row (through onTakeQuiz) or the button runs requestQuizUrl, whose response
 * carries the URL passed to the quiz screen. The fields quizList, enabledQuizzes and
 * finalAssessmentNid carry state from one response handler to the next.
 */
package org.belrenex.learnwise.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.BatchQuizActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.QuizAdapter2;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.QuizNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.FinalAssessmentResponseModel;
import org.belrenex.learnwise.android.models.newmodels.QuizList;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Implements QuizAdapter2.QuizActionListener so that the adapter, registered in setupRecyclerView,
 * can report which quiz row was tapped through onTakeQuiz.
 */
public class QuizListActivity extends AppCompatActivity implements QuizAdapter2.QuizActionListener{
    /**
     * Read from the "courseId" intent extra; used in the quiz list URL and the final assessment
     * URL, and forwarded to BatchQuizActivity.
     */
    private String courseId;
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Assigned only in submitFinalAssessment; the other requests build their own local header
     * maps.
     */
    private HashMap<String, String> requestHeaders;
    private ProgressDialog progressDialog;
    private TextView emptyStateView;
    private QuizAdapter2 adapter;
    private ScrollView mainLayout;
    private Button finalAssessmentButton;
    /**
     * Set only when an eligible final-assessment response carries an assessment object; otherwise
     * it keeps its previous value.
     */
    private String finalAssessmentNid;
    /**
     * Built by showQuizzes; updateFinalAssessmentButton reads it, which relies on showQuizzes
     * having run before the final assessment request is sent.
     */
    private List<QuizList.Quiz> enabledQuizzes;
    /**
     * Last parsed quiz list response; its toString form is sent as the quiz_data parameter of the
     * final assessment request.
     */
    private QuizList quizList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_list);
        // Expects the launching intent to carry an extras bundle with "courseId"; courseName is
        // read separately in setupViews.
        readIntentExtras();
        activity = this;
        setupViews();
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this), " Quiz Listing Screen");
        // Loading here rather than in onCreate refreshes the list and the final assessment state
        // every time the screen comes back to the foreground.
        loadQuizzes();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        this.courseId = bundle.getString("courseId");
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mainLayout = findViewById(R.id.mainLayout);

        // Valid only after setSupportActionBar above has installed the toolbar as the action bar.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        finalAssessmentButton = findViewById(R.id.final_assessment);
        // The listener reads the node id when the button is tapped, so it uses whatever the latest
        // eligible response stored.
        finalAssessmentButton.setOnClickListener(createFinalAssessmentClickListener());

        ImageButton infoCancelButton = findViewById(R.id.info_close);
        infoCancelButton.setOnClickListener(createDismissInfoListener());

        emptyStateView = findViewById(R.id.emptyState);

        setupInfoText();
        getDelegate().getSupportActionBar().setTitle(getIntent().getStringExtra("courseName"));
    }

    private void setupInfoText() {
        TextView infoText = findViewById(R.id.info_text);
        ClickableSpan orgSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openWebsite();
            }
        };

        // Each branch sets the same localized resource and makes the same log-in word clickable.
        // If that word is not found, setSpan gets a negative start and throws
        // IndexOutOfBoundsException; the handler below logs it and the text stays without a link.
        try {
            // Build the string based on the selected language
            if(getLanguageName().equals(getString(R.string.english))) {
                infoText.setText(R.string.quiz_view_results_info);
                setClickableSpans(infoText,
                        new String[]{getString(R.string.log_in)},
                        new ClickableSpan[]{orgSpan});
            } else if(getLanguageName().equals(getString(R.string.bahasa))) {
                infoText.setText(R.string.quiz_view_results_info);
                setClickableSpans(infoText,
                        new String[]{getString(R.string.log_in)},
                        new ClickableSpan[]{orgSpan});
            } else {
                infoText.setText(R.string.quiz_view_results_info);
                setClickableSpans(infoText,
                        new String[]{getString(R.string.log_in)},
                        new ClickableSpan[]{orgSpan});
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("QuizListActivity", e.getMessage());
        } finally {
            infoText.clearComposingText();
        }
    }

    private void openWebsite() {
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        customTabsIntentBuilder.setToolbarColor(getResources().getColor(R.color.orange_theme_colorPrimaryDark));
        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        // Opens the site in a Custom Tab, with the toolbar colored from the app theme.
        customTabsIntent.launchUrl(activity, Uri.parse("https://learnwise.example/"));
    }

    /**
     * Sets up clickable spans for specified substrings, WITHIN a string
     * @param textView - TextView to modify
     * @param substrings - Substrings that should be clickable
     * @param spans - Spans to apply to those clickable substrings
     */
    public void setClickableSpans(TextView textView, String[] substrings,
                                  ClickableSpan[] spans) {

        // Pairs substrings[i] with spans[i], so both arrays need the same length, and only the
        // first occurrence of each word is spanned. Example: in "Please log in to view", "log in"
        // gives start 7 and end 13. An absent word gives start -1 and makes setSpan throw.
        SpannableString spannableString = new SpannableString(textView.getText());

        for (int i = 0; i < substrings.length; i++) {
            ClickableSpan span = spans[i];
            String word = substrings[i];
            int start = textView.getText().toString().indexOf(word);
            int end = start + word.length();

            // With EXCLUSIVE_EXCLUSIVE, text typed at either edge of the word does not become part
            // of the span.
            spannableString.setSpan( span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // allows you to click the links
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Set the new content
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    private View.OnClickListener createDismissInfoListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the info panel in this instance only; nothing is stored, so a recreated
                // activity inflates the layout again.
                findViewById(R.id.info_view).setVisibility(View.GONE);
            }
        };
    }

    private View.OnClickListener createFinalAssessmentClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestQuizUrl(getFinalAssessmentNid());
            }
        };
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        adapter = new QuizAdapter2(this);
        recyclerView.setAdapter(adapter);
        // Rows report taps back to this activity through onTakeQuiz.
        adapter.setActionListener(this);
    }

    private void submitFinalAssessment() {
        // Unlike the GET requests, this one always sends the Authorization header, even with an
        // empty token, and also declares a JSON content type.
        requestHeaders = new HashMap<>();

        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(),
                "user_token");
        requestHeaders.put("Authorization", "Bearer " + token);
        requestHeaders.put("Content-Type", "application/json");

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("quiz_data", quizList.toString());

        ApiRequest finalAssessmentApiRequest = new ApiRequest();
        finalAssessmentApiRequest.setUrl(ApiEndpoints.getFinalAssessmentUrl(courseId));
        // 1 = POST
        finalAssessmentApiRequest.setMethod(1);
        finalAssessmentApiRequest.setResult(new FinalAssessmentResponseModel());
        finalAssessmentApiRequest.setHeaders(requestHeaders);
        finalAssessmentApiRequest.setParams(requestParams);
        finalAssessmentApiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleFinalAssessmentResponse(apiRequest);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(finalAssessmentApiRequest);
    }

    private void handleFinalAssessmentResponse(ApiRequest apiRequest) {
        // onDestroy nulls recyclerView, so a response arriving after the activity is gone is
        // dropped here.
        if (recyclerView == null) {
            return;
        }

        FinalAssessmentResponseModel responseModel =
                (FinalAssessmentResponseModel) apiRequest.getResult();

        // Success needs both no timeout and a success status. On failure, an error object from the
        // server replaces the generic message and is shown in a snackbar. handleResponseError runs
        // whenever a model was parsed, and the message is always logged.
        if (apiRequest.getTimeout() == 0
                && responseModel.getmStatus().ismIsSuccess()) {
            updateFinalAssessmentButton(responseModel.getmData());
        } else {
            String message = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if(responseModel != null) {
                if (responseModel.getmErrorObj() != null) {
                    message = getString(R.string.error_txt)
                            + responseModel.getmErrorObj().getmErrorMsg();
                    showSnackbar(message);
                }
                AppUtils.handleResponseError(apiRequest, this);
            }
            ErrorLogger.tag("MyQuizzesApiRequest");
            ErrorLogger.warn(message);
        }
    }

    private void updateFinalAssessmentButton(
            FinalAssessmentResponseModel.FinalAssessment responseData) {

        // Eligibility switches the button between enabled and disabled, each with its own fixed
        // background color.
        if(responseData.isEligible()) {
            finalAssessmentButton.setEnabled(true);
            finalAssessmentButton.setBackgroundColor(Color.parseColor("#5bb25f"));

            if(responseData.getFinalAssessmentObject() != null) {
                setFinalAssessmentNid(responseData.getFinalAssessmentObject().getNid());
            }
        } else {
            finalAssessmentButton.setEnabled(false);
            finalAssessmentButton.setBackgroundColor(Color.parseColor("#5c000000"));
        }
        // Visibility depends only on whether any quiz is enabled, not on eligibility: a course
        // with enabled quizzes shows the button even when it is disabled.
        if(!enabledQuizzes.isEmpty()) {
            finalAssessmentButton.setVisibility(View.VISIBLE);
        } else {
            finalAssessmentButton.setVisibility(View.GONE);
        }
    }

    private void loadQuizzes() {
        // Dismissed in the response callback after the result has been handled.
        showProgressDialog(getString(R.string.loading_msg));
        HashMap<String, String> requestHeaders = new HashMap<>();

        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(),
                "user_token");
        // An empty stored token sends the request without an Authorization header.
        if(!token.isEmpty()) {
            requestHeaders.put("Authorization", "Bearer " + token);
        }

        ApiRequest quizApiRequest = new ApiRequest();
        // The language is sent as the display name returned by getLanguageName, not as the
        // language code.
        quizApiRequest.setUrl(ApiEndpoints.getQuizListUrl(courseId) + "?lang=" + getLanguageName());
        // 0 = GET
        quizApiRequest.setMethod(0);
        quizApiRequest.setResult(new QuizList());
        quizApiRequest.setHeaders(requestHeaders);
        quizApiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleQuizListResponse(apiRequest);
                hideProgressDialog();
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(quizApiRequest);
    }

    private void handleQuizListResponse(ApiRequest apiRequest) {
        if (recyclerView == null) {
            return;
        }

        // Stored even on failure, so quizList always holds the last parsed response.
        quizList = (QuizList) apiRequest.getResult();

        if (apiRequest.getTimeout() == 0
                && quizList.getmStatus().ismIsSuccess()) {

            // With an empty list, showQuizzes is skipped and so is the final assessment request,
            // leaving the button in its current state.
            if (!quizList.getmQuizList().isEmpty()) {
                showQuizzes(quizList.getmQuizList());
            } else {
                emptyStateView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        } else {
            String message = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if(quizList != null) {
                if (quizList.getmErrorObj() != null) {
                    message = getString(R.string.error_txt)
                            + quizList.getmErrorObj().getmErrorMsg();
                    showSnackbar(message);
                }
                AppUtils.handleResponseError(apiRequest, this);
            }
            ErrorLogger.tag("MyQuizzesApiRequest");
            ErrorLogger.warn(message);
        }
    }

    protected void showSnackbar(String message) {
        // Replaces null with an empty string so that Snackbar.make always gets text.
        if (message == null) {
            message = "";
        }
        Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG).show();
    }

    private void showQuizzes(List<QuizList.Quiz> m_data) {
        // Keeps only quizzes whose enabled flag is set. For example, 5 quizzes with 2 enabled hand
        // exactly those 2 to the adapter.
        enabledQuizzes = new ArrayList<>();
        for(int i=0; i < m_data.size(); i++) {
            if(m_data.get(i).getIsmEnabled()) {
                enabledQuizzes.add(m_data.get(i));
            }
        }

        if(!enabledQuizzes.isEmpty()) {
            adapter.setQuizList(enabledQuizzes);
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        } else {
            // Hidden here as well because updateFinalAssessmentButton also hides it when the
            // filtered list is empty.
            finalAssessmentButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        }
        // Sent even when no quiz is enabled; its handler then only updates the button's enabled
        // state and colors.
        submitFinalAssessment();
    }

    @Override
    public void onTakeQuiz(String quizNodeId) {
        requestQuizUrl(quizNodeId);
    }

    /**
     * Used both for quiz rows and for the final assessment, whose node id comes from
     * finalAssessmentNid.
     */
    private void requestQuizUrl(final String quizNodeId) {
        showProgressDialog(getString(R.string.loading_msg));

        final ApiRequest quizUrlRequest = new ApiRequest();
        HashMap<String, String> requestHeaders = new HashMap<>();

        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(),
                "user_token");

        if(!token.isEmpty()) {
            requestHeaders.put("Authorization", "Bearer " + token);
        }

        // The path separator and the language query parameter come from string resources, and the
        // language is again the display name.
        String url = ApiEndpoints.getQuizUrlBase() + getString(R.string.url_backslash)
                + quizNodeId + getString(R.string.url_lang_param)
                + getLanguageName();

        quizUrlRequest.setUrl(url);
        // 0 = GET
        quizUrlRequest.setMethod(0);
        quizUrlRequest.setResult(new QuizNetworkModel());
        quizUrlRequest.setHeaders(requestHeaders);
        quizUrlRequest.setCallback(new NetworkManager.ResponseCallback(){
            @Override
            public void onResponse(ApiRequest apiRequest) {
                // Dismissed before the result is handled, so the dialog is closed before
                // BatchQuizActivity starts.
                hideProgressDialog();
                handleQuizUrlResponse(apiRequest, quizNodeId);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(quizUrlRequest);
    }

    /**
     * Maps the stored language code to a display name; the English code and any unknown code both
     * fall back to english_lang.
     */
    public String getLanguageName() {
        String selectedLang = LanguageUtils.getLanguage(LearnWiseApplication.getAppContext());

        if(selectedLang.equals(getString(R.string.spanish_language_code))) {
            return getString(R.string.spanish);
        } else if (selectedLang.equals(getString(R.string.bahasa_language_code))) {
            return getString(R.string.bahasa);
        } else if(selectedLang.equals(getString(R.string.english_language_code))) {
            return getString(R.string.english_lang);
        } else
            return getString(R.string.english_lang);
    }

    private void handleQuizUrlResponse(ApiRequest apiRequest, final String quizNodeId) {

        QuizNetworkModel quizUrlResponse = (QuizNetworkModel) apiRequest.getResult();

        // On success, the response data is the quiz URL, which is handed to BatchQuizActivity
        // together with the quiz node id and the course id.
        if(apiRequest.getTimeout() == 0
                && quizUrlResponse.getmStatus().ismIsSuccess()) {

            Intent quizIntent = new Intent(this, BatchQuizActivity.class);

            String url = quizUrlResponse.getmData();

            quizIntent.putExtra("url", url);
            quizIntent.putExtra("quizId", quizNodeId);
            quizIntent.putExtra("courseId", courseId);
            startActivity(quizIntent);

        } else {
            // On failure there can be two toasts: one with the server's whole error object, then
            // one with the error message built below.
            String errorMessage = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            // Get more descriptive log from server
            if(quizUrlResponse != null && quizUrlResponse.getmErrorObj() != null) {
                Toast.makeText( activity,
                        quizUrlResponse.getmErrorObj().toString(),
                        Toast.LENGTH_SHORT).show();
                errorMessage = getString(R.string.error_txt)
                        + quizUrlResponse.getmErrorObj().getmErrorMsg();
            }
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            ErrorLogger.tag("GetQuizUrlApi");
            ErrorLogger.warn(errorMessage);
        }
    }

    public String getFinalAssessmentNid() {
        return finalAssessmentNid;
    }

    public void setFinalAssessmentNid(String finalAssessmentNid) {
        this.finalAssessmentNid = finalAssessmentNid;
    }

    protected void showProgressDialog(String message) {
        // Created lazily and then reused, so showProgressDialog calls that overlap update a single
        // dialog instead of stacking new ones.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        // The null and isShowing checks make this safe to call repeatedly, for example from
        // callbacks and from onDestroy.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog before its reference is dropped, so it is not left attached to
        // the destroyed activity's window.
        hideProgressDialog();
        // Clearing recyclerView is what makes the two list-and-assessment response handlers return
        // early once the activity is gone.
        recyclerView = null;
        adapter = null;
        emptyStateView = null;
        mainLayout = null;
        progressDialog = null;
    }
}

/*
 * Shows a two-question survey dialog. loadQuestions fetches the question list, and
 * handleQuestionsResponse stores it, prints the first two question texts and flattens every
 * question's choices into parallel text and id lists. The user sets a 0 to 10 rating on the seek
 * bar for question one and picks one flattened choice from a single-choice AlertDialog for
 * question two; submit is enabled only after a choice is picked. Submitting posts both answers
 * through the Retrofit service and shows a progress dialog until the reply. On success it toasts a
 * localized thank-you, reports to the OnSubmitListener and closes the dialog.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiClient;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.newmodels.AnswerRequestModel;
import org.belrenex.learnwise.android.models.newmodels.AnswerResponseModel;
import org.belrenex.learnwise.android.models.newmodels.BaseLineQuestionsData;
import org.belrenex.learnwise.android.models.newmodels.BaseLineQuestionsModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseLineQuestionsDialog extends DialogFragment implements android.view.View.OnClickListener,android.widget.SeekBar.OnSeekBarChangeListener{



    private String selectedChoiceText;
    private String selectedChoiceId;
    /**
     * Filled by collectChoices in step with choiceIds, so index i in both lists describes the same
     * choice.
     */
    private List<String> choiceTexts;
    private List<String> choiceIds;
    /**
     * Array copies of the choice lists, rebuilt each time the picker opens; the picker's click
     * index reads from both arrays.
     */
    private String[] choiceTextArray;
    private String[] choiceIdArray;
    private Dialog dialog;

    /**
     * Bounds for the rating label; onProgressChanged ignores progress outside 0 to 10.
     */
    private static int minRating = 0;
    private static int maxRating = 10;
    boolean answerSelected = false;
    /**
     * Index of the picked choice, or -1 so the picker first opens with nothing checked.
     */
    int selectedIndex = -1;
    BaseLineQuestionsDialog.OnSubmitListener listener = null;
    /**
     * Passed to the listener on a successful submit; nothing in this class reassigns it.
     */
    private boolean defaultResult = true;

    private TextView questionOneView;
    private TextView questionTwoView;
    private TextView ratingText;
    private SeekBar ratingSeekBar;

    private EditText priorityInput;
    private Button submitButton;
    private List<String> questionTexts;
    private List<BaseLineQuestionsData> questions;
    private ProgressDialog progressDialog;
    private String language;

    /**
     * The listener is held only in a field, so a dialog recreated through the no-argument
     * constructor reports to nobody.
     */
    public BaseLineQuestionsDialog(BaseLineQuestionsDialog.OnSubmitListener listener){
        this.listener = listener;
    }

    /**
     * Used when the framework recreates the dialog, which then has no listener.
     */
    public BaseLineQuestionsDialog(){
    }

    public interface OnSubmitListener{
        void onSubmitted(Boolean submitted);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView; Android throws if a window feature is
        // requested after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_base_line_questions);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // The response handler writes to questionOneView and questionTwoView, which bindViews
        // assigns on the next line.
        loadQuestions();
        bindViews(dialog);

        return dialog;
    }

    private void loadQuestions() {

        // Fresh lists on each load, so choices from an earlier load are not appended a second
        // time.
        initLists();
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.userQuestionUrl());
        request.setMethod(0);
        // handleQuestionsResponse casts getResult() back to BaseLineQuestionsModel, so the result
        // object set here fixes that type.
        request.setResult(new BaseLineQuestionsModel());

        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest task) {
                handleQuestionsResponse(task);
            }
        });

        NetworkManager task = new NetworkManager();
        task.execute(request);
     }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

    }

    private void initLists(){
        questions = new ArrayList<BaseLineQuestionsData>();
        choiceTexts = new ArrayList<>();
        choiceIds = new ArrayList<>();
        questionTexts = new ArrayList<String>();
    }

    private void handleQuestionsResponse(ApiRequest task) {

        AppUtils2.logError(task.getErrorMessage());
        // getString and the views need an attached fragment, so a reply that arrives after the
        // dialog is gone is dropped once its error has been logged.
        if(!isAdded()){
            return;
        }
        BaseLineQuestionsModel baseLineQuestionsModel = (BaseLineQuestionsModel) task.getResult();

        // check request was successful or not.
        if (task.getTimeout() == 0 && baseLineQuestionsModel.getmStatus().ismIsSuccess()) {
            // A successful reply with no data leaves the question texts blank and the choice lists
            // empty, so the picker shows no items and submit stays disabled.
            if(baseLineQuestionsModel.getData() == null || baseLineQuestionsModel.getData().isEmpty()){
                return;
            }
            for(int i =0 ; i< baseLineQuestionsModel.getData().size(); i++) {
                questions.add(baseLineQuestionsModel.getData().get(i));
                questionTexts.add(baseLineQuestionsModel.getData().get(i).getQuestion());
            }
            showFirstQuestions();
        } else {
            // Starts from the request's own error message and is replaced below by the server's
            // message when an error object came back.
            String errorMsg = getString(R.string.error_txt) + task.getErrorMessage();
            // prefer the server's error message when one is present
            if(baseLineQuestionsModel != null){
                if(baseLineQuestionsModel.getmErrorObj() != null){
                    AppUtils.handleResponseError(task, getActivity());
                    errorMsg = getString(R.string.error_txt) + baseLineQuestionsModel.getmErrorObj().getmErrorMsg();
                } else {
                    AppUtils.handleResponseError(task, getActivity());
                }
            }

            // Every failed or timed-out load is logged under this tag.
            ErrorLogger.tag("BaseLineApiRequest");
            ErrorLogger.warn(errorMsg);
        }
    }

    private void showFirstQuestions() {

        // Only the first two questions are shown, numbered "1." and "2."; with a single question
        // the second view keeps its layout text.
        if(!questionTexts.isEmpty()){
            questionOneView.setText("1." + questionTexts.get(0));
            if(questionTexts.size() > 1){
                questionTwoView.setText("2." + questionTexts.get(1));
            }
        }
        // Choices are collected from all loaded questions, including any beyond the two displayed.
        collectChoices();
    }

    private void collectChoices() {

        // Flattens choices in question order. With two choices on the first question and three on
        // the second, the lists hold five entries, and index 2 is the second question's first
        // choice.
        for(int i = 0 ; i< questions.size(); i++){

            for(int j = 0 ; j< questions.get(i).getChoices().size() ; j++){
                if(questions.get(i).getChoices().isEmpty()) {
                    continue;
                }else {
                    choiceTexts.add(questions.get(i).getChoices().get(j).getChoice());
                    choiceIds.add(questions.get(i).getChoices().get(j).getId());
                }
            }

        }
     }

    private void bindViews(Dialog dialog) {

        ratingSeekBar = dialog.findViewById(R.id.seekbar);
        // The label is set by hand because the listener is attached only later in setListeners, so
        // this setProgress(5) does not reach onProgressChanged.
        ratingSeekBar.setProgress(5);
        ratingText = dialog.findViewById(R.id.ratingValue);
        ratingText.setText("5");
        priorityInput = dialog.findViewById(R.id.priority_values);
        submitButton = dialog.findViewById(R.id.submit);
        questionTwoView = dialog.findViewById(R.id.questionTwo);
        questionOneView = dialog.findViewById(R.id.questionOne);
        setListeners();

    }

    private void setListeners() {

       ratingSeekBar.setOnSeekBarChangeListener(this);
       priorityInput.setOnClickListener(this);
       submitButton.setOnClickListener(this);
       // Submit starts disabled; the picker's OK button enables it once a choice text is set.
       submitButton.setEnabled(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        // Out-of-range progress leaves the label unchanged. Progress 7 sets the label to "7", and
        // buildAnswerRequest later sends that text as question one's answer.
        if (progress < minRating)
            return;
        if (progress > maxRating)
            return;

        ratingText.setText(Integer.toString(progress));
     }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            // The priority field opens the choice picker when clicked.
            case R.id.priority_values:
                showChoiceDialog();
                break;

            case R.id.submit:
                 // The call is only enqueued here. Retrofit delivers its callbacks on the main
                 // thread after this handler returns, so the progress dialog created below already
                 // exists when they dismiss it.
                 submitAnswer();
                 // sendAnswer's callbacks dismiss the progress dialog.
                 // Disabling submit keeps a second tap from posting the answers again.
                 progressDialog = new ProgressDialog(getContext());
                 progressDialog.setMessage(getString(R.string.loading_msg));
                 progressDialog.setIndeterminate(true);
                 progressDialog.show();
                 // After a failed post the button stays disabled until the user confirms a choice
                 // again through the picker's OK button.
                 submitButton.setEnabled(false);
                break;

        }

     }

    private void submitAnswer() {

        sendAnswer();

    }

    private String getThankYouMessage() {

        //get the current locale and localize the value
        language = Locale.getDefault().getLanguage();
        String message = "Thank you, your response has been recorded successfully.";
        if ( language != null && language.equals("id")){
            message = "Terima kasih, respons Anda telah berhasil direkam.";

        } else if(language != null && language.equals("es")){
            message = "Gracias, su respuesta ha sido registrada con \u00e9xito.";
        }
        return message;
     }

    private void sendAnswer() {

        // Stays null when no token is stored.
        String token = null;

        // Retrieve user token from preference
        String userToken = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        // The bearer header is built only from a non-empty stored token; without one Retrofit
        // sends no Authorization header and the server refuses the answers.
        if (!userToken.isEmpty()) {
            token = "Bearer " + userToken;
         }
        // Passes the token, the accept_json string resource, the device language code and a body
        // built from the current rating label and picked choice id.
        Call<AnswerResponseModel> call = ApiClient.getServiceWithClient().postFormData(token,getString(R.string.accept_json),Locale.getDefault().getLanguage(),buildAnswerRequest());

        call.enqueue(new Callback<AnswerResponseModel>() {
            @Override
            public void onResponse(Call<AnswerResponseModel> call, Response<AnswerResponseModel> response) {

                if (response.isSuccessful()) {
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), getThankYouMessage(), Toast.LENGTH_SHORT).show();
                        // On success, defaultResult goes to the listener only when one was set;
                        // then both the progress dialog and this survey dialog are closed.
                        if (listener != null) {
                            listener.onSubmitted(defaultResult);
                        }
                        progressDialog.dismiss();
                        dialog.dismiss();
                    }

                } else {
                    // An unsuccessful HTTP status only closes the progress dialog and logs the
                    // code, so the survey stays open for another try.
                    progressDialog.dismiss();
                    int statusCode = response.code();
                    Log.d("error---", String.valueOf(statusCode));
                }

            }

            @Override
            public void onFailure(Call<AnswerResponseModel> call, Throwable t) {
                // A network or conversion failure is handled the same way as an error status.
                progressDialog.dismiss();
                Log.e("error---", String.valueOf(t));

            }
        });


     }

    private AnswerRequestModel buildAnswerRequest() {

        // Question ids are fixed at "1" and "2" rather than taken from the loaded questions. With
        // the seek bar at 7, the body carries answer "7" for question "1" and the picked choice's
        // id for question "2".
        AnswerRequestModel answerRequestModel = new AnswerRequestModel();
        List<AnswerRequestModel.AnswerModel> answerModels = new ArrayList<>();
        AnswerRequestModel.AnswerModel answerOne = new AnswerRequestModel.AnswerModel();
        AnswerRequestModel.AnswerModel answerTwo = new AnswerRequestModel.AnswerModel();

        answerOne.setChoice(ratingText.getText().toString());
        answerOne.setQuestionId("1");
        answerTwo.setChoice(selectedChoiceId);
        answerTwo.setQuestionId("2");
        answerModels.add(answerOne);
        answerModels.add(answerTwo);
        answerRequestModel.setAnswers(answerModels);

        return answerRequestModel;
    }

    private void showChoiceDialog() {

        // Both arrays are sized from choiceTexts, relying on choiceIds having the same length.
        choiceTextArray = new String[choiceTexts.size()];
        choiceIdArray = new String[choiceTexts.size()];
        for (int i = 0; i < choiceTexts.size(); i++) {
            choiceTextArray[i] = choiceTexts.get(i);
            choiceIdArray[i] = choiceIds.get(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Because the picker is not cancelable, back presses and outside taps do not close it; OK
        // is its only button.
        builder.setCancelable(false);
        builder.setSingleChoiceItems(choiceTextArray, selectedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int item) {
                // Clicking an item only records it; nothing in the survey changes until OK is
                // pressed.
                selectedIndex = item;
                selectedChoiceText = choiceTextArray[item];
                selectedChoiceId = choiceIdArray[item];
            }
        })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Pressing OK before any choice has been picked keeps submit disabled. A
                        // reopened picker shows the earlier pick checked through selectedIndex.
                        if(selectedChoiceText!= null && !selectedChoiceText.isEmpty()){
                            priorityInput.setText(selectedChoiceText);
                            answerSelected = true;
                            submitButton.setEnabled(answerSelected);
                            submitButton.setBackgroundResource(R.drawable.orange_button);
                        }else {
                            submitButton.setEnabled(false);
                        }
                    }
                });
        builder.show();
    }
}

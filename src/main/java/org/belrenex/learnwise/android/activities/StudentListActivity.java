/*
 * Shows the participants of one batch and lets the user add, edit, delete and change the status of
 * each through dialogs; the batch id comes from the launching intent's "batchId" extra. Every
 * change builds an ApiRequest and hands it to a new NetworkManager, and on success it calls
 * loadParticipants again so the list is rebuilt from the server. The input fields and
 * participantId are shared across dialogs: each dialog that opens rebinds them, and the submit,
 * update and delete paths read whatever the most recent dialog stored. Country codes are requested
 * once in onCreate and stay null until that request succeeds. One ProgressDialog is reused by
 * every participant request and dismissed by its response handler.
 */
package org.belrenex.learnwise.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.ParticipantAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.CountryCodeFragment;
import org.belrenex.learnwise.android.listeners.ParticipantActionListener;
import org.belrenex.learnwise.android.models.CountryCodeListModel;
import org.belrenex.learnwise.android.models.CountyCodeNetworkModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.AddParticipantNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class StudentListActivity extends AppCompatActivity {

    /**
     * Bound to the views of whichever add or edit dialog was opened last. validateAndSubmit,
     * addParticipant and updateParticipant read them, so showAddDialog or showEditDialog must set
     * them before any submit.
     */
    private EditText nameInput,emailInput,mobileInput,countryInput,registerInput,phoneCodeInput;

    /**
     * Country list from the phone-codes request. It is null until handleCountryCodesResponse
     * succeeds and stays null if that request fails.
     */
    List<CountryCodeListModel.CountryCode> countryCodes;

    /**
     * Created once in setupViews and given to every ParticipantAdapter, so row actions from any
     * rebuilt list reach the dialogs below.
     */
    ParticipantActionListener participantListener;
    /**
     * batchId is read in onCreate and goes into every participant URL. participantId is set when
     * the edit or delete dialog opens and is read when that dialog's request is built.
     */
    String batchId,participantId;
    private RecyclerView participantRecyclerView;
    /**
     * Created lazily by showProgress and reused for every request; onDestroy clears it.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        // The toolbar must be installed before anything touches the support action bar, including
        // the title that showParticipantList sets.
        setupToolbar();
        // batchId must be set before loadParticipants builds its URL; if the extra is absent,
        // getStringExtra leaves it null.
        batchId =getIntent().getStringExtra("batchId");
        // setupViews creates participantListener, which showParticipantList passes to the adapter,
        // so it has to run before the first load.
        setupViews();
        loadParticipants();
        // Country codes are requested after the participants. Until their response arrives,
        // countryCodes is null and edit dialogs show no country name.
        loadCountryCodes();

    }
    /**
     * Requests every participant of the batch with method code 0. The response goes to
     * handleParticipantsResponse, which hides the progress dialog shown here.
     */
    private void loadParticipants(){
        showProgress(getString(R.string.loading_msg));
        HashMap<String, String> headers = new HashMap<String, String>();
        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        // The Authorization header is added only when a stored token exists. With an empty token
        // the request carries an empty header map.
        if(!token.isEmpty())
            headers.put("Authorization", "Bearer "+token);

        ApiRequest apiRequest = new ApiRequest();

        apiRequest.setUrl(ApiEndpoints.allParticipantTypesUrl(batchId));
        apiRequest.setMethod(0);
        apiRequest.setHeaders(headers);
        // The handler later casts getResult back to this model type, so the two must match.
        apiRequest.setResult(new AddParticipantNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleParticipantsResponse(apiRequest,"");
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }
    /**
     * Counts the response as successful only when no timeout was recorded and the status reports
     * success; in that case the list is redrawn. Otherwise the message uses the server error
     * object's text if there is one, else the request's own error message, and is then logged and
     * shown in a snackbar.
     */
    private void handleParticipantsResponse(ApiRequest apiRequest,String tag){
        AddParticipantNetworkModel result=(AddParticipantNetworkModel)apiRequest.getResult();

        // Example: timeout 0 with success true makes both inner operands false, so the list path
        // runs. Any nonzero timeout takes the error path whatever the status says.
        if(!(apiRequest.getTimeout()!=0||!result.getmStatus().ismIsSuccess())){
            List<AddParticipantNetworkModel.AddParticipant> participantsList=result.getmAddParticipantDataList();
            showParticipantList(participantsList);
        }else {
            String error=getString(R.string.error_txt)+apiRequest.getErrorMessage();
            if(result!=null){
                if(result.getmErrorObj()!=null){
                    error=getString(R.string.error_txt)+result.getmErrorObj().getmErrorMsg();
                }
                // AppUtils.handleResponseError runs only when a result object exists, and it
                // receives both the request and this activity.
                AppUtils.handleResponseError(apiRequest,this);
            }
            ErrorLogger.tag("getParticipantApi");
            ErrorLogger.warn(error);
            showSnackbarError(error);
        }

        // This runs on both paths and closes the dialog opened by loadParticipants.
        hideProgress();
    }

    private void setupToolbar() {
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These calls rely on the action bar installed by setSupportActionBar just above.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getString(R.string.student_details));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The back arrow finishes the activity instead of navigating up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViews() {

        // The add_student view opens an empty add dialog; the recycler view is kept so
        // showParticipantList can fill it.
        findViewById(R.id.add_student).setOnClickListener(createAddStudentListener());
        participantRecyclerView=findViewById(R.id.student_recycler_view);
        setupParticipantListener();
    }

    /**
     * Maps the five adapter callbacks to dialogs. Selection opens the edit dialog, deletion opens
     * a delete confirmation, and each of the three status callbacks opens a confirmation that
     * sends its statusId unchanged.
     */
    private void setupParticipantListener() {
        participantListener=new ParticipantActionListener() {
            @Override
            public void onParticipantSelected(AddParticipantNetworkModel.AddParticipant participant) {
                showEditDialog(participant);
            }

            @Override
            public void onParticipantDeleted(AddParticipantNetworkModel.AddParticipant addParticipant) {
                showDeleteDialog(addParticipant);
            }

            // onParticipantAdded leads to the block dialog, onParticipantRemoved to the unblock
            // dialog and onParticipantUpdated to the release dialog.
            @Override
            public void onParticipantAdded(int statusId,AddParticipantNetworkModel.AddParticipant addParticipant) {
                showBlockDialog(statusId,addParticipant);
            }

            @Override
            public void onParticipantRemoved(int statusId,AddParticipantNetworkModel.AddParticipant addParticipant) {
                showUnblockDialog(statusId,addParticipant);
            }

            @Override
            public void onParticipantUpdated(int statusId,  AddParticipantNetworkModel.AddParticipant addParticipant) {
                showReleaseDialog(statusId,addParticipant);
            }
        };
    }

    /**
     * Confirms a status change. The listener's statusId is sent unchanged as
     * batch_student_status_id; for example, statusId = 3 sends "3".
     */
    private void showReleaseDialog(final int statusId,final AddParticipantNetworkModel.AddParticipant addParticipant){
        final Dialog dialog = new Dialog(this);
        // The title feature has to be requested before setContentView, because Android rejects
        // window features once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);


        TextView text = dialog.findViewById(R.id.reopen_text);
        // Both texts are built up front. The format string receives the first name for
        // participants and the full name for any other type.
        String txtParticipant = String.format(getString(R.string.release_want_txt),addParticipant.getmFirstName());
        String txtVolunteer = String.format(getString(R.string.release_want_txt), addParticipant.getmName());

        // The text choice ignores case, so "participant" and "PARTICIPANT" both get the first-name
        // text.
        if ("participant".equalsIgnoreCase(addParticipant.getmType())) {

            text.setText(Html.fromHtml(txtParticipant));
        } else {

            text.setText(Html.fromHtml(txtVolunteer));
        }

        Button dialogButton = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        dialogButton.setText(R.string.no);

        Button btnYes = dialog.findViewById(R.id.btn_reopen_batch_yes);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request choice is case-sensitive. Only exactly "PARTICIPANT" goes to
                // changeParticipantStatusDirect; any other type, lowercase "participant" included,
                // goes to changeParticipantStatus.
                if("PARTICIPANT".equals(addParticipant.getmType())){
                    changeParticipantStatusDirect(String.valueOf(statusId), addParticipant.getmId(),batchId);
                }else {
                    changeParticipantStatus(String.valueOf(statusId),addParticipant.getmId(),batchId);
                }

                // The dialog closes as soon as the request starts, without waiting for its
                // response.
                dialog.dismiss();
            }
        });


        dialog.show();
        // The window is sized after show so the dialog spans the parent's width and wraps its
        // content's height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Follows the same flow as showReleaseDialog with the block wording.
     */
    private void showBlockDialog(final int statusId,final AddParticipantNetworkModel.AddParticipant addParticipant){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);


        TextView text = dialog.findViewById(R.id.reopen_text);
        // block_want_txt takes the place of release_want_txt; the text choice and the
        // case-sensitive request routing below match showReleaseDialog.
        String txtParticipant = String.format(getString(R.string.block_want_txt),addParticipant.getmFirstName());
        String txtVolunteer = String.format(getString(R.string.block_want_txt), addParticipant.getmName());

        if ("participant".equalsIgnoreCase(addParticipant.getmType())) {

            text.setText(Html.fromHtml(txtParticipant));
        } else {

            text.setText(Html.fromHtml(txtVolunteer));
        }

        Button dialogButton = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        dialogButton.setText(getString(R.string.no));

        Button btnYes = dialog.findViewById(R.id.btn_reopen_batch_yes);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("PARTICIPANT".equals(addParticipant.getmType())){
                    changeParticipantStatusDirect(String.valueOf(statusId), addParticipant.getmId(),batchId);
                }else {
                    changeParticipantStatus(String.valueOf(statusId),addParticipant.getmId(),batchId);
                }

                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }
    /**
     * Unlike the release and block dialogs, this one builds its markup by concatenation: the
     * unblock_want text, then the name in bold black, then " ?".
     */
    private void showUnblockDialog(final int statusId,final AddParticipantNetworkModel.AddParticipant addParticipant){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);


        TextView text = dialog.findViewById(R.id.reopen_text);
        // Example: a first name N gives unblock_want + " <b><font color=#000000>N</b></font> ?",
        // which Html.fromHtml renders with N in bold.
        String txtParticipant = getString(R.string.unblock_want)+" <b><font color=#000000>"+ addParticipant.getmFirstName()+"</b></font> ?";
        String txtVolunteer = getString(R.string.unblock_want)+" <b><font color=#000000>"+addParticipant.getmName()+"</b></font> ?";

        if ("participant".equalsIgnoreCase(addParticipant.getmType())) {

            text.setText(Html.fromHtml(txtParticipant));
        } else {

            text.setText(Html.fromHtml(txtVolunteer));
        }

        Button dialogButton = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        dialogButton.setText(getString(R.string.no));

        Button btnYes = dialog.findViewById(R.id.btn_reopen_batch_yes);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as the other status dialogs: only exactly "PARTICIPANT" uses the
                // direct variant.
                if("PARTICIPANT".equals(addParticipant.getmType())){
                    changeParticipantStatusDirect(String.valueOf(statusId), addParticipant.getmId(),batchId);
                }else {
                    changeParticipantStatus(String.valueOf(statusId),addParticipant.getmId(),batchId);
                }

                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }
    /**
     * Sends batch_student_status_id and student_user_id with method code 1 to the status-change
     * endpoint for the given batch. The batchId parameter shadows the field, but every caller
     * passes the field.
     */
    private void changeParticipantStatus(String status,String userId,String batchId){
        showProgress(getString(R.string.loading_msg));
        HashMap<String, String> headers = new HashMap<String, String>();
        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if(!token.isEmpty())
            headers.put("Authorization", "Bearer "+token);

        ApiRequest apiRequest = new ApiRequest();
        Map<String,String> params=new HashMap<String, String>();
        params.put("batch_student_status_id",status);
        params.put("student_user_id",userId);

        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.PARTICIPANTS_STATUS_CHANGE,batchId));
        apiRequest.setMethod(1);
        apiRequest.setHeaders(headers);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setParams(params);

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest apiRequest) {
                // handleStatusChangeResponse hides the progress dialog shown at the start of this
                // method.
                handleStatusChangeResponse(apiRequest);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }
    /**
     * Builds the same request as changeParticipantStatus, but sets no headers, so NetworkManager's
     * defaults (with the stored token) are sent.
     */
    private void changeParticipantStatusDirect(String status,String userId,String batchId){
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        Map<String,String> params=new HashMap<String, String>();
        params.put("batch_student_status_id",status);
        params.put("student_user_id",userId);

        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.PARTICIPANTS_STATUS_CHANGE,batchId));
        apiRequest.setMethod(1);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setParams(params);

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest apiRequest) {
               handleStatusChangeResponse(apiRequest);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }
    /**
     * Hides progress first, so that on success loadParticipants can show it again for the reload.
     * Success shows a toast and reloads the list. Failure builds the message the same way
     * handleParticipantsResponse does, logs it under its own tag and shows a snackbar.
     */
    private void handleStatusChangeResponse(ApiRequest apiRequest){
        hideProgress();
        // The request's error message is logged on every response, successful ones included.
        AppUtils2.log(apiRequest.getErrorMessage());
        NetworkModel userResult=apiRequest.getResult();

        if(!(apiRequest.getTimeout()!=0||!userResult.getmStatus().ismIsSuccess())){
            AppUtils2.showToast(this,getString(R.string.success));

            loadParticipants();
        }else {
            String error=getString(R.string.error_txt)+apiRequest.getErrorMessage();
            if(userResult!=null){
                if(userResult.getmErrorObj()!=null){
                    error=getString(R.string.error_txt)+userResult.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest,this);
            }
            ErrorLogger.tag("ParticipantsStatusChangeApi");
            ErrorLogger.warn(error);
            showSnackbarError(error);
        }
    }



    private void showDeleteDialog(final AddParticipantNetworkModel.AddParticipant addParticipant) {
        // deleteParticipant reads this field when Yes is pressed, so at that moment it must still
        // hold this participant's id.
        participantId=addParticipant.getmId();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);


            TextView text = dialog.findViewById(R.id.reopen_text);
            String txtParticipant = String.format(getString(R.string.delete_want_batch),addParticipant.getmFirstName());
            String txtVolunteer = String.format(getString(R.string.delete_want_batch), addParticipant.getmName());

        // The text choice ignores case, as in the status dialogs.
        if ("participant".equalsIgnoreCase(addParticipant.getmType())) {

                text.setText(Html.fromHtml(txtParticipant));
            } else {

                text.setText(Html.fromHtml(txtVolunteer));
            }

            Button dialogButton = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
            dialogButton.setText(getString(R.string.no));

            Button btnYes = dialog.findViewById(R.id.btn_reopen_batch_yes);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the delete request, then closes the dialog without waiting for the
                    // response.
                    deleteParticipant();

                    dialog.dismiss();
                }
            });


            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Fills a fresh add-student dialog with the participant's values and rebinds the shared input
     * fields to it. Submitting goes through validateAndSubmit with type "edit", which leads to
     * updateParticipant.
     */
    private void showEditDialog(AddParticipantNetworkModel.AddParticipant addParticipant) {
        participantId=addParticipant.getmId();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_student);

        nameInput = dialog.findViewById(R.id.first_name);
        registerInput = dialog.findViewById(R.id.register);
        emailInput = dialog.findViewById(R.id.email);
        mobileInput = dialog.findViewById(R.id.mobile_number);
        countryInput = dialog.findViewById(R.id.country);
        phoneCodeInput = dialog.findViewById(R.id.phone_code);

        nameInput.setText(addParticipant.getmName());
        // Each setSelection call puts the cursor after the text just filled in.
        nameInput.setSelection(nameInput.getText().length());
        registerInput.setText(addParticipant.getmRegisterId());
        registerInput.setSelection(registerInput.getText().length());
        emailInput.setText(addParticipant.getmEmail());
        emailInput.setSelection(emailInput.getText().length());
        mobileInput.setText(addParticipant.getmPhone());
        mobileInput.setSelection(mobileInput.getText().length());

        // The phone-code field holds the participant's country id. updateCountryName matches that
        // id against the loaded codes to show a country name.
        phoneCodeInput.setText(addParticipant.getCountryId());
        phoneCodeInput.setSelection(phoneCodeInput.getText().length());

        // Needs countryInput, which is bound above, to already point at this dialog's field.
        updateCountryName(addParticipant.getCountryId());

        countryInput.setOnClickListener(createCountryClickListener());

        View dialogButton = dialog.findViewById(R.id.submit_button);


        dialogButton.setOnClickListener(createEditSubmitListener(dialog,batchId));

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Scans the whole list without stopping. If several entries share the code, the last one's
     * name is shown; with no match, countryInput keeps its current text.
     */
    private void updateCountryName(String countryId) {
       // country codes are not available until they have been loaded successfully
       if (countryCodes == null) {
           return;
       }
       for (int i=0;i<countryCodes.size();i++){
           // The stored code is compared with equals, so a null countryId matches nothing.
           if (countryCodes.get(i).getCountryCode().equals(countryId)){
               countryInput.setText(countryCodes.get(i).getCountryName());
           }
       }

    }

    /**
     * Captures the dialog so that validation sets errors on this dialog's layouts.
     */
    private View.OnClickListener createEditSubmitListener(final Dialog dialog, final String batchId){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                validateAndSubmit(dialog, batchId,"edit");
            }
        };
    }
    private View.OnClickListener createAddStudentListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the batchId field as it is at click time.
                showAddDialog(batchId);
            }
        };
    }
    /**
     * Opens an empty add-student dialog and rebinds every shared input field to it, so a later
     * submit reads this dialog's values.
     */
    private void showAddDialog(String batchId){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_student);

        nameInput = dialog.findViewById(R.id.first_name);
        registerInput = dialog.findViewById(R.id.register);
        emailInput = dialog.findViewById(R.id.email);
        countryInput = dialog.findViewById(R.id.country);
        phoneCodeInput = dialog.findViewById(R.id.phone_code);
        mobileInput = dialog.findViewById(R.id.mobile_number);
        // The country field opens the picker instead of being typed into; the picker's choice
        // fills both the country and phone-code fields.
        countryInput.setOnClickListener(createCountryClickListener());

        View dialogButton = dialog.findViewById(R.id.submit_button);


        dialogButton.setOnClickListener(createAddSubmitListener(dialog,batchId));

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    private View.OnClickListener createAddSubmitListener(final Dialog dialog,final String batchId){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                validateAndSubmit(dialog, batchId,"add");
            }
        };
    }
    private View.OnClickListener createCountryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        };
    }
    private void showCountryPicker() {
        // The picker is shown under the tag "countrycodeFragmentTag", which dismissCountryPicker
        // uses to find it again.
        CountryCodeFragment countryCodeFragment = CountryCodeFragment.newInstance(true);
        countryCodeFragment.setListener(new CountryCodeFragment.CountryCodeSelectListener() {
            @Override
            public void onCountrySelected(CountryCodeListModel.CountryCode countryCode) {
                // The qualified call reaches the activity's private method and not the listener's
                // own onCountrySelected.
                StudentListActivity.this.onCountrySelected(countryCode);
            }
        });
        countryCodeFragment.show(getSupportFragmentManager(), "countrycodeFragmentTag");
    }
    /**
     * Method to handle country selection.
     * @param pCountryCode selected country
     */
    private void onCountrySelected(final CountryCodeListModel.CountryCode pCountryCode) {

        // A null selection changes nothing and leaves the picker open.
        if(pCountryCode != null){
            countryInput.setText(pCountryCode.getCountryName());
            // The phone-code field receives the country code, which is sent as country_id on
            // submit.
            phoneCodeInput.setText(pCountryCode.getCountryCode());
            dismissCountryPicker();
        }
    }
    /**
     * Method to dismiss a countryCode Fragment(if any) from dialog.
     */
    private void dismissCountryPicker(){
        CountryCodeFragment countryCodeFragment = (CountryCodeFragment) getSupportFragmentManager().findFragmentByTag("countrycodeFragmentTag");
        // Only a picker that is found and currently visible is dismissed.
        if(countryCodeFragment != null && countryCodeFragment.isVisible()) {
            countryCodeFragment.dismiss();
        }
    }
    /**
     * Clears old errors, then checks the fields in order and stops at the first failure, setting
     * the error on that field's layout; add or update runs only when every check passes. The name
     * is required. Email and mobile are optional but validated when filled in, and a mobile number
     * needs a phone code. Example: mobile "12345" with an empty phone code shows the country
     * error, and the phone format is not checked until a code is chosen.
     */
    private void validateAndSubmit(Dialog dialog,final String batchId,String type) {
        clearInputErrors(dialog);
        if (nameInput == null || "".equals(nameInput.getText().toString().trim())) {
            TextInputLayout nameInputLayout = dialog.findViewById(R.id.first_name_text_input_layout);
            nameInputLayout.setError(getString(R.string.enter_name_error));
        } else if (!emailInput.getText().toString().trim().isEmpty()&&!AppUtils2.isValidEmail(emailInput.getText().toString().trim())) {
            TextInputLayout emailInputLayout = dialog.findViewById(R.id.email_input_layout);
            emailInputLayout.setError(getString(R.string.forgot_password_invalid_email));
        } else if (!mobileInput.getText().toString().trim().isEmpty()&&phoneCodeInput.getText().toString().trim().isEmpty()) {
            //show country error
            TextInputLayout countyCodeInputLayout = dialog.findViewById(R.id.country_text_input_layout);
            countyCodeInputLayout.setError(getString(R.string.faculty_setup_error_country_code));
        }else if (!mobileInput.getText().toString().trim().isEmpty()&&!AppUtils2.isValidPhone(mobileInput.getText().toString().trim())) {
            //show mobile number wrong
            TextInputLayout mobileInputLayout = dialog.findViewById(R.id.mobile_text_input_layout);
            mobileInputLayout.setError(getString(R.string.faculty_setup_error_mobile_invalid));
        } else {

            // Any type other than "add" takes the update path.
            if("add".equals(type)){
                //do add
                addParticipant(dialog, batchId);
            }else {
               //do edit
                updateParticipant(dialog, batchId);
            }

        }
    }
    /**
     * Sends method code 1 to the delete URL built from batchId and participantId, with no body
     * parameters. It shares handleAddResponse with add and update.
     */
    private void deleteParticipant(){
        showProgress(getString(R.string.loading_msg));
        HashMap<String, String> headers = new HashMap<String, String>();
        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if(!token.isEmpty())
            headers.put("Authorization", "Bearer "+token);

        ApiRequest apiRequest = new ApiRequest();

        apiRequest.setUrl(ApiEndpoints.deleteParticipantUrl(batchId,participantId));
        apiRequest.setMethod(1);
        apiRequest.setHeaders(headers);
        apiRequest.setResult(new AddParticipantNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest apiRequest) {
                // Because "add" is passed, a successful delete also shows the success toast. The
                // dialog has already been closed by its Yes handler.
                handleAddResponse(apiRequest,"add");

            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }
    /**
     * Sends the same fields as addParticipant except batch_student_status_id, with method code 2,
     * to the update URL for participantId.
     */
    private void updateParticipant(final Dialog dialog,String batchId){
        showProgress(getString(R.string.loading_msg));
        HashMap<String, String> headers = new HashMap<String, String>();
        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if(!token.isEmpty())
            headers.put("Authorization", "Bearer "+token);

        ApiRequest apiRequest = new ApiRequest();
        Map<String,String> params=new HashMap<String, String>();
        // Every value is trimmed, and empty optional fields are sent as empty strings.
        params.put("name",nameInput.getText().toString().trim());
        params.put("email",emailInput.getText().toString().trim());
        params.put("phone",mobileInput.getText().toString().trim());
        params.put("register_id",registerInput.getText().toString().trim());
        params.put("batch_id",batchId);
        params.put("country_id",phoneCodeInput.getText().toString().trim());


        apiRequest.setUrl(ApiEndpoints.updateParticipantUrl(batchId,participantId));
        apiRequest.setMethod(2);
        apiRequest.setHeaders(headers);
        apiRequest.setParams(params);
        apiRequest.setResult(new AddParticipantNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleAddResponse(apiRequest,"add");
                // The dialog closes after any response, success or failure, once handleAddResponse
                // has run. A failed update therefore loses the typed values.
                dialog.dismiss();
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);


    }

    /**
     * Creates a participant from the shared input fields with method code 1. The response goes to
     * handleAddResponse, and the dialog then closes whatever the outcome.
     */
    private void addParticipant(final Dialog dialog,final String batchId) {
        showProgress(getString(R.string.loading_msg));
        HashMap<String, String> headers = new HashMap<String, String>();
        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if(!token.isEmpty())
            headers.put("Authorization", "Bearer "+token);

        ApiRequest apiRequest = new ApiRequest();
        Map<String,String> params=new HashMap<String, String>();
        params.put("name",nameInput.getText().toString().trim());
        params.put("email",emailInput.getText().toString().trim());
        params.put("phone",mobileInput.getText().toString().trim());
        params.put("register_id",registerInput.getText().toString().trim());
        params.put("batch_id",batchId);
        params.put("country_id",phoneCodeInput.getText().toString().trim());
        // Every new participant is created with status id "2".
        params.put("batch_student_status_id","2");

        apiRequest.setUrl(ApiEndpoints.addParticipantUrl(batchId));
        apiRequest.setMethod(1);
        apiRequest.setHeaders(headers);
        apiRequest.setParams(params);
        apiRequest.setResult(new AddParticipantNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleAddResponse(apiRequest,"add");
                dialog.dismiss();
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Hides progress and, on success, reloads the list, with a success toast when type is "add";
     * every caller here passes "add". On failure it composes, logs and shows the error the same
     * way as the other handlers.
     */
    private void handleAddResponse(ApiRequest apiRequest,String type){
        hideProgress();
        AddParticipantNetworkModel result=(AddParticipantNetworkModel)apiRequest.getResult();
        if(!(apiRequest.getTimeout()!=0||!result.getmStatus().ismIsSuccess())){
            // loadParticipants shows the progress dialog again right after it was hidden above.
            loadParticipants();
           if("add".equals(type))
            AppUtils2.showToast(this,getString(R.string.success));
        }else {
            String error=getString(R.string.error_txt)+apiRequest.getErrorMessage();
            if(result!=null){
                if(result.getmErrorObj()!=null){
                    error=getString(R.string.error_txt)+result.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest,this);
            }
            ErrorLogger.tag("addParticipantApi");
            ErrorLogger.warn(error);
            showSnackbarError(error);
        }
    }
    /**
     * Drops entries whose student status id is "6", reverses the rest so the server's last entry
     * is listed first, and installs a new adapter on each call. Example: 5 entries with one at
     * status "6" give the title student_details followed by " (4)".
     */
    private void showParticipantList(List<AddParticipantNetworkModel.AddParticipant> participantList) {
        List<AddParticipantNetworkModel.AddParticipant> participantListNoBlock = new ArrayList<>();

        for(int i = 0; i < participantList.size(); i++){
            // "6".equals is used, so an entry with a null status id is kept.
            if(!"6".equals(participantList.get(i).getStudentStatusId())){
                participantListNoBlock.add(participantList.get(i));
            }
        }

        if(participantListNoBlock.isEmpty()){
            findViewById(R.id.ll_empty_participants_screen).setVisibility(View.VISIBLE);
            findViewById(R.id.student_list).setVisibility(View.GONE);
            // The empty case resets the title to have no count, so a count left from an earlier,
            // non-empty load disappears.
            getDelegate().getSupportActionBar().setTitle(getString(R.string.student_details));
        }else{
            findViewById(R.id.ll_empty_participants_screen).setVisibility(View.GONE);
            findViewById(R.id.student_list).setVisibility(View.VISIBLE);
            getDelegate().getSupportActionBar().setTitle(getString(R.string.student_details)+" ("+participantListNoBlock.size()+")");
            LinearLayoutManager layoutManager=new LinearLayoutManager(this);
            participantRecyclerView.setLayoutManager(layoutManager);
            // Each call creates a new LinearLayoutManager and adapter instead of updating the
            // existing ones.
            participantRecyclerView.setHasFixedSize(true);
            // The reversal changes only the filtered copy, not the list held by the response
            // model.
            Collections.reverse(participantListNoBlock);
            ParticipantAdapter participantAdapter=new ParticipantAdapter(this,participantListNoBlock,participantListener);
            participantRecyclerView.setAdapter(participantAdapter);
        }
    }

    private void showSnackbarError(String message) {
        // A null message becomes "Error", so Snackbar.make always receives text.
        if (message == null) {
            message = "Error";
        }
        // Duration 0 is the Snackbar library's long duration. The snackbar is anchored to the
        // coordintor_container view.
        Snackbar.make(findViewById(R.id.coordintor_container), message, 0).show();
    }
    /**
     * Reuses one ProgressDialog and replaces its message each time, so a second call while it is
     * showing only updates the text.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    protected void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }
    @Override
    protected void onDestroy() {
        // Dismisses the dialog before dropping the reference, so no dialog stays attached to the
        // destroyed activity's window.
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }
    /**
     * Clears all five layouts, including the register layout that validateAndSubmit never marks,
     * so no error from a previous submit survives the new check.
     */
    private void clearInputErrors(Dialog dialog) {
        final TextInputLayout nameInputLayout = dialog.findViewById(R.id.first_name_text_input_layout);
        nameInputLayout.setError(null);

        final TextInputLayout registerInputLayout = dialog.findViewById(R.id.register_text_input_layout);
        registerInputLayout.setError(null);

        final TextInputLayout emailInputLayout = dialog.findViewById(R.id.email_input_layout);
        emailInputLayout.setError(null);
        final TextInputLayout mobileInputLayout = dialog.findViewById(R.id.mobile_text_input_layout);
        mobileInputLayout.setError(null);
        final TextInputLayout countyCodeInputLayout = dialog.findViewById(R.id.country_text_input_layout);
        countyCodeInputLayout.setError(null);
    }

    /**
     * Sent without headers and without a progress dialog. The response either fills countryCodes
     * or is logged.
     */
    private void loadCountryCodes() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.phoneCodesUrl());
        apiRequest.setMethod(0);

        apiRequest.setResult(new CountyCodeNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleCountryCodesResponse(apiRequest);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }
    private void handleCountryCodesResponse(ApiRequest apiRequest) {
        AppUtils2.log(apiRequest.getErrorMessage());
        CountyCodeNetworkModel result = (CountyCodeNetworkModel) apiRequest.getResult();
        // Success requires a result, a status and a success flag; the null checks run before the
        // status is read.
        if(!(result == null || result.getmStatus() == null || !apiRequest.getResult().getmStatus().ismIsSuccess())){


            // The raw response text is saved under "countryCodeTag" only when isUseCache is false.
            if(!apiRequest.isUseCache()){
                AppUtils2.saveString(LearnWiseApplication.getAppContext(), "countryCodeTag",apiRequest.getResponseText());
            }

            // Sets countryCodes, which updateCountryName reads each time an edit dialog opens.
            countryCodes=result.getDataList().getCountryListModel().getCountryList();

        } else {
            String error=getString(R.string.error_txt)+apiRequest.getErrorMessage();
            if(result!=null){
                if(result.getmErrorObj()!=null){
                    // The message comes from the "errorMessage" key of the error field list,
                    // unlike the other handlers, which use the error object's message.
                    error=getString(R.string.error_txt)+result.getmErrorObj().getmErrorFieldList().get("errorMessage");
                }
                AppUtils.handleResponseError(apiRequest,this);
            }
            ErrorLogger.tag("CountryCodeApi");
            // Failures are only logged: no snackbar is shown, and countryCodes keeps its previous
            // value.
            ErrorLogger.warn(error);

        }


    }

}

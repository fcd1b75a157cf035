/*
 * Shows an agenda item's description and, for non-students, lets it be edited in a dialog and sent
 * back to the server. newInstance flattens the agenda's fields into the arguments bundle.
 * onCreateView registers the fragment with the hosting ModuleDetailsActivity and fills the text
 * from those arguments. Submitting the dialog builds a parameter map whose keys depend on the
 * agenda type id and runs the request through NetworkManager; on success the new text is rendered
 * as HTML. One ProgressDialog field is reused across requests and dropped when the fragment
 * detaches.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class AssignmentDescriptionFragment extends Fragment {
    /**
     * Package-private, unlike the other views; it holds the current description, and the edit
     * dialog pre-fills from it.
     */
    CustomTextView descriptionText;
    private CustomTextView noDescriptionText;
    private View rootView;
    /**
     * Created lazily by showProgress and then reused; it stays null until the first request.
     */
    private ProgressDialog progressDialog;
    private LinearLayout editDescriptionButton;

    public AssignmentDescriptionFragment() {
    }

    /**
     * Each agenda field is copied into the bundle under its own key, and the edit request later
     * rebuilds its parameters from these keys rather than from the agenda object. The type id is
     * read through getmBatchAgendaType(), so the agenda must have a batch agenda type set.
     */
    public static AssignmentDescriptionFragment newInstance(CourseAgendaListModel.CourseAgenda courseAgenda, boolean isStudent) {
        AssignmentDescriptionFragment fragment = new AssignmentDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("description", courseAgenda.getmAgendaDesc());
        bundle.putSerializable("agendaId", courseAgenda.getmId());
        bundle.putSerializable("agendaName", courseAgenda.getmAgendaName());
        bundle.putSerializable("agendaDate", courseAgenda.getmAgendaDate());
        bundle.putSerializable("agendaVenue", courseAgenda.getmAgendaLocation());
        bundle.putSerializable("agendaTypeId", courseAgenda.getmBatchAgendaType().getmId());
        bundle.putBoolean("mIsStudent", isStudent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before populateDescription runs, because it toggles them.
        rootView = inflater.inflate(R.layout.assignment_description_layout, container, false);
        descriptionText = (CustomTextView) rootView.findViewById(R.id.description_text);
        noDescriptionText = rootView.findViewById(R.id.no_decription_text);
        editDescriptionButton = rootView.findViewById(R.id.edit_description);
        // The registration under "assignment_description" is undone in onDetach.
        registerWithActivity();
        populateDescription();
        editDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        return rootView;
    }

    /**
     * Pre-fills the dialog with the current description and places the cursor at its end.
     * Submitting validates the trimmed text and sends it along with the other agenda fields, which
     * are taken unchanged from the arguments. The dialog closes at once, without waiting for the
     * server's answer.
     */
    private void showEditDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_description);

        final EditText editText = dialog.findViewById(R.id.edt_institute_one);
        editText.setText(descriptionText.getText());
        editText.setSelection(descriptionText.getText().length());

        final TextView errorText = dialog.findViewById(R.id.error_text);
        Button submitButton = dialog.findViewById(R.id.btn_right_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateDescription(editText.getText().toString().trim(), errorText)) {
                    submitAgendaEdit(getArguments().getString("agendaId"), getArguments().getString("agendaName"), editText.getText().toString().trim(), getArguments().getString("agendaDate"), getArguments().getString("agendaVenue"), getArguments().getString("agendaTypeId"));
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Sized after show(), so the dialog spans the full width and wraps its height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Callers pass text that is already trimmed, so a description of only spaces counts as empty;
     * the error label is shown or hidden to match the result.
     */
    private boolean validateDescription(String description, TextView errorText) {
        boolean isValid = false;
        if (description == null || "".equals(description)) {
            isValid = false;
            errorText.setVisibility(View.VISIBLE);
        } else {
            isValid = true;
            errorText.setVisibility(View.GONE);
        }
        return isValid;
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Assignment Description Screen ");
    }

    /**
     * Runs only when the "description" key exists; newInstance always puts that key, even with a
     * null value. Null or blank text shows the placeholder, while real text is set as plain text,
     * not HTML. The edit button is hidden for students; otherwise it is left as the layout defines
     * it.
     */
    private void populateDescription() {
        if (getArguments().containsKey("description")) {
            if (getArguments().getString("description") == null || getArguments().getString("description").trim().isEmpty()) {
                noDescriptionText.setVisibility(View.VISIBLE);
            } else {
                noDescriptionText.setVisibility(View.GONE);
                descriptionText.setText(getArguments().getString("description"));

            }
            if (getArguments().getBoolean("mIsStudent")) {
                editDescriptionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the text view up again from rootView and renders the string as HTML; a null string
     * leaves the current text unchanged.
     */
    public void setDescriptionHtml(String descriptionText) {
        if (descriptionText != null) {
            CustomTextView descriptionHtmlText = rootView.findViewById(R.id.description_text);
            descriptionHtmlText.setText(Html.fromHtml(descriptionText));
        }
    }

    /**
     * Shows the progress dialog, then sends the edited fields to the batch agenda edit endpoint
     * for this agenda id. The callback hides the dialog before handling the result.
     */
    private void submitAgendaEdit(String agendaId, String agendaName, final String description, String agendaDate, String agendaVenue, String agendaTypeId) {
        showProgress(getString(R.string.loading_msg));
        Map<String, String> params = buildEditParams(agendaName, description, agendaDate, agendaVenue, agendaTypeId);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.BATCH_AGENDA_EDIT, agendaId));
        apiRequest.setMethod(1);
        apiRequest.setParams(params);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                hideProgress();
                handleUpdateResponse(request, description);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Does nothing once the fragment is no longer added. Success needs both no timeout and a
     * success status; a non-empty description then replaces the shown text and hides the
     * placeholder. On failure, the server's error message, when present, overrides the request's
     * own message, and the result is shown as a toast.
     */
    private void handleUpdateResponse(ApiRequest request, String description) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            NetworkModel networkModel = (NetworkModel) request.getResult();
            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                if (description != null && !description.isEmpty()) {
                    setDescriptionHtml(description);
                    noDescriptionText.setVisibility(View.GONE);
                }

            } else {
                String message = request.getErrorMessage();
                if (networkModel != null) {
                    if (networkModel.getmErrorObj() != null) {
                        message = networkModel.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                AppUtils2.showToast(getActivity(), message);
            }
        }
    }

    // The request parameters depend on the agenda item type; type 2 carries no venue.
    private Map<String, String> buildEditParams(String agendaName, String agendaDescription, String agendaDate, String agendaVenue, String agendaTypeId) {
        // Integer.parseInt throws NumberFormatException for a non-numeric type id, and any id
        // other than 1, 2 or 3 leaves the map null. Example: type id "2" yields four keys and no
        // "venue" entry.
        Map<String, String> params = null;
        switch (Integer.parseInt(agendaTypeId)) {
            case 1:
                params = buildVenueParams(agendaName, agendaDescription, agendaDate, agendaVenue, agendaTypeId);
                break;
            case 2:
                params = buildNoVenueParams(agendaName, agendaDescription, agendaDate, agendaTypeId);
                break;
            case 3:
                params = buildVenueTypeParams(agendaName, agendaDescription, agendaDate, agendaVenue, agendaTypeId);
                break;
        }
        return params;
    }

    private Map<String, String> buildVenueParams(String agendaName, String agendaDescription, String agendaDate, String agendaVenue, String agendaTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_name", agendaName);
        params.put("item_description", agendaDescription);
        params.put("item_date", agendaDate);
        params.put("venue", agendaVenue);
        params.put("course_agenda_item_type_id", agendaTypeId);
        return params;
    }

    private Map<String, String> buildNoVenueParams(String agendaName, String agendaDescription, String agendaDate, String agendaTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_name", agendaName);
        params.put("item_description", agendaDescription);
        params.put("item_date", agendaDate);
        params.put("course_agenda_item_type_id", agendaTypeId);
        return params;
    }

    /**
     * Builds the same five keys as buildVenueParams, including "venue".
     */
    private Map<String, String> buildVenueTypeParams(String agendaName, String agendaDescription, String agendaDate, String agendaVenue, String agendaTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_name", agendaName);
        params.put("item_description", agendaDescription);
        params.put("item_date", agendaDate);
        params.put("venue", agendaVenue);
        params.put("course_agenda_item_type_id", agendaTypeId);
        return params;
    }

    /**
     * Besides unregistering from the activity, this drops the progress dialog, so a later
     * showProgress creates a new one.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((ModuleDetailsActivity) getActivity()).removeFragment("assignment_description");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void registerWithActivity() {
        ((ModuleDetailsActivity) getActivity()).putFragment("assignment_description", this);
    }

    /**
     * Does nothing unless the fragment is added and has an activity; otherwise it reuses the one
     * dialog and updates its message.
     */
    protected void showProgress(String msg) {
        if (isAdded() && getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /**
     * Dismisses the dialog but keeps the instance, so the next showProgress can reuse it.
     */
    protected void hideProgress() {
        if (isAdded() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Shows the activity templates for one level as a vertical list, fetched from the server by that
 * level's type id. The level arrives as a parcelable argument set by newInstance. onCreateView
 * builds the RecyclerView and adapter first, then reads the argument, which starts the request.
 * The response callback fills the adapter or shows an empty-list view, reports failures through
 * the host EcellActivityLevelsContainerActivity, and hides the inline progress bar. onDestroyView
 * drops all view and data references.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import org.belrenex.learnwise.android.EcellActivityLevelsContainerActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.EcellActivityTemplateAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellActivityLevelListModel;
import org.belrenex.learnwise.android.models.EcellActivityTemplateDataModel;
import org.belrenex.learnwise.android.models.EcellActivityTemplateListNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class EcellActivityTemplatesFragment extends Fragment {

    private View rootView;
    private EcellActivityTemplateAdapter templateAdapter;
    private ProgressBar progressBar;
    private List<EcellActivityTemplateDataModel.EcellActivityTemplate> templates;
    private EcellActivityLevelListModel.EcellActivityLevel level;


    public static EcellActivityTemplatesFragment newInstance(EcellActivityLevelListModel.EcellActivityLevel level) {
        EcellActivityTemplatesFragment fragment = new EcellActivityTemplatesFragment();
        Bundle args = new Bundle();
        // Keyed by the class name; loadLevelFromArguments reads it back with the same key.
        args.putParcelable(EcellActivityLevelListModel.EcellActivityLevel.class.getName(), level);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadLevelFromArguments() {
        // Without the argument, or with a null level, no request is made and the list stays blank.
        if (getArguments() != null && getArguments().containsKey(EcellActivityLevelListModel.EcellActivityLevel.class.getName())) {
            level = getArguments().getParcelable(EcellActivityLevelListModel.EcellActivityLevel.class.getName());
            if(level != null) {
                loadTemplates(level.getTypeId());
            }
        }
    }

    public EcellActivityTemplatesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell_level_templates, container, false);
        // Runs before loadLevelFromArguments so that templateAdapter exists by the time a response
        // reaches setTemplates.
        setupViews();
        loadLevelFromArguments();
        return rootView;
    }

    private void setupViews() {
        setupRecyclerView();
    }


    private void setEmptyViewVisible(boolean isVisible) {
        if(isVisible) {
            rootView.findViewById(R.id.tv_empty_list).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.tv_empty_list).setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"Ecell Activity Template List Screen");
    }

    private void setupRecyclerView() {

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_ecell_level);
        // templates is null here on each view creation because onDestroyView clears it; data is
        // pushed later through setTemplates.
        templateAdapter = new EcellActivityTemplateAdapter(getActivity(), templates);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(templateAdapter);
        // A grid with a span count of 1 lays the items out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, LinearLayoutManager.VERTICAL, false));
    }


    public void showProgress(final String message) {
        // Looked up on first show; hideProgress tolerates it never having been found.
        if (progressBar == null) {
            progressBar = rootView.findViewById(R.id.ProgressBar);
        }
        progressBar.setVisibility(View.VISIBLE);

    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadTemplates( String type_id) {

        // The bar is shown only when the fragment is both added and visible; the request is sent
        // either way.
        if(isAdded() && isVisible()) {
            showProgress(getString(R.string.loading_msg));
        }

        ApiRequest templateListRequest = new ApiRequest();

        // The type id is appended as is, so type id 7 gives the templates URL followed by
        // ?activity_types_id=7.
        templateListRequest.setUrl(ApiEndpoints.ecellActivityTemplatesUrl()+"?activity_types_id="+type_id);
        templateListRequest.setMethod(0);
        EcellActivityTemplateListNetworkModel templateListNetworkModel = new EcellActivityTemplateListNetworkModel();
        templateListRequest.setResult(templateListNetworkModel);
        templateListRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleTemplatesResponse(apiRequest);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(templateListRequest);
    }

    private void handleTemplatesResponse(ApiRequest templateListRequest) {
        // The response is ignored once the fragment is not added.
        if(isAdded()) {
            EcellActivityTemplateListNetworkModel templateNetworkModel = (EcellActivityTemplateListNetworkModel) templateListRequest.getResult();
            // Success needs a getTimeout value of 0, a model and a successful status.
            if (templateListRequest.getTimeout() == 0 && templateNetworkModel != null && templateNetworkModel.getmStatus() != null && templateNetworkModel.getmStatus().ismIsSuccess()) {
                // A success with no template list leaves the list unchanged apart from hiding the
                // progress bar.
                if (null != templateNetworkModel && templateNetworkModel.getmEcellActivityTemplateList().getActivityTemplateListDataModel() != null
                        && templateNetworkModel.getmEcellActivityTemplateList().getActivityTemplateListDataModel().getEcellActivityTemplateList() != null) {

                    setTemplates(templateNetworkModel.getmEcellActivityTemplateList().getActivityTemplateListDataModel().getEcellActivityTemplateList());
                }
            } else {
                // Prefers the server's error-object message over the request's own when the model
                // carries one.
                String errorMsg = templateListRequest.getErrorMessage();
                if (null != templateNetworkModel) {
                    errorMsg = templateNetworkModel.getmErrorObj() != null ? templateNetworkModel.getmErrorObj().getmErrorMsg() : errorMsg;
                    AppUtils.handleResponseError(templateListRequest, getActivity());
                }
                ((EcellActivityLevelsContainerActivity) getActivity()).showError(errorMsg, "");
            }
            hideProgress();
        }

    }
    private void setTemplates(List<EcellActivityTemplateDataModel.EcellActivityTemplate> templates) {
        this.templates = templates;
        // templateAdapter is null after onDestroyView, so a late response only stores the list and
        // touches no views.
        if(templateAdapter != null) {
            // A null or empty list shows the empty view and is not passed to the adapter, which
            // keeps whatever it showed before.
            if(this.templates == null || this.templates.isEmpty()) {
                setEmptyViewVisible(true);
            }else {
                setEmptyViewVisible(false);
                templateAdapter.setTemplates(templates);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the instance holds no views or data once its view is gone; setTemplates and
        // hideProgress both check for these nulls.
        templateAdapter = null;
        templates = null;
        level = null;
        progressBar = null;
        rootView = null;
    }
}

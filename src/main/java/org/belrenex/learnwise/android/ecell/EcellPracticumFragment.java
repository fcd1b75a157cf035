/*
 * Shows the practicum activity types of one e-cell and opens the files screen for a chosen type.
 * onCreateView inflates the layout, reads the Ecell argument, sets up the recycler and adapter,
 * then requests the practicum list for the ecell's id, so a request goes out each time the view is
 * created. The response fills the adapter or shows an empty panel, and failures produce a toast
 * and a log entry. Selecting a type through ActivityTypeListener starts PracticumFilesActivity
 * with the type id, a display title and the Ecell.
 */
package org.belrenex.learnwise.android.ecell;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.PracticumFilesActivity;
import org.belrenex.learnwise.android.adapters2.ActivityTypeAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.newmodels.ActivityType;
import org.belrenex.learnwise.android.models.newmodels.PracticumNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class EcellPracticumFragment extends Fragment implements ActivityTypeAdapter.ActivityTypeListener {
    /**
     * Read in readArguments; fetchPracticumActivities dereferences it, so the Ecell argument is
     * required.
     */
    private EcellDataModel.Ecell ecell;
    private View rootView;
    private ActivityTypeAdapter adapter;

    /**
     * The tab arguments are kept under this class's name, where the e-cell home's pager reads the
     * tab title.
     */
    public static EcellPracticumFragment newInstance(EcellHomeFragment.TabArgs args, EcellDataModel.Ecell ecell) {
        EcellPracticumFragment fragment = new EcellPracticumFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EcellPracticumFragment.class.getName(), args);
        arguments.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell_practicum, null, false);
        // Must precede fetchPracticumActivities, which needs ecell; setupViews must also run first
        // so the adapter exists when the response arrives.
        readArguments();
        setupViews();
        fetchPracticumActivities();
        return rootView;
    }

    private void readArguments() {
        if (getArguments() != null && getArguments().containsKey(EcellDataModel.Ecell.class.getName())) {
            ecell = getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
        }
    }

    private void setupViews() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_practicum);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new ActivityTypeAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
    }

    private void fetchPracticumActivities() {
    ApiRequest request = new ApiRequest();
    Map<String, String> headers = new HashMap<>();
    String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
    // An Authorization bearer header is added only for a non-empty stored token; otherwise the
    // header map is sent empty.
    if (!token.isEmpty()) {
        headers.put("Authorization", "Bearer " + token);
    }
    request.setUrl(ApiEndpoints.practicumUrl(this.ecell.getId()));
    request.setMethod(0);
    request.setResult(new PracticumNetworkModel());
    request.setHeaders(headers);
    request.setCallback(new NetworkManager.ResponseCallback() {
        @Override
        public void onResponse(ApiRequest request) {
            onPracticumResponse(request);
        }
    });
    new NetworkManager().execute(request);
}

    private void onPracticumResponse(ApiRequest request) {
        // Responses after the fragment is detached are dropped, since getString and getActivity
        // below need an attached fragment.
        if (isAdded()) {
            PracticumNetworkModel model = (PracticumNetworkModel) request.getResult();
            String message;
            // Success needs no timeout and a success status; the nested type list then goes to
            // showActivityTypes.
            if (request.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
                showActivityTypes(model.getData().getmActivityTypes().getActivityTypeList());
            } else {
                // The message starts with error_txt plus the request's error and switches to the
                // server's message when the model carries one.
                message = getString(R.string.error_txt) + request.getErrorMessage();
                if (model != null) {
                    if (model.getmErrorObj() != null) {
                        message = getString(R.string.error_txt) + model.getmErrorObj().getmErrorMsg();
                    }

                    AppUtils.handleResponseError(request, getActivity());
                }
                // The same message is shown as a short toast and logged as a warning under the
                // PracticumListApiRequest tag.
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                ErrorLogger.tag("PracticumListApiRequest");
                ErrorLogger.warn(message);
            }
        }
    }

    private void showActivityTypes(List<ActivityType> activityTypes) {
        List<ActivityType> activityTypeList = new ArrayList<>();
        // Copies each element into a new list, which is then handed to the adapter.
        for (int i = 0; i < activityTypes.size(); i++) {
            if (!(activityTypes == null || activityTypes.isEmpty())) {
                activityTypeList.add(activityTypes.get(i));
            }
        }
        // With no types, the empty panel is shown, the recycler is hidden, and the adapter is not
        // updated.
        if (activityTypeList.isEmpty()) {
            rootView.findViewById(R.id.ll_empty_practicum).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.recycler_practicum).setVisibility(View.GONE);
            return;
        }
        adapter.setActivityTypes(activityTypeList);
    }



    @Override
    public void onActivityTypeSelected(ActivityType activityType) {
        Intent intent = new Intent(getActivity(),PracticumFilesActivity.class);
        // The type id goes under the activityTypeId extra and the display name under title.
        intent.putExtra("activityTypeId",activityType.getId());
        // Spanish type names are shown with English titles
        if ("BASICO".equals(activityType.getName())) {
            intent.putExtra("title", "BASIC");
        } else if("EXTENDIDO".equals(activityType.getName())){
            intent.putExtra("title", "EXTENDED");
        } else if("AVANZADO".equals(activityType.getName())){
            intent.putExtra("title", "ADVANCED");
        }else {
            // The name match is case-sensitive: any other name, such as "basico", is passed as the
            // title unchanged.
            intent.putExtra("title", activityType.getName());
        }
        // The Ecell is passed under its class name, the same key used for this fragment's own
        // arguments.
        intent.putExtra(EcellDataModel.Ecell.class.getName(), ecell);
        startActivity(intent);
    }
}

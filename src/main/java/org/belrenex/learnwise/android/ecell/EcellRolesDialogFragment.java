/*
 * Shows a dialog without a title that lists ecell leader roles passed in as a parcelable argument.
 * onCreateView builds the recycler and adapter with whatever listener was set before then.
 * onActivityCreated, which runs after the view exists, reads the arguments and hands the built
 * items to the adapter. The items are the leader roles in their given order, followed by a header
 * and one fixed advisor entry when advisory roles are present.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.EcellRoleAdapter;
import org.belrenex.learnwise.android.models.EcellLeaderRolesNetworkModel;
import org.belrenex.learnwise.android.models.EcellRoleListModel;
import org.belrenex.learnwise.android.models.EcellRoleView;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class EcellRolesDialogFragment extends DialogFragment {

    private View rootView;
    private EcellLeaderRolesNetworkModel.EcellRoleDataList roleData;
    private EcellRoleAdapter rolesAdapter;
    /**
     * Passed to the adapter when it is constructed in setupRecycler, so setRoleSelectionListener
     * must be called before onCreateView to take effect.
     */
    private EcellRoleAdapter.RoleClickListener roleSelectionListener;

    public static EcellRolesDialogFragment newInstance(
            EcellLeaderRolesNetworkModel.EcellRoleDataList data) {

        EcellRolesDialogFragment fragment = new EcellRolesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(
                EcellLeaderRolesNetworkModel.EcellRoleDataList.class.getName(),
                data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme and only removes the title.
        setStyle(STYLE_NO_TITLE, 0);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_ecell_roles_list_dialog_layout,
                container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Ecell Leader Role Selection Dialog");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read here rather than in onCreateView, and rolesAdapter already exists
        // because onCreateView runs earlier.
        readArguments();
        populateRoles(roleData);
    }

    private void setupViews() {

        setupRecycler();
    }

    private void setupRecycler() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_roles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rolesAdapter = new EcellRoleAdapter(getActivity(), roleSelectionListener);
        recyclerView.setAdapter(rolesAdapter);
    }

    private void readArguments() {
        if (getArguments() != null
                && getArguments()
                .containsKey(EcellLeaderRolesNetworkModel.EcellRoleDataList.class.getName())) {
            roleData =
                    getArguments().getParcelable(
                            EcellLeaderRolesNetworkModel.EcellRoleDataList.class.getName());
        }
    }

    public void setRoleSelectionListener(EcellRoleAdapter.RoleClickListener roleSelectionListener) {
        this.roleSelectionListener = roleSelectionListener;
    }

    private void populateRoles(EcellLeaderRolesNetworkModel.EcellRoleDataList roleData) {
        // With no role data or no adapter, the list simply stays empty.
        if (roleData == null || rolesAdapter == null) {
            return;
        }
        rolesAdapter.setRoles(buildRoleItems(roleData));


    }

    private List<EcellRoleView> buildRoleItems(EcellLeaderRolesNetworkModel.EcellRoleDataList roleData) {

        List<EcellRoleView> ecellRoleViews = new ArrayList<>();

        if (roleData.getEcellLeaderRoleListModel() != null
                && roleData.getEcellLeaderRoleListModel().getEcellRoleList() != null) {

            // Each leader role becomes an item with view type 11 and data type 2, the same pair
            // the advisor entry uses.
            List<EcellRoleView> teamLeaders = createRoleItems(
                    roleData.getEcellLeaderRoleListModel().getEcellRoleList(),
                    11,
                    2);
            ecellRoleViews.addAll(teamLeaders);
        }

        // Advisory roles are shown as a header followed by a single generic advisor entry
        if (roleData.getAdvisoryRoleListModel() != null
                && roleData.getAdvisoryRoleListModel().getEcellRoleList() != null) {
            // Only the presence of the advisory list is checked, not its contents, so even an
            // empty advisory list adds the header and the advisor entry. The header uses view type
            // 12 and data type 1.
            EcellRoleView advisoryHeading = createHeaderItem(1);
            ecellRoleViews.add(advisoryHeading);

            EcellRoleView advisoryItem = createAdvisorItem();
            ecellRoleViews.add(advisoryItem);
        }
        return ecellRoleViews;
    }

    private EcellRoleView createHeaderItem(int type) {
        EcellRoleView headerItem = new EcellRoleView();
        headerItem.setDataType(type);
        headerItem.setViewType(12);
        return headerItem;
    }

    private EcellRoleView createAdvisorItem(){
        EcellRoleView headerItem = new EcellRoleView();
        // This role is built locally with fixed names and id instead of coming from the response.
        EcellRoleListModel.EcellRole ecellRole=new EcellRoleListModel.EcellRole();
        ecellRole.setRoleTempName("Advisor");
        ecellRole.setRoleName("Advisor");
        ecellRole.setRoleId("-12");
        headerItem.setEcellRole(ecellRole);
        headerItem.setDataType(2);
        headerItem.setViewType(11);
        return headerItem;
    }

    private List<EcellRoleView> createRoleItems(List<EcellRoleListModel.EcellRole> roles, int viewType, int userType) {
        List<EcellRoleView> ecellRoleViews = new ArrayList<>();
        if (roles != null) {
            // Keeps the input order, and a null role list yields an empty result.
            for (int i = 0; i < roles.size(); i++) {

                EcellRoleView liItem = new EcellRoleView();
                liItem.setEcellRole(roles.get(i));
                liItem.setDataType(userType);
                liItem.setViewType(viewType);

                ecellRoleViews.add(liItem);
            }
        }

        return ecellRoleViews;
    }

}

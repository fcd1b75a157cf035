/*
 * Searches users live as the query text changes and lists only the users not marked deleted. The
 * user type from the launch intent picks the empty-list text, the search hint and the endpoint
 * URL. Only in joined channel member searches does tapping a row open that user's profile along
 * with the channel. Each text change stamps searchTimestamp with the current time and tags its
 * request with the same stamp, so handleSearchResponse drops responses that belong to an older
 * query.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.belrenex.learnwise.android.adapters.StudentsAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.StudentListNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class InstituteUserSearchActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener {

    /**
     * Extra key for the user type; the value is stored and read back as a Serializable enum.
     */
    private static final String USER_TYPE_TAG                            = "user_type_tag";
    private StudentsAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Time in milliseconds of the latest search; only a response carrying exactly this value is
     * displayed.
     */
    private long                             searchTimestamp;
    /**
     * Defaults to joined channel members when the intent carries no type.
     */
    private SearchUserType                   userType;
    private EcellDataModel.Ecell             ecell;

    public enum SearchUserType {
        USER_SEARCH_STUDENT, USER_SEARCH_TEACHER, USER_SEARCH_ECELL_JOINED_USER
    }

    public InstituteUserSearchActivity() {
        searchTimestamp = 0;
        userType = SearchUserType.USER_SEARCH_ECELL_JOINED_USER;
    }


    public static Intent createIntent(Activity requester, SearchUserType userType, EcellDataModel.Ecell ecell) {
        Intent intent = new Intent(requester, InstituteUserSearchActivity.class);
        intent.putExtra(USER_TYPE_TAG, userType);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), ecell);
        return intent;
    }

    /**
     * Without a channel, a profile opened from a joined member search receives a null channel.
     */
    public static Intent createIntent(Activity requester,SearchUserType userType) {
        Intent intent = new Intent(requester, InstituteUserSearchActivity.class);
        intent.putExtra(USER_TYPE_TAG, userType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_search);

        // setupToolbar also creates the adapter, so it must run before loadExtras, whose
        // applyAdapterListener does nothing while the adapter is null.
        setupToolbar();
        loadExtras();
    }

    private void setEmptyMessageFor(SearchUserType type) {
        switch (type) {
            case USER_SEARCH_STUDENT:
                setEmptyText(getString(R.string.no_members));
                break;
            case USER_SEARCH_TEACHER:
                setEmptyText(getString(R.string.no_advisors));
                break;
            case USER_SEARCH_ECELL_JOINED_USER:
                setEmptyText(getString(R.string.empty_member_list));
                break;
        }
    }

    private void setEmptyText(String text) {
        TextView emptyText = findViewById(R.id.user_empty_text);
        emptyText.setText(text);
    }

    private String getSearchHint(SearchUserType type) {
        String searchHint = getString(R.string.search);
        switch (type) {
            case USER_SEARCH_STUDENT:
                searchHint = getString(R.string.search_student);
                break;
            case USER_SEARCH_TEACHER:
                searchHint = getString(R.string.search_advisor);
                break;
            case USER_SEARCH_ECELL_JOINED_USER:
                searchHint = getString(R.string.search_member);
                break;
        }

        return searchHint;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.student_search_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_student_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getSearchHint(userType));
        searchView.setOnQueryTextListener(this);
        searchView.setQuery("", true);
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));

        return true;
    }

    private void loadExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(USER_TYPE_TAG)) {
                // Reading the type also sets the empty-list text and, for joined members, attaches
                // the row click listener to the adapter.
                userType = (SearchUserType) getIntent().getExtras().getSerializable(USER_TYPE_TAG);
                setEmptyMessageFor(userType);
                applyAdapterListener();
            }
            // The channel is read independently of the type, so it may come with any search type.
            if (getIntent().getExtras().containsKey(EcellDataModel.Ecell.class.getName())) {
                ecell = (EcellDataModel.Ecell) getIntent().getExtras().getParcelable(EcellDataModel.Ecell.class.getName());
            }
        }
    }

    private void applyAdapterListener() {
        if(adapter != null) adapter.setOnStudentClickListener(createSelectionListener());
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here because setSupportActionBar was just given
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstituteUserSearchActivity.this.finish();
            }
        });

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        RecyclerView rvStudents = findViewById(R.id.recycler_student);
        RecyclerView.LayoutManager studentListPane = new LinearLayoutManager(this);
        rvStudents.setLayoutManager(studentListPane);

        adapter = new StudentsAdapter(this);
        rvStudents.setAdapter(adapter);
    }

    private StudentsAdapter.OnStudentClickListener createSelectionListener() {
        // Only joined channel member searches get a click listener; for students and teachers the
        // adapter receives null, so rows do nothing.
        return userType == SearchUserType.USER_SEARCH_ECELL_JOINED_USER ?
                new StudentsAdapter.OnStudentClickListener() {
                    @Override
                    public void onStudentClick(User student) {
                        openProfile(student);
                    }
                } : null;
    }

    private void openProfile(User student) {
        startActivity(ViewProfileActivity.createUserIntent(this, student, ecell));
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because every text change already starts a search.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each keystroke starts its own request; earlier ones are not cancelled, only ignored
        // later through the timestamp.
        performSearch(query);
        return false;
    }

    private String buildSearchQuery(SearchUserType type, String query) {
        String url = "";
        switch (type) {
            case USER_SEARCH_STUDENT:
                url = ApiEndpoints.searchStudentsUrl(query);
                break;
            case USER_SEARCH_TEACHER:
                url = ApiEndpoints.searchTeachersUrl(query);
                break;
            case USER_SEARCH_ECELL_JOINED_USER:
                url = ApiEndpoints.searchEcellMembersUrl(query);
                break;
        }
        return  url;
    }

    private void performSearch(String newQuery) {
        showProgress("");
        setEmptyListVisible(false);
        // The stamp is taken before the request is built so that the request path carries this
        // search's stamp.
        searchTimestamp = Calendar.getInstance().getTimeInMillis();

        ApiRequest networkRequest = new ApiRequest();
        networkRequest.setUrl(buildSearchQuery(userType, newQuery));
        networkRequest.setMethod(0);
        networkRequest.setResult(new StudentListNetworkModel());
        // the timestamp tags the request so stale responses can be ignored
        networkRequest.setPath(searchTimestamp + "");
        // The stamp in the path is the only link between a response and the query that produced
        // it.
        networkRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleSearchResponse(request);
            }
        });

        // A new NetworkManager is created for each search.
        NetworkManager nm = new NetworkManager();
        nm.execute(networkRequest);
    }

    private void handleSearchResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        StudentListNetworkModel parser = (StudentListNetworkModel) request.getResult();

        // Success requires no timeout and a status flagged as successful; if the list chain below
        // is missing, nothing is shown and the progress bar stays visible.
        if (request.getTimeout() == 0 && parser.getmStatus() != null && parser.getmStatus().ismIsSuccess()) {
            if (parser != null && parser.getmStudentsListModel() != null && parser.getmStudentsListModel().getmStudentListData() != null) {
                List<User> studentList = parser.getmStudentsListModel().getmStudentListData().getmStudentList();
                // Example: queries typed at times 1000 and 1200 leave searchTimestamp at 1200;
                // when the 1000 response arrives, its path parses to 1000, so it is dropped and
                // the progress bar stays up for the 1200 response.
                if (!isStaleResponse(request)) {
                    showResults(filterActiveUsers(studentList));
                    hideProgress();
                }
            }
        } else {
            // Errors are shown even for stale responses, because the timestamp is checked only on
            // the success path.
            String errorMessage = request.getErrorMessage();
            // The server's errorMessage field is preferred over the request's own message;
            // showError falls back to a generic string when the chosen message is null.
            showError(parser != null &&
                    parser.getmErrorObj() != null ? parser.getmErrorObj().getmErrorFieldList().get("errorMessage") : errorMessage);
            hideProgress();
        }
    }

    private List<User> filterActiveUsers(List<User> listOfAll) {
        List<User> listOfActive = new ArrayList<>();
        // Each active user is inserted at index 0, so the order is reversed: input A, B (deleted),
        // C gives C, A.
        for (int i = 0; i < listOfAll.size(); i++) {
            if (!listOfAll.get(i).isUserDeleted()) {
                // active
                listOfActive.add(0, listOfAll.get(i));
            }
        }
        return listOfActive;
    }

    private boolean isStaleResponse(ApiRequest request) {
        // The path holds the decimal timestamp set in performSearch.
        long responseTimestamp = Long.parseLong(request.getPath());
        return responseTimestamp != searchTimestamp;
    }

    private void showResults(List<User> students) {
        if(adapter != null) {
            adapter.updateStudents(students);
            // An empty result shows the empty-list view; any other result hides it.
            if (students.isEmpty()) setEmptyListVisible(true);
            else setEmptyListVisible(false);
        }
    }

    private void setEmptyListVisible(boolean visible) {
        if (visible)
            findViewById(R.id.rel_students_empty_list).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.rel_students_empty_list).setVisibility(View.GONE);
    }

    /**
     * The message argument is ignored; the progress bar is looked up once and then cached.
     */
    public void showProgress(String msg) {
        if (progressBar == null) {
            progressBar = findViewById(R.id.progressBar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Does nothing if showProgress has never run.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showError(String errorMsg) {
        Snackbar.make((CoordinatorLayout) findViewById(R.id.co_container), errorMsg == null ?
                getString(R.string.error) : errorMsg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Returns RESULT_OK even for null, but then the result intent carries no user.
     */
    public void returnSelectedUser(User user) {
        Intent result = new Intent();
        if(user != null) result.putExtra(User.class.getName(), user);
        setResult(RESULT_OK, result);
        finish();
    }
}

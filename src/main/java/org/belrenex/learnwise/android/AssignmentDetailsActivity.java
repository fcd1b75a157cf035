/*
 * Shows one agenda item of a batch as a collapsing header over tabbed pages. The batch and the
 * item's index arrive as intent extras. setupPager builds the page list from the item's media
 * count and type, and AssignmentPagerAdapter maps each page index back to a fragment. The adapter
 * also records the live notes and description fragments in a shared map so the activity can
 * refresh them. The floating button follows the visible page and lets non-students add a note,
 * which is posted to the server and then reloaded into the notes fragment. Leaving returns the
 * batch as the result, and a result with request code 11 swaps in an updated batch.
 */
package org.belrenex.learnwise.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.ecell.AgendaVideosFragment;
import org.belrenex.learnwise.android.ecell.AssignmentDescriptionFragment;
import org.belrenex.learnwise.android.ecell.AssignmentNotesFragment;
import org.belrenex.learnwise.android.ecell.AssignmentSubmissionFragment;
import org.belrenex.learnwise.android.ecell.InputValidationDialog;
import org.belrenex.learnwise.android.models.AssignmentPagerModel;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class AssignmentDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Page titles in display order. The adapter reads the same list, and updateFabForPage uses its
     * size to tell which index is the notes page.
     */
    private List<AssignmentPagerModel> pageModels;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FloatingActionButton fab;

    /**
     * Index of the shown agenda item within the batch's agenda list. refreshBatch reuses it to
     * find the item again in a replacement batch.
     */
    private int position;
    /**
     * Fragments the pager currently holds, keyed "assignment_notes" and "assignment_description".
     * Entries are added in instantiateItem and removed in destroyItem, so a lookup returns null
     * when that page is not instantiated.
     */
    private Map<String, Fragment> fragments;

    private BatchListModel.Batch batch;
    private CourseAgendaListModel.CourseAgenda agenda;

    private ProgressDialog progressDialog;

    private boolean isStudent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_details);
        fragments = new HashMap<String, Fragment>();
        // Runs first because every later step reads batch, agenda, position or isStudent.
        readIntentExtras();
        setupToolbar();
        setupFab();
        // The pager is set up before the tabs, which attach to it, and the tabs before
        // updateHeader, which colors tabLayout.
        setupViewPager();
        setupTabs();
        updateHeader(batch.getmBatchColorCode(), agenda.getmAgendaName(), agenda.getmAgendaDateInMS());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(isStudent,"Assignment Details Layout");
    }

    private void readIntentExtras() {
        if(getIntent().hasExtra("AGENDA_MODULE")) {
            batch = (BatchListModel.Batch) getIntent().getExtras().get("AGENDA_MODULE");

            if (getIntent().hasExtra(getString(R.string.position_text))) {
                position = getIntent().getExtras().getInt(getString(R.string.position_text));
                // Uses the same index as position, so agenda is the list entry that setupPager
                // examines.
                agenda = batch.getmBatchAgendaListModel().getmCourseAgendaList().get(getIntent()
                        .getExtras().getInt(getString(R.string.position_text)));
            }


            if (getIntent().hasExtra(getString(R.string.is_student))) {
                isStudent = getIntent().getExtras().getBoolean(getString(R.string.is_student));
            }
        }
    }

    private void setupFab() {
        fab = findViewById(R.id.fab_notes_add);
        fab.setOnClickListener(this);

    }

    private void updateHeader(String colorCode, String title, long startTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        final CollapsingToolbarLayout _collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        _collapsingToolbarLayout.setTitle(title);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the same
        // code colors the toolbar, tabs, scrim and status bar.
        _collapsingToolbarLayout.setBackgroundColor(Color.parseColor(colorCode));
        tabLayout.setBackgroundColor(Color.parseColor(colorCode));
        ((CustomTextView)findViewById(R.id.tv_assignment_date)).setText(AppUtils.formatCalendar(calendar, "EEE, dd  MMM"));
        _collapsingToolbarLayout.setContentScrimColor(Color.parseColor(colorCode));
        AppUtils2.setStatusBarColor(this, AppUtils2.parseColor(colorCode));
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.main_tab);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.main_viewpager);
        setupPager(viewPager);
    }


    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.anim_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void setupPager(ViewPager viewPager) {
        pageModels = new ArrayList<AssignmentPagerModel>();
        // The possible page lists are [Description, Notes], [Description, Videos, Notes],
        // [Description, Submission, Notes] and [Description, Videos, Submission, Notes].
        // Description is always first and Notes always last.
        pageModels.add(new AssignmentPagerModel("DESCRIPTION", getString(R.string.desc_txt)));

        if (batch.getmBatchAgendaListModel() != null
                && batch.getmBatchAgendaListModel().getmCourseAgendaList()
                .get(position).getmMediaCount() > 0) {
            pageModels.add(
                    new AssignmentPagerModel("VIDEOS", getString(R.string.videos)));
        }

        // Every agenda type other than one named exactly "Lesson" gets a submission page.
        if (batch.getmBatchAgendaListModel() != null
                && !batch.getmBatchAgendaListModel().getmCourseAgendaList()
                        .get(position).getmBatchAgendaType().getmAgendaTypeName().equals("Lesson")) {
            pageModels.add(
                    new AssignmentPagerModel("SUBMISSION", getString(R.string.submission)));
        }

        pageModels.add(new AssignmentPagerModel("NOTES", getString(R.string.notes)));
        viewPager.setAdapter(new AssignmentPagerAdapter(AssignmentDetailsActivity.this, getSupportFragmentManager(), pageModels));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The visibility is updated from onPageScrolled, so it tracks the page under the
                // user's finger while swiping, not only once a page settles.
                updateFabForPage(i);
            }

            @Override
            public void onPageSelected(int i) {
            }


            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void updateFabForPage(int position) {
        // Page 0 always hides the FAB. From index 2 on, only the last page (notes) can show it.
        switch (position) {
            case 0 :
                fab.setVisibility(View.GONE);
                break;
            case 1 :
                // Index 1 is the notes page only when there are just two pages.
                updateFabForFirstTab();
                break;
            case 2 :
            default:
                if (position == pageModels.size() - 1) {
                    updateFabForNotes();
                } else {
                    fab.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void updateFabForNotes() {
        if (isStudent) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
    }

    private void updateFabForFirstTab() {
        // With two pages, index 1 is Notes, so this applies the same rule as updateFabForNotes.
        // With more pages, index 1 is Videos or Submission and the button is hidden.
        if (pageModels.size() == 2 && !isStudent) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    class AssignmentPagerAdapter extends FragmentStatePagerAdapter {

        private List<AssignmentPagerModel> pageModels;

        public AssignmentPagerAdapter(Context context, android.support.v4.app.FragmentManager fm, List<AssignmentPagerModel> pageModels) {
            super(fm);
            this.pageModels = pageModels;
        }

        @Override
        public Fragment getItem(int position) {
            // The branches mirror setupPager's conditions. Index 1 is videos when the agenda has
            // media. Otherwise index 1 or 2 is submission when its page title says so, and
            // anything else is notes.
            if (position == 0) {
                return AssignmentDescriptionFragment.newInstance(agenda, isStudent);
            } else if (position == 1
                    && agenda.getmMediaCount() > 0) {
                return AgendaVideosFragment.newInstance(agenda);
            } else if ( (position == 1 || position == 2) && getString(R.string.submission).equalsIgnoreCase(getPageTitle(position).toString())) {
                return AssignmentSubmissionFragment.newInstance(agenda, batch.getmBatchColorCode(), isStudent);
            } else {
                return AssignmentNotesFragment.newInstance(agenda, batch.getmBatchColorCode(), isStudent);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment it already holds, so the map is refreshed on
            // every call rather than only when getItem creates one.
            Object item = super.instantiateItem(container, position);
            if (item instanceof AssignmentNotesFragment) {
                fragments.put("assignment_notes", (Fragment) item);
            } else if (item instanceof AssignmentDescriptionFragment) {
                fragments.put("assignment_description", (Fragment) item);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Compared by identity, so only the fragment currently recorded is dropped before the
            // superclass destroys it.
            if (object == fragments.get("assignment_notes")) {
                fragments.remove("assignment_notes");
            } else if (object == fragments.get("assignment_description")) {
                fragments.remove("assignment_description");
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Reads the list passed in the constructor, which is the activity's pageModels list.
            return pageModels == null ? 0 : pageModels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageModels.get(position).getTitle();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab_notes_add) {
            final InputValidationDialog dialog = InputValidationDialog.newInstance("Add note", getString(R.string.save_txt));
            dialog.show(getSupportFragmentManager(), "Add_note");
            // The dialog stays open on blank input: "   " trims to empty and only shows the error
            // text. Only non-blank text is saved and closes the dialog.
            dialog.setCallback(new InputValidationDialog.Callback2() {
                @Override
                public void onConfirm() {
                    if (dialog.getInputText() == null || dialog.getInputText().trim().isEmpty()) {
                        dialog.showErrorText();
                    } else {
                        saveNote(dialog.getInputText());
                        dialog.dismiss();
                    }

                }
            });
        }
    }


    private void saveNote(String note) {
        // Progress stays up until handleNoteResponse dismisses it on both the success and the
        // error path.
        showProgress("");
        Map<String, String> params = new HashMap<String, String>();
        params.put("agenda_item_note", note);
        ApiRequest request = new ApiRequest();
        // The URL is built from the agenda item's id, so the note is attached to that item.
        request.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.ASSIGNMENT_LIST_NOTES, agenda.getmId()));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleNoteResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Handles the response of the save note request.
     */
    private void handleNoteResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());
        NetworkModel response = request.getResult();
        // Success needs a zero timeout and a successful status from the server; anything else goes
        // to the error path.
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            AppUtils2.showToast(this, response.getmStatus().getmServerMessage());
            // Refresh the notes tab.
            AssignmentNotesFragment fragment = getNotesFragment();
            // The notes fragment is null when the pager has destroyed it, in which case nothing is
            // refreshed.
            if (fragment != null) {
                fragment.refreshNotes();
            }
        } else {
            // Prefers the server's error message and otherwise uses the request's own message.
            // showSnackbar substitutes "Error" if both are null.
            String error = response != null && response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() : request.getErrorMessage();
            Log.d("Error : ",error+"");
            showSnackbar(error, null);
        }
        dismissProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.assignment_details_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (isStudent == true) {
            // Students never see the edit action.
            menu.removeItem(R.id.assignment_edit);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled = false;

        switch (item.getItemId()) {

            case R.id.assignment_edit:
                // The edit item is consumed here with no further action.
                _handled = true;
                break;

            case android.R.id.home:
                finishWithBatch(batch);
                _handled = true;
                break;

            default:
                _handled = super.onOptionsItemSelected(item);
                break;
        }
        return _handled;
    }

    public void finishWithBatch(BatchListModel.Batch batch) {
        Intent intent = new Intent();
        if (batch != null) {
            // The caller receives the batch under this key, including any version installed by
            // refreshBatch.
            intent.putExtra(getString(R.string.update_batch_string), batch);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the home button, so both return RESULT_OK with the
        // batch.
        finishWithBatch(batch);
    }

    /**
     * Helper method to show the progress dialog.
     */
    protected void showProgress(String message) {
        // A single dialog is created lazily and reused across saves.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Helper method to dismiss the progress dialog.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses and drops the dialog before the activity is destroyed, so it is not left
        // attached to it.
        dismissProgress();
        progressDialog = null;
        super.onDestroy();
    }

    public AssignmentDescriptionFragment getDescriptionFragment() {
        // Returns null while the description page is not instantiated; callers check for this
        // before use.
        return fragments != null ? (AssignmentDescriptionFragment)fragments.get("assignment_description") : null;
    }

    public AssignmentNotesFragment getNotesFragment() {
        return fragments != null ? (AssignmentNotesFragment)fragments.get("assignment_notes") : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 returning RESULT_OK with a batch extra replaces the batch; other
        // results are ignored.
        if (requestCode == 11 && resultCode == RESULT_OK) {

            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey(getString(R.string.update_batch_string))) {
                    BatchListModel.Batch batch = (BatchListModel.Batch)bundle.get(getString(R.string.update_batch_string));
                    if (batch != null) {
                        refreshBatch(batch);
                    }
                }
            }
        }
    }

    private void refreshBatch(BatchListModel.Batch batch) {
        if (batch != null) {
            this.batch = batch;
            // The item is found again at the stored position in the new batch's list, and the
            // header and description are repainted from it.
            agenda =  this.batch.getmBatchAgendaListModel().getmCourseAgendaList().get(
                    this.position);
            updateHeader(
                    this.batch.getmBatchColorCode(), agenda.getmAgendaName(), agenda.getmAgendaDateInMS());
            if (getDescriptionFragment() != null) {
                // Only the description fragment is updated; the other pages and the page list are
                // left as built in setupPager.
                getDescriptionFragment().setDescriptionHtml(agenda.getmAgendaDesc());
            }
        }
    }

    public void showSnackbar(String message, String resultCode) {
        // The snackbar is anchored to the view with id main.
        View view = findViewById(R.id.main);
        Snackbar.make(view, message == null ? "Error" : message, Snackbar.LENGTH_LONG).show();
    }
}

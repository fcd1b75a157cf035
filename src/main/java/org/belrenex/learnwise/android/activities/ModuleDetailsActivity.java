/*
 * Displays one agenda item of a batch as a tabbed pager: a description page, a videos page when
 * the item has media, a submission page when its type is not "Lesson", and a notes page last.
 * onCreate reads the intent first, because the header, the page list and the adapter all use the
 * agenda, batch and position fields it fills. The pager gets its adapter before the tab layout is
 * bound to it. A floating button, shown only to non-students on the notes page, opens a dialog
 * whose text is posted to the server; afterwards the notes page stored under "assignment_notes" is
 * refreshed. openVideo starts the video player with metadata from whichever batch model was
 * received.
 */
package org.belrenex.learnwise.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.YoutubeVideoPlayerActivity;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.AgendaVideosFragment;
import org.belrenex.learnwise.android.ecell.AssignmentDescriptionFragment;
import org.belrenex.learnwise.android.ecell.AssignmentNotesFragment;
import org.belrenex.learnwise.android.ecell.AssignmentSubmissionFragment;
import org.belrenex.learnwise.android.ecell.InputValidationDialog;
import org.belrenex.learnwise.android.models.AssignmentPagerModel;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.VideoModel;
import org.belrenex.learnwise.android.models.VideoPlayerStateModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class ModuleDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView moduleNameView;
    private FloatingActionButton addNoteButton;

    private List<AssignmentPagerModel> pagerModels;

    private CourseAgendaListModel.CourseAgenda agenda;
    private BatchListModel.Batch batch;
    private BatchesDataModel.Batches batches;
    /**
     * Decides which model holds the data. Students get a BatchListModel.Batch in batch, everyone
     * else gets a BatchesDataModel.Batches in batches, and only that one is filled.
     */
    private boolean isStudent;
    /**
     * Pages registered by key through putFragment; getNotesFragment reads the "assignment_notes"
     * entry from here.
     */
    private Map<String, Fragment> fragments;
    private ProgressDialog progressDialog;
    /**
     * Index of the agenda item in the course agenda list. getItem's parameter has the same name,
     * so the adapter reads this field as ModuleDetailsActivity.this.position.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_details);
        fragments = new HashMap<>();

        readIntentExtras();

        setupToolbar();
        setupHeader();
        setupViewPager();
        setupTabs();

    }

    private void readIntentExtras() {
        // mIsStudent is read before AGENDA_MODULE because it selects the cast. When it is absent,
        // isStudent stays false and the extra must be a BatchesDataModel.Batches. Without a
        // position extra, agenda stays null and position stays 0.
        if (getIntent().hasExtra("mIsStudent") ) {
            isStudent = getIntent().getExtras().getBoolean("mIsStudent");
        }
        if (getIntent().hasExtra("AGENDA_MODULE")) {
            if(isStudent) {
                batch = (BatchListModel.Batch) getIntent().getExtras().get("AGENDA_MODULE");
                if (getIntent().hasExtra("position")) {
                    position = getIntent().getExtras().getInt("position");
                    agenda = batch.getmBatchAgendaListModel().getmCourseAgendaList().get(getIntent().getExtras().getInt("position"));
                }
            }
            else {
                batches = (BatchesDataModel.Batches) getIntent().getExtras().get("AGENDA_MODULE");
                if (getIntent().hasExtra("position")) {
                    position = getIntent().getExtras().getInt("position");
                    agenda = batches.getmBatchAgendaListModel().getmCourseAgendaList().get(getIntent().getExtras().getInt("position"));
                }
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getString(R.string.module_details));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.main_tab);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupHeader() {
        addNoteButton = findViewById(R.id.fab_notes_add);
        addNoteButton.setOnClickListener(this);
        moduleNameView = findViewById(R.id.tv_moduleName);

        moduleNameView.setText(agenda.getmAgendaName());
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.main_viewpager);
        setupPages(viewPager);
    }

    private void setupPages(ViewPager viewPager) {
        // Pages are added in a fixed order, giving two to four of them. For example, an item with
        // no media and type "Lesson" gives [description, notes], while one with media and any
        // other type gives [description, videos, submission, notes]. The titles are later used by
        // getItem and the button logic to tell the pages apart.
        pagerModels = new ArrayList<>();
        pagerModels.add(new AssignmentPagerModel(getString(R.string.desc_txt), getString(R.string.desc_txt)));
        if(isStudent) {
            if (batch.getmBatchAgendaListModel() != null && batch.getmBatchAgendaListModel().getmCourseAgendaList().get(position).getmMediaCount() > 0) {
                pagerModels.add(new AssignmentPagerModel(getString(R.string.videos), getString(R.string.videos)));
            }
            if (batch.getmBatchAgendaListModel() != null && !batch.getmBatchAgendaListModel().getmCourseAgendaList().get(position).getmBatchAgendaType().getmAgendaTypeName().equals("Lesson"))
                pagerModels.add(new AssignmentPagerModel(getString(R.string.submission), getString(R.string.submission)));
        }
        else{
            if (batches.getmBatchAgendaListModel() != null && batches.getmBatchAgendaListModel().getmCourseAgendaList().get(position).getmMediaCount() > 0) {
                pagerModels.add(new AssignmentPagerModel(getString(R.string.videos), getString(R.string.videos)));
            }
            if (batches.getmBatchAgendaListModel() != null && !batches.getmBatchAgendaListModel().getmCourseAgendaList().get(position).getmBatchAgendaType().getmAgendaTypeName().equals("Lesson"))
                pagerModels.add(new AssignmentPagerModel(getString(R.string.submission), getString(R.string.submission)));
        }




        pagerModels.add(new AssignmentPagerModel(getString(R.string.notes), getString(R.string.notes)));


        ModulePagerAdapter pagerAdapter = new ModulePagerAdapter(this, getSupportFragmentManager(), pagerModels);
        viewPager.setAdapter(pagerAdapter);
        // Button visibility is driven from onPageScrolled, which ViewPager calls repeatedly during
        // a scroll with the index of the leftmost visible page. The listener's own onPageSelected
        // does nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                ModuleDetailsActivity.this.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });
    }

    /**
     * Maps the page index to button visibility so that the button shows only on the notes page for
     * non-students. Page 0 is always the description, page 1 is notes only when there are two
     * pages, and pages 2 and 3 are checked by title.
     */
    private void onPageSelected(int position) {
        switch (position) {
            case 0:
                addNoteButton.setVisibility(View.GONE);
                break;
            case 1:
                updateFabForTwoPages();
                break;

            case 2:
            case 3:
            updateFabForPage(position);

        }
    }

    /**
     * With three pages, index 2 is notes, so the button shows. With four pages, index 2 is the
     * submission page and hides the button, while index 3 is notes and shows it. Students never
     * see it.
     */
    private void updateFabForPage(int position) {
        if(isStudent) {
            addNoteButton.setVisibility(View.GONE);
        }
        else if (position == 2 && !pagerModels.get(position).getTitle().equalsIgnoreCase(getString(R.string.notes))) {
            addNoteButton.setVisibility(View.GONE);
        } else {
            addNoteButton.setVisibility(View.VISIBLE);
        }
    }


    private void updateFabForTwoPages() {
        // Exactly two pages means [description, notes], so index 1 is the notes page.
        if (pagerModels.size() == 2 && !isStudent) {
            addNoteButton.setVisibility(View.VISIBLE);
        } else {
            addNoteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_notes_add) {
            // The callback is attached after show. onConfirm keeps the dialog open with an error
            // for null or blank input; otherwise it posts the text untrimmed and dismisses the
            // dialog.
            final InputValidationDialog dialog = InputValidationDialog.newInstance(getString(R.string.add_note), getString(R.string.save_txt));
            dialog.show(getSupportFragmentManager(), "Add_note");
            dialog.setCallback(new InputValidationDialog.Callback2() {
                @Override
                public void onConfirm() {
                    if (dialog.getInputText() == null || dialog.getInputText().trim().isEmpty()) {
                        dialog.showErrorText();
                        return;
                    }
                    postNote(dialog.getInputText());
                    dialog.dismiss();
                }
            });
        }
    }

    private void postNote(String note) {
        // The progress dialog stays up until onNoteResponse hides it, which happens in both the
        // success and the error branch.
        showProgress("");
        Map<String, String> params = new HashMap<>();
        params.put("agenda_item_note", note);

        ApiRequest apiRequest = new ApiRequest();
        // The agenda item id is placed in the endpoint path; the note text is the only param.
        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.ASSIGNMENT_LIST_NOTES, agenda.getmId()));
        apiRequest.setMethod(1);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setParams(params);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onNoteResponse(request);
            }
        });
        NetworkManager manager = new NetworkManager();
        manager.execute(apiRequest);
    }

    private void onNoteResponse(ApiRequest apiRequest) {
        AppUtils2.log(apiRequest.getErrorMessage());
        NetworkModel model = apiRequest.getResult();
        // Success requires a zero timeout value and a success status. The server's message is
        // shown as a toast, and the notes page reloads only if it is currently registered.
        if (apiRequest.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
            AppUtils2.showToast(this, model.getmStatus().getmServerMessage());
            AssignmentNotesFragment notesFragment = getNotesFragment();
            if (notesFragment != null) {
                notesFragment.refreshNotes();
            }

        } else {
            String errorMsg = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            // Only when the result carries an error object does the server error text replace the
            // generic one and handleResponseError run; otherwise the request's own error message
            // goes to the snackbar.
            if (model != null && model.getmErrorObj() != null) {
                errorMsg = getString(R.string.error_txt) + model.getmErrorObj().getmErrorMsg();
                AppUtils.handleResponseError(apiRequest, this);
            }
            Log.d(getString(R.string.error_txt), "" + errorMsg);
            ErrorLogger.tag("CreateNoteApi");
            ErrorLogger.warn(errorMsg);
            showSnackbar(errorMsg);
        }

        hideProgress();
    }

    public void openVideo(VideoModel videoModel, CourseAgendaListModel.CourseAgenda courseAgenda) {

        // The batch id and name come from batch for students and from batches otherwise, matching
        // the model readIntentExtras filled.
        if(isStudent)
            startActivity(YoutubeVideoPlayerActivity.createIntent(this, buildVideoState(videoModel, courseAgenda, batch.getmId(), batch.getmBatchName())));
        else
            startActivity(YoutubeVideoPlayerActivity.createIntent(this, buildVideoState(videoModel, courseAgenda, batches.getmId(), batches.getmBatchName())));
    }

    private VideoPlayerStateModel buildVideoState(VideoModel videoModel, CourseAgendaListModel.CourseAgenda courseAgenda, String id, String batch_name) {

        VideoPlayerStateModel model = new VideoPlayerStateModel();
        model.setVideoModel(videoModel);

        // The player receives the video together with a metadata map. The map pairs the video's
        // id, title and description with the agenda item's id and name and the batch id and name
        // passed in, so the caller chooses which batch model supplies them.
        HashMap<String, String> map = new HashMap<>();
        map.put("video_id",videoModel.getVideoId());
        map.put("video_title", videoModel.getTitle());
        map.put("video_desc",videoModel.getVideoDesc());
        map.put("batch_agenda_item_id",courseAgenda.getmId());
        map.put("batch_agenda_name",courseAgenda.getmAgendaName());
        map.put("batch_id",id);
        map.put("batch_name",batch_name);

        model.setVideoMetaDetailsMap(map);
        return model;
    }

    public AssignmentNotesFragment getNotesFragment() {
        // Returns null when nothing is stored under "assignment_notes"; the entry is cast, so only
        // a notes fragment may be stored under that key.
        return fragments != null ? (AssignmentNotesFragment) fragments.get("assignment_notes") : null;
    }

    public void putFragment(String key, Fragment fragment) {
        // Null fragments are ignored, so the key keeps its previous entry rather than being
        // cleared; a later put under the same key replaces it.
        if (fragments != null && fragment != null)
            fragments.put(key, fragment);
    }

    public void removeFragment(String key) {
        if (fragments != null)
            fragments.remove(key);
    }

    class ModulePagerAdapter extends FragmentStatePagerAdapter {

        private List<AssignmentPagerModel> pages;
        public ModulePagerAdapter(Context context, FragmentManager fragmentManager, List<AssignmentPagerModel> list) {
            super(fragmentManager);
            pages = list;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;

            // Each page is chosen by index and title. Index 0 is the description, and index 1 is
            // videos when the agenda has media. Index 1 or 2 is submission when that page's title
            // matches the submission string, ignoring case, and the item at position is not a
            // Lesson. Anything else becomes notes, so in every page layout the last page is notes.
            if (position == 0) {
                // desc...create & load separate fragment
                fragment = AssignmentDescriptionFragment.newInstance(agenda, isStudent);
            } else if(position==1 && agenda.getmMediaCount()>0){
                fragment= AgendaVideosFragment.newInstance(agenda);
            } else if ( (position == 1 || position == 2) && (getString(R.string.submission).equalsIgnoreCase(getPageTitle(position).toString()))
                    && ((batches != null && !batches.getmBatchAgendaListModel().getmCourseAgendaList().get(ModuleDetailsActivity.this.position).getmBatchAgendaType().getmAgendaTypeName().equals("Lesson"))
                    || (batch != null && !batch.getmBatchAgendaListModel().getmCourseAgendaList().get(ModuleDetailsActivity.this.position).getmBatchAgendaType().getmAgendaTypeName().equals("Lesson")))) {
                fragment = AssignmentSubmissionFragment.newInstance(agenda, "#ff6633", isStudent);
            } else {
                fragment = AssignmentNotesFragment.newInstance(agenda, "#ff6633", isStudent);
            }



            return fragment;
        }

        @Override
        public int getCount() {
            // A null page list gives an empty pager instead of failing.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getTitle();
        }
    }

    protected void showProgress(String message) {
        // One dialog is created lazily and reused for every request, with its message replaced
        // each time.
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
        // The dialog is dismissed and released before super.onDestroy, so no dialog stays attached
        // to the finishing activity.
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    public void showSnackbar(String msg) {
        // Anchored on the view with id main; a null message falls back to the generic error
        // string.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main), msg == null ? getString(R.string.error) : msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}

/*
 * Shows a faculty user's batches as one tab of a parent CourseHomeFragment. It fetches the course
 * list from the server, hands it to a FacultyBatchesAdapter for the main list, and builds compact
 * closed and deleted batch sections below that list, each with at most two rows and a see-all
 * link. Each batch action (submitting close feedback through the adapter's listener, the adapter's
 * batch-id callback, reopening a closed batch, restoring a deleted one) sends a request behind a
 * shared ProgressDialog. On success, each action reloads everything through initViews, which
 * clears the section containers and fetches the courses again. The same reload runs on resume once
 * a first load has succeeded, and whenever the "auto-refresh-batch-listing" local broadcast
 * arrives between onResume and onStop. A separate notification-count request drives a badge on the
 * toolbar notification item: it stores the count, then invalidates the options menu so the menu is
 * rebuilt.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import com.squareup.picasso.Picasso;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.FacultyAllClosedBatchesActivity;
import org.belrenex.learnwise.android.activities.FacultyAllDeletedBatchesActivity;
import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.adapters2.FacultyBatchesAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.listeners.BatchFormListener;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.NotificationCountNetworkModel;
import org.belrenex.learnwise.android.models.batches.ClosedBatchResponseNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel.Batches;
import org.belrenex.learnwise.android.models.newmodels.CourseData;
import org.belrenex.learnwise.android.models.newmodels.FacultyAllCoursesNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex_foundation.learnwise.android.R;

public class FacultyMyBatchesFragment extends Fragment {

    private View rootView;
    private ProgressBar progressBar;
    /**
     * Replaced with a new empty list on every initViews call, so any reload starts from an empty
     * list.
     */
    public List<CourseData.Course> courses;

    private String languageCode;
    /**
     * Created lazily by showProgress and reused for every request, so at most one progress dialog
     * exists per fragment instance.
     */
    private ProgressDialog progressDialog;
    TextView deletedBatchesTitle, seeAllDeletedButton;
    TextView seeAllClosedButton, closedBatchesTitle;
    LinearLayout deletedBatchesLayout, closedBatchesLayout, deletedBatchesList, closedBatchesList;
    /**
     * Holds the most recent course-list response; handleCoursesResponse overwrites it on each
     * reload.
     */
    FacultyAllCoursesNetworkModel coursesModel;
    private FacultyBatchesAdapter batchesAdapter;
    /**
     * Becomes true only after splitBatches has run once, and stays true. onResume reloads only
     * when it is set, so the first resume after onCreateView does not fetch the courses a second
     * time.
     */
    boolean batchesLoaded;
    /**
     * Read by setupNotificationMenu each time the options menu is built; 0 or less hides the
     * badge.
     */
    private int notificationCount = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FacultyMyBatchesFragment.
     */
    public static FacultyMyBatchesFragment newInstance(CourseHomeFragment.TabInfo tabInfo) {
        FacultyMyBatchesFragment fragment = new FacultyMyBatchesFragment();
        Bundle args = new Bundle();
        // The TabInfo is stored under this class's fully qualified name as the argument key.
        args.putParcelable(FacultyMyBatchesFragment.class.getName(), tabInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fired from onResume and from the refresh receiver. The response updates notificationCount
     * and triggers a menu rebuild, and the rebuilt menu draws the badge.
     */
    private void fetchNotificationCount() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.NOTIFICATION_COUNT));
        request.setMethod(0);
        request.setResult(new NotificationCountNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleNotificationCountResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * The error message is logged before the isAdded() check, so it is recorded even when the
     * fragment has already gone. Views and getString are touched only after that check.
     */
    private void handleNotificationCountResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());
        if (!isAdded()) {
            return;
        }
        NotificationCountNetworkModel response = (NotificationCountNetworkModel) request.getResult();
        if (request.getTimeout() != 0 || !response.getmStatus().ismIsSuccess()) {
            String errMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (response != null) {
                if (response.getmErrorObj() != null) {
                    AppUtils.handleResponseError(request, getActivity());
                    errMsg = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
                }
            }
            ErrorLogger.tag("NotificationCountRequestApi");
            ErrorLogger.warn(errMsg);
        } else {
            if (response.getNotificationCountData() != null) {
                // On success the count is stored first. invalidateOptionsMenu then makes
                // onCreateOptionsMenu run again, and setupNotificationMenu reads the new value
                // from the field. Reversing the two steps would draw the old count.
                setNotificationCount(response.getNotificationCountData().getNotificationCount());
                getActivity().invalidateOptionsMenu();
            }
        }
        // Reached on both success and failure, so any progress dialog left open by another request
        // is also dismissed here.
        hideProgress();
    }

    private void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_faculty_my_batches, null, false);
        ((CourseHomeFragment) getParentFragment()).registerFragment(this.getClass().getName(), this);
		initViews();
        // Without this call, the framework would never invoke onCreateOptionsMenu for this
        // fragment, and the notification badge would not appear.
        setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Runs both on first creation and on every reload (after feedback, reopen or restore succeeds,
	 * on resume, and on a refresh broadcast). It looks up the section views again, builds a new
	 * adapter and fetches the courses again.
	 */
	private void initViews() {
		((CourseHomeFragment) getParentFragment()).registerFragment(this.getClass().getName(), this);

		//create empty list of classes
		courses = new ArrayList<>();

        closedBatchesLayout = rootView.findViewById(R.id.closed_batches_layout);
        closedBatchesTitle = rootView.findViewById(R.id.closed_batch_tv);
        closedBatchesList = rootView.findViewById(R.id.closed_batches);
        // The section containers are emptied before each reload. populateClosedBatches and
        // populateDeletedBatches only append rows, so skipping this would repeat the old rows
        // under the new ones on every refresh.
        closedBatchesList.removeAllViews();
        seeAllClosedButton = rootView.findViewById(R.id.see_all_closed_batches);

        deletedBatchesLayout = rootView.findViewById(R.id.deleted_batches_layout);
        deletedBatchesTitle = rootView.findViewById(R.id.deleted_batch_tv);
        deletedBatchesList = rootView.findViewById(R.id.deleted_batches);
        deletedBatchesList.removeAllViews();
        seeAllDeletedButton = rootView.findViewById(R.id.see_all_deleted_batches);


        //setup progress bar
		progressBar = rootView.findViewById(R.id.mProgressBar);

		// A new adapter is attached on each call. The previous batch list is therefore dropped
		// until the new course response arrives and setCourses fills it.
		setupRecyclerView();
		//fetch the courses from server
		fetchCourses();
	}

    private void setupRecyclerView() {
        // Connects the adapter to this fragment's network calls. A submitted close form goes to
        // submitFeedback, and a selected batch id goes to fetchClosedBatches.
        BatchFormListener listener = new BatchFormListener() {
            @Override
            public void onBatchFormSubmitted(String certification, String rating, String comment, BatchesDataModel.Batches batch) {
                submitFeedback(certification, rating, comment, batch);
            }

            @Override
            public void onBatchIdSelected(String batchId) {
                fetchClosedBatches(batchId);
            }
        };
        RecyclerView batchesRecyclerView = rootView.findViewById(R.id.faculty_my_batches_recycler_view);
        batchesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        batchesRecyclerView.setHasFixedSize(true);
        batchesAdapter = new FacultyBatchesAdapter(getActivity(), this, listener);
        batchesRecyclerView.setAdapter(batchesAdapter);
    }

    /**
     * Sends a request for the given batch id to the URL built by ApiEndpoints.batchDeleteUrl. The
     * response goes through the same handler as feedback, so success also shows a toast and
     * reloads the screen.
     */
    private void fetchClosedBatches(String batchId) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.batchDeleteUrl(batchId));
        request.setMethod(1);
        request.setResult(new ClosedBatchResponseNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The dialog is hidden before the isAdded() check inside the handler runs;
                // hideProgress performs its own isAdded() check.
                hideProgress();
                handleFeedbackResponse(request);
            }

        });
        new NetworkManager().execute(request);
    }

    /**
     * The progress bar made visible here is hidden at the end of handleCoursesResponse, but only
     * when the fragment is still added at that point.
     */
    private void fetchCourses() {
        languageCode=LanguageUtils.getLanguage(getContext());
        //show the progress bar
		progressBar.setVisibility(View.VISIBLE);
		//add user token to the headers list
		HashMap<String, String> headers = new HashMap<>();
        String userToken = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if (!userToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + userToken);

            if (languageCode.equals(getString(R.string.indonesian_language_code))){
                languageCode = getString(R.string.bahasa_lang_code);
            }

            headers.put("Accept-Language",languageCode);
        }
		//create request and set values
		ApiRequest request = new ApiRequest();
		// The response is parsed into a FacultyAllCoursesNetworkModel, and the callback hands it
		// to handleCoursesResponse.
		request.setUrl(ApiEndpoints.facultyBatchesUrl());

        request.setMethod(0);
		request.setResult(new FacultyAllCoursesNetworkModel());
		request.setCallback(new NetworkManager.ResponseCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				handleCoursesResponse(request);
			}
		});
		//get the response
		new NetworkManager().execute(request);
	}

	/**
	 * Handles the course-list response. On success with at least one course, it hides the empty
	 * screen, fills the adapter, builds the closed and deleted sections, and sets the parent's
	 * second tab title to the batch total.
	 */
	private void handleCoursesResponse(ApiRequest request) {
		//need to check because this is on a delay- the user may not be in the fragment anymore
		if (!isAdded()) {
			return;
		}
		//cast the result into a FacultyAllCoursesNetworkModel object
		coursesModel = (FacultyAllCoursesNetworkModel) request.getResult();
		//check for errors
		if (request.getTimeout() != 0 || !coursesModel.getmStatus().ismIsSuccess()) {
			//if there's an error show the error on a toast
			String errMsg = getString(R.string.error_txt) + request.getErrorMessage();
			// A null result with a timeout still produces a toast, built from the request's own
			// error message; a server error object, when present, replaces that text.
			if (coursesModel != null) {
				//use the server's error message if there is one
				if (coursesModel.getmErrorObj() != null) {
					errMsg = getString(R.string.error_txt) + coursesModel.getmErrorObj().getmErrorMsg();
				}
				AppUtils.handleResponseError(request, getActivity());
			}
			AppUtils2.showToast(getActivity(), errMsg);
			ErrorLogger.tag("FacultyMyBatchesApi");
			ErrorLogger.warn(errMsg);
		} else {
			//show the batches, or the empty screen if there are no courses
			if (!coursesModel.getmAllCourseDataModel().getmCourseData().getmCourseDataList().isEmpty()) {
                // If a reload succeeds but now returns no courses, the closed and deleted sections
                // keep whatever visibility the caller set. The reload paths set them to INVISIBLE
                // before calling initViews.
                rootView.findViewById(R.id.ln_empty_batch_screen).setVisibility(View.GONE);
                batchesAdapter.setCourses(coursesModel.getmAllCourseDataModel().getmCourseData().getmCourseDataList());
                splitBatches(coursesModel.getmAllCourseDataModel().getmCourseData().getmCourseDataList());
                // The title is the my_batches_cap string followed by the total batch count in
                // parentheses. For example, two courses with 2 and 3 batches give a suffix of "
                // (5)".
                CourseHomeFragment.setSecondTabTitle(getString(R.string.my_batches_cap) + " (" + countBatches(coursesModel.getmAllCourseDataModel().getmCourseData().getmCourseDataList()) + ")");
            } else {
				//there aren't any courses to display- show the empty batch screen
                rootView.findViewById(R.id.ln_empty_batch_screen).setVisibility(View.VISIBLE);

			}
		}
		//hide the progress bar
		progressBar.setVisibility(View.GONE);
	}

    /**
     * Sends the three form values as request parameters to the batch-close URL for this batch's
     * id. The response is parsed as a ClosedBatchResponseNetworkModel.
     */
    private void submitFeedback(String certification, String rating, String comment, Batches batch) {
        showProgress(getString(R.string.loading_msg));
        Map<String, String> params = new HashMap<>();
        params.put("takeOnlineCertification", certification);
        params.put("rating", rating);
        params.put("comment", comment);
        //create request and set values
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.batchCloseUrl(batch.getmId()));
        request.setMethod(2);
        request.setResult(new ClosedBatchResponseNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                hideProgress();
                handleFeedbackResponse(request);
            }
        });

        new NetworkManager().execute(request);
    }

    /**
     * Shared by submitFeedback and fetchClosedBatches. Success shows a success toast and reloads
     * the whole screen; failure shows a toast, logs the message, and leaves the current views as
     * they are.
     */
    private void handleFeedbackResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());
        if (!isAdded()) {
            return;
        }

        NetworkModel response = request.getResult();

        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            AppUtils2.showToast(getActivity(), getString(R.string.success));
            // Both sections are hidden until the reload's splitBatches decides again whether each
            // one should be shown.
            closedBatchesLayout.setVisibility(View.INVISIBLE);
            deletedBatchesLayout.setVisibility(View.INVISIBLE);
            initViews();
        } else {
            // The space string separates the prefix from the message here, unlike the other
            // handlers, which join them directly.
            String errMsg = getString(R.string.error_txt) + getString(R.string.space) + request.getErrorMessage();
            if (response != null) {
                if (response.getmErrorObj() != null) {
                    errMsg = getString(R.string.error_txt) + getString(R.string.space) + response.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, getActivity());
            }
            AppUtils2.showToast(getActivity(),errMsg);
            ErrorLogger.tag("FacultyMyBatchesApi");
            ErrorLogger.warn(errMsg);
        }
    }

    /**
     * Counts batches across all courses by adding up each course's batch-list size. Deleted and
     * closed batches are included in the total.
     */
    private int countBatches(List<CourseData.Course> courses) {
        int count = 0;
        for (int i = 0; i < courses.size(); i++) {
            for (int j = 0; j < courses.get(i).getmBatchesData().getmBatchesList().size(); j++) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sorts batches into two lists. A batch goes to the closed list only if it is closed and not
     * deleted, and to the deleted list whenever it is deleted. So a batch that is both closed and
     * deleted shows up only under deleted, and a batch that is neither appears in no section.
     */
    private void splitBatches(List<CourseData.Course> courses) {
        List<BatchesDataModel.Batches> closedBatchesList = new ArrayList<>();
        for (int i = 0; i < courses.size(); i++) {
            for (int j = 0; j < courses.get(i).getmBatchesData().getmBatchesList().size(); j++) {
                if (courses.get(i).getmBatchesData().getmBatchesList().get(j).getmIsBatchClosed() && !courses.get(i).getmBatchesData().getmBatchesList().get(j).ismIsBatchDeleted()) {
                    closedBatchesList.add(courses.get(i).getmBatchesData().getmBatchesList().get(j));
                }
            }
        }
        List<BatchesDataModel.Batches> deletedBatchesList = new ArrayList<>();
        for (int i = 0; i < courses.size(); i++) {
            for (int j = 0; j < courses.get(i).getmBatchesData().getmBatchesList().size(); j++) {
                if (courses.get(i).getmBatchesData().getmBatchesList().get(j).ismIsBatchDeleted()) {
                    deletedBatchesList.add(courses.get(i).getmBatchesData().getmBatchesList().get(j));
                }
            }
        }
        populateClosedBatches(closedBatchesList);
        populateDeletedBatches(deletedBatchesList);
        // Set only after a successful, non-empty course load. Failed or empty loads leave
        // onResume's reload switched off until one succeeds.
        batchesLoaded = true;
    }

    /**
     * Shows the count of all deleted batches in the title but at most two rows. For example, 5
     * deleted batches give a title suffix of " (5)", rows for the first two, and a visible see-all
     * button that opens the full list of 5.
     */
    private void populateDeletedBatches(List<BatchesDataModel.Batches> deletedBatches) {
        seeAllDeletedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener captures this call's list, so see-all opens the list from the
                // latest load.
                startActivity(FacultyAllDeletedBatchesActivity.newIntent(getActivity(), deletedBatches));
            }
        });
        deletedBatchesTitle.setText(getString(R.string.deleted_batches) + " (" + deletedBatches.size() + ")");
        //if more than two deleted batches, show see all button, else hide it
        if (deletedBatches.size() < 3) {
            seeAllDeletedButton.setVisibility(View.GONE);
        } else {
            seeAllDeletedButton.setVisibility(View.VISIBLE);
        }
        if (deletedBatches.isEmpty()) {
            deletedBatchesLayout.setVisibility(View.GONE);
        } else if (1 == deletedBatches.size()) {
            deletedBatchesLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < deletedBatches.size(); i++) {
                View batchView = createDeletedBatchView(deletedBatches.get(i));
                deletedBatchesList.addView(batchView);
            }
        } else {
            deletedBatchesLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 2; i++) {
                View batchView = createDeletedBatchView(deletedBatches.get(i));
                deletedBatchesList.addView(batchView);
            }
        }
    }

    /**
     * Mirrors populateDeletedBatches for closed batches: the title shows the full count, at most
     * the first two rows are added, and see-all opens every closed batch in this list.
     */
    private void populateClosedBatches(List<BatchesDataModel.Batches> closedBatches) {
        seeAllClosedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(FacultyAllClosedBatchesActivity.createIntent(getActivity(), closedBatches));
            }
        });
        closedBatchesTitle.setText(getString(R.string.closed_batches) + " (" + closedBatches.size() + ")");
        //if more than two closed batches, show see all button, else hide it
        if (closedBatches.size() < 3) {
            seeAllClosedButton.setVisibility(View.GONE);
        } else {
            seeAllClosedButton.setVisibility(View.VISIBLE);
        }
        if (closedBatches.isEmpty()) {
            closedBatchesLayout.setVisibility(View.GONE);
        } else if (1 == closedBatches.size()) {
            closedBatchesLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < closedBatches.size(); i++) {
                View batchView = createClosedBatchView(closedBatches.get(i));
                closedBatchesList.addView(batchView);
            }
        } else {
            closedBatchesLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 2; i++) {
                View batchView = createClosedBatchView(closedBatches.get(i));
                closedBatchesList.addView(batchView);
            }
        }
    }

    /**
     * Inflates one closed-batch row with the course image, course name, batch name, date, student
     * count and rating. Its button asks for confirmation before reopening the batch.
     */
    private View createClosedBatchView(Batches batch) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View batchView = inflater.inflate(R.layout.block_closed_batches, null);

        ImageView courseImage = batchView.findViewById(R.id.img_course);
        TextView courseName = batchView.findViewById(R.id.tv_closed_course_name);
        TextView studentCount = batchView.findViewById(R.id.tv_closed_number_of_students);
        TextView closedDate = batchView.findViewById(R.id.tv_closed_date);
        TextView batchName = batchView.findViewById(R.id.batch_name);
        RatingBar ratingBar = batchView.findViewById(R.id.close_batch_rating_bar);
        Button reopenButton = batchView.findViewById(R.id.btn_reopen_batch);

        loadCourseImage(courseImage, batch.getmCourse().getmCourseImage());
        courseName.setText(batch.getmCourse().getmCourseName());
        batchName.setText(batch.getmBatchName());
        // The date comes from the batch's updatedAt field and is converted from server UTC to
        // local display time by formatDate.
        closedDate.setText(formatDate(batch.getmUpdatedAt().getmDate()));

        int batchStudentCount = batch.getmEnrolledStudentCount();
        // 0 and any count above 1 use the plural string. Every other count, which for a
        // non-negative value means exactly 1, uses the singular. For example, 0 gives "0 " plus
        // the plural string, and 1 gives "1 " plus the singular.
        if (batchStudentCount > 1 || batchStudentCount == 0) {
            studentCount.setText(batchStudentCount + " " + getString(R.string.students));
        } else {
            studentCount.setText(batchStudentCount + " " + getString(R.string.student));
        }
        ratingBar.setRating(batch.getmRating());

        reopenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReopenDialog(batch);
            }
        });

        return batchView;
    }

    /**
     * A null or empty URL leaves the ImageView as the layout defines it. Otherwise Picasso loads
     * the image, showing group_6 while loading and also when the load fails.
     */
    private void loadCourseImage(ImageView courseImage, String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(getActivity())
                    .load(Uri.parse(imageUrl))
                    .placeholder(R.drawable.group_6)
                    .error(R.drawable.group_6)
                    .into(courseImage);
        }
    }

    /**
     * Reuses the closed-batch row layout and relabels it for a deleted batch. The label switches
     * to deleted_on, the rating bar is hidden, and the button becomes a restore button that opens
     * the restore confirmation.
     */
    private View createDeletedBatchView(Batches batch) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View batchView = inflater.inflate(R.layout.block_closed_batches, null);

        TextView courseName = batchView.findViewById(R.id.tv_closed_course_name);
        TextView studentCount = batchView.findViewById(R.id.tv_closed_number_of_students);
        TextView closedOn = batchView.findViewById(R.id.tv_closed_on);
        closedOn.setText(R.string.deleted_on);
        TextView closedDate = batchView.findViewById(R.id.tv_closed_date);
        TextView batchName = batchView.findViewById(R.id.batch_name);
        RatingBar ratingBar = batchView.findViewById(R.id.close_batch_rating_bar);
        ratingBar.setVisibility(View.GONE);
        Button reopenButton = batchView.findViewById(R.id.btn_reopen_batch);
        reopenButton.setText(getString(R.string.restore_the_batch));

        ImageView courseImage = batchView.findViewById(R.id.img_course);
        loadCourseImage(courseImage, batch.getmCourse().getmCourseImage());
        courseName.setText(batch.getmCourse().getmCourseName());
        batchName.setText(batch.getmBatchName());
        // As for closed rows, the date shown is the batch's updatedAt value.
        closedDate.setText(formatDate(batch.getmUpdatedAt().getmDate()));

        int batchStudentCount = batch.getmEnrolledStudentCount();
        if (batchStudentCount > 1 || batchStudentCount == 0) {
            studentCount.setText(batchStudentCount + " " + getString(R.string.students));
        } else {
            studentCount.setText(batchStudentCount + " " + getString(R.string.student));
        }

        reopenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String batchId = batch.getmId();
                showRestoreDialog(batchId, batch);
            }
        });

        return batchView;
    }

    /**
     * Builds a confirmation dialog from the reopen layout, with its text changed to the restore
     * wording. Confirming calls restoreBatch and then dismisses the dialog; cancelling only
     * dismisses it.
     */
    private void showRestoreDialog(String batchId, final Batches batch) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);

        //set the text
        TextView dialogText = dialog.findViewById(R.id.reopen_text);
        // The format string is expected to take the batch name as its one argument, and the result
        // is rendered as HTML so markup in the string resource takes effect.
        String text = String.format(getString(R.string.restore_want_batch), batch.getmBatchName());
        dialogText.setText(Html.fromHtml(text));

        Button noBtn = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        noBtn.setText(R.string.no);
        Button yesBtn = dialog.findViewById(R.id.btn_reopen_batch_yes);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreBatch(batchId);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window is sized after show() so that the dialog fills the screen width and wraps its
        // content height.
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the progress dialog and sends the restore request for the batch id.
     * handleRestoreResponse hides the dialog again.
     */
    private void restoreBatch(String batchId) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.restoreBatchUrl(batchId));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleRestoreResponse(request);
            }

        });
        new NetworkManager().execute(request);
    }

    /**
     * On success, both sections are hidden and the screen reloads, with no toast. On failure, the
     * error is shown in a snackbar instead of a toast and the views are left unchanged.
     */
    private void handleRestoreResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());
        if (!isAdded()) {
            return;
        }
        NetworkModel response = request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            deletedBatchesLayout.setVisibility(View.INVISIBLE);
            closedBatchesLayout.setVisibility(View.INVISIBLE);
            initViews();
        } else {
            String error = getString(R.string.error_txt) + request.getErrorMessage();
            if (response != null) {
                if (response.getmErrorObj() != null) {
                    error = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
                }
            }
            showErrorSnackbar(error);
            ErrorLogger.tag("restoreBatchesApi");
            ErrorLogger.warn(error);
        }
        hideProgress();
    }

    /**
     * Same dialog as showRestoreDialog with the reopen wording. Confirming sends the reopen
     * request for this batch's id.
     */
    private void showReopenDialog(final Batches batch) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);

        //set the text
        TextView dialogText = dialog.findViewById(R.id.reopen_text);
        String text = String.format(getString(R.string.reopen_want_batch), batch.getmBatchName());
        dialogText.setText(Html.fromHtml(text));

        Button noBtn = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        noBtn.setText(getString(R.string.no));
        Button yesBtn = dialog.findViewById(R.id.btn_reopen_batch_yes);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reopenBatch(batch.getmId());
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the progress dialog and sends the reopen request for the batch id;
     * handleReopenResponse hides the dialog.
     */
    private void reopenBatch(String batchId) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.reopenBatchUrl(batchId));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleReopenResponse(request);
            }

        });
        new NetworkManager().execute(request);
    }

    /**
     * Mirrors handleRestoreResponse: success reloads the screen silently, and failure shows a
     * snackbar and logs under its own tag.
     */
    private void handleReopenResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());
        if (!isAdded()) {
            return;
        }
        NetworkModel response = request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            closedBatchesLayout.setVisibility(View.INVISIBLE);
            deletedBatchesLayout.setVisibility(View.INVISIBLE);
            initViews();
        } else {
            String error = getString(R.string.error_txt) + request.getErrorMessage();
            if (response != null) {
                if (response.getmErrorObj() != null) {
                    error = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
                }
            }
            showErrorSnackbar(error);
            ErrorLogger.tag("reopenBatchesApi");
            ErrorLogger.warn(error);
        }
        hideProgress();
    }

    /**
     * Falls back to the literal "Error" when no message is given. The snackbar is anchored on the
     * coordinator container inside rootView.
     */
    private void showErrorSnackbar(String errorMsg) {
        if (errorMsg == null) {
            errorMsg = "Error";
        }
        Snackbar.make(rootView.findViewById(R.id.coordintor_container), errorMsg, 0).show();
    }

    /**
     * Does nothing if the fragment is detached. Otherwise it reuses the single dialog, updating
     * its message before showing it.
     */
    protected void showProgress(String message) {
        if (isAdded() && getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        // Skips the call when the fragment is detached or the dialog was never created, so
        // handlers can call this without checks of their own.
        if (isAdded() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The server date is parsed as UTC with the first pattern and shown in the device's local time
     * with the second. The server date uses a 24-hour hour field; the display uses 12-hour with AM/PM.
     */
    private String formatDate(String date) {
        Calendar calendar = AppUtils.parseUtcCalendar(date, "yyyy-MM-dd HH:mm");
        return AppUtils.formatCalendarLocal(calendar, "MMM dd, yyyy hh:mm a");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reloads after a first successful load; onCreateView has already started the first
        // fetch itself.
        if (batchesLoaded) {
            closedBatchesLayout.setVisibility(View.INVISIBLE);
            deletedBatchesLayout.setVisibility(View.INVISIBLE);
            initViews();
        }
        // Registration pairs with the unregister call in onStop, so refresh broadcasts are handled
        // only while the fragment is resumed or paused.
        registerRefreshReceiver();
        fetchNotificationCount();

        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Batch Listing Screen");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the notification menu and puts the badge on it. The menu is rebuilt after each
        // notification-count response, because that handler invalidates the options menu.
        inflater.inflate(R.menu.notification_menu, menu);
        setupNotificationMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupNotificationMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_notification);
        // Replaces the item's icon with a custom action view, which carries a text badge. Because
        // an action view is set, taps reach the click listener set below on that view.
        MenuItemCompat.setActionView(item, R.layout.menu_notificaiton_layout);
        RelativeLayout view = (RelativeLayout) MenuItemCompat.getActionView(item);
        TextView textView = view.findViewById(R.id.tv_navmenu_title);
        if (notificationCount > 0) {
            textView.setVisibility(View.VISIBLE);
            // The count is shown as plain decimal text; a count of zero or less hides the badge
            // entirely.
            textView.setText("" + notificationCount);
        } else {
            textView.setVisibility(View.GONE);
        }
        MenuItemCompat.getActionView(item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotifications();
            }
        });
    }

    private void openNotifications() {
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_notification:
                // The item is disabled before the activity starts, so a second press on this item
                // is not handled as another selection.
                item.setEnabled(false);
                openNotifications();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterRefreshReceiver();
    }

    /**
     * Listens for the local "auto-refresh-batch-listing" broadcast. It hides both sections,
     * reloads the batches and fetches the notification count again, the same work onResume does
     * after a first load.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closedBatchesLayout.setVisibility(View.INVISIBLE);
            deletedBatchesLayout.setVisibility(View.INVISIBLE);
            initViews();
            fetchNotificationCount();
        }
    };

    private void registerRefreshReceiver() {
        // Unregistering first means that registering again, such as on a second resume without an
        // onStop in between, leaves only one registration active.
        unregisterRefreshReceiver();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(refreshReceiver,
                        new IntentFilter("auto-refresh-batch-listing"));
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still on screen, so the dialog is not left attached to an
        // activity that is leaving.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Rebuilds the host's options menu now that this fragment's menu contributions are gone.
        getActivity().invalidateOptionsMenu();
        unregisterRefreshReceiver();
        ((CourseHomeFragment) getParentFragment()).unregisterFragment(this.getClass().getName());
    }

}

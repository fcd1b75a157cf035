/*
 * Hosts the course list. newInstance packs a User and an optional caller string into the
 * arguments. onCreateView inflates the layout, reads the arguments back and places a
 * CourseHomeFragment in its child frame_container, passing the caller only when it is non-empty.
 * The host must be a HomeActivity, whose screen layout is switched to the courses item each time
 * the view is created.
 */
package org.belrenex.learnwise.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

/**
 * This Fragment is used to display list of courses
 */
public class CourseFragment extends Fragment {

    private View rootView;
    private User user;
    private String caller;

    public static CourseFragment newInstance(User user) {

        // required arguments
        Bundle arguments = new Bundle();
        // The key must match the one readArguments reads back.
        String KEY_USER_INFO = "USER_INFO";
        arguments.putParcelable(KEY_USER_INFO, user);

        // Instantiate a new fragment.
        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(arguments);

        return fragment;
    }
    public static CourseFragment newInstance(User user, String caller) {

        // required arguments
        Bundle arguments = new Bundle();
        String KEY_USER_INFO = "USER_INFO";
        arguments.putParcelable(KEY_USER_INFO, user);
        // A null or empty caller stored here leads showCourseList to the one-argument
        // CourseHomeFragment path.
        arguments.putString("caller", caller);

        // Instantiate a new fragment.
        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Create a new {@link CourseFragment} instance.
     */
    public CourseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_course, null, false);

        // read Arguments
        readArguments();

        // Initialize UI
        showCourseList();

        return rootView;
    }

    /**
     * Adds a {@link CourseHomeFragment} to the child fragment container.
     */
    private void showCourseList() {
        // The cast throws ClassCastException if the host activity is not a HomeActivity.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.updateScreenLayout(DrawerItemType.COURSES);

        if (caller != null && !"".equals(caller) ) {
            CourseHomeFragment fragment = CourseHomeFragment.newInstance(user, caller);
            if (fragment != null) {
                AppUtils.switchFragment(getChildFragmentManager(), R.id.frame_container, fragment, false, 1);
            }
        }else {
            CourseHomeFragment fragment = CourseHomeFragment.newInstance(user);
            if (fragment != null) {
                AppUtils.switchFragment(getChildFragmentManager(), R.id.frame_container, fragment, false, 1);
            }
        }
    }


    /**
     * Read arguments provided in bundle.
     */
    private void readArguments() {
        // Without arguments, user and caller stay null, and the child fragment gets a null user.
        if (getArguments() == null) return;

        String USER_INFO = "USER_INFO";
        if (getArguments().containsKey(USER_INFO)) {
            user = getArguments().getParcelable(USER_INFO);
        }
        caller = getArguments().getString("caller");
    }


    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, not only when the fragment is first created.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"Course Screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}

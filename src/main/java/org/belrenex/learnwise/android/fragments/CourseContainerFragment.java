/*
 * Hosts the student course screen. It reads an optional User from the arguments, tells
 * HomeActivity to switch its layout to the courses drawer entry, and places MyCoursesFragment in
 * its own frame_container through the child fragment manager. When the view is built it also hides
 * the soft keyboard if some view in the activity has focus.
 */
package org.belrenex.learnwise.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

public class CourseContainerFragment extends Fragment {

    private View rootView;
    private Fragment courseFragment;
    private User user;

    /**
     * Stores the user as a parcelable under USER_INFO, the same key that loadUserArgument reads
     * back.
     */
    public static CourseContainerFragment newInstance(User user) {
        CourseContainerFragment fragment = new CourseContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("USER_INFO", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course, null, false);
        loadUserArgument();
        showCourseSelection();

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return rootView;
    }

    private void showCourseSelection() {
        // The cast requires the host activity to be HomeActivity; any other host throws
        // ClassCastException.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.updateScreenLayout(DrawerItemType.COURSES);
        courseFragment = MyCoursesFragment.newInstance();
        if (courseFragment != null) {
            // Uses the child fragment manager, so the nested fragment lives inside this fragment's
            // own frame_container and is removed along with it.
            AppUtils.switchFragment(getChildFragmentManager(), R.id.frame_container, courseFragment, false, 1);
        }
    }

    private void loadUserArgument() {
        // If there are no arguments or no USER_INFO key, user stays null.
        if (getArguments() != null && getArguments().containsKey("USER_INFO")) {
            user = getArguments().getParcelable("USER_INFO");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LearnWiseApplication learnWiseApplication = LearnWiseApplication.getInstance();
        learnWiseApplication.logScreenView(AppUtils.isUserTypeFour(getActivity()), "Student Course Screen");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Drops the view and the child fragment reference once the view is destroyed.
        rootView=null;
        courseFragment=null;
    }
}

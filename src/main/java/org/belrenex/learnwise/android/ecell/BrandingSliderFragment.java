/*
 * Pager of branding images shown before authentication, with a circle indicator, a skip button and
 * automatic advancing. The user argument supplies the image list. One child BrandingImageFragment
 * is built per image, each told its index, and a PageState sized to the same list tracks the
 * current page, the visited flags and whether sliding has begun. When the first page's image
 * loads, onPageVisited(0) starts auto-slide after 2 seconds. Each tick moves one page and posts
 * the next tick 3 seconds later, and any page selection posts a tick 4 seconds away. Reaching the
 * last page, or pressing skip, starts the authentication activity with the same user.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.adapters.TabsPagerAdapter;
import org.belrenex.learnwise.android.models.BrandingImageList;
import org.belrenex.learnwise.android.models.ProgramBrandingModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class BrandingSliderFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private User user;
    private ProgramBrandingModel brandingModel;
    private TabsPagerAdapter adapter;

    private PageState pageState = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; every auto-slide tick is
     * posted and removed through it.
     */
    private Handler handler = new Handler();

    public static BrandingSliderFragment newInstance(User user) {
        BrandingSliderFragment fragment = new BrandingSliderFragment();
        Bundle args = new Bundle();
        args.putParcelable(User.class.getName(), user);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        if (getArguments() != null && getArguments().containsKey(User.class.getName())) {
            user = getArguments().getParcelable(User.class.getName());
            // Without a user or institute, brandingModel and pageState stay null, and
            // buildFragments returns an empty list.
            if (user != null && user.getmInstitute() != null) {
                brandingModel = user.getmInstitute().getmProgramInfo();
                initPageState(brandingModel);
            }
        }
    }

    private List<Fragment> buildFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Each page is given its list index, which is the index it later reports to onPageVisited.
        if (brandingModel != null && brandingModel.getBrandingImageListModel() != null && brandingModel.getBrandingImageListModel().getBrandingImageList() != null) {
            for (int i = 0; i < brandingModel.getBrandingImageListModel().getBrandingImageList().size(); i++) {
                fragments.add(BrandingImageFragment.newInstance((BrandingImageList.BrandingImage) brandingModel.getBrandingImageListModel().getBrandingImageList().get(i), i));
            }
        }
        return fragments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_program_branding_slider, null, false);
        // Arguments are read before setupViews, so buildFragments sees brandingModel.
        readArguments();
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sliding restarts only if it had already begun; before that, the first page's image load
        // starts it through onPageVisited.
        if (pageState != null && pageState.isLooping()) {
            startAutoSlide(3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending auto-slide posts are removed while paused. onResume restarts them once sliding has started.
        stopAutoSlide();
    }

    private void setupViews() {

        rootView.findViewById(R.id.btn_skip).setOnClickListener(this);

        setupViewPager();
        setupAdapter();
    }

    private void setupViewPager() {
        ((ViewPager) rootView.findViewById(R.id.viewpager_branding))
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        // The pager reports the leftmost visible page while scrolling, so
                        // currentPage settles on the selected page once the scroll ends.
                        pageState.setCurrentPage(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Runs for the auto-slide's own setCurrentItem as well. It removes the
                        // ticks pending at that moment and posts one 4 seconds away.
                        stopAutoSlide();
                        startAutoSlide(4000);
                    }
                });
    }

    private void setupAdapter() {
        // The child fragment manager makes this fragment the pages' parent, which
        // BrandingImageFragment's cast on getParentFragment relies on.
        adapter = new TabsPagerAdapter(getChildFragmentManager(), buildFragments());
        ((ViewPager) rootView.findViewById(R.id.viewpager_branding)).setAdapter(adapter);
        ((CirclePageIndicator) rootView.findViewById(R.id.titles)).setViewPager(((ViewPager) rootView.findViewById(R.id.viewpager_branding)));
    }

    private void initPageState(ProgramBrandingModel brandingModel) {
        if (brandingModel != null && brandingModel.getBrandingImageListModel() != null && brandingModel.getBrandingImageListModel().getBrandingImageList() != null) {
            // The count comes from the same list as buildFragments, so visited has one slot per
            // page. An empty list gives a count of 0.
            pageState = new PageState(0, brandingModel.getBrandingImageListModel().getBrandingImageList().size());
        }
    }

    private void startAutoSlide(int delay) {
        // Only this method sets looping, and always to true, so once sliding has begun onResume
        // restarts it.
        pageState.setLooping(true);
        handler.postDelayed(autoSlideRunnable, delay);
    }

    private void stopAutoSlide() {
        handler.removeCallbacks(autoSlideRunnable);
    }

    // Current page, page count, which pages have loaded, and whether auto-sliding has started.
    static class PageState {
        private int currentPage = 0;
        private int pageCount = 0;
        private boolean[] visited;
        private boolean looping = false;

        PageState(int currentPage, int maxPages) {
            this.pageCount = maxPages;
            this.visited = new boolean[pageCount];
            this.currentPage = currentPage;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getPageCount() {
            return pageCount;
        }

        public boolean[] getVisited() {
            return visited;
        }

        public boolean isLooping() {
            return looping;
        }

        public void setLooping(boolean looping) {
            this.looping = looping;
        }

    }

    private Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks that arrive after the fragment is detached do nothing and post no further
            // tick.
            if (isAdded()) {
                // Example: with 4 pages, ticks move from page 0 to 1, 2 and 3. The tick that finds
                // page 3 (at least 4 - 1) stops sliding and opens authentication instead of
                // scrolling.
                if (pageState.getCurrentPage() >= (pageState.getPageCount() - 1)) {
                    stopAutoSlide();
                    openAuthentication();
                    return;
                }
                scrollToPage(pageState.getCurrentPage() + 1);
                handler.postDelayed(this, 3000);
                AppUtils2.log("slided " + pageState.getCurrentPage());
            }
        }
    };

    public void onPageVisited(int position) {
        if (pageState != null) {
            // Positions come from buildFragments, so they fall within 0 to pageCount - 1.
            pageState.getVisited()[position] = true;
            // Only the first page's load starts sliding, and only while it has not yet begun.
            if (position == 0 && !pageState.isLooping()) {
                startAutoSlide(2000);
            }
        }
    }

    private void scrollToPage(int page) {
        if (isAdded()) {
            ((ViewPager) rootView.findViewById(R.id.viewpager_branding)).setCurrentItem(page, true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_skip) {
            onSkipClicked();
        }
    }

    private void onSkipClicked() {
        openAuthentication();
    }

    private void openAuthentication() {
        // Starts the authentication activity on top; this activity is not finished here.
        getActivity().startActivity(AuthenticationActivity.getUserIntent(getActivity(), user));
    }
}

/*
 * Presents a one-time onboarding carousel of three slide layouts in a ViewPager, with a row of
 * dots marking the current slide and a skip button. The page-change listener rebuilds the dots and
 * relabels the button, which reads the start text on the last slide. Pressing the button on any
 * slide asks the authentication activity to finish the welcome flow. On API 21 and above the
 * window content is laid out behind a transparent status bar.
 */
package org.belrenex.learnwise.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class WelcomeFragment extends BaseFragment {

    private View rootView;
    private ViewPager viewPager;
    private WelcomePagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private Button skipButton;
    private TextView[] dots;
    /**
     * Sets both the page count and the number of dots, so another layout here adds a page and a
     * dot.
     */
    private int[] slideLayouts;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    protected View getContentView() {
        rootView = inflateLayout(R.layout.activity_welcome);
        ((AuthenticationActivity) getActivity()).setFullScreen(false);
        setHeaderVisible(false);
        initViews();
        return rootView;
    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets content extend under the status bar; setStatusBarTransparent then makes that
            // bar see-through.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        viewPager = rootView.findViewById(R.id.view_pager);
        dotsLayout = rootView.findViewById(R.id.layoutDots);
        skipButton = rootView.findViewById(R.id.btn_skip);
        // layouts of all welcome slides
        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3};
        // adding bottom dots
        addDots(0);
        // making notification bar transparent
        setStatusBarTransparent();
        pagerAdapter = new WelcomePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // pageChangeListener is a field initialized when the fragment is constructed, so it
        // already exists here.
        viewPager.addOnPageChangeListener(pageChangeListener);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipWelcome();
            }
        });
    }

    /**
     * Reached from the button on any slide, not only the last, so skipping and starting end the
     * flow the same way.
     */
    private void skipWelcome() {
        ((AuthenticationActivity) getActivity()).finishWelcome();
    }

    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            // setStatusBarColor only takes effect while the window draws system bar backgrounds,
            // hence this flag first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Rebuilds the dot row from scratch. Both color arrays are indexed by the current page, so
     * each needs an entry per slide: on page 1 all three dots take inactive color [1], then dot 1
     * takes active color [1].
     */
    private void addDots(int currentPage) {
        dots = new TextView[slideLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Clearing first keeps exactly one dot per slide instead of appending a new row on each
        // page change.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the index when there are no slides, since the loop above then creates no dots.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Pages are plain views inflated from slideLayouts, and each view is itself the key ViewPager
     * tracks, which is why isViewFromObject compares identity and destroyItem removes that same
     * view.
     */
    public class WelcomePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without attaching so the adapter can add it to the container itself on the
            // next line.
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    //  page change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Redraws every dot with the colors for the newly selected page.
            addDots(position);

            // changing the skip button text
            if (position == slideLayouts.length - 1) {
                // last page: show the start text
                skipButton.setText(getString(R.string.start));

            } else {
                // still pages are left
                skipButton.setText(getString(R.string.skip_text));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        // Scroll progress and scroll state are ignored; only the final page selection updates the
        // screen.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Logs this screen view on each resume, tagged with whether AppUtils reports a type-four
        // user.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " One time welcome Screen ");
    }
}

package org.belrenex.learnwise.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.belrenex.learnwise.android.fragments.CourseHomeFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;


    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    /**
     * Returns the fragment shown at the given position
     */
    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * Returns the number of pages
     */
    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /**
     * Returns the title of the page at the given position
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The tab info is looked up in the fragment's arguments under its fully qualified class
        // name.
        return getTabTitle(fragments.get(position), fragments.get(position).getClass()
                .getName());
    }

    /**
     * Returns title of the tab, or "N" when the fragment carries no tab info
     */
    private String getTabTitle(Fragment fragment, String tabTag) {
        if (fragment != null && fragment.getArguments() != null
                && fragment.getArguments().containsKey(tabTag)) {
            // Throws ClassCastException if the value stored under that key is not a TabInfo.
            CourseHomeFragment.TabInfo info = (CourseHomeFragment.TabInfo) fragment.getArguments()
                    .get(tabTag);
            return info.getTitle();
        } else {
            return "N";
        }
    }
}

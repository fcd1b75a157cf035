package org.belrenex.learnwise.android.adapters;

import android.support.v4.app.g_2;
import android.support.v4.app.l;
import android.support.v4.app.p;

import java.util.List;

import org.belrenex.learnwise.android.fragments.CourseHomeFragment;

public class TabPagerAdapter extends p {
    private List<g_2> fragments;


    public TabPagerAdapter(l fm, List<g_2> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    /**
     * Returns the fragment shown at the given position
     */
    @Override
    public g_2 a(int position) {
        return this.fragments.get(position);
    }

    /**
     * Returns the number of pages
     */
    @Override
    public int b() {
        return this.fragments.size();
    }

    /**
     * Returns the title of the page at the given position
     */
    @Override
    public CharSequence c(int position) {
        // The tab info is looked up in the fragment's arguments under its fully qualified class
        // name.
        return getTabTitle(fragments.get(position), fragments.get(position).getClass()
                .getName());
    }

    /**
     * Returns title of the tab, or "N" when the fragment carries no tab info
     */
    private String getTabTitle(g_2 fragment, String tabTag) {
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

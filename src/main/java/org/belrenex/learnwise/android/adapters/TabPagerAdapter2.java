/*
 * Serves a list of fragments as ViewPager pages. FragmentStatePagerAdapter lets off-screen pages
 * have their state saved and be destroyed. Tab titles are read from each fragment's own arguments.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import org.belrenex.learnwise.android.ecell.EcellHomeFragment;

public class TabPagerAdapter2 extends FragmentStatePagerAdapter {
    /**
     * Held by reference, so replaceFragment writes into the caller's list.
     */
    private List<Fragment> fragments;

    public TabPagerAdapter2(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The argument key is the fragment's fully qualified class name.
        return getTitleArgument(fragments.get(position), fragments.get(position).getClass().getName());
    }

    // The tab title is stored in the fragment's arguments under its class name
    private String getTitleArgument(Fragment fragment, String fragName) {
        // Missing arguments or a missing key give "N". A value stored under the key must be an
        // EcellHomeFragment.TabArgs, or the cast throws ClassCastException.
        return fragment != null && fragment.getArguments() != null
                && fragment.getArguments().containsKey(fragName)
                ? ((EcellHomeFragment.TabArgs) fragment.getArguments().get(fragName)).getTitle()
                : "N";
    }

    /**
     * A null fragment or list is ignored. tabPosition must already be an index in the list.
     */
    public void replaceFragment(int tabPosition, Fragment fragment) {
        if (fragment != null && fragments != null) {
            fragments.set(tabPosition, fragment);
            notifyDataSetChanged();
        }
    }
}

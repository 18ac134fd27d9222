/*
 * Serves fragments to the pager in the order addFragment was called, and the page count is the
 * size of that list. Each page's title comes by index from the array given to the constructor.
 */
package com.teltezo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The pages of a tabbed screen: fragments added in page order, titled by titles. */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private final List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager manager, String[] titles, int count) {
        super(manager);
        this.titles = titles;
    }

    /** Adds the next page; its title is the one titles holds at that position. */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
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
        // Titles are indexed separately from the fragments, so the array needs at least as many
        // entries as pages added.
        return titles[position];
    }
}

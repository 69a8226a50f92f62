/*
 * Supplies a fixed set of fragments to a ViewPager by position. FragmentPagerAdapter calls getItem
 * only when a page's fragment is not already held by the FragmentManager.
 */
package com.xy.xydownloadviewsdk.tabview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of XYViewTab: one fragment each.
 */
public class XYFragmentVPAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list itself is kept, so its current size is the page count each time getCount
     * runs.
     */
    private final ArrayList<Fragment> fragments;

    public XYFragmentVPAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
}

/*
 * Serves PagerFragments from a list that setFragments can swap whole, after which the pager asks
 * getItemPosition where each of its current fragments went.
 */
package com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One PagerFragment per page; a new list replaces every page.
 */
public class FragmentVPAdapter extends FragmentStatePagerAdapter {
    private List<PagerFragment> fragments;

    public FragmentVPAdapter(FragmentManager fm, List<PagerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setFragments(List<PagerFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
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
    public int getItemPosition(Object object) {
        // A fragment still in the list moves to its new index; one not in it gets POSITION_NONE,
        // so the pager removes it and asks getItem for that position again.
        return fragments.contains(object) ? fragments.indexOf(object) : POSITION_NONE;
    }
}

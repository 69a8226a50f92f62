/*
 * Hosts the course tab. BaseFragment inflates fragment_tab_course, and initView places one
 * CourseListFragment into the frameContainer slot, so the list lives under this fragment's child
 * fragment manager. initData does nothing, and onDestroy only logs after the base teardown.
 */
package com.tortavo.classmainsdk.fragment.course;

import android.util.Log;
import android.widget.FrameLayout;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.tortavo.classmainsdk.calendar.group.GroupRecyclerView;
import com.tortavo.classmainsdk.fragment.course.lists.CourseListFragment;

public class CourseTabFragment extends BaseFragment {

    private FrameLayout frameLayout;

    private GroupRecyclerView mRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_course;
    }

    @Override
    protected void initData() {


    }


    private static final String TAG = "CourseTabFragment";
    @Override
    protected void initView() {
        // Adds a CourseListFragment to frameContainer unless one is already there, e.g. after
        // restore.
        if (getChildFragmentManager().findFragmentById(R.id.frameContainer) == null) {
            // commit() schedules the add rather than running it at once, so the child is not yet
            // attached when initView returns.
            getChildFragmentManager().beginTransaction().add(R.id.frameContainer, CourseListFragment.create()).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

    }
}

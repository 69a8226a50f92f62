package com.tortavo.classmainsdk.fragment.mine;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.tortavo.classmainsdk.fragment.mine.center.CenterMineFragment;

public class MineTabFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    protected void initView() {
        // The page is nested into this tab's container through getChildFragmentManager, and is
        // added only when the container holds none yet.
        if (getChildFragmentManager().findFragmentById(R.id.mine_frameContainer) == null) {
            CenterMineFragment centerMineFragment = CenterMineFragment.create();
            getChildFragmentManager().beginTransaction().add(R.id.mine_frameContainer,centerMineFragment).commit();
        }
    }

    @Override
    protected void initData() {

    }

}

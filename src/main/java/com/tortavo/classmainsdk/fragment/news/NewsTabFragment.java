/*
 * Hosts the news tab: it inflates the tab layout and places the group list fragment into the
 * container that later screens swap their own fragments into.
 */
package com.tortavo.classmainsdk.fragment.news;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.tortavo.classmainsdk.fragment.news.newsclass.NewsClassFragment;

public class NewsTabFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_news;
    }

    @Override
    protected void initView() {
        // The list is added only while the container is empty, so a view set up again does not
        // stack a second copy.
        if (getFragmentManager().findFragmentById(R.id.newsframeContainer) == null) {
            getFragmentManager().beginTransaction().add(R.id.newsframeContainer, NewsClassFragment.create()).commit();
        }

    }

    @Override
    protected void initData() {

    }
}

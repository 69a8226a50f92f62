/*
 * Shows system news rows built by NewsListConverter: type 10003 gets the header layout and type
 * 10002 the message layout. Only message rows have text bound here, from their date and content
 * fields.
 */
package com.tortavo.classmainsdk.fragment.news.newslist;

import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classmainsdk.R;

import java.util.List;

public class NewsListAdapter extends MutipleRecyclerAdapter {

    public NewsListAdapter( List<MultipleItemEntity> data) {
        super(data);
        // These numbers must match the item types NewsListConverter sets on the entities it
        // builds.
        addItemType(10003, R.layout.item_sys_news_header);
        addItemType(10002, R.layout.item_sys_news);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        super.convert(holder, entity);
        // Header rows (10003) match no case, so they keep their layout as inflated, with nothing
        // bound.
        switch (entity.getItemType()) {
            case 10002:
                String content = entity.getField("content");
                String id = entity.getField("id");
                String date = entity.getField("date");
                holder.setText(R.id.news_time, date);
                holder.setText(R.id.news_content, content);
                break;
        }
    }
}

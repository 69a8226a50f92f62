/*
 * Binds the group list rows. Type 10003 shows one news group with its avatar and, through
 * GroupNewReqUtils, its newest message and time. Type 10015 shows a live room with its title,
 * teacher, time, a state button and a share icon. The owner handles row clicks through the base
 * adapter, while share taps go to the OnNewsClassAdapterListener set from outside.
 */
package com.tortavo.classmainsdk.fragment.news.newsclass;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.utils.DateUtils;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.view.ClassButtonView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewsClassAdapter extends MutipleRecyclerAdapter {

    /**
     * Set by the owning fragment and read only at tap time, so it may be set after the rows are
     * bound.
     */
    private OnNewsClassAdapterListener onNewsClassAdapterListener;

    public void setOnNewsClassAdapterListener(OnNewsClassAdapterListener onNewsClassAdapterListener) {
        this.onNewsClassAdapterListener = onNewsClassAdapterListener;
    }

    public NewsClassAdapter(List<MultipleItemEntity> data) {
        super(data);
        // These two type codes must match the ones the converter writes and the fragment's click
        // handler checks.
        addItemType(10003, R.layout.item_news_class);
        addItemType(10015, R.layout.item_live_list);
    }


    @Override
    protected void convert(final MultipleViewHolder helper, final MultipleItemEntity item) {
        super.convert(helper, item);
        if (item.getItemType() == 10003) {
            String content = item.getField("content");
            String id = item.getField("id");
            String name = item.getField("name");
            String logo = item.getField("logo");
            int type = item.getField("type");
            String p = item.getField("p");

            helper.setText(R.id.newswclass_date, "10:00");
            helper.setText(R.id.newsclass_name, name);
            CircleImageView circleImageView = helper.getView(R.id.newsclass_iv);
            // Id "1" is the system entry that the converter adds, so it gets the system avatar.
            // Every other group gets the common avatar, and the logo field is not loaded.
            if ("1".equals(id)) {
                Glide.with(mContext).load(R.drawable.sys_customer_default_logo_icon).into(circleImageView);
            } else {
                Glide.with(mContext).load(R.drawable.kmc_customer_default_logo_icon).into(circleImageView);

            }
            // A request is issued every time the row is bound. The reply writes through this
            // holder only if it is still bound to the same item, and errors leave the text set above.
            helper.itemView.setTag(R.id.newsclass_content, item);
            GroupNewReqUtils.reqLasterNews(id, p, new GroupNewReqUtils.OnGroupNewReqUtilsListener() {
                @Override
                public void onSuccess(String msg, Long CreateTime) {
                    if (helper.itemView.getTag(R.id.newsclass_content) != item) {
                        return;
                    }
                    helper.setText(R.id.newsclass_content, msg);
                    // CreateTime is turned into a string and formatted by
                    // DateUtils.stampToHMForSys for the date slot.
                    String stampToHM = DateUtils.stampToHMForSys(CreateTime + "");
                    helper.setText(R.id.newswclass_date, stampToHM);
                }

                @Override
                public void onError(String msg) {

                }
            });


        } else {
            // Rows other than 10003 must carry a RoomBean under "roomBean"; the getters below read
            // it without a check.
            final RoomBean roomBean = item.getField("roomBean");
            String name = roomBean.getTeacherName();
            String tvTitle = roomBean.getRoomName();
            String date = roomBean.getDate();
            int state = roomBean.getState();
            TextView tv_title = helper.getView(R.id.tv_title);
            TextView tv_teachername = helper.getView(R.id.tv_teachername);
            TextView tv_time = helper.getView(R.id.tv_time);
            ClassButtonView classbtn = helper.getView(R.id.classbtn);
            tv_title.setText(tvTitle);
            tv_teachername.setText(name);
            tv_time.setText(date);
            // ClassButtonView picks its look from the room state.
            classbtn.setStype(state);

            AppCompatImageView shareBtn = helper.getView(R.id.share_btn);
            shareBtn.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and captures this row's RoomBean, so a
            // recycled holder always shares the room it currently shows.
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNewsClassAdapterListener != null) {
                        onNewsClassAdapterListener.onShareClick(roomBean);
                    }
                }
            });


        }
    }

    private void reqGroupLastNews() {
    }

    /**
     * The fragment implements this to open the share screen for a room.
     */
    public interface OnNewsClassAdapterListener {
        public void onShareClick(RoomBean roomBean);
    }


}

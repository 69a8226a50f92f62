/*
 * Binds RoomBean rows from TempClassListConverter to the item_templive_list layout under item type
 * 10015. Each bind fills the title, teacher names, begin time and state button, and shows a share
 * button only for rooms in state 0, and never to students. Share taps are forwarded to the single
 * OnRoomTempAdapter listener that RoomTempActivity sets.
 */
package com.tortavo.classmainsdk.fragment.course.temproom;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.classmainsdk.view.ClassButtonView;

import java.util.List;

public class RoomTempAdapter extends MutipleRecyclerAdapter {
    private static final RequestOptions OPTIONS=new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop();


    /**
     * Only one listener is kept, and a later call replaces it. Share taps are dropped while it is
     * null.
     */
    public void setOnRoomTempAdapter(OnRoomTempAdapter onRoomTempAdapter) {
        this.onRoomTempAdapter = onRoomTempAdapter;
    }

    private OnRoomTempAdapter onRoomTempAdapter;

    public interface OnRoomTempAdapter{
        void onShareClick(RoomBean roomBean);
    }

    /**
     * Both constructors register type 10015. This must equal the item type set by
     * TempClassListConverter, or rows will not map to this layout.
     */
    public RoomTempAdapter(List<MultipleItemEntity> data) {
        super(data);
        addItemType(10015, R.layout.item_templive_list);
    }


    public RoomTempAdapter(){
        super(null);
        addItemType(10015, R.layout.item_templive_list);
    }


    @Override
    protected void convert(final MultipleViewHolder holder, final MultipleItemEntity entity) {
        super.convert(holder, entity);
     final RoomBean roomBean=(RoomBean)entity.getField("roomBean");

        final String teacherName=roomBean.getTeacherName();
        final String title=roomBean.getRoomName();
        final String time= roomBean.getBegin();
        final int state=roomBean.getState();
        final TextView tv_title = holder.getView(R.id.tv_title);
        final TextView tvTeacherName = holder.getView(R.id.tv_teachername);
        final TextView tv_time = holder.getView(R.id.tv_time);
        final ClassButtonView classButtonView=holder.getView(R.id.classbtn);

        // Uses the getTeacherName overload that takes a separator, so several teachers show as a
        // single line joined by "、".
        tvTeacherName.setText("讲师："+roomBean.getTeacherName("、"));
        tv_title.setText(title);
        tv_time.setText(time);
        classButtonView.setStype(state);
        AppCompatTextView
                shareButton=(AppCompatTextView)holder.getView(R.id.share_btn);
        // The share button is visible only for state 0, the same state RoomTempActivity requires
        // before entering a room. The student check below then overrides it.
        shareButton.setVisibility(state==0?View.VISIBLE:View.GONE);

        if(SystemUtils.isStudent()){
            shareButton.setVisibility(View.GONE);
        }

        // The listener is re-set on every bind and captures this row's bean, so a recycled view
        // always shares the room it currently shows.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRoomTempAdapter!=null) {
                    onRoomTempAdapter.onShareClick(roomBean);
                }
            }
        });
    }

}

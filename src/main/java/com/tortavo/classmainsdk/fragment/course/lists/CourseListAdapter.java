/*
 * Binds course-list items of type 10000 to the item_list_course layout, filling in a title, a
 * progress count and a cover image. Items whose classId is "0" are the 15-minute class entry that
 * CourseListConverter puts first in the list. For that entry the count text and image differ, and
 * the count text also depends on whether the user is a student.
 */
package com.tortavo.classmainsdk.fragment.course.lists;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.utils.GlideUtils;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.utils.StringUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;

import java.util.List;

public class CourseListAdapter extends MutipleRecyclerAdapter {

    public CourseListAdapter(List<MultipleItemEntity> mData) {
        super(mData);
        // Only item type 10000 is registered, which is the type CourseListConverter gives to every
        // entry it builds.
        addItemType(10000, R.layout.item_list_course);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        super.convert(holder, entity);
        final String name = entity.getField("name");
        final String id = entity.getField("id");
        final String imgUrl = entity.getField("imgurl");
        final String classId = entity.getField("classId");
        // end and total are stored as ints by the converter, so they unbox directly. For example
        // end 3 and total 10 show as "3/10".
        final int end = entity.getField("end");
        final int total = entity.getField("total");
        holder.setText(R.id.tv_title, name);
        // classId "0" marks the free-class entry. Students see its count of ended and total
        // temporary rooms, while other users see a prompt to quickly create a free live class.
        if (!classId.equals("0")){
            holder.setText(R.id.classcount_tv, end + "/" + total);
        }else {
            if (SystemUtils.isStudent()){
                holder.setText(R.id.classcount_tv, end + "/" + total);
            }else {
                holder.setText(R.id.classcount_tv, "快速创建免费直播，体验直播课堂 ");
            }
        }
        final ImageView imageView = (ImageView) holder.getView(R.id.course_iv);
        // Real courses without a cover URL get the blank drawable, and those with a URL use the
        // same drawable as placeholder and error image. The free entry always shows the
        // free_live_icon drawable.
        if (!classId.equals("0")){
            if (StringUtils.isEmpty(imgUrl)){
                Glide.with(mContext).load(R.drawable.course_blank).apply(GlideUtils.OPTIONS).into(imageView);
            }else {
                Glide.with(mContext).load(imgUrl).placeholder(R.drawable.course_blank).error(R.drawable.course_blank).apply(GlideUtils.OPTIONS).into(imageView);
            }
        }else {
            Glide.with(mContext).load(R.drawable.free_live_icon).apply(GlideUtils.OPTIONS).into(imageView);
        }

    }

}

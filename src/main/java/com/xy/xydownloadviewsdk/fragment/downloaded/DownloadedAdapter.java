/*
 * Binds each MultipleItemEntity of item type 20001 to a course row, reading the CourseBean stored
 * under the "coursebean" field. Each bind fills in the title, the downloaded count and the cover
 * image, then wires click handlers that forward to an optional OnDownloadedAdapterListener. The
 * delete text reports the bean together with its current adapter position, and both the row and
 * the right arrow report an item click. The listener is read at click time, so it can be set after
 * the adapter is attached, as DownLoadedFragment does.
 */
package com.xy.xydownloadviewsdk.fragment.downloaded;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.utils.GlideUtils;
import com.xy.xydownloadviewsdk.R;
import com.xy.xydownloadviewsdk.bean.CourseBean;

import java.util.List;

public class DownloadedAdapter extends MutipleRecyclerAdapter {

    private static final RequestOptions OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop();
    /**
     * May be null; every click handler checks for null before calling it.
     */
    private OnDownloadedAdapterListener onDownloadedAdapterListener;

    public void setOnDownloadedAdapterListener(OnDownloadedAdapterListener onDownloadedAdapterListener) {
        this.onDownloadedAdapterListener = onDownloadedAdapterListener;
    }


    public DownloadedAdapter(List<MultipleItemEntity> data) {
        super(data);
        // The type must equal the one DownloadedConverter assigns, so that rows use
        // item_downloaded_course.
        addItemType(20001, R.layout.item_downloaded_course);
    }

    @Override
    protected void convert(final MultipleViewHolder helper, final MultipleItemEntity entity) {
        super.convert(helper, entity);
        // The key must match the field name that DownloadedConverter sets.
        final CourseBean courseBean = entity.getField("coursebean");
        helper.setText(R.id.tv_title, courseBean.getName());
        // The count is made a string by concatenation, so 3 becomes "3".
        helper.setText(R.id.text_num_tv, courseBean.getDownloadedCount() + "");

        ImageView imageView = helper.getView(R.id.course_iv);
        // Both the placeholder and the error image use course_blank, so a missing cover looks the
        // same as a failed load.
        Glide.with(mContext)
                .load(courseBean.getImgUrl())
                .placeholder(R.drawable.course_blank)
                .error(R.drawable.course_blank)
                .apply(GlideUtils.OPTIONS)
                .into(imageView);


        final TextView deleteTv = helper.getView(R.id.tv_delete);
        // Handlers are set again on each bind, so a recycled view reports its current bean and not
        // an earlier one.
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDownloadedAdapterListener != null) {
                    // The position is read at click time rather than bind time, so it reflects
                    // rows moved since binding.
                    onDownloadedAdapterListener.onDelete(courseBean, helper.getAdapterPosition());
                }
            }
        });

        RelativeLayout view = helper.getView(R.id.item_rl);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDownloadedAdapterListener != null){
                    onDownloadedAdapterListener.onClickItem(courseBean);
                }
            }
        });

        AppCompatImageView imageViewRight = helper.getView(R.id.right_arrow);
        // The arrow raises the same item click as the row.
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDownloadedAdapterListener != null){
                    onDownloadedAdapterListener.onClickItem(courseBean);
                }
            }
        });
    }

    /**
     * Implemented by DownLoadedFragment to confirm deletes and open the course details.
     */
    public interface OnDownloadedAdapterListener {

        void onDelete(CourseBean courseBean, int pos);

        void onClickItem(CourseBean bean);
    }
}

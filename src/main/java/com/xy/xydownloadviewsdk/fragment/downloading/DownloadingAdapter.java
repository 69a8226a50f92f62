/*
 * Binds MultipleItemEntity rows, each carrying a ClassBean under the key "classbean", to the
 * item_downloading_course layout. Row taps become OnDownloadedAdapterListener callbacks.
 * updateStatus, updateRate and updateSize scan the rows for a class id, change the bean and call
 * notifyItemChanged, so convert redraws that row. delData removes the first row matching an id.
 * isDownloading reports whether any row has status 1, which the fragment uses for its pause/start
 * toggle.
 */
package com.xy.xydownloadviewsdk.fragment.downloading;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.xy.xydownloadviewsdk.R;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.utils.DownUtils;
import com.tortavo.classmainsdk.view.ClassButtonView;

import java.util.List;

public class DownloadingAdapter extends MutipleRecyclerAdapter {

    /**
     * Glide options shared by all rows: cache everything on disk, no fade, center crop; being
     * static, they are built once.
     */
    private static final RequestOptions OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop();

    private OnDownloadedAdapterListener onDownloadedAdapterListener;

    public void setOnDownloadedAdapterListener(OnDownloadedAdapterListener onDownloadedAdapterListener) {
        this.onDownloadedAdapterListener = onDownloadedAdapterListener;
    }

    public DownloadingAdapter(List<MultipleItemEntity> data) {
        super(data);
        // Item type 20002 must equal the type DownloadingConverter sets, or rows get no layout.
        addItemType(20002, R.layout.item_downloading_course);
    }


    /**
     * The counter i advances for every row, so it equals the adapter position. An id found at
     * index 2 calls notifyItemChanged(2). The scan does not stop at a match, so every row with
     * that id is updated.
     */
    public void updateStatus(String classid, int status) {
        int i = 0;
        for (MultipleItemEntity entity : getData()) {
            ClassBean classBean = entity.getField("classbean");
            if (classBean.getId().equals(classid)) {
                classBean.setStatus(status);
                notifyItemChanged(i);
            }
            i++;
        }

    }

    /**
     * Returns true at the first row with status 1; an empty adapter gives false.
     */
    public boolean isDownloading() {
        for (MultipleItemEntity entity : getData()) {
            ClassBean classBean = entity.getField("classbean");
            if (classBean.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the speed in bytes that convert prints with a "/s" suffix, though only rows with
     * status 1 display it.
     */
    public void updateRate(String classid, long rate) {
        int i = 0;
        for (MultipleItemEntity entity : getData()) {
            ClassBean classBean = entity.getField("classbean");
            if (classBean.getId().equals(classid)) {
                classBean.setRateSize(rate);
                notifyItemChanged(i);
            }
            i++;
        }
    }

    /**
     * Updates the downloaded byte count that convert shows in downloaded_size beside the total
     * size.
     */
    public void updateSize(String classid, long size) {
        int i = 0;
        for (MultipleItemEntity entity : getData()) {
            ClassBean classBean = entity.getField("classbean");
            if (classBean.getId().equals(classid)) {
                classBean.setDownSize(size);
                notifyItemChanged(i);
            }
            i++;
        }

    }


    /**
     * Stops after the first match because remove(i) shifts the later rows and changes the list
     * being iterated.
     */
    public void delData(String classid) {

        int i = 0;
        for (MultipleItemEntity entity : getData()) {
            ClassBean classBean = entity.getField("classbean");
            if (classBean.getId().equals(classid)) {
                remove(i);
                return;
            }
            i++;
        }
    }

    @Override
    protected void convert(final MultipleViewHolder helper, MultipleItemEntity entity) {
        super.convert(helper, entity);
        final ClassBean classBean = entity.getField("classbean");
        helper.setText(R.id.tv_title, classBean.getTitle());
        helper.setText(R.id.downloaded_size, DownUtils.getPrintSize(classBean.getDownSize()));
        helper.setText(R.id.all_size, DownUtils.getPrintSize(classBean.getSize()));


        final TextView delTV = helper.getView(R.id.tv_delete);
        delTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDownloadedAdapterListener != null) {
                    onDownloadedAdapterListener.onDelete(classBean, helper.getAdapterPosition());
                }
            }
        });

        final TextView rateTv = helper.getView(R.id.rate_tv);
        final AppCompatImageView statusImage = helper.getView(R.id.status_imageview);
        final ClassButtonView enterVodButtonView = helper.getView(R.id.entervod);

        // Rows are recycled, so the rate text and status label are reset on every bind before the
        // status branches decide what to show.
        rateTv.setVisibility(View.VISIBLE);
        AppCompatTextView statusText = helper.getView(R.id.status_text);
        statusText.setVisibility(View.GONE);
        // A status outside 0 to 4 matches no branch, so the icon, rate text and entervod button
        // keep whatever the recycled view last showed.
        if (classBean.getStatus() == 4) {
            rateTv.setText("0B/s");
            statusImage.setVisibility(View.VISIBLE);
            enterVodButtonView.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(R.drawable.player_big_icon)
                    .apply(OPTIONS)
                    .into(statusImage);
            statusText.setText("等待中");
            statusText.setVisibility(View.VISIBLE);
        } else if (classBean.getStatus() == 1) {
            rateTv.setText(DownUtils.getPrintSize(classBean.getRateSize()) + "/s");
            statusImage.setVisibility(View.VISIBLE);
            enterVodButtonView.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(R.drawable.pause_icon)
                    .apply(OPTIONS)
                    .into(statusImage);
        } else if (classBean.getStatus() == 0) {
            rateTv.setText("0B/s");
            statusImage.setVisibility(View.VISIBLE);
            enterVodButtonView.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(R.drawable.player_big_icon)
                    .apply(OPTIONS)
                    .into(statusImage);

            statusText.setText("已暂停");
            statusText.setVisibility(View.VISIBLE);
        } else if (classBean.getStatus() == 3) {
            rateTv.setText("0B/s");
            statusImage.setVisibility(View.GONE);
            statusImage.setVisibility(View.VISIBLE);
            enterVodButtonView.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(R.drawable.player_big_icon)
                    .apply(OPTIONS)
                    .into(statusImage);

        } else if (classBean.getStatus() == 2) {
            rateTv.setText("0B/s");
            statusImage.setVisibility(View.VISIBLE);
            enterVodButtonView.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(R.drawable.down_refresh_icon)
                    .apply(OPTIONS)
                    .into(statusImage);
            statusText.setText("下载失败");
            statusText.setVisibility(View.VISIBLE);
        }

        // The status is read when the icon is tapped, not at bind time: status 3 goes to
        // enterClass, and every other status goes to onClickItem.
        statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (classBean.getStatus() == 3) {
                    if (onDownloadedAdapterListener != null) {
                        onDownloadedAdapterListener.enterClass(classBean);
                    }
                } else {
                    if (onDownloadedAdapterListener != null) {
                        onDownloadedAdapterListener.onClickItem(classBean);
                    }
                }


            }
        });

        // Every branch above hides entervod, so this listener fires only if the button is made
        // visible elsewhere.
        enterVodButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownloadedAdapterListener != null) {
                    onDownloadedAdapterListener.enterClass(classBean);
                }


            }
        });
    }

    /**
     * Implemented by DownLoadingFragment in updateListDataView. onDelete receives the position the
     * holder has at tap time.
     */
    public interface OnDownloadedAdapterListener {


        void enterClass(ClassBean classBean);

        void onDelete(ClassBean classBean, int position);

        void onClickItem(ClassBean classBean);
    }


}

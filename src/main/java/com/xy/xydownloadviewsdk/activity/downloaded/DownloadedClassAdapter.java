/*
 * Binds downloaded-class rows, each a MultipleItemEntity holding a ClassBean under "classbean",
 * and reports delete and play taps to a listener set by the activity. delData and updateStatus
 * search the rows by bean id and act on the first match. A check-box tap writes straight into the
 * bound bean, so no extra callback is needed for selection.
 */
package com.xy.xydownloadviewsdk.activity.downloaded;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.xy.xydownloadviewsdk.R;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.utils.DownUtils;

import java.util.List;

/**
 * name：DownloadedClassAdapter
 */
public class DownloadedClassAdapter extends MutipleRecyclerAdapter {

    /**
     * May be null; delete and play taps are then ignored.
     */
    private OnDownloadedClassAdapterListener onDownloadedAdapterListener;
    public void setOnDownloadedAdapterListener (OnDownloadedClassAdapterListener onDownloadedAdapterListener) {
        this.onDownloadedAdapterListener = onDownloadedAdapterListener;
    }

    /**
     * 构造方法
     */
    public DownloadedClassAdapter(List<MultipleItemEntity> data) {
        super(data);
        //已下载课程 Item 类型
        addItemType(20002, R.layout.item_downloaded_class);
    }

    public void delData (String id) {
        // i counts rows alongside the loop, so remove(i) drops the matched row; if no id matches,
        // nothing changes.
        int i = 0;
        for (MultipleItemEntity item : getData()){
            ClassBean data = (ClassBean) item.getField("classbean");
            if (data.getId().equals(id)) {
                remove(i);
                // Stops iterating right after remove, before the loop steps over the changed list.
                break;
            }
            i++;
        }
    }

    public void updateStatus (ClassBean cb) {
        int i = 0;
        for (MultipleItemEntity item : getData()){
            ClassBean data = (ClassBean) item.getField("classbean");
            if (data.getId().equals(cb.getId())){
                // Copies only the checked flag; for example, a bean checked by select-all updates
                // the matching row's bean and redraws row i.
                data.setChecked(cb.isChecked());
                notifyItemChanged(i);
                break;
            }
            i++;
        }
    }

    @Override
    protected void convert(final MultipleViewHolder helper, MultipleItemEntity entity) {
        super.convert(helper, entity);
        final ClassBean classBean = (ClassBean) entity.getField("classbean");
        helper.setText(R.id.title_tv, classBean.getTitle())
                .setText(R.id.class_size_tv, DownUtils.getPrintSize(classBean.getSize()));

        final ImageButton checkBtn = (ImageButton)helper.getView(R.id.select_btn);
        RelativeLayout layout = (RelativeLayout)helper.getView(R.id.mainlayout);
        ImageButton playBtn = (ImageButton)helper.getView(R.id.play_icon_iv);
        // showCheck, set by the activity's updateView, decides whether the row shows the check box
        // or the play icon.
        if (classBean.isShowCheck()){
            checkBtn.setVisibility(View.VISIBLE);
            layout.setClickable(false);
            playBtn.setVisibility(View.GONE);
        }else{
            checkBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            layout.setClickable(false);
        }
        checkBtn.setSelected(classBean.isChecked());
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the box and stores the state on the bean, which the activity's
                // delete-selected scan reads later.
                checkBtn.setSelected(!checkBtn.isSelected());
                classBean.setChecked(checkBtn.isSelected());
            }
        });

        TextView delete = (TextView) helper.getView(R.id.tv_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDownloadedAdapterListener!=null){
                    // Position is read at click time rather than bind time, so it stays correct
                    // after earlier rows are removed.
                    onDownloadedAdapterListener.onDelete(classBean, helper.getAdapterPosition());
                }
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownloadedAdapterListener!=null){
                    onDownloadedAdapterListener.onClickItem(classBean);
                }
            }
        });
    }


    /**
     * 课程 Item 事件监听
     */
    public interface OnDownloadedClassAdapterListener{
        void onDelete (ClassBean classBean, int pos);
        void onClickItem(ClassBean classBean);
    }

}

/*
 * groupId, token and isPaas should be set before loadData, which resets the breadcrumb to a single
 * root entry with id "0" and fetches that folder's children through ApiUtils.getYunPanFile. Every
 * folder change goes through load, which clears the selection and replaces the list with one row
 * per FileBean, stored under the field key "file". Tapping a folder pushes a breadcrumb and loads
 * that folder. Tapping any other file only marks it as selected, and every row is redrawn to move
 * the highlight. OK passes the selection to choose, which routes it by type, and then hides the
 * view.
 */
package com.tortavo.classcommonlib.ui.docmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.api.ApiUtils;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.navtab.HierarchyBean;
import com.tortavo.classcommonlib.navtab.HierarchyClickListener;
import com.tortavo.classcommonlib.navtab.HierarchyNavigatioinLayout;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's cloud drive: a breadcrumb bar over the files of the open folder. A folder opens on
 * a tap, a breadcrumb goes back up; OK hands the chosen file on (a document to onOkBtnClick, audio
 * or video to onMediaSelect, a picture to onImageSelect); closing reports onOkBtnClick(null...).
 */
public class DocManagerView extends BaseLayout {

    public interface OnDocManagerViewListener {
        void onOkBtnClick(String docId, String url, String name);

        void onMediaSelect(String name, String mediaId, int time, boolean isVideo);

        void onImageSelect(String docId, String url, String name);
    }

    /**
     * This is the id of the drive's top folder, used both for the root breadcrumb and for the load
     * request.
     */
    private static final String ROOT = "0";
    /**
     * This is the only item type in the list; it maps every row to item_docmanager.
     */
    private static final int TYPE_FILE = 30010;

    /**
     * isPaas is passed straight to each getYunPanFile call, so a change takes effect on the next
     * load.
     */
    public boolean isPaas;
    private String groupId;
    private String token;
    private String teacherId;
    private HierarchyNavigatioinLayout navigation;
    private FileAdapter adapter;
    /**
     * Holds the file highlighted for OK. Every load clears it, so a selection never carries over
     * to another folder.
     */
    private FileBean selected;
    private OnDocManagerViewListener onDocManagerViewListener;

    public DocManagerView(Context context) {
        super(context);
    }

    public DocManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_docmanager;
    }

    @Override
    protected void initView() {
        navigation = bindViewId(R.id.doc_navigation);
        navigation.setHierarchyClickListener(new HierarchyClickListener() {
            @Override
            public void onItemClick(View view, HierarchyBean bean) {
                // This listener only loads the tapped breadcrumb's folder; it adds or removes no
                // breadcrumbs itself.
                load(bean.getId());
            }
        });
        RecyclerView recyclerView = bindViewId(R.id.doc_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FileAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // getField casts the stored value to FileBean. Every row built in load stores one
                // under the key "file".
                FileBean file = adapter.getData().get(position).getField("file");
                // Folders can never be selected: a tap opens them, pushing a breadcrumb before
                // loading.
                if (file.getType() == FileBean.TYPE_FOLDER) {
                    navigation.addItem(new HierarchyBean(file.getName(), file.getId()));
                    load(file.getId());
                } else {
                    selected = file;
                    // The whole list is redrawn because both the old and the new highlighted rows
                    // must change. convert compares each row's file with selected by reference.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        bindViewId(R.id.doc_ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, or with no listener set, OK is ignored and the view stays
                // open.
                if (selected != null && onDocManagerViewListener != null) {
                    choose(selected);
                    setVisibility(GONE);
                }
            }
        });
        bindViewId(R.id.doc_close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (onDocManagerViewListener != null) {
                    // Closing is reported as onOkBtnClick with three nulls, so that callback must
                    // treat null as "nothing chosen".
                    onDocManagerViewListener.onOkBtnClick(null, null, null);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void choose(FileBean file) {
        if (file.getType() == FileBean.TYPE_MEDIA) {
            // isVideo is true only for names ending in ".mp4" in any letter case. The time
            // argument is always 0 here.
            onDocManagerViewListener.onMediaSelect(file.getName(), file.getId(), 0, file.getName().toLowerCase().endsWith(".mp4"));
        } else if (file.getType() == FileBean.TYPE_IMAGE) {
            onDocManagerViewListener.onImageSelect(file.getId(), file.getFileUrl(), file.getName());
        } else {
            // Every type other than media and image, documents included, goes to onOkBtnClick.
            onDocManagerViewListener.onOkBtnClick(file.getId(), file.getFileUrl(), file.getName());
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setOnDocManagerViewListener(OnDocManagerViewListener listener) {
        this.onDocManagerViewListener = listener;
    }

    /** Opens the drive at its root. */
    public void loadData() {
        List<HierarchyBean> root = new ArrayList<>();
        // This replaces the whole breadcrumb with one root entry, so loadData returns to the top
        // from any depth.
        root.add(new HierarchyBean(getContext().getString(R.string.doc_root), ROOT));
        navigation.setBeans(root);
        load(ROOT);
    }

    private void load(String parentId) {
        // selected is cleared before the request, so while a folder loads, OK does nothing even
        // though the old rows are still shown.
        selected = null;
        // The role is always "teacher". Replies are not matched to the request that asked for
        // them, so if two folders are opened quickly the list shows whichever reply arrives last.
        ApiUtils.getYunPanFile(groupId, parentId, "teacher", token, isPaas, new ApiUtils.ApiUtilsListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object o) {
                List<MultipleItemEntity> rows = new ArrayList<>();
                // The result object is cast to a list of FileBean; a result of another type fails
                // here with ClassCastException.
                for (FileBean file : (List<FileBean>) o) {
                    rows.add(MultipleItemEntity.builder().setItemType(TYPE_FILE).setField("file", file).build());
                }
                // replaceData swaps in the whole new list, dropping the previous folder's rows.
                adapter.replaceData(rows);
            }

            @Override
            public void onError(int code, String message) {
                // On error, the previous folder's rows stay listed, while the selection has
                // already been cleared.
                showToast(message);
            }
        });
    }

    private class FileAdapter extends MutipleRecyclerAdapter {

        FileAdapter() {
            // The adapter is built with no data; load supplies the rows through replaceData.
            super(null);
            addItemType(TYPE_FILE, R.layout.item_docmanager);
        }

        @Override
        protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
            FileBean file = entity.getField("file");
            holder.setText(R.id.doc_name_tv, file.getName());
            // The highlight uses a reference comparison, so only the exact FileBean that was
            // tapped is highlighted. After a reload, no row matches until the next tap.
            holder.itemView.setSelected(file == selected);
        }
    }
}

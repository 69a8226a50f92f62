/*
 * Shows previously searched phone numbers in a two-column grid loaded from app preferences, and
 * reports taps on an entry to a listener. The user can enter a delete mode to remove single
 * entries or clear all of them. initData reads the stored JSON string and builds a MyAdapter
 * through reSetData. addHistory appends a phone not yet listed, and each add or single removal
 * rewrites the whole list to the same preference key through updateStoreData. The isShowDel flag
 * and each item's "delicon" field are kept in step, so existing rows and rows added later both
 * show the delete icon in the current mode.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classmainsdk.utils.json.JsonUtils;

import java.util.List;

public class HistorySearchListView extends BaseLayout {
    private AppCompatImageView deleteIconImage;
    private AppCompatTextView deleteAllText;
    private AppCompatTextView overText;
    private RecyclerView mRecyclerView;
    /**
     * Current delete mode; copied into the "delicon" field of each item built in addHistory so a
     * new row matches the rows already on screen.
     */
    private boolean isShowDel = false;
    private MyAdapter myAdapter;
    /**
     * Preference key under which the list is stored as JSON: initData reads it, updateStoreData
     * overwrites it and removeAll deletes it.
     */
    public static final String phoneListKey = "phoneListKey";

    public interface OnHistorySearchListViewListener {
        void onItemClick(String phone);
    }

    private OnHistorySearchListViewListener onHistorySearchListViewListener;

    public void setOnHistorySearchListViewListener(OnHistorySearchListViewListener onHistorySearchListViewListener) {
        this.onHistorySearchListViewListener = onHistorySearchListViewListener;
    }

    public HistorySearchListView(Context context) {
        super(context);
    }

    public HistorySearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistorySearchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置是否显示删除按纽
     *
     * @param isShow
     */
    public void setShowDel(boolean isShow) {
        // In delete mode the "clear all" and "done" texts appear and the trash icon hides;
        // INVISIBLE rather than GONE keeps their layout space.
        if (isShow) {
            deleteAllText.setVisibility(VISIBLE);
            overText.setVisibility(VISIBLE);
            deleteIconImage.setVisibility(INVISIBLE);
        } else {
            deleteAllText.setVisibility(INVISIBLE);
            overText.setVisibility(INVISIBLE);
            deleteIconImage.setVisibility(VISIBLE);
        }
        isShowDel = isShow;
        int index = 0;
        // Each row is notified by position so convert re-reads its "delicon" flag; with three
        // items, positions 0, 1 and 2 are refreshed in turn.
        for (MultipleItemEntity item : myAdapter.getData()) {
            item.setField("delicon", isShow);
            myAdapter.notifyItemChanged(index);
            index++;
        }
    }

    @Override
    protected void initView() {
        deleteIconImage = bindViewId(R.id.delete_icon_image);
        deleteAllText = bindViewId(R.id.delete_all_text);
        overText = bindViewId(R.id.over_text);
        mRecyclerView = bindViewId(R.id.phone_recycler_view);
        // Two columns, scrolling vertically, not reversed.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        initEvent();
    }

    private void initEvent() {
        deleteIconImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setShowDel(true);
            }
        });
        overText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setShowDel(false);
            }
        });
        deleteAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAll();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_historysreachlist;
    }

    @Override
    protected void initData() {
        String phoneData = XYPreference.getCustomAppProfile(phoneListKey);
        List<MultipleItemEntity> data;
        // An empty or missing stored string yields null, which reSetData passes to the adapter
        // constructor as the initial data.
        if (TextUtils.isEmpty(phoneData)) {
            data = null;
        } else {
            data = JsonUtils.getInstance().parsePhoneJson(phoneData);
        }
        reSetData(data);
    }

    private void reSetData(List<MultipleItemEntity> data) {
        // A fresh adapter replaces the previous one and its click listener, which is how removeAll
        // empties the grid.
        myAdapter = new MyAdapter(data);
        mRecyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleItemEntity item = (MultipleItemEntity) adapter.getData().get(position);
                String phone = (String) item.getField("phone");
                // Called without a null check, so setOnHistorySearchListViewListener has to be
                // called before the user can tap a row.
                onHistorySearchListViewListener.onItemClick(phone);
            }
        });
    }

    public class MyAdapter extends MutipleRecyclerAdapter {
        public MyAdapter(List<MultipleItemEntity> data) {
            super(data);
            // Rows are inflated from item_historysreach for type 5000, the same type addHistory
            // gives each new item.
            addItemType(5000, R.layout.item_historysreach);
        }

        @Override
        protected void convert(final MultipleViewHolder holder, final MultipleItemEntity item) {
            super.convert(holder, item);

            String name = (String) item.getField("name");
            String phone = (String) item.getField("phone");

            holder.setText(R.id.history_val_tv, phone);
            holder.setText(R.id.history_name_tv, name);
            // The Boolean is unboxed in the if below, so every item must carry a "delicon" value;
            // addHistory always sets one.
            Boolean isShowIcon = (Boolean) item.getField("delicon");
            AppCompatImageView deleteImg = (AppCompatImageView) holder.getView(R.id.delete_iv);
            if (isShowIcon) {
                deleteImg.setVisibility(VISIBLE);
            } else {
                deleteImg.setVisibility(INVISIBLE);
            }
            deleteImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item's current position is found by identity at click time, because
                    // earlier removals shift positions after this listener was attached.
                    List<MultipleItemEntity> l = getData();
                    for (int i = 0; i < l.size(); i++) {
                        if (l.get(i) == item) {
                            remove(i);
                            // Persists right after the removal so the stored list matches what the
                            // grid shows.
                            updateStoreData();
                            break;
                        }
                    }
                }
            });
        }
    }

    private void removeAll() {
        reSetData(null);
        // Unlike a single removal, this deletes the key instead of writing an empty list.
        XYPreference.removeAppProfile(phoneListKey);
    }

    /**
     * @param phone   手机号
     * @param leftVal 用于展示的value值
     */
    public void addHistory(String phone, String leftVal) {
        // A null or empty phone is ignored and nothing is stored.
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        MultipleItemEntity item = MultipleItemEntity.builder().setField("phone", phone).setField("name", leftVal).
                setField("delicon", isShowDel).setItemType(5000).build();

        // Duplicates are detected by phone alone. Adding the same number again with a different
        // leftVal keeps the old name and position.
        if (!isExist(myAdapter.getData(), phone)) {
            myAdapter.addData(item);
            updateStoreData();
        }
    }

    /**
     * 刷新存储
     */
    private void updateStoreData() {
        // Serializes the full current adapter list each time, replacing the previous stored value.
        List<MultipleItemEntity> phoneList = myAdapter.getData();
        XYPreference.addCustomAppProfile(phoneListKey, JsonUtils.getInstance().pasePhoneEntityList(phoneList));
    }

    private boolean isExist(List<MultipleItemEntity> phoneList, String curPhone) {
        for (MultipleItemEntity entity : phoneList) {
            String val = (String) entity.getField("phone");
            // curPhone is non-empty here because addHistory returns early otherwise; an item whose
            // "phone" is null simply does not match.
            if (curPhone.equals(val)) {
                return true;
            }
        }
        return false;
    }
}

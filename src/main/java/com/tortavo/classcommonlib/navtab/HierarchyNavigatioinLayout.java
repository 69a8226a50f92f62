/*
 * Horizontal breadcrumb-style bar: a RecyclerView shows the names in beans from left to right.
 * Each change made through this class's methods goes through notifyData, which redraws and scrolls
 * to the last entry. Items are appended with addItem and dropped from the end with remove. Tapping
 * an entry reports it to the click listener and, while isOpenSeek is true, cuts the list back so
 * the tapped entry becomes the last. The inner adapter reads beans and maxEms straight from the
 * outer layout, so those fields are shared state.
 */
package com.tortavo.classcommonlib.navtab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

import java.util.ArrayList;
import java.util.List;

public class HierarchyNavigatioinLayout extends RelativeLayout {

    private HierarchyClickListener hierarchyClickListener;
    private HierarchyAdapter hierarchyAdapter;
    private RecyclerView recyclerView;

    //导航栏数据实体类
    private ArrayList<HierarchyBean> beans = new ArrayList<>();

    //是否打开点击后跳转返回，默认true
    private boolean isOpenSeek = true;

    //导航栏name的宽度，默认为2.如果进行设置就以设置的为准。-1为当前不限制
    private int maxEms = 2;

    private Context context;

    public HierarchyNavigatioinLayout(@NonNull Context context) {
        this(context, null);
    }

    public HierarchyNavigatioinLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HierarchyNavigatioinLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_navigation, this);
            recyclerView = (RecyclerView) view.findViewById(R.id.navigation_rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            hierarchyAdapter = new HierarchyAdapter();
            hierarchyAdapter.setHasStableIds(true);
            recyclerView.setAdapter(hierarchyAdapter);
        }
    }

    public void setHierarchyClickListener(HierarchyClickListener hierarchyClickListener) {
        this.hierarchyClickListener = hierarchyClickListener;
    }


    /**
     * 设置数据源
     */
    public void setBeans(List<HierarchyBean> beans) {
        // The list is cleared and refilled in place, so the adapter keeps reading the same object;
        // the argument must not be a view over beans itself, since clear would empty it first.
        this.beans.clear();
        this.beans.addAll(beans);
        hierarchyAdapter.notifyData();
    }


    /**
     * 获取全部数据
     */
    public ArrayList<HierarchyBean> getBeans() {
        // The live list is returned, so changes made through it are not redrawn until another call
        // reaches notifyData.
        return beans;
    }


    public void setMaxEms(int maxEms) {
        // Takes effect only for items bound afterwards; no refresh is triggered here.
        this.maxEms = maxEms;
    }


    /**
     * 是否打开跳转
     */
    public void setOpenSeek(boolean openSeek) {
        isOpenSeek = openSeek;
    }

    /**
     * 添加item数据进入导航栏
     */
    public void addItem(HierarchyBean bean) {
        beans.add(bean);
        Log.i("main","beans.size()："+ beans.size());
        hierarchyAdapter.notifyData();

    }

    /**
     * 删除导航栏数据
     */
    public void remove() {
        // At least one item is kept: with a single item the call does nothing.
        if (beans.size() > 1) {
            beans.remove(beans.size() - 1);
            hierarchyAdapter.notifyData();
        }
    }

    public void seekPosition(int position) {
        if (position >= 0 && position < beans.size()) {
            // With 5 items and position 2, entries 0 to 2 are kept. The sublist is copied because
            // setBeans clears beans before adding, which would empty a live subList view.
            ArrayList<HierarchyBean> dataList = new ArrayList<>(beans.subList(0, position + 1));
            setBeans(dataList);
        }
    }


    public class HierarchyAdapter extends RecyclerView.Adapter<HierarchyAdapter.HierachyViewHolder> {

        @NonNull
        @Override
        public HierachyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_navigation, viewGroup, false);
            HierachyViewHolder holder = new HierachyViewHolder(view);
            holder.getView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set in onBindViewHolder, because the
                    // listener is attached once per holder while the holder is rebound to other
                    // positions.
                    int positon = (int) v.getTag();
                    if (hierarchyClickListener != null)
                        hierarchyClickListener.onItemClick(v, beans.get(positon));

                    // The listener runs before the truncation, so it receives the tapped bean
                    // while the full list still exists.
                    if (isOpenSeek) seekPosition(positon);

                }
            });
            return holder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull HierachyViewHolder viewHolder, int i) {
            viewHolder.navigation_item_iv.setTag(i);
            viewHolder.navigation_item_iv.setText(beans.get(i).getName());
            // With maxEms 2, every entry but the last is limited to 2 ems and the last gets 50, so
            // the current level shows in full; zero or negative values skip both calls.
            if (maxEms > 0) {
                if (i != beans.size() - 1) {
                    viewHolder.navigation_item_iv.setMaxEms(maxEms);
                } else {
                    viewHolder.navigation_item_iv.setMaxEms(50);
                }
            }
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }

        public void notifyData() {
            hierarchyAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(beans.size() - 1);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id that setHasStableIds declares.
            return position;
        }

        class HierachyViewHolder extends RecyclerView.ViewHolder {
            TextView navigation_item_iv;

            public HierachyViewHolder(View itemView) {
                super(itemView);
                navigation_item_iv = itemView.findViewById(R.id.navigation_item_iv);
            }

            public TextView getView() {
                return navigation_item_iv;
            }
        }
    }
}

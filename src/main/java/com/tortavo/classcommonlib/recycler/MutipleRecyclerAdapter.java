package com.tortavo.classcommonlib.recycler;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.util.List;

/**
 * The list adapter of every screen: each row is a MultipleItemEntity whose item type picks the
 * layout given with addItemType; subclasses bind the rows in convert.
 */
public abstract class MutipleRecyclerAdapter extends BaseMultiItemQuickAdapter<MultipleItemEntity, MultipleViewHolder> {

    protected MutipleRecyclerAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected MultipleViewHolder createBaseViewHolder(View view) {
        return new MultipleViewHolder(view);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
    }
}

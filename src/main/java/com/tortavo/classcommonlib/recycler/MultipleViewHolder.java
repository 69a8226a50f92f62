/*
 * A BaseViewHolder subclass that adds nothing of its own; it gives the adapters here a named
 * holder type.
 */
package com.tortavo.classcommonlib.recycler;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class MultipleViewHolder extends BaseViewHolder {

    public MultipleViewHolder(View view) {
        super(view);
    }
}

/*
 * Binds each country entry's name and code fields to the two text views of item_country_area.
 */
package com.tortavo.classmainsdk.activity.country;

import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classmainsdk.R;

import java.util.List;

public class CountryAreaAdapter extends MutipleRecyclerAdapter {

    public CountryAreaAdapter(List<MultipleItemEntity> data) {
        super(data);

        // Entities need item type 10016 to be bound with this layout.
        addItemType(10016, R.layout.item_country_area);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        super.convert(holder, entity);

        String name = (String) entity.getField("name");
        String code = (String) entity.getField("code");
        holder.setText(R.id.name, name);
        holder.setText(R.id.code, code);
    }


}

/*
 * Stores a row's data in an insertion-ordered map keyed by arbitrary objects, with the item type
 * kept under the reserved key "item_type". The nested builder fills a map and hands that very map
 * to the entity it builds.
 */
package com.tortavo.classcommonlib.recycler;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.LinkedHashMap;

/**
 * One list row: its item type and its fields by key.
 */
public class MultipleItemEntity implements MultiItemEntity {

    private static final String ITEM_TYPE = "item_type";

    private final LinkedHashMap<Object, Object> fields;

    MultipleItemEntity(LinkedHashMap<Object, Object> fields) {
        this.fields = fields;
    }

    public static MultipleEntityBuilder builder() {
        return new MultipleEntityBuilder();
    }

    @Override
    public int getItemType() {
        // Unboxing throws NullPointerException if setItemType was never called, because the key is
        // then missing.
        return (Integer) fields.get(ITEM_TYPE);
    }

    @SuppressWarnings("unchecked")
    public final <T> T getField(Object key) {
        // The cast is unchecked. A wrong T fails with ClassCastException at the caller's
        // assignment, not here, and a missing key yields null.
        return (T) fields.get(key);
    }

    /**
     * Setting the key "item_type" here replaces the item type.
     */
    public final MultipleItemEntity setField(Object key, Object value) {
        fields.put(key, value);
        return this;
    }

    public static class MultipleEntityBuilder {

        private final LinkedHashMap<Object, Object> fields = new LinkedHashMap<>();

        public final MultipleEntityBuilder setItemType(int itemType) {
            fields.put(ITEM_TYPE, itemType);
            return this;
        }

        public final MultipleEntityBuilder setField(Object key, Object value) {
            fields.put(key, value);
            return this;
        }

        public final MultipleItemEntity build() {
            // The entity takes the builder's own map. Fields set on the builder after build
            // therefore also appear in the entity, and two builds from one builder share one map.
            return new MultipleItemEntity(fields);
        }
    }
}

/*
 * Binds chat messages into a list with two row layouts: TYPE_RIGHT for the user's own messages and
 * TYPE_LEFT for others. The type is chosen by the code that builds each item. Both layouts must
 * contain name_tv, message_tv and usertype_tv.
 */
package com.tortavo.classcommonlib.chatmodule.bigchatshow;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;

import java.util.List;

public class ChatShowAdapter extends MutipleRecyclerAdapter {
    public static final int TYPE_RIGHT = 20002;
    public static final int TYPE_LEFT = 20001;

    public ChatShowAdapter(List<MultipleItemEntity> data) {
        super(data);
        addItemType(TYPE_RIGHT, R.layout.item_chatshow_right);
        addItemType(TYPE_LEFT, R.layout.item_chatshow_left);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity itemEntity) {
        // Each item carries its ChatShowBean under the "item" key. The message shown is the
        // prebuilt spannable from getSs, not the raw text, and name and message are both drawn in
        // the same grey.
        ChatShowBean field = itemEntity.getField("item");
        AppCompatTextView name_tv = holder.getView(R.id.name_tv);
        AppCompatTextView message_tv = holder.getView(R.id.message_tv);
        message_tv.setText(field.getSs());
        name_tv.setText(field.getName());
        name_tv.setTextColor(Color.parseColor("#666666"));
        message_tv.setTextColor(Color.parseColor("#666666"));

        TextView usertype_tv = holder.getView(R.id.usertype_tv);
        KLog.d("onChatMsg type:" + field.getType());
        // The user type label appears only on the user's own messages.
        if (field.isMe()) {
            usertype_tv.setVisibility(View.VISIBLE);
        } else {
            usertype_tv.setVisibility(View.GONE);
        }
    }
}

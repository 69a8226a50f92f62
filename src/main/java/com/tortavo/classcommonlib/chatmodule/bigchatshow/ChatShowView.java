/*
 * Scrolling chat list that takes messages as JSON, pulls out their text, renders emoji as images
 * and appends rows to a ChatShowAdapter. addChat does all its work on the main thread through
 * mainHandler. The same handler debounces scrolling to the newest row using the shared MyRunable.
 */
package com.tortavo.classcommonlib.chatmodule.bigchatshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.utils.BarrageUtils;
import com.tortavo.classcommonlib.barragemodule.utils.ImEmojUtil;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.ui.UIUtils;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;

import java.util.HashMap;
import java.util.List;

public class ChatShowView extends BaseRelativeLayout {
    private RecyclerView chatRecyclerView;
    private ChatShowAdapter chatShowAdapter;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared runnable, so a pending scroll can be cancelled and replaced.
     */
    private MyRunable myRunable = new MyRunable();
    /**
     * Built from Constant.EmojJSon1 in initData and applied by addChat to every message.
     */
    private HashMap emojMap;
    private RelativeLayout mainlayout;

    public ChatShowView(Context context) {
        super(context);
    }

    public ChatShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initView() {
        chatRecyclerView = findViewById(R.id.chat_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; rows arrive only through addChat.
        chatShowAdapter = new ChatShowAdapter(null);
        chatRecyclerView.setAdapter(chatShowAdapter);
        mainlayout = findViewById(R.id.chat_main_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatsend;
    }

    @Override
    protected void initData() {
        emojMap = BarrageUtils.SaveEmojEng(Constant.EmojJSon1);
    }

    public void addChat(final ChatShowBean chatShowBean) {
        // Posting to the main handler lets addChat be called from any thread, while all adapter
        // changes happen on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String chatContent = getChatContent(chatShowBean.getMessage());
                // The bean's message is overwritten with the extracted text, so a message that
                // cannot be parsed becomes an empty string.
                chatShowBean.setMessage(chatContent);
                String chatShowStr = BarrageUtils.replaceToEmoj(emojMap, chatShowBean.getMessage());
                SpannableString emojString = ImEmojUtil.getEmojString(getContext(), chatShowStr, 50);
                chatShowBean.setSs(emojString);
                int type = chatShowBean.isMe() ? ChatShowAdapter.TYPE_RIGHT : ChatShowAdapter.TYPE_LEFT;
                MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder().setItemType(type).setField("item", chatShowBean).build();
                chatShowAdapter.addData(multipleItemEntity);
                // Caps growth: once the list passes 5000 rows, the first 1000 are taken out and
                // positions 0 to 999 are reported as removed.
                if (chatShowAdapter.getData() != null && chatShowAdapter.getData().size() > 5000) {
                    List<MultipleItemEntity> afterDateList = chatShowAdapter.getData().subList(0, 1000);
                    chatShowAdapter.getData().removeAll(afterDateList);
                    chatShowAdapter.notifyItemRangeRemoved(0, 1000);
                }
                // Scrolls only when the list is already at the bottom or the message is the user's
                // own. Removing the pending callback first means several messages within 500 ms
                // cause a single scroll.
                if (UIUtils.isSlideToBottom(chatRecyclerView) || chatShowBean.isMe()) {
                    mainHandler.removeCallbacks(myRunable);
                    mainHandler.postDelayed(myRunable, 500);
                }
            }
        });
    }

    /**
     * Expects {"content":{"txt":...}}; a parse failure or a missing content object ends in the
     * catch and yields "".
     */
    public static String getChatContent(String json) {
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            JSONObject contentObject = jsonObject.getJSONObject("content");
            String txt = contentObject.getString("txt");
            return txt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setBackgroundResId(int backgroundResId) {
        mainlayout.setBackgroundResource(backgroundResId);
    }

    public void setBackGroundColor(int color) {
        mainlayout.setBackgroundColor(color);
    }

    class MyRunable implements Runnable {

        @Override
        public void run() {
            // Targets the last row as counted when the delayed run fires, not when it was posted.
            chatRecyclerView.smoothScrollToPosition(chatShowAdapter.getData().size() - 1);
        }
    }
}

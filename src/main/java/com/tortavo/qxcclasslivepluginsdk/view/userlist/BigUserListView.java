/*
 * Keeps a RecyclerView of UserData rows, at most one per member id, and draws each row with its
 * name, hand-up mark and per-member buttons. addUser, delUser and cleanUser change the adapter's
 * list, and rows read their UserData when bound, so changes made to those objects elsewhere show
 * only after resumeData. Chat and kick taps go to OnBigUserListViewListener and audio and video
 * taps to OnUserMediaListener, whose presence alone decides whether the media buttons appear. The
 * count label is separate from the list.
 */
package com.tortavo.qxcclasslivepluginsdk.view.userlist;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.ui.AnimationView;
import com.tortavo.qxcclasslivepluginsdk.R;

import java.util.List;

/**
 * The teacher's member list of a big class: each member with a kick-out button and a chat switch
 * (ban or allow), and the number of students. With an OnUserMediaListener (the small class) each
 * student also has a microphone and a camera switch and shows a raised hand.
 */
public class BigUserListView extends AnimationView {

    /**
     * The view type of every row; the adapter registers only this type, bound to item_biguser.
     */
    private static final int ITEM_USER = 30005;

    private AppCompatTextView userNumTv;
    private Adapter adapter;
    private OnBigUserListViewListener onBigUserListViewListener;
    private OnUserMediaListener onUserMediaListener;

    public BigUserListView(Context context) {
        super(context);
        init(context);
    }

    public BigUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_biguserlist, this);
        userNumTv = findViewById(R.id.usernum_tv);
        RecyclerView recyclerView = findViewById(R.id.biguserlist_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter(null);
        recyclerView.setAdapter(adapter);
        // Shows a count of zero before any member is added; the count changes only through
        // setUserNum, never from the list size.
        setUserNum(0);
    }

    public void setOnBigUserListViewListener(OnBigUserListViewListener onBigUserListViewListener) {
        this.onBigUserListViewListener = onBigUserListViewListener;
    }

    public void setOnUserMediaListener(OnUserMediaListener onUserMediaListener) {
        this.onUserMediaListener = onUserMediaListener;
    }

    /**
     * A member already listed under the same id is replaced.
     */
    public void addUser(UserData userData) {
        // Removing first keeps at most one row per id, so a re-added member appears at the end
        // with its new data instead of twice.
        delUser(userData.getId());
        adapter.addData(MultipleItemEntity.builder().setItemType(ITEM_USER).setField("item", userData).build());
    }

    public void delUser(String id) {
        List<MultipleItemEntity> data = adapter.getData();
        // This is a linear scan by id in which only the first match is removed, and an unknown id
        // changes nothing.
        for (int i = 0; i < data.size(); i++) {
            if (((UserData) data.get(i).getField("item")).getId().equals(id)) {
                adapter.remove(i);
                return;
            }
        }
    }

    public void cleanUser() {
        // Clears the adapter's own list in place and redraws everything, leaving the count label
        // as it is.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    public void setUserNum(int num) {
        userNumTv.setText(getContext().getString(R.string.biguserlist_num, num));
    }

    /**
     * Redraws every row, as the list is opened.
     */
    public void resumeData() {
        // Needed after UserData objects are changed outside the adapter, for example by setAudio,
        // setVideo or setHandUp, since rows show the values read at bind time.
        adapter.notifyDataSetChanged();
    }

    private class Adapter extends MutipleRecyclerAdapter {

        Adapter(List<MultipleItemEntity> data) {
            super(data);
            addItemType(ITEM_USER, R.layout.item_biguser);
        }

        @Override
        protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {
            // This is the same UserData object held in the list, so the chat toggle below changes
            // the stored member.
            final UserData user = item.getField("item");
            AppCompatTextView nameTv = helper.getView(R.id.biguser_name_tv);
            final AppCompatButton chatBtn = helper.getView(R.id.biguser_chat_btn);
            AppCompatButton kickBtn = helper.getView(R.id.biguser_kick_btn);
            // A teacher (type 1) gets the teacher label, a student with a raised hand the hand-up
            // label, and any other member just the name.
            nameTv.setText(user.getType() == 1 ? getContext().getString(R.string.biguserlist_teacher, user.getName())
                    : user.isHandUp() ? getContext().getString(R.string.biguserlist_handup, user.getName()) : user.getName());
            // Only other students can be banned or sent out.
            int tools = user.isMe() || user.getType() == 1 ? GONE : VISIBLE;
            // tools is GONE for this user and for teachers and VISIBLE for other students; it also
            // drives the media buttons below.
            chatBtn.setVisibility(tools);
            kickBtn.setVisibility(tools);
            chatBtn.setText(user.isCanChat() ? R.string.biguserlist_chat_ban : R.string.biguserlist_chat_allow);
            // Selected marks a banned member, whose button then offers to allow chat again.
            chatBtn.setSelected(!user.isCanChat());
            chatBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before notifying, so the listener gets the new value: a
                    // member who could chat produces onChatClick(id, false).
                    user.setCanChat(!user.isCanChat());
                    // Redraws all rows so this button's text and selection follow the new flag.
                    notifyDataSetChanged();
                    if (onBigUserListViewListener != null) {
                        onBigUserListViewListener.onChatClick(user.getId(), user.isCanChat());
                    }
                }
            });
            AppCompatButton audioBtn = helper.getView(R.id.biguser_audio_btn);
            AppCompatButton videoBtn = helper.getView(R.id.biguser_video_btn);
            // Without a media listener the switches stay hidden even for students; with one they
            // follow tools.
            int media = onUserMediaListener == null ? GONE : tools;
            audioBtn.setVisibility(media);
            videoBtn.setVisibility(media);
            // Asks only: the switches change when the member's media does.
            audioBtn.setText(user.getAudio() == 1 ? R.string.biguserlist_audio_close : R.string.biguserlist_audio_open);
            audioBtn.setSelected(user.getAudio() == 1);
            audioBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1 - audio flips between 0 and 1 while the current video is passed unchanged,
                    // so audio 1 with video 0 asks for (0, 0).
                    onUserMediaListener.onMediaClick(user.getId(), 1 - user.getAudio(), user.getVideo());
                }
            });
            videoBtn.setText(user.getVideo() == 1 ? R.string.biguserlist_video_close : R.string.biguserlist_video_open);
            videoBtn.setSelected(user.getVideo() == 1);
            videoBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserMediaListener.onMediaClick(user.getId(), user.getAudio(), 1 - user.getVideo());
                }
            });
            kickBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBigUserListViewListener != null) {
                        // Only the id is passed, and the row stays until delUser is called.
                        onBigUserListViewListener.onKickOutClick(user.getId());
                    }
                }
            });
        }
    }

    public interface OnBigUserListViewListener {
        void onKickOutClick(String userId);

        void onChatClick(String userId, boolean canChat);
    }

    public interface OnUserMediaListener {
        /**
         * The audio and video (1 open) asked for the member.
         */
        void onMediaClick(String userId, int audio, int video);
    }
}

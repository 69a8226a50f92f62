/*
 * Shares a temporary room with another user, found by phone number. show packs six room strings
 * into the intent, and initData reads them back and loads the room's current share list. The flow
 * is check, then submit. checkPhone looks the number up and, on success, stores userId and name
 * and selects submitBtn. Any edit to the phone field deselects submitBtn, so a new check is needed
 * before sharing. On submit, saveShareTempRoom sends the share request, then records the phone and
 * name in both list views and closes the screen.
 */
package com.tortavo.classmainsdk.activity.temproom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.view.HistorySearchListView;
import com.tortavo.classmainsdk.view.ShareTempClassUserListView;

import java.util.Map;

public class ShareTempRoomActivity extends BaseActivity {


    private AppCompatImageView checkPhonebtn;
    private AppCompatEditText phoneTV;
    private AppCompatButton submitBtn;
    private AppCompatTextView resultTv;
    private AppCompatImageView backIV;
    private HistorySearchListView historySearchListView;
    private ShareTempClassUserListView shareTempClassUserListView;
    /**
     * Null until the first successful check, and never reset afterward. Whether it matches the
     * current text is signalled by submitBtn's selected state, not by this field.
     */
    private String userId = null;
    private String name;

    private String groupId;
    private String roomId;
    private String roomName;

    private String roomBegin;
    private String roomEnd;
    private String id;

    public static void show(Context context, String id, String groupId, String roomId, String roomName, String roomBegin, String roomEnd) {
        Intent intent = new Intent(context, ShareTempRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("groupId", groupId);
        bundle.putString("roomId", roomId);
        bundle.putString("roomName", roomName);
        bundle.putString("roomBegin", roomBegin);
        bundle.putString("roomEnd", roomEnd);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sharetemproom;
    }

    @Override
    protected void initView() {

        phoneTV = findViewById(R.id.share_phone_et);
        submitBtn = findViewById(R.id.share_submit_btn);
        // Starts deselected so submit is a no-op until a check succeeds.
        submitBtn.setSelected(false);
        checkPhonebtn = findViewById(R.id.check_phone_btn);
        resultTv = findViewById(R.id.check_result_tv);
        backIV = findViewById(R.id.back_arrow_iv);
        historySearchListView = findViewById(R.id.history_searchlist_view);
        shareTempClassUserListView = findViewById(R.id.shareuser_view);
        initEvent();
    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        groupId = bundle.getString("groupId");
        roomId = bundle.getString("roomId");
        roomName = bundle.getString("roomName");
        roomBegin = bundle.getString("roomBegin");
        roomEnd = bundle.getString("roomEnd");
        id = bundle.getString("id");

        // Needs shareTempClassUserListView already assigned by initView. The list is keyed by
        // roomId, while the share request uses id.
        shareTempClassUserListView.loadData(roomId);
    }

    private void initEvent() {

        phoneTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including one made by picking a history item, invalidates the previous
                // check result.
                submitBtn.setSelected(false);
                resultTv.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        historySearchListView.setOnHistorySearchListViewListener(new HistorySearchListView.OnHistorySearchListViewListener() {
            @Override
            public void onItemClick(String phone) {
                // setText fires onTextChanged, so a history pick still has to be checked before it
                // can be submitted.
                phoneTV.setText(phone);
            }
        });

        checkPhonebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPhone();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userId == null) {
                    resultTv.setText("请先检测");
                    return;
                }
                // Also blocks submission after a failed check, or after an edit that followed a
                // successful one.
                if (!submitBtn.isSelected()) return;
                saveShareTempRoom(userId);
            }
        });

        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void checkPhone() {

        final String phone = phoneTV.getText().toString();
        if (phone == null || phone.trim().equals("")) {
            showToast("手机号码不能为空");
            return;
        }
        // The country code is fixed at "86" here, whatever the number entered.
        ApiUtils.findUserInfoByPhone("86", phone, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                Map<String, String> userInfo = (Map<String, String>) data;
                // Drops a stale response when the text changed while the lookup was pending, so
                // userId never belongs to a different number than the one displayed.
                if (!phone.equals(phoneTV.getText().toString())) return;

                userId = userInfo.get("userId");
                name = userInfo.get("name");
                resultTv.setVisibility(View.VISIBLE);
                resultTv.setText("检测成功，用户名是:" + name + " 点击确认开始分享");
                submitBtn.setSelected(true);
            }

            @Override
            public void onError(int code, String msg) {
                resultTv.setVisibility(View.VISIBLE);
                resultTv.setText("检测失败，请确认手机号哟");
                submitBtn.setSelected(false);
            }
        });

    }

    private void saveShareTempRoom(String shareUserId) {

        ApiUtils.saveTempClass(id, shareUserId, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                showToast("分享成功");
                // The current text matches the checked number, because submit requires the
                // selected state and any edit clears it.
                historySearchListView.addHistory(phoneTV.getText().toString(), name);
                shareTempClassUserListView.addUser(phoneTV.getText().toString(), name);
                ShareTempRoomActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {
                showToast("分享失败: " + msg);
            }
        });
    }
}

package com.tortavo.qxcclasslivepluginsdk.mutiscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.R;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.ConnectResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Confirms on a second device the authorization a scanned code carries (a class token and the
 * user's name): the device joins the room as that user's multi-screen device (MutiRoomServer) and,
 * once in, becomes the camera, whiteboard or chat screen chosen here.
 */
public class MutiScreenConfirmActivity extends AppCompatActivity {

    private QXCClassParams qxcClassParams;
    private Switch frontCameraSwitch;
    /** 1 camera, 2 whiteboard, 3 chat, as MutiRoomServer.setRoomType takes them. */
    private int roomType;
    /** True while a connectRoom call is waiting for the room's answer. */
    private boolean connecting;

    public static void show(Context context, String token, String name) {
        Intent intent = new Intent(context, MutiScreenConfirmActivity.class);
        intent.putExtra("qxcclass", new QXCClassParams(token, name));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muti_screen_confirm);
        qxcClassParams = (QXCClassParams) getIntent().getSerializableExtra("qxcclass");
        ((TextView) findViewById(R.id.muti_title)).setText(getString(R.string.muti_confirm, qxcClassParams.getName()));
        frontCameraSwitch = findViewById(R.id.muti_front_camera);
        confirmOn(R.id.muti_camera_btn, 1);
        confirmOn(R.id.muti_wb_btn, 2);
        confirmOn(R.id.muti_chat_btn, 3);
        findViewById(R.id.muti_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        EventBus.getDefault().register(this);
    }

    private void confirmOn(int buttonId, final int type) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roomType = type;
                connecting = true;
                String token = qxcClassParams.getToken();
                MutiRoomServer.getInstance().connectRoom(qxcClassParams.getName(),
                        Long.parseLong(TokenParse.getUserId(token)), token);
            }
        });
    }

    /**
     * The room took the device: it says what the device is, and its screen opens in place of this
     * one. A refusal, or a room server list that failed, leaves the room and stays here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ConnectResultEvent(ConnectResultEvent event) {
        connecting = false;
        if (event.getResult() != 0) {
            // A server list that failed has made no connection yet.
            if (MutiRoomServer.getInstance().classProtoConnect != null) {
                MutiRoomServer.getInstance().classProtoConnect.release();
            }
            Toast.makeText(this, "授权失败:" + event.getDescribe(), Toast.LENGTH_SHORT).show();
            return;
        }
        MutiRoomServer.getInstance().setRoomType(roomType);
        if (roomType == 1) {
            QXCClassEntryHelper.startCameraClass(this, qxcClassParams, frontCameraSwitch.isChecked());
        } else if (roomType == 2) {
            QXCClassEntryHelper.startWBClass(this, qxcClassParams);
        } else {
            QXCClassEntryHelper.startChatClass(this, qxcClassParams);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (connecting) {
            MutiRoomServer.getInstance().cancelRoom();
        }
        if (connecting && MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }
}

/*
 * Runs the camera side of a two-device session. It reads class parameters from the launching
 * intent, gets camera, microphone and storage permission, creates a video engine, shows the local
 * preview and joins a media channel on a server picked from a fetched list. Room signalling is not
 * owned here: it is shared through the MutiRoomServer singleton, whose classProtoConnect is told
 * when local media goes up or down, and whose EventBus events this screen handles on the main
 * thread. onPermissionsGranted calls connectRoom only while no engine exists, and teardown
 * destroys the engine before releasing the room connection.
 */
package com.tortavo.qxcclasslivepluginsdk.mutiscreen;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortavo.classboardsdk.QXCClassBoardParams;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classmedialib.BigRtcVideoPlayer;
import com.tortavo.classmedialib.VideoEngineFactory;
import com.tortavo.classmedialib.drag.DragFrameListener;
import com.tortavo.classmedialib.inter.VideoEngine;
import com.tortavo.classmedialib.inter.VideoHandler;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.R;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.OpAudioVideoNotifyEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.StopAuthorizeEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.UserAudioVideoNotifyEvent;
import com.tortavo.qxcclasslivepluginsdk.user.UserBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class CameraLiveActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code handed to EasyPermissions and checked again in onPermissionsGranted, so grants
     * from any other request never start media.
     */
    private static final int PERMISSION_REQ_ID = 0x19;
    /**
     * hasPermissions is checked against the whole array, so connectRoom runs only when all three
     * are held.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String userProxyId = "";
    private String userName;
    private String key = "";
    /**
     * Passed unchanged to VideoEngineFactory to choose the engine; nothing in this class reassigns
     * it.
     */
    private int mediaType = 0;
    private String channelId;
    private UserBean userBean = null;
    private String params;
    private LinesManager mgLinesManager;
    /**
     * Overwritten from the intent extra in initData; the true default survives only when the
     * intent carries no extras at all.
     */
    private boolean isFrontCamera = true;

    private RelativeLayout videoLayout;
    private BigRtcVideoPlayer rtcVideoPlayer;

    private VideoEngine videoEngine;
    private String roomId;

    private AppCompatImageView backIv, switchCameraIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window styling and FLAG_KEEP_SCREEN_ON are applied before the content view is inflated;
        // the flag keeps the display awake for as long as this window shows.
        StatusBarUtil.setStatusBarColor(this, R.color.top_color);
        //设置白底黑字
        StatusBarUtil.setImmersiveStatusBar(this, true);
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live);
        videoLayout = findViewById(R.id.video_layout);
        backIv = findViewById(R.id.video_back_btn);
        switchCameraIv = findViewById(R.id.switchCamera_btn);

        // Views must be looked up first because initData may call connectRoom, which adds the
        // player to videoLayout.
        initData();
        initEvent();
        // Subscribes the @Subscribe handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    private void initEvent() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        switchCameraIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // videoEngine stays null until permissions are granted and initMedia runs, so an
                // early tap does nothing.
                if (null != videoEngine) {
                    videoEngine.switchCamera();
                }
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        QXCClassParams classParam = null;
        if (bundle != null) {
            // classParam carries the token from which the room id, the channel id and the media
            // request parameter are all taken.
            classParam = (QXCClassParams) bundle.getSerializable("qxcclass");
        }
        if (null != bundle) {
            // Bundle.getBoolean returns false for a missing key, so extras without this entry set
            // isFrontCamera to false.
            isFrontCamera = bundle.getBoolean("isFrontCamera");
        }
        roomId = TokenParse.getLiveId(classParam.getToken());

        // Filled by MutiRoomServer when its connectResult arrives; it is the uid this device joins
        // the channel with and the id matched in onMediaSuccess.
        userProxyId = MutiRoomServer.getInstance().getUserProxyId();

        userName = classParam.getName();
        channelId = TokenParse.getChannel(classParam.getToken());
        //连接白板用户数据
        QXCClassBoardParams classBoardParams = new QXCClassBoardParams();
        classBoardParams.params = classParam.getToken();
        classBoardParams.name = classParam.getName();
        classBoardParams.proxy = Api.TEA_WB_SER_LIST_URL;
        // The raw token, later sent as the token query parameter when the media server list is
        // fetched.
        params = classParam.getToken();
        //用户数据
        userBean = new UserBean(userProxyId, 0, userName, "android");
        // With every permission already held, media starts at once; otherwise it waits for
        // onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS)) {
            connectRoom();
        } else {
            // Media setup starts from onPermissionsGranted once every permission is granted; a
            // denial shows a toast through onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "申请摄像头和麦克风", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions turns the raw result into calls to onPermissionsGranted and
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Builds the local preview: a player view is added to the layout, the engine creates a
     * SurfaceView, and that surface is bound as the local camera output for userProxyId. It needs
     * videoEngine and userBean set and must run on the UI thread.
     */
    private void setupLocalVideo() {
        rtcVideoPlayer = new BigRtcVideoPlayer(getBaseContext());
        videoLayout.addView(rtcVideoPlayer);
        SurfaceView surfaceViewLocal = videoEngine.createRendererView(getBaseContext());
        // Draws this SurfaceView above other non-overlay SurfaceViews in the same window.
        surfaceViewLocal.setZOrderMediaOverlay(true);
        rtcVideoPlayer.addSurfaceView(surfaceViewLocal);
        rtcVideoPlayer.setName(userName);
        rtcVideoPlayer.setUid(userProxyId);
        videoEngine.setLocalSurface(surfaceViewLocal, userProxyId, isFrontCamera);
        surfaceViewLocal.setVisibility(View.VISIBLE);
        rtcVideoPlayer.setViewSizeForFullWidth();
        // connectRoom set both flags to 1 just before this call, so the player starts showing
        // video and audio as on.
        rtcVideoPlayer.updateMediaStatus(userBean.getVideo(), userBean.getAudio());
        rtcVideoPlayer.setDragFrameListener(new DragFrameListener() {
            @Override
            public void dragDown() {

            }

            @Override
            public void dragMoving(int respondView) {

            }

            @Override
            public void dragMoveEnd(int respondView) {

            }

            // Taps on the player are handled here; the drag callbacks above are left empty.
            @Override
            public void onClick(String uId) {
                showAndHidenTool();
            }
        });
    }


    private void connectRoom() {
        // Engine creation happens on the caller's thread; exceptions from create are only printed,
        // so the UI steps below still run.
        initMedia();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flags must be 1 before setupLocalVideo draws them and before
                // onConnectSuccess opens local media from them.
                userBean.setVideo(1);
                userBean.setAudio(1);
                setupLocalVideo();
                joinMediaChannel();
            }
        });
    }

    private void showAndHidenTool() {
    }

    private void initMedia() {
        videoEngine = VideoEngineFactory.createVideoEngin(mediaType);
        try {
            videoEngine.create(this, videoHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Engine callbacks. The field is built with the activity, so it exists before initMedia hands
     * it to the engine.
     */
    private final VideoHandler videoHandler = new VideoHandler() {
        @Override
        public void onUserOnLine(String uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onUserOffline(final String uid, int mode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onConnectSuccess() {
            // Opens the camera and microphone according to userBean, where 1 means on.
            videoEngine.openLocalMedia(userBean.getVideo() == 1, userBean.getAudio() == 1);
        }

        @Override
        public void onMediaSuccess(String uid) {
            // Only this device's own uid reports media up to the room; releaseRoom later sends 0
            // for the same notice.
            if (uid.equals(userProxyId)) {
                //媒体服务器成功
                if (null != MutiRoomServer.getInstance().classProtoConnect) {
                    MutiRoomServer.getInstance().classProtoConnect.SourceMediaUpNotify(1);
                }
            }
        }

        @Override
        public void onMediaFailure(String uid) {
            if (uid.equals(userProxyId)) {
                //媒体服务器失败
            }
        }

        @Override
        public void onConnectError(int i, String s) {
        }
    };

    @Override
    protected void onDestroy() {
        // The engine is destroyed first, then the room connection is released on a background
        // thread.
        super.onDestroy();
        if (null != videoEngine) {
            videoEngine.destory();
        }
        releaseRoom();
        EventBus.getDefault().unregister(this);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 加入通道
     */
    private void joinMediaChannel() {
        //获取mg列表
        String reqUrl = Api.MG_TOKEN_URL + "?token=" + params;
        // Asks the token-specific URL for media server lines; the join below happens only inside
        // the success callback.
        CommonApiUtils.getServerList(reqUrl, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                // A screen already left joins no channel.
                if (isDestroyed()) {
                    return;
                }
                KLog.d("" + data);
                mgLinesManager = new LinesManager();
                // If the response parses to no lines, a toast is shown and no channel is joined.
                List<Line> mgLines = CommonApiUtils.formatMediaServer(data.toString());
                if (mgLines == null || mgLines.size() == 0) {
                    showToast("获取mg列表为空");
                    return;
                }
                mgLinesManager.setLineList(mgLines);
                // The manager picks a server line; its ip, the channel from the token and this
                // device's proxy id identify the join.
                videoEngine.joinChannel(mgLinesManager.getSerLine().getIp(), channelId, userProxyId);
            }

            @Override
            public void onError(int code, String description) {
                showToast("获取mg列表失败");
            }
        });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StopAuthorizeEvent(StopAuthorizeEvent event) {
        showToast("终止授权");
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SourceHostUserOutNotifyEvent(SourceHostUserOutNotifyEvent event) {
        showToast("老师退出，辅助设备退出");
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OpAudioVideoNotifyEvent(OpAudioVideoNotifyEvent event) {
        if (null != videoEngine) {
            // Applies an open or close command from the room, where 1 means on. It then answers
            // the room with the destination user id as text and the same flags, and redraws the
            // player; userBean is not changed here.
            videoEngine.openLocalMedia(event.getVideo() == 1, event.getAudio() == 1);
        }
        MutiRoomServer.getInstance().classProtoConnect.roomUserMediaMgrRs(event.getDestUserId() + "", event.getVideo(), event.getAudio());
        if (null != rtcVideoPlayer) {
            rtcVideoPlayer.updateMediaStatus(event.getVideo(), event.getAudio());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UserAudioVideoNotifyEvent(UserAudioVideoNotifyEvent event) {
        // Only records the new flags and redraws the player; the engine's local media is not
        // touched by this event.
        userBean.setAudio(event.getAudio());
        userBean.setVideo(event.getVideo());
        if (null != rtcVideoPlayer) {
            rtcVideoPlayer.updateMediaStatus(event.getVideo(), event.getAudio());
        }
    }

    private void exit() {
        // The room is released before finish, so the release thread starts even while the screen
        // is closing.
        releaseRoom();
        finish();
    }


    private void releaseRoom() {
        // The room calls run on a new thread so they stay off the main thread;
        // SourceMediaUpNotify(0) goes before release so the room hears media down before the
        // connection closes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != MutiRoomServer.getInstance().classProtoConnect) {
                    MutiRoomServer.getInstance().classProtoConnect.SourceMediaUpNotify(0);
                    MutiRoomServer.getInstance().classProtoConnect.release();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // EasyPermissions also calls this with a partial list when some requests were refused. The
        // full hasPermissions check and the null engine check keep media from starting twice or
        // starting without every permission.
        if (requestCode == PERMISSION_REQ_ID && null == videoEngine
                && EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS)) {
            connectRoom();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Nothing is retried, so the screen stays open without media.
        showToast("权限已被拒绝");
    }
}

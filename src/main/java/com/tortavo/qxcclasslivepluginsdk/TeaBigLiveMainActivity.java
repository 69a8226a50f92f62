/*
 * Runs a teacher's live-broadcast screen: it reads the class token from the launching intent,
 * loads the media and room server line lists, connects to the room protocol, publishes the
 * teacher's camera or microphone as an RTMP stream, and plays a remote teacher's stream when one
 * is announced. Room callbacks from ClassProtoConnect drive most state changes and post their view
 * work onto mainHandler. The manager panel, the room callbacks and the push and play helpers share
 * mediaType, isOpenMic, isOpenCamera, camareStreamName and playStreamName, and
 * updateMediaPushStream is the only path that starts the outgoing stream. Setup runs in order:
 * initView, initData (which builds recorderManager and starts the server requests), initEvent,
 * initCameraHelpe. The room connects only after both line lists arrive and permissions are
 * settled.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jqh.jmedia.laifeng.CameraLivingHelper;
import com.jqh.jmedia.laifeng.entity.SysTime;
import com.jqh.jmedia.laifeng.stream.sender.rtmp.RtmpSender;
import com.jqh.jmedia.laifeng.ui.CameraLivingView;
import com.tortavo.classboardsdk.QXCClassBoardParams;
import com.tortavo.classboardsdk.StuClassBoardSDKView;
import com.tortavo.classboardsdk.TeaClassBoardSDKView;
import com.tortavo.classboardsdk.bean.WBSize;
import com.tortavo.classboardsdk.inter.MyOnViewClickListener;
import com.tortavo.classchatsdk.view.BigChatView;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.ApiUtils;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.module.ChatMessageModle;
import com.tortavo.classcommonlib.barragemodule.view.BarrageView;
import com.tortavo.classcommonlib.chatmodule.InputEditView;
import com.tortavo.classcommonlib.chatmodule.OnSendMsgListener;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.UploadUtils;
import com.tortavo.classcommonlib.toptip.TopTipView;
import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmBuilder;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmDialog;
import com.tortavo.classcommonlib.ui.docmanager.DocManagerView;
import com.tortavo.classcommonlib.ui.redbad.LotteryUserBean;
import com.tortavo.classcommonlib.ui.redbad.RedBadResult;
import com.tortavo.classcommonlib.utils.DragUtils;
import com.tortavo.classcommonlib.utils.EquipmentUtil;
import com.tortavo.classcommonlib.utils.OSUtils;
import com.tortavo.classcommonlib.utils.StringUtils;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.VersionUtils;
import com.tortavo.classcommonlib.utils.file.FileUtil;
import com.tortavo.classcommonlib.utils.speed.NedBadEvent;
import com.tortavo.classcommonlib.utils.speed.OnDelayLinstener;
import com.tortavo.classcommonlib.utils.speed.SpeedManager;
import com.tortavo.classcommonlib.web.QXYWebView;
import com.tortavo.classmedialib.event.SaveCameraEvent;
import com.tortavo.classmedialib.utils.dimen.DimenUtil;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classroomproto.ClassProtoConnect;
import com.tortavo.classroomproto.ClassProtoConnectBuilder;
import com.tortavo.classroomproto.bean.TopUserVideoIndex;
import com.tortavo.classroomproto.bean.WbUserVideoPos;
import com.tortavo.classroomproto.inter.OnClassProtoMsgListener;
import com.tortavo.classroomproto.inter.OnGraffitiListener;
import com.tortavo.classroomproto.inter.OnLotteryListener;
import com.tortavo.classroomproto.inter.OnTopTipMsgListener;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;
import com.tortavo.qxcclasslivepluginsdk.utils.ChatJson;
import com.tortavo.qxcclasslivepluginsdk.utils.ClassType;
import com.tortavo.qxcclasslivepluginsdk.utils.ToolUtils;
import com.tortavo.qxcclasslivepluginsdk.view.AudioLiveView;
import com.tortavo.qxcclasslivepluginsdk.view.ManagerView;
import com.tortavo.qxcclasslivepluginsdk.view.RecordButton;
import com.tortavo.qxcclasslivepluginsdk.view.TopBarView;
import com.tortavo.qxcclasslivepluginsdk.view.TopTipMediaView;
import com.tortavo.qxcclasslivepluginsdk.view.line.SwitchLineView;
import com.tortavo.qxcclasslivepluginsdk.view.liveplayer.LivePlayerView;
import com.tortavo.qxcclasslivepluginsdk.view.shuangshi.ClassControlToolView;
import com.tortavo.qxcclasslivepluginsdk.view.userlist.BigUserListView;
import com.tortavo.qxcclasslivepluginsdk.view.userlist.UserData;
import com.tortavo.xyandroidplayskd.view.playmedia.PlayMediaView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yrom.screenrecorder.recorder.RecorderManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import roomusermsg.Roomusermsg;


/**
 * Implements the EasyPermissions callbacks so the result of the camera, microphone and storage
 * request reaches onPermissionsGranted or onPermissionsDenied, and both go on to initRoom.
 */
public class TeaBigLiveMainActivity extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks {

    /**
     * Plays the remote teacher's stream announced by teacherUpMediaBC; hidden until a play
     * succeeds or updatePlayMedia shows it.
     */
    private LivePlayerView videoPlayer;

    /**
     * Tip that offers to turn the microphone on; updateMediaView shows it only when the camera is
     * on and the mic is off.
     */
    private TopTipMediaView topTipMediaView;

    /**
     * Local camera preview fed by liveHelper; draggable, and shown only while the camera is
     * wanted.
     */
    private CameraLivingView cameraLivingView;

    /**
     * Draggable view shown instead of the preview when only the microphone is on.
     */
    private AudioLiveView audioLiveView;

    private TopBarView topBarView;

    private AppCompatImageView chatBtn;
    private BigChatView bigChatView;
    private InputEditView chatEditView;

    private BarrageView barrageView;

    private DocManagerView docListSelectorView;

    private ManagerView managerView;
    private RecordButton recordBtn;

    /**
     * Built by the first showRecorDialog call and kept; while it is non-null, later calls return
     * early.
     */
    private ConfirmDialog confirmDialog;

    private BigUserListView bigUserListView;

    /**
     * This room's own teacher whiteboard, initialised from the class token; showSlaveView makes it
     * the visible board.
     */
    private TeaClassBoardSDKView kooClassBoardSDKView;

    /**
     * Student-side whiteboard joined with the master token from masterTokenRs; showMasterView
     * makes it visible while the master teacher is in the room.
     */
    private StuClassBoardSDKView masterStuClassBoardSDKView;

    private ClassControlToolView classControlToolView;

    private PlayMediaView playMediaView;

    private SwitchLineView switchLineView;

    private TopTipView topTipView;

    private RedBadResult redBadResult;

    private QXYWebView qxyWebView;

    private String roomId;//直播id

    private String userId;//用户id

    /**
     * Proxy id assigned in connectResult and empty until then. It is sent as the acting user on
     * kick-out and chat management, and it is compared with user list ids to leave out the local
     * user.
     */
    private String userProxyId = "";//用户id

    private String userName;//用户名字

    private String groupId;//所属班级

    /**
     * Raw class token, used as the request token for the room, chat, cloud-disk and upload calls.
     */
    private String params;//进班参数

    /**
     * Set by masterTokenRs and null until then; while it is null, masterTeacherInOut does not
     * connect the master chat.
     */
    private String masterToken;//主教室参数

    /**
     * Starting value only; onCreate replaces x, y, w and h with a 16:9 area centred on the screen.
     */
    private WBSize wbSize = new WBSize(0,0,1200,812);//大小参数

    /**
     * Name of the stream this device is pushing. It is non-null only between startCameraLiveStream
     * and the next closeCameraLiveStream, and the line switcher checks it to choose a re-push over
     * a re-pull.
     */
    private String camareStreamName = null;//视频流名字

    /**
     * Passed to startRecord when screen recording begins.
     */
    private String deskStreamName;//桌面流名字

    /**
     * Checked when each chat message is about to be added to the barrage, so switching it off
     * stops new items at once.
     */
    private boolean isOpenDanMu = true;
    private boolean isRecording = false;

    private RecorderManager recorderManager;//屏幕录制器

    /**
     * Current media kind, one of the MEDIA_TYPE values. The manager panel switches write it for
     * the local push, and teacherUpMediaBC, teacherDownMediaBC and masterTeacherInOut overwrite it
     * for the remote stream.
     */
    private int mediaType = MEDIA_TYPE_VIDEO;

    /**
     * Media kinds sent with teacherUpMediaBC and compared with incoming values: VIDEO is camera
     * plus mic, ONLYVIDEO camera without mic, NONE neither, and AUDIO makes updatePlayMedia play
     * without video.
     */
    public static int MEDIA_TYPE_AUDIO = 1;
    public static int MEDIA_TYPE_VIDEO = 2;
    public static int MEDIA_TYPE_SHAREDESK = 3;
    public static int MEDIA_TYPE_BIGCAMERA = 4;
    public static int MEDIA_TYPE_ONLYVIDEO = 5;
    public static int MEDIA_TYPE_NONE = -1;

    /**
     * Wanted state of the local mic and camera. updateMediaView, startCameraLiveStream,
     * updateMediaPushStream and onResume read it; the panel switches, the mic tip and
     * userAudioVideoNotify write it.
     */
    public boolean isOpenMic = true;
    public boolean isOpenCamera = true;

    /**
     * Main-looper handler: callbacks post view work here, and the delayed push and play starts are
     * queued on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Camera capture and RTMP sender, created once by initCameraHelpe and driven by
     * closeCameraLiveStream and startCameraLiveStream.
     */
    private CameraLivingHelper liveHelper;

    /**
     * Remote stream to pull. teacherUpMediaBC sets it; it is cleared when the remote stream goes
     * down or the master teacher leaves.
     */
    private String playStreamName = null;//播放流名

    /**
     * Role tested with ClassType.isMaster and isSlave and replaced by classTypeAndUpMediaNotify;
     * in the slave role, media selected from the cloud disk is refused.
     */
    private int classType = 2;//角色

    private boolean isMasterIn = false;

    /**
     * Set by the first initRoom call; later calls return at once, so a second permission callback
     * cannot open a second room connection.
     */
    private boolean isInitRoom = false;

    /**
     * Live type parsed from the token; the value 5 makes a successful room connection also request
     * the master token.
     */
    private int livetype = 0;

    /**
     * Copied from the launch params and passed to the cloud-disk view and to selectYunPanFile.
     */
    private boolean isPaas = true;

    /**
     * Room protocol connection, built in initRoom; it stays null until the room server list
     * arrives and initRoom runs.
     */
    public ClassProtoConnect classProtoConnect;

    /**
     * Set when the RTMP sender disconnects while the app is in the background; onResume then
     * rebuilds the push and clears it.
     */
    private boolean isNeedRePublish = false;

    /**
     * Last network delay from the speed test, truncated to int and reported in roomTransMessageRq.
     */
    private int delay = 0;

    /**
     * Push URL taken from the media lines; null while not pushing, and sent as rtmpPush in the
     * diagnostics reply.
     */
    private String rtmptAddress;//推流地址

    /**
     * Request code passed to EasyPermissions.
     */
    private static final int PERMISSION_REQ_ID = 0X18;

    /**
     * All three are requested together; connectRoom connects straight away only if every one is
     * already granted.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Window features are set before super.onCreate and setContentView, because a no-title request
     * must come before content is added. The rest of setup runs in a task posted to run after
     * onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                ,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_big_live_main);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initView();
                // Board area: the height is the screen height less 40dp, the width is that height
                // times 16/9, and x centres it. For a 1920x1080 screen where 40dp is 120px, h is
                // 960, w1 is (int)(960*1.777...) = 1706 and w2 is (1920-1706)/2 = 107.
                int w = DimenUtil.getScreenWidth(TeaBigLiveMainActivity.this);
                int h = DimenUtil.getScreenHeight(TeaBigLiveMainActivity.this) -
                        DimenUtil.dip2px(TeaBigLiveMainActivity.this, 40);
                // 0dp, so the board sits at the top of the screen.
                int h1 = DimenUtil.dip2px(TeaBigLiveMainActivity.this, 0);
                int w1 = (int) ((h)*1.7777777777777777);
                int w2 = (w - w1)/2;
                wbSize.setX(w2);
                wbSize.setY(h1);
                wbSize.setH(h);
                wbSize.setW(w1);
                // initData must run before initEvent because it builds recorderManager, whose
                // listener initEvent sets; initView must run first because both use the views.
                initData();
                initEvent();
                initCameraHelpe();
                // Both boards get the same area, so switching between master and own board keeps
                // the layout.
                kooClassBoardSDKView.setWbSize(wbSize);
                masterStuClassBoardSDKView.setWbSize(wbSize);
                kooClassBoardSDKView.setSupportMiniDialog(false);//设置不支持ppt和背景预览界面最小化
                masterStuClassBoardSDKView.setSupportMiniDialog(false);
                // The media player gets the board's width and height.
                playMediaView.setWH(w1,h);
            }
        });
    }

    /**
     * Looks up the views and sets their starting state: the player, preview, chat panel, input,
     * manager panel and control tool start hidden, and the chat button starts visible.
     */
    private void initView(){
        videoPlayer = findViewById(R.id.liveplayerView);
        videoPlayer.setVisibility(View.GONE);
        topTipMediaView = findViewById(R.id.toptipmedia_view);
        cameraLivingView = findViewById(R.id.cameraliveing_view);
        cameraLivingView.setVisibility(View.GONE);
        cameraLivingView.setShowName(false);
        audioLiveView = findViewById(R.id.audiolive_view);

        topBarView = findViewById(R.id.topbarView);
        topBarView.isShowManagerBtn();
        topBarView.showUserNum();

        chatBtn = findViewById(R.id.chat_btn);
        chatBtn.setSelected(false);
        chatBtn.setVisibility(View.VISIBLE);

        chatEditView = findViewById(R.id.chatEdit_viwe);
        chatEditView.setVisibility(View.GONE);

        bigChatView = findViewById(R.id.bigchatView);
        bigChatView.setVisibility(View.GONE);

        barrageView = findViewById(R.id.barrageView);

        docListSelectorView = findViewById(R.id.doclistselector_view);

        managerView = findViewById(R.id.manager_view);
        managerView.setVisibility(View.GONE);
        managerView.setBigLive();

        recordBtn = findViewById(R.id.record_btn);
        recordBtn.setSelected(false);

        // The input view's emoji panel takes its faces from Constant.FACE_LIST.
        String[] emojList = {Constant.FACE_LIST};
        chatEditView.initEmojData(this,emojList);
        // After a send, the input is restored and hidden, the chat button comes back, and the text
        // goes to bigChatView to be sent.
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String msg) {
                chatEditView.regainView();
                chatBtn.setVisibility(View.VISIBLE);
                chatEditView.setVisibility(View.GONE);
                bigChatView.sendMsg(msg);
            }

            @Override
            public void sendError(int i) {

            }
        });

        // DragUtils lets the preview and the audio view be moved; scaling is off for the preview,
        // and both click handlers do nothing.
        DragUtils dragUtils = new DragUtils(cameraLivingView);
        dragUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dragUtils.setScaleEnable(false);
        DragUtils dragUtils1 = new DragUtils(audioLiveView);
        dragUtils1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        bigUserListView = findViewById(R.id.biguserlist_view);

        kooClassBoardSDKView = findViewById(R.id.biglive_kooClassBoardSDKView);
        masterStuClassBoardSDKView = findViewById(R.id.biglive_masterkooClassBoardSDKView);
        classControlToolView = findViewById(R.id.class_controltool_view);
        classControlToolView.setVisibility(View.GONE);//隐藏操作录
        playMediaView = findViewById(R.id.main_play_media);
        switchLineView = findViewById(R.id.switchline_view);
        // The media player starts shown with no top margin; classTypeAndUpMediaNotify turns this
        // off for the slave role.
        playMediaView.setMarginTop(0);
        playMediaView.setShowView(true);
        topTipView = findViewById(R.id.topTipView);
        redBadResult = findViewById(R.id.redbad_result_view);
    }

    /**
     * Shows the master classroom's board and sets the shared static FORCE_DRAW_TYPE to 2; called
     * from masterTeacherInOut when the master teacher enters.
     */
    private void showMasterView(){
        kooClassBoardSDKView.setVisibility(View.GONE);
        masterStuClassBoardSDKView.setVisibility(View.VISIBLE);
        PublicData.FORCE_DRAW_TYPE = 2;
    }

    /**
     * Shows this room's own board and sets FORCE_DRAW_TYPE to 1; used after a successful connect
     * and when the master teacher leaves.
     */
    private void showSlaveView(){
        kooClassBoardSDKView.setVisibility(View.VISIBLE);
        masterStuClassBoardSDKView.setVisibility(View.GONE);
        PublicData.FORCE_DRAW_TYPE = 1;
    }

    /**
     * Reads the launch parameters, fills the ids from the token, sets up the board, chat and
     * cloud-disk view, and starts the chained server requests that end in connectRoom.
     */
    private void initData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras must carry a QXCClassParams under "qxcclass"; the lines below read it
        // directly.
        QXCClassParams qxcClassParams = null;
        if(bundle != null){
            qxcClassParams = (QXCClassParams) bundle.getSerializable("qxcclass");
        }
        isPaas = qxcClassParams.isPaas;
        docListSelectorView.isPaas = isPaas;
        // Room, user, group and live type are all parsed from the token by TokenParse; only the
        // display name comes from the params.
        roomId = TokenParse.getLiveId(qxcClassParams.getToken());
        userId = TokenParse.getUserId(qxcClassParams.getToken());
        userName = qxcClassParams.getName();
        groupId = TokenParse.getGroupId(qxcClassParams.getToken());
        livetype = TokenParse.getLiveType(qxcClassParams.getToken());
        // Parameters for the teacher board: token, display name and the board server list URL.
        QXCClassBoardParams qxcClassBoardParams = new QXCClassBoardParams();
        qxcClassBoardParams.params = qxcClassParams.getToken();
        qxcClassBoardParams.name = qxcClassParams.getName();
        qxcClassBoardParams.proxy = Api.TEA_WB_SER_LIST_URL;
        params = qxcClassParams.getToken();
        // Built here because initEvent attaches its listener right after and onActivityResult
        // forwards results to it.
        recorderManager = new
                RecorderManager
                .RecordRtmpBuilder()
                .with(TeaBigLiveMainActivity.this)
                .build();
        //云盘选择界面
        docListSelectorView.setGroupId(groupId);
        docListSelectorView.setToken(params);
        docListSelectorView.setTeacherId(userId);
        docListSelectorView.setVisibility(View.GONE);
        // Sets the top bar title from data.title in the room info response; an error leaves the
        // title unset.
        ApiUtils.getBigRoomInfo(params,new ApiUtils.ApiUtilsListener(){

            @Override
            public void onSuccess(Object var) {
                String jsonStr = (String)var;
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                JSONObject data = jsonObject.getJSONObject("data");
                String title = data.getString("title");
                topBarView.setTitle(title);
                String begintime = data.getString("begintime");
                String endtime = data.getString("endtime");
                String teacherinfo = data.getString("teacherinfo");
            }

            @Override
            public void onError(int i, String s) {

            }
        });
        //请求媒体服务器
        CommonApiUtils.reqTeaMediaLineServerList(Api.TEA_MEDIALINES_CONFIG_URL, new CommonApiUtils.ApiUtilsListener() {
            // The media line list loads first and creates mediaLinesManager, which
            // startCameraLiveStream and updatePlayMedia need. The room server list is requested
            // only inside this success callback, so the room cannot connect before media lines
            // exist.
            @Override
            public void onSuccess(Object var) {
                List<Line> lineList = (List<Line>)var;
                mediaLinesManager = new LinesManager();
                mediaLinesManager.setLineListNoShuffle(lineList);
                mediaLinesManager.setCacheSelected();
                initLineData();//初始化线路数据
                //请求房间服务器
                CommonApiUtils.reqRoomServerList(Api.TEA_ROOM_SER_LIST_URL, new CommonApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object var) {
                        // A screen already left connects nothing.
                        if (isDestroyed()) {
                            return;
                        }
                        // Room lines go into linesManager: initRoom takes getSerLine from it, and
                        // onGetNewAddress walks getNextLine when reconnecting.
                        List<Line> lineList = (List<Line>) var;
                        linesManager = new LinesManager();
                        linesManager.setLineList(lineList);
                        //连接房间服务器
                        connectRoom();
                    }

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        // On failure the room stays unconnected; only a toast with the error code
                        // is shown.
                        showToast("获取房间地址失败 #"+errorcode);

                    }
                });

            }

            @Override
            public void onError(int errorcode, String errormsg) {
                // If the media lines fail, the room list is never requested, so the room never
                // connects.
                showToast("获取媒体地址失败 #"+errorcode);

            }
        });

        // The teacher board and chat connect at once, in parallel with the line requests.
        kooClassBoardSDKView.initWB(qxcClassBoardParams);

        bigChatView.initChat(userId,userName,params,true);//连接聊天

        // Starts the delay measurement that keeps delay current.
        startSpeedTest();

        // Runs once, 3000 ms after initData, to scroll the board's tool bar to the bottom.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                kooClassBoardSDKView.scrollToolBottom();
            }
        },3000);

    }

    /**
     * Connects at once when every permission is held; otherwise asks for them with a rationale and
     * leaves initRoom to the permission callbacks.
     */
    private void connectRoom(){
        if (EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS)) {
            initRoom();
        } else {
            EasyPermissions.requestPermissions(this, "点击确定申请摄像头和麦克风权限", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS);
        }
    }

    /**
     * Reached through onRequestPermissionsResult and EasyPermissions.
     */
    @Override
    public void onPermissionsGranted(int i, @NonNull List<String> list) {
        initRoom();
    }

    /**
     * Entering goes ahead even when permission is denied; the dialog only warns that the camera or
     * mic may not work. When some permissions are granted and others denied, EasyPermissions calls
     * both callbacks, and the isInitRoom guard keeps that to one connection.
     */
    @Override
    public void onPermissionsDenied(int i, @NonNull List<String> list) {
        new AlertDialog.Builder(this).setTitle("权限提示").setMessage("权限已被拒绝,可能无法开启您的摄像头或麦克风，请重新进入点击允许或则前往权限设置打开").setPositiveButton("我知道了", null).show();
        initRoom();
    }

    /**
     * Joins the master classroom's board with the master token, using the teacher's name and the
     * board server list URL.
     */
    private void connectMasterWB(String masterToken){
        QXCClassBoardParams qxcClassBoardParams = new QXCClassBoardParams();
        qxcClassBoardParams.params = masterToken;
        qxcClassBoardParams.name = userName;
        qxcClassBoardParams.proxy = Api.TEA_WB_SER_LIST_URL;
        masterStuClassBoardSDKView.initWB(qxcClassBoardParams);
    }

    /**
     * Connects the master chat with masterToken; both callers make sure it is non-null first.
     */
    private void connectMasterChat(){
        bigChatView.connectMasterChat(userId,userName,masterToken,true);
    }

    //显示顶部状态栏和底部操作栏
    private void showAndHidenTool(){
        // Toggles the top bar; taps on the board, the live player and the media player all use it.
        if (topBarView.getVisibility() == View.VISIBLE){
            topBarView.hiden();
        }else{
            topBarView.show();
        }
    }

    /**
     * Registers this activity with EventBus (undone in onDestroy) and wires the view listeners to
     * the room connection, the push and play helpers and the other views.
     */
    private void initEvent(){
        EventBus.getDefault().register(this);
        // Stopping a lottery from the result view sends lotteryStop with its id and 0, if the room
        // is connected.
        redBadResult.setOnRedBadResultListener(new RedBadResult.OnRedBadResultListener() {
            @Override
            public void stopClick(long id) {
                if (classProtoConnect != null){
                    classProtoConnect.lotteryStop(id,0);
                }
            }
        });
        // Links in a top tip open in the shared web view.
        topTipView.setOnTopTipViewListener(new TopTipView.OnTopTipViewListener() {
            @Override
            public void onUrlClick(String url) {
                showUrkDialog(url);
            }
        });
        // Picking a line restarts whichever media is active: the own push takes priority over a
        // remote pull, and with neither active nothing restarts.
        switchLineView.setOnSwitchLineViewListener(new SwitchLineView.OnSwitchLineViewListener() {
            @Override
            public void onLineClick(Line line) {
                //切换媒体线路
                switchLineView.setVisibility(View.GONE);
                //判断当前视频类型然后切换
                if (!StringUtils.isEmpty(camareStreamName)){
                    //推流
                    updateMediaPushStream();
                }else if (!StringUtils.isEmpty(playStreamName)){
                    //播流
                    updatePlayMedia();
                }
            }
        });
        // Local player actions go to the room so other clients mirror them; the mediaPlay
        // callbacks in initRoom apply the reverse direction.
        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String type, String url, long time, long total, String name) {
                classProtoConnect.mediaPlayStart(type,url,time,total,name);
            }

            @Override
            public void onPause(String type, String url, long time, long total,String name) {
                classProtoConnect.mediaPlayPause(type,time,url,total,name);
            }

            // After the stop is sent, the player is hidden and stopped at its current position on
            // the main thread.
            @Override
            public void onStop(String type, final long time) {
                classProtoConnect.mediaPlayStop(type,time);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setVisibility(View.GONE);
                        playMediaView.stop(playMediaView.getCurPostion());
                    }
                });


            }

            // No delay is added to playback timing.
            @Override
            public long delayTime() {
                return 0;
            }

            @Override
            public void onVisibilityChange(int i) {

            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }
        });
        // The button sends the enter sync in the master role and the leave sync otherwise, both
        // with 1; the matching requests from the room open this tool's dialog.
        classControlToolView.setOnClassControlToolListener(new ClassControlToolView.OnClassControlToolListener() {
            @Override
            public void onButtonClick() {
                if (ClassType.isMaster(classType)){
                    classProtoConnect.masterTeacherEnterSyncRs(1);
                }else{
                    classProtoConnect.masterTeacherLeaveSyncRs(1);
                }
            }
        });
        videoPlayer.setOnLivePlayerViewListener(new LivePlayerView.OnLivePlayerViewListener() {

            // A successful start makes the remote player visible.
            @Override
            public void onSuccess() {
                isShowVideoPlayer(true);
            }



            @Override
            public void onError() {

            }

            @Override
            public void onHasVideo(boolean hasVideo) {

            }

            // A tap on the player toggles the bars and closes the input.
            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
            }
        });
        topTipMediaView.setOnTopTipMediaViewListener(new TopTipMediaView.OnTopTipMediaViewListener() {
            @Override
            public void onOpenMic() {
                // The tip shows only with the camera on, so mic and camera are both on now.
                mediaType = MEDIA_TYPE_VIDEO;
                isOpenMic = true;
                updateMediaPushStream();
                showToast("麦克风已打开");
            }
        });
        // Both actions send userProxyId as the acting user, so they depend on connectResult having
        // run.
        bigUserListView.setOnBigUserListViewListener(new BigUserListView.OnBigUserListViewListener() {
            @Override
            public void onKickOutClick(String studentId) {
                classProtoConnect.kickoutUserRq(userProxyId,studentId);
            }

            @Override
            public void onChatClick(String userId, boolean isClick) {
                classProtoConnect.userChatMgr(userProxyId,userId,isClick);
            }
        });
        recorderManager.setOnRecorderManagerListener(new RecorderManager.OnRecorderManagerListener() {
            // Marks recording as started, updates the button, shows a toast and announces
            // deskStreamName to the room.
            @Override
            public void onRecordStart() {
                isRecording = true;
                recordBtn.setSelected(isRecording);
                if (isRecording){
                    showToast("已开始录制屏幕");
                }
                classProtoConnect.startRecord(deskStreamName);
            }

            @Override
            public void onRecordStop() {

            }

            // On a stream error, capture stops and a new capture is requested 100 ms later, so the
            // stop is handled before the restart is queued.
            @Override
            public void onStreamError() {
                recorderManager.stopScreenRecord();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recorderManager.createScreenCapture();
                    }
                },100);

            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The send and emoji buttons open the input in keyboard or emoji mode.
        bigChatView.setOnBigChatViewListener(new BigChatView.OnBigChatViewListener() {
            @Override
            public void onSendChatClick() {
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showKeyboard();
            }

            @Override
            public void onEmojClick() {
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showEmojView();
            }

            // Incoming chat becomes a barrage item built from the parsed content and the sender
            // name; the add runs on the main thread and is skipped if the barrage is off at that
            // moment.
            @Override
            public void onChatMsg(String nickname, String content, String type, String headicon, String role, String userid) {
                final ChatMessageModle chatMessageModle = new ChatMessageModle();
                chatMessageModle.setMsgStr(ChatJson.getChatContent(content));
                chatMessageModle.setName(nickname);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpenDanMu) {
                            //添加到弹幕里面
                            barrageView.addBarrage(chatMessageModle, Constant.NORMAL_SHOW);
                        }
                    }
                });
            }
        });
        // Opening the user list hides the manager panel and refreshes the list before showing it.
        managerView.setOnUserManageViewListener(new ManagerView.OnUserManageViewListener() {
            @Override
            public void onUserManagerButtonClick() {
                managerView.setVisibility(View.GONE);
                bigUserListView.resumeData();
                bigUserListView.setVisibility(View.VISIBLE);
            }
        });
        managerView.setOnManagerViewListener(new ManagerView.OnManagerViewListener() {
            @Override
            public void onSwitchMicButtonClick(boolean isbool) {

                // The mode follows from the panel's camera state: camera open gives ONLYVIDEO with
                // mic off and VIDEO with mic on; camera closed gives NONE with mic off and AUDIO
                // with mic on.
                if (!isbool){//关闭
                    if (managerView.isOpenCamera()){//开了视频的
                        mediaType = MEDIA_TYPE_ONLYVIDEO;

                    }else{//没开视频
                        mediaType = MEDIA_TYPE_NONE;

                    }
                }else{//打开
                    if (managerView.isOpenCamera()){//开了视频
                        mediaType = MEDIA_TYPE_VIDEO;
                    }else{//没开视频
                        mediaType = MEDIA_TYPE_AUDIO;
                    }
                }
                // Must be set before updateMediaPushStream, which reads the fields, not the panel,
                // to decide whether to start a push.
                isOpenMic = isbool;
                updateMediaPushStream();//状态切换
            }

            @Override
            public void onSwitchCameraButtonClick(boolean isbool) {
                // The same four states as the mic switch: camera on with mic gives VIDEO, without
                // mic ONLYVIDEO.
                if (!isbool){//关闭
                    if (managerView.isOpenMic()){//开了音频
                        mediaType = MEDIA_TYPE_AUDIO;
                    }else{//没开视频
                        mediaType = MEDIA_TYPE_NONE;
                    }
                }else{//打开
                    if (managerView.isOpenMic()){//开了音频
                        mediaType = MEDIA_TYPE_VIDEO;
                    }else{//没开音频
                        mediaType = MEDIA_TYPE_ONLYVIDEO;
                    }
                }
                // Set before the restart for the same reason as the mic switch:
                // updateMediaPushStream reads isOpenCamera.
                isOpenCamera = isbool;
                updateMediaPushStream();//状态切换
            }

            // Opening documents hides the panel, shows the cloud-disk selector and reloads its
            // list.
            @Override
            public void onDocManagerButtonClick() {
                managerView.setVisibility(View.GONE);
                docListSelectorView.setVisibility(View.VISIBLE);
                docListSelectorView.loadData();
            }

            @Override
            public void onSwitchAllMicClick(boolean isbool) {

            }

            @Override
            public void onResetVideoButtonClick() {

            }

            @Override
            public void onHandUpBtnClick(boolean isbool) {

            }

            // Switches chat for all users through the room; the room's chatMgr reply then sets the
            // panel switch.
            @Override
            public void onSwitchChatClick(boolean isbool) {
                classProtoConnect.chatAllMgr(isbool);
            }

            // The barrage is cleared on every toggle, whether on or off.
            @Override
            public void onSwitchDanmuClick(boolean isbool) {
                barrageView.clearBarrage();
                isOpenDanMu = isbool;
            }

            @Override
            public void onSwitchToWbButtonClick() {
                managerView.setVisibility(View.GONE);
                kooClassBoardSDKView.switchToWB();
            }

            @Override
            public void onLineSwitchClick() {
                switchLineView.switchShowAndHiden();
            }

            @Override
            public void onGraffitti(boolean b) {
                // Student graffiti is requested or stopped through the room; the panel's graffiti
                // state is set later by graffitiBC and graffitiStop.
                if (b){
                    classProtoConnect.graffitiRq();
                }else{
                    classProtoConnect.graffitiStop();
                }
                showToast(b?"您打开了学生的涂鸦板":"您关闭了学生的涂鸦板");
            }
        });
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigChatView.setVisibility(View.VISIBLE);
            }
        });
        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void onBackClick() {
                // Back closes the screen; onDestroy then releases the room, sender, board and
                // chat.
                finish();
            }

            @Override
            public void onManagerClick() {
                managerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDanmuClick(boolean b) {

            }

            @Override
            public void topTipClick() {
                topTipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void lineSwitchClick() {

            }
        });
        masterStuClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void onDrawing() {

            }
        });
        masterStuClassBoardSDKView.setOnKooClassBoardSDKListener(new StuClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onClick() {

            }

            @Override
            public void onWBInited() {

            }

            @Override
            public void onWbSize(float v, float v1, int i, int i1) {

            }

            @Override
            public void onEnterKooClassSuccess() {

            }

            @Override
            public void onEnterKooClassError(String s, String s1) {

            }
        });
        kooClassBoardSDKView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the board toggle the bars, close the input and bring the chat button
                // back.
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }
        });
        kooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View view) {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawing() {
                // While drawing, the top bar is hidden at once.
                topBarView.directHiden();
            }

        });
        docListSelectorView.setOnDocManagerViewListener(new DocManagerView.OnDocManagerViewListener() {
            @Override
            public void onOkBtnClick(String docId, String url, String docName) {
                // The board tool bar scrolls back to the top on OK even when no document was
                // chosen; a null docId ends the handling there.
                kooClassBoardSDKView.scrollToolTop();
                if (docId == null)
                    return;
                selectYunPanFile(docId,url,docName);
            }

            @Override
            public void onMediaSelect(final String mediaName, final String mediaId, final int time, final boolean isVideo) {
                // The media URL is fetched first; the slave role is refused only after the reply,
                // and otherwise the media is loaded paused with its length in seconds.
                ApiUtils.reqMediaUrl(mediaId, new ApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object var) {
                        if (ClassType.isSlave(classType)){
                            showToast(getString(R.string.cannotplaymedia));
                            return;
                        }
                        String reqUrl = (String) var;
                        startPlayMedia(mediaName,reqUrl,isVideo?"video":"audio",time);
                    }

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        showToast(errormsg+" "+errorcode);
                    }
                });

            }

            @Override
            public void onImageSelect(String docId,String imageUrl,String imageName) {
                // Every "xxxx" in the image URL is replaced by "0001" before loading; Glide
                // decodes the bitmap only to read its width and height, which go with the URL to
                // addImageShape.
                String url = imageUrl.replace("xxxx","0001");
                //添加临时ppt文件
                Glide.with(TeaBigLiveMainActivity.this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int bmpwidth = resource.getWidth();
                        int bmpheight = resource.getHeight();
                        KLog.d("width:"+bmpwidth+" height:"+bmpheight);
                        kooClassBoardSDKView.addImageShape(url,bmpwidth,bmpheight);
                    }
                });
            }
        });
        kooClassBoardSDKView.setOnKooClassBoardSDKListener(new TeaClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onWBInited() {
                KLog.d("onWBInited...");
            }

            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }

            // Stores the board server time, and keeps in SysTime.diff the smallest
            // local-minus-server difference seen, treating 0 as not yet set. For example, a first
            // diff of 250 ms is stored, a later 180 replaces it, and a 300 is ignored.
            @Override
            public void onTs(long ts) {
                SysTime.ts = ts;
                if(SysTime.diff == 0){
                    SysTime.diff = (System.currentTimeMillis()) - ts;
                }else{
                    long diff = (System.currentTimeMillis()) - ts;
                    if(diff < SysTime.diff)
                        SysTime.diff = diff;
                }
            }

            @Override
            public void onWbSize(float v, float v1, int i, int i1) {

            }

            @Override
            public void onEnterKooClassSuccess() {

            }

            @Override
            public void onEnterKooClassError(String s, String s1) {

            }
        });
    }

    /**
     * The left button only dismisses the dialog; the right asks for screen capture, and the answer
     * comes back through onActivityResult.
     */
    private void showRecorDialog(){
        if (confirmDialog != null)
            return;
        ConfirmBuilder confirmBuilder = new ConfirmBuilder()
                .setConfirmTitle(getString(R.string.confirm_record_content))
                .setLeftViewText(getString(R.string.no_record))
                .setRightViewText(getString(R.string.record));
        confirmDialog = new ConfirmDialog(TeaBigLiveMainActivity.this,confirmBuilder);
        confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
            @Override
            public void onLeftClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                recorderManager.createScreenCapture();
            }
        });
        confirmDialog.show();
    }

    /**
     * A document already on the board is shown directly; otherwise the server is asked to add it
     * to the group, and on success isSelectDoc is set on the board.
     */
    private void selectYunPanFile(String docId,String docUrl,String docName){
        if(kooClassBoardSDKView.isHasSelectDoc(docId)){
            kooClassBoardSDKView.showDocView(docId,true);
        }else{
            ApiUtils.selectYunPanFile(docId, params, groupId, docName,isPaas,new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object var) {
                    kooClassBoardSDKView.isSelectDoc = true;
                }

                @Override
                public void onError(int errorcode, String errormsg) {
                    showToast(errormsg+" "+errorcode);
                }
            });
        }

    }

    private void showToast(String txt){
        Toast.makeText(TeaBigLiveMainActivity.this,txt,Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes each result on to recorderManager, which handles the reply to its screen-capture
     * request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        recorderManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds liveHelper once on the preview view, selects the camera with switchCamera(true) and
     * logs sender events.
     */
    private void initCameraHelpe(){
        if(liveHelper != null)
            return;
        liveHelper = new CameraLivingHelper.Builder()
                .with(this)
                .livingView(cameraLivingView)
                .build();
        liveHelper.switchCamera(true);
        liveHelper.setSenderListener(new RtmpSender.OnSenderListener() {
            @Override
            public void onConnecting() {
                KLog.d("test liveConnect onConnecting");
            }

            @Override
            public void onConnected() {
                KLog.d("test liveConnect onConnected");
            }

            @Override
            public void onDisConnected() {
                KLog.d("test liveConnect onDisConnected");
                // A disconnect while in the background only sets a flag, and onResume rebuilds the
                // push; in the foreground nothing is done here.
                if(OSUtils.isAppInBackground(TeaBigLiveMainActivity.this)){
                    isNeedRePublish = true;
                }
            }

            @Override
            public void onPublishFail() {
                KLog.d("test liveConnect onPublishFail");
            }

            @Override
            public void onNetGood() {
                KLog.d("test liveConnect onNetGood");
            }

            @Override
            public void onNetBad() {
                KLog.d("test liveConnect onNetBad");
            }
        });
    }

    /**
     * Hides both local views, stops the sender only if it is pushing audio or video, and tells the
     * room the stream is down only if a name was set. The names are cleared every time, so a
     * second call sends nothing.
     */
    private void closeCameraLiveStream(){
        audioLiveView.setVisibility(View.GONE);
        cameraLivingView.setVisibility(View.GONE);
        if(liveHelper.isPushAudio() || liveHelper.isPushVideo()){
            liveHelper.setAudioState(false);
            liveHelper.setVideoState(false);
            liveHelper.stop();
            if(!StringUtils.isEmpty(camareStreamName)){
                classProtoConnect.teacherDownMediaBC(camareStreamName);
            }
        }
        camareStreamName = null;
        rtmptAddress = null;
    }

    /**
     * Applies the wanted mic and camera state, builds this teacher's stream name from group, room
     * and proxy id, resolves its push URL from the media lines, starts the sender and announces
     * mediaType and the name to the room. mediaLinesManager, liveHelper and classProtoConnect must
     * already exist.
     */
    private void startCameraLiveStream(){
        liveHelper.setVideoState(isOpenCamera);
        liveHelper.setAudioState(isOpenMic);
        camareStreamName = ToolUtils.generateTeaStreamName(groupId,roomId,userProxyId);
        mediaLinesManager.getPushStream(camareStreamName);
        rtmptAddress = mediaLinesManager.getPushStream(camareStreamName);
        liveHelper.setLivingUrl(rtmptAddress);
        liveHelper.start();
        KLog.d("startCameraLiveStream "+rtmptAddress);
        classProtoConnect.teacherUpMediaBC(mediaType,camareStreamName,userName);

    }

    /**
     * The camera view wins over the audio view when both are wanted. With both off, neither shows
     * and the remote player's visibility is left as it is.
     */
    public void updateMediaView(){
        managerView.isOpenCamera(isOpenCamera);
        managerView.isOpenAudio(isOpenMic);
        if(isOpenCamera){//打开视频
            audioLiveView.setVisibility(View.GONE);
            cameraLivingView.setVisibility(View.VISIBLE);
            isShowVideoPlayer(false);
        }else if(isOpenMic){
            cameraLivingView.setVisibility(View.GONE);
            audioLiveView.setVisibility(View.VISIBLE);
            isShowVideoPlayer(false);
        }else{
            cameraLivingView.setVisibility(View.GONE);
            audioLiveView.setVisibility(View.GONE);
        }
        if(isOpenCamera && !isOpenMic){
            topTipMediaView.isShowMicTipView(true);
        }else{
            topTipMediaView.isShowMicTipView(false);
        }
    }

    /**
     * Kept as one instance so updateMediaPushStream can remove a pending start before posting a
     * new one.
     */
    private final Runnable startPushRunnable = new Runnable() {
        @Override
        public void run() {
            startCameraLiveStream();
        }
    };

    /**
     * Cancels any pending start, stops the current push, refreshes the views, then starts again
     * 500 ms later if the mic or camera is wanted. Two toggles within 500 ms therefore give one
     * start, with the state set by the last toggle.
     */
    public void updateMediaPushStream(){
        mainHandler.removeCallbacks(startPushRunnable);
        closeCameraLiveStream();
        updateMediaView();
        if(isOpenMic || isOpenCamera){
            mainHandler.postDelayed(startPushRunnable,500);
        }
    }

    /**
     * With a stream name, the pull URL is resolved 100 ms later from the current media line, so a
     * line switch takes effect; the player is shown and plays with video unless mediaType is
     * AUDIO. Without a name the player stops.
     */
    private void updatePlayMedia(){
        if(!StringUtils.isEmpty(playStreamName)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String url = mediaLinesManager.getPullStreamBySreamName(playStreamName);
                    isShowVideoPlayer(true);
                    videoPlayer.play(url,mediaType != MEDIA_TYPE_AUDIO);
                }
            },100);
        }else{
            videoPlayer.stop();
        }

    }

    /**
     * Releases the recorder, board, room, sender, chat, preview and media player, each only if
     * built, then unregisters from EventBus and clears the speed test listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(recorderManager != null){
            recorderManager.stopScreenRecord();
        }
        if(kooClassBoardSDKView != null)
            kooClassBoardSDKView.exitKooLiveClass();
        if(classProtoConnect!=null){
            classProtoConnect.release();
        }
        if(liveHelper != null){
            liveHelper.release();
        }
        if(bigChatView != null){
            bigChatView.release();
        }
        if(cameraLivingView != null){
            cameraLivingView.stop();
            cameraLivingView.release();
        }
        if(playMediaView != null){
            playMediaView.stop(0);
        }
        EventBus.getDefault().unregister(this);
        cleanSpeedTest();
    }

    /**
     * Builds the room connection from the current line in linesManager with the token, name,
     * device type and user id, attaches the listeners, then connects. userId from the token must
     * be numeric, or Long.parseLong throws.
     */
    private void initRoom(){
        if(isInitRoom)//没有退出先返回
            return;
        isInitRoom = true;
        Line sLine = linesManager.getSerLine();
        classProtoConnect = ClassProtoConnectBuilder.newBuilder()
                .ip(sLine.getIp()).port(sLine.getPort())
                .devType("android|"+ VersionUtils.getPackageName(this)).name(userName).params(params)
                .slave(true).srcType(1).type(1)
                .userId(Long.parseLong(userId)).build();
        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {
            @Override
            public void userInNotify(long l, int i, String s) {

            }

            @Override
            public void userOutNotify(final long l) {
                // A user leaving the room is removed from the list on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bigUserListView.delUser(l+"");
                    }
                });

            }

            @Override
            public void slaveCountRs(long l) {

            }

            @Override
            public void roomUserMediaMgrRs(long l, long l1, long l2) {

            }

            @Override
            public void userAudioVideoNotify(int av, int opened) {
                KLog.d("fortest roomUserMediaMgrRs "+av+" "+opened);
                // av is the audio flag and opened the video flag. No stream is changed here. The
                // new flags take effect on the next updateMediaPushStream or onResume.
                isOpenCamera = (opened==1);
                isOpenMic = (av==1);
            }

            @Override
            public void disableChatUserList(List<Long> list) {
                KLog.d("fortest disableChatUserList:"+list.size());
            }

            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> list) {
                KLog.d("fortest userStatusList:"+list.size());
            }

            @Override
            public void chatMgr(boolean b) {
                // The room's chat management state sets the panel's chat switch.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        managerView.setChatEnable(b);
                    }
                });

            }

            @Override
            public void sendLikesBC(long l) {

            }

            @Override
            public void roomInfo(String s, String s1, String s2) {

            }

            @Override
            public void masterTeacherEnterSyncRs(int i) {

            }

            @Override
            public void masterTeacherLeaveSyncRs(int i) {

            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long l) {

            }

            @Override
            public void roomTimeOutNotify(String s, String s1) {

            }

            @Override
            public void stopAuthorize(long l) {

            }

            @Override
            public void kickoutUserRs(long l, long l1, long l2) {

            }

            @Override
            public void duplicateLoginKickout() {
                // Another login with the same account ends this screen after a toast.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.duplicate_login_kickout));
                        finish();
                    }
                });
            }

            @Override
            public void KickoutUserRq(long l, long l1) {

            }

            @Override
            public void getUserLikeInfoRq(long l, long l1) {

            }

            @Override
            public void soureOpRs(long l) {

            }

            @Override
            public void connectResult(long result, final long proxyId, String describe) {
                KLog.d("protoconnect->room connectResult= "+result+" proxyId="+proxyId+" describe="+describe);
                // userProxyId is set before the posted work, so the user list handling that
                // follows sees it.
                userProxyId = "" + proxyId;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The player, board delay and own push are reset first. Then code 701
                        // shows the login limit and closes, 403 shows no permission and releases
                        // the room before closing, 0 requests the user list, asks for the master
                        // token when livetype is 5 and shows the own board, and any other code
                        // shows the description and closes.
                        reSetData();
                        if(result == 701){
                            showToast(getString(R.string.login_limit));
                            finish();
                        }else if(result == 403){
                            showToast(getString(R.string.no_power_enter));

                            exit();
                        }else if(result == 0){
                            KLog.d("fortest connectResult: ");
                            classProtoConnect.userListRq(0);
                            if(livetype == 5){
                                classProtoConnect.masterTokenRq(proxyId);
                            }
                            showSlaveView();

                        }else{
                            showToast("进入教室失败:"+describe);
                            finish();
                        }
                    }
                });

            }

            @Override
            public void userListRs(long l, final List<Roomusermsg.UserListRs.UserItemInfo> list) {
                KLog.d("fortest userListRs:userProxyId="+userProxyId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the list from scratch and skips the entry whose id equals
                        // userProxyId; enableChat 1 means chat is allowed.
                        bigUserListView.cleanUser();
                        for(Roomusermsg.UserListRs.UserItemInfo item : list){
                            KLog.d("fortest userListRs:"+item.getUserId()+" "+item.getUserName()+" chat="+item.getEnableChat());
                            boolean isMe = userProxyId.equals(""+item.getUserId());
                            boolean isCanChat = item.getEnableChat() == 1;
                            if(isMe){
                                continue;
                            }
                            bigUserListView.addUser(new UserData(""+item.getUserId(),item.getUserName(),isMe,isCanChat,(int)item.getUserType()));
                        }
                    }
                });
            }

            @Override
            public void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> list) {

            }

            @Override
            public void userNumberBC(final long allnumber, final long studentnumber) {
               mainHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       // The top bar shows the total count and the user list the student count,
                       // both cast to int.
                       topBarView.setUserNum((int)allnumber);
                       bigUserListView.setUserNum((int)studentnumber);
                   }
               });
            }

            @Override
            public void userChatMgr(long l, long l1, long l2) {

            }

            @Override
            public void teacherUpMediaBC(long mediatype, String name,int width,int height, String userName) {
                // mediaType and playStreamName are set on the calling thread so the posted
                // updatePlayMedia reads them; the own push is stopped before the remote stream is
                // named and pulled.
                mediaType = (int) mediatype;
                playStreamName = name;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeCameraLiveStream();
                        videoPlayer.setName(userName);
                        videoPlayer.setLivePlayerInfo(mediaType,width,height);
                        updatePlayMedia();
                    }
                });
            }

            @Override
            public void teacherDownMediaBC(String name) {
                // Clears the remote stream, hides the player and shows the local preview again;
                // updatePlayMedia then stops the player because no name is left.
                mediaType = MEDIA_TYPE_NONE;
                playStreamName = null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isShowVideoPlayer(false);
                        cameraLivingView.setVisibility(View.VISIBLE);
                        updatePlayMedia();
                    }
                });
            }

            @Override
            public void userMediaOpRq(long l, long l1, int i, int i1) {

            }

            @Override
            public void userMediaOpBC(long l, int i, int i1) {

            }

            @Override
            public void userAuthorizeRs(long l, int i) {

            }

            @Override
            public IPPort onGetNewAddress() {
                // Used when reconnecting: each call moves to the next room line.
                Line newLine = linesManager.getNextLine();
                return new IPPort(newLine.getIp(),newLine.getPort());
            }

            @Override
            public void liveClassUserOutNotify(final long id) {
                // Live-class leave and join keep the user list current; newcomers are never marked
                // as the local user.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bigUserListView.delUser(""+id);
                    }
                });
            }

            @Override
            public void liveClassUserInNotify(final long id, final String name, final int enableChat, final int type) {
                KLog.d("fortest liveClassUserInNotify:"+id+" "+name+" enable "+enableChat);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bigUserListView.addUser(new UserData(""+id,name,false,enableChat==1,type));
                    }
                });
            }

            @Override
            public void WbNotifyUserClickRq(long l, long l1, int i) {

            }

            @Override
            public void wbNotifyUserClickRs(long l, long l1, long l2) {

            }

            @Override
            public void WbNotifyUserInteractiveRq(long l, long l1, int i) {

            }

            @Override
            public void wbNotifyUserInteractiveRs(long l, long l1, long l2) {

            }

            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> list) {

            }

            @Override
            public void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos) {

            }

            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> list) {

            }

            @Override
            public void roomTransMessageRq(long l, final long l1, int i, String s) {
                JSONObject object = new JSONObject();
                object.put("netspeed",delay);
                object.put("mainproxy",linesManager.getSerLine().getAddress());
                object.put("chatproxy",bigChatView.getMasterLine().getAddress());
                object.put("wbproxy",kooClassBoardSDKView.getLine().getAddress());
                object.put("version", VersionUtils.getVersionCode(TeaBigLiveMainActivity.this));
                object.put("rtmpPush",rtmptAddress);
                object.put("devinfo", EquipmentUtil.getBaseInfo());
                object.put("ip", "127.0.0.1");
                classProtoConnect.roomTransMessageRs(l1,l,1000,object.toJSONString());
            }

            @Override
            public void masterTeacherLeaveSyncRq(String name) {
                KLog.d("name:"+name);
                // Leave and enter sync requests both just open the control tool's dialog.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        classControlToolView.showDialog();
                    }
                });

            }

            @Override
            public void masterTeacherInOut(int inOut, final String name,long proxyId) {
                // On leave, the remote stream is cleared and stopped, the own push restarts, the
                // own board shows and the master chat is dropped. On enter, the master chat
                // connects only if masterToken has already arrived, and the master board shows;
                // masterTokenRs covers a token that arrives later.
                if(inOut == 1){
                    isMasterIn = true;
                }else if(inOut == 0){
                    isMasterIn = false;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inOut == 0){//主教室退出
                            isMasterIn = false;
                            showToast("主教室老师"+name+"退出教室");
                            mediaType = MEDIA_TYPE_NONE;
                            playStreamName = null;
                            updatePlayMedia();
                            updateMediaPushStream();
                            showSlaveView();
                            disConnectMasterChat();
                        }else if (inOut== 1){//进入
                            isMasterIn = false;
                            showToast("主教室老师"+name+"进入教室");
                            if(masterToken != null)
                                connectMasterChat();
                            showMasterView();
                        }
                    }
                });

            }

            @Override
            public void masterTeacherEnterSyncRq(String name) {
                KLog.d("name:"+name);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        classControlToolView.showDialog();
                    }
                });
            }

            @Override
            public void userLogOut(int i, long l) {

            }

            @Override
            public void classTypeAndUpMediaNotify(final int type, final int up) {
                // Stores the role and decides whether to push: the master role and any role that
                // is neither master nor slave restart the push, while the slave role hides the
                // media player and pushes only when up is non-zero.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        classType = type;
                        if (ClassType.isMaster(classType)){
                            classControlToolView.setIsMaster(true);
                            updateMediaPushStream();
                        }else if (ClassType.isSlave(classType)){
                            playMediaView.setShowView(false);
                            classControlToolView.setIsMaster(false);
                            if(up != 0){
                                updateMediaPushStream();
                            }
                        }else {
                            updateMediaPushStream();
                        }
                    }
                });
            }

            @Override
            public void masterTokenRs(int errcode,  final String roomId, final String token) {
                // A null or empty roomId is ignored. Otherwise the token is kept for
                // connectMasterChat and the master board is joined; the master chat connects now
                // only if the master board is already visible, that is if the master teacher
                // entered first.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (roomId != null && !roomId.equals("")) {
                            masterToken = token;
                            connectMasterWB(token);

                            if (masterStuClassBoardSDKView.getVisibility() == View.VISIBLE)
                                connectMasterChat();
                        }
                    }
                });

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> list) {
            }

            @Override
            public void mediaPlayStart(final String type,final String playUrl, final long playTime, long totalTime,String mediaName) {
                // Remote play commands mirror the teacher's media: start sets the title and URL
                // then plays from playTime, pause sets them then pauses at playTime, and stop
                // stops at playTime.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    playMediaView.setTitle(mediaName);
                    playMediaView.setPlayUrl(playUrl,type,totalTime);
                    playMediaView.start(playTime);
                    }
                });

            }

            @Override
            public void mediaPlayPause(final String type,final String playUrl, final long playTime, long totalTime, String mediaName) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    playMediaView.setTitle(mediaName);
                    playMediaView.setPlayUrl(playUrl,type,totalTime);
                    playMediaView.pauseDelayInvoke(playTime);
                    }
                });

            }

            @Override
            public void mediaPlayStop(String type, final long playTime) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    playMediaView.stop(playTime);
                    }
                });

            }
        });
        // The room's graffiti start and stop set the panel's graffiti switch on the main thread.
        classProtoConnect.setOnGraffitiListener(new OnGraffitiListener() {
            @Override
            public void graffitiBC(long l) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        managerView.isOpenGraffitti(true);
                    }
                });
            }

            @Override
            public void graffitiStop(long l) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        managerView.isOpenGraffitti(false);
                    }
                });
            }
        });
        classProtoConnect.setOnTopTipMsgListener(new OnTopTipMsgListener() {
            @Override
            public void TopTipMsgBC(final long msgId, final String content) {
                // A top tip shows its content and flags the top bar; deleting it hides both.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        topTipView.setJsonData(msgId,content);
                        topTipView.setVisibility(View.VISIBLE);
                        topBarView.isShowTopTip(true);
                    }
                });
            }

            @Override
            public void TopTipMsgDel(long l) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        topTipView.setVisibility(View.GONE);
                        topBarView.isShowTopTip(false);
                    }
                });

            }
        });

        classProtoConnect.setOnLotteryListener(new OnLotteryListener() {
            @Override
            public void lotteryResultRs(int i) {

            }

            @Override
            public void lotteryNotifyBC(long l, int i) {

            }

            @Override
            public void lotteryMessageNotify(final long l, final int i,final List<Roomusermsg.LotteryMessageNotify.LotteryUsers> list) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Winners are copied into LotteryUserBean objects, and the count passed is
                        // the size of that list.
                        List<LotteryUserBean> lotteryUserBeanList = new ArrayList<>();
                        for(Roomusermsg.LotteryMessageNotify.LotteryUsers user:list){
                            lotteryUserBeanList.add(new LotteryUserBean(user.getUserId(),user.getUserName()));
                        }
                        redBadResult.setData(l,i,lotteryUserBeanList.size(),lotteryUserBeanList);
                        redBadResult.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void lotteryStop(long l, int i) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        redBadResult.stop();
                    }
                });
            }
        });
        // Connects only after every listener is attached, so the first connectResult reaches its
        // handler.
        classProtoConnect.connect();

    }

    private void isShowVideoPlayer(boolean bool){
        if(videoPlayer != null){
            videoPlayer.setVisibility(bool?View.VISIBLE:View.GONE);
        }

    }

    /**
     * 点播视频媒体
     */
    private void startPlayMedia(String title,String url,String mediatype,long reqTime){
        // The URL is URL-decoded as UTF-8 and reqTime in seconds becomes milliseconds, so 90 gives
        // 90000. Both media kinds set the title and pause at 0, so the media is loaded but not
        // playing; a decode error such as a bad percent escape shows a toast.
        playMediaView.setVisibility(View.VISIBLE);
        try {
            url = URLDecoder.decode(url, "UTF-8");
            playMediaView.setPlayUrl(url,mediatype,reqTime*1000);
            if(mediatype.equals("video")) {
                playMediaView.setTitle(title);
                playMediaView.pause(0);
            }else{
                playMediaView.setTitle(title);
                playMediaView.pause(0);
            }
        }catch(Exception e){
            showToast("播放失败:"+e.getMessage());

        }
    }

    /**
     * Stops the remote player, sets the board delay to 0 and stops the own push; runs on each
     * connectResult before the result code is handled.
     */
    public void reSetData(){
        if(videoPlayer != null)
            videoPlayer.stop();
        setDelayTime(0);
        closeCameraLiveStream();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * EventBus delivers high-delay events on the main thread, and a warning toast is shown at the
     * top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NedBadEvent(NedBadEvent badEvent){
        ToastUtils.showTop(TeaBigLiveMainActivity.this,"网络延迟过高，可能引起卡顿，请检查网络~");
    }
    /**
     * Forwards the delay to the teacher board if it exists.
     */
    public void setDelayTime(int delay){
        if(kooClassBoardSDKView != null)
            kooClassBoardSDKView.setDelayTime(delay);
    }

    /**
     * Releases the room before finishing; onDestroy releases it as well.
     */
    private void exit(){
        releaseRoom();
        finish();
    }

    private void releaseRoom(){
        if(classProtoConnect!=null){
            classProtoConnect.release();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // After a background disconnect the whole push is rebuilt; otherwise the sender gets back
        // the wanted mic and camera state, undoing onPause.
        if(isNeedRePublish){
            showToast("推流断开，开始重推");
            isNeedRePublish = false;
            updateMediaPushStream();
        }else{
            if(liveHelper != null){
                liveHelper.setVideoState(isOpenCamera);
                liveHelper.setAudioState(isOpenMic);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(liveHelper!= null){
            // Only audio is muted while paused; onResume restores audio and video from the wanted
            // state.
            liveHelper.setAudioState(false);
        }
    }

    private void startSpeedTest(){
        // Registers the delay listener on the shared SpeedManager and starts it; onDelay keeps the
        // latest value, truncated, in delay.
        SpeedManager.getInstance().setDelayLinstener(new OnDelayLinstener() {
            @Override
            public void onDelay(double v) {
                KLog.d("onDelay:"+v);
                delay = (int)v;
            }

            @Override
            public void onLevel(int i) {
                KLog.d("onLevel:"+i);
            }
        }).start();
    }

    private void cleanSpeedTest(){
        SpeedManager.getInstance().clean();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routes the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Media server lines, set when the media line list arrives; used to build the push and pull
     * URLs and to fill the line switcher.
     */
    private LinesManager mediaLinesManager;

    /**
     * Room server lines, set when the room list arrives; initRoom uses the current line and
     * reconnection the next.
     */
    private LinesManager linesManager;

    private void initLineData(){
       switchLineView.initData(mediaLinesManager.lineList);
    }

    /**
     * Uploads a saved camera image with the class token and deletes the path on success, error or
     * failure alike. The local map named params shadows the field, so the token is read through
     * TeaBigLiveMainActivity.this.params.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SaveCameraEvent(final SaveCameraEvent event){
        KLog.d(event.getPath());
        File file = new File(event.getPath());
        Map<String,Object> params = new HashMap<>();
        params.put("token",TeaBigLiveMainActivity.this.params);
        UploadUtils.upLoadFile(Api.UPLOAD_CAMERA_IMG, params, file, new UploadUtils.OnUploadUtilsListener() {
            @Override
            public void onResponse(String response) {
                KLog.d(response);
                FileUtil.deleteDir(event.getPath());
            }

            @Override
            public void onError(String message) {
                KLog.e(message);
                FileUtil.deleteDir(event.getPath());
            }

            @Override
            public void onFailure(String message) {
                KLog.e(message);
                FileUtil.deleteDir(event.getPath());
            }
        });
    }

    /**
     * Creates the web view on first use and reuses it for later links.
     */
    public void showUrkDialog(String url){
        if(qxyWebView == null)
            qxyWebView = new QXYWebView(TeaBigLiveMainActivity.this);
        qxyWebView.show(url);
    }

    private void disConnectMasterChat(){
    }
}

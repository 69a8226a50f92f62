/*
 * The small-class screen, set up by role: onCreate reads userType and the "qxcclass" params, sizes
 * a row of videos and a 16:9 board, adds the teacher or student board view, wires listeners and
 * connects the room. A successful connectResult records userProxyId and creates and joins the
 * media engine once, so players can only be made after that. mediaSubUserNotify keeps the players
 * map in step with the members whose media is up, and it and wbUserVideoPosBC call updateVideoView
 * to lay out the row. onBoard holds the ids the desk has moved onto the board until the reset
 * button clears it. The users map, kept from member notices, supplies names, types and media
 * states to the player, hand and mute paths. Chat shows for the teacher, or for a student when
 * both the room switch and the member's own permission allow it.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortavo.classboardsdk.QXCClassBoardParams;
import com.tortavo.classboardsdk.StuClassBoardSDKView;
import com.tortavo.classboardsdk.TeaClassBoardSDKView;
import com.tortavo.classboardsdk.bean.WBSize;
import com.tortavo.classchatsdk.view.BigChatView;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.ApiUtils;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.chatmodule.InputEditView;
import com.tortavo.classcommonlib.chatmodule.OnSendMsgListener;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.ui.docmanager.DocManagerView;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classmedialib.RtcVideoPlayer;
import com.tortavo.classmedialib.utils.dimen.DimenUtil;
import com.tortavo.classroomproto.ClassProtoConnect;
import com.tortavo.classroomproto.bean.WbUserVideoPos;
import com.tortavo.qxcclasslivepluginsdk.controller.ClassRoomController;
import com.tortavo.qxcclasslivepluginsdk.controller.OnClassRoomControllerListener;
import com.tortavo.qxcclasslivepluginsdk.controller.OnRTCMediaControllerListener;
import com.tortavo.qxcclasslivepluginsdk.controller.RTCMediaController;
import com.tortavo.qxcclasslivepluginsdk.user.UserBean;
import com.tortavo.qxcclasslivepluginsdk.user.UserMedia;
import com.tortavo.qxcclasslivepluginsdk.view.HandleUpView;
import com.tortavo.qxcclasslivepluginsdk.view.ManagerView;
import com.tortavo.qxcclasslivepluginsdk.view.StuManagerView;
import com.tortavo.qxcclasslivepluginsdk.view.TopBarView;
import com.tortavo.qxcclasslivepluginsdk.view.userlist.BigUserListView;
import com.tortavo.qxcclasslivepluginsdk.view.userlist.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roomusermsg.Roomusermsg;

/**
 * The small class, as the teacher or, by the entry's userType 0, a student: StuClassMainActivity
 * and SmallMergeClassActivity are this screen too. The room is a ClassRoomController and the
 * members' media an RTCMediaController: the videos of the members whose media is up stand in a row
 * above the board, or where the teacher's desk places them on it. The teacher opens and closes a
 * member's audio and video from the member list and lets hands go up; a student raises a hand, and
 * its audio and video open as the teacher asks.
 */
public class TeaClassMainActivity extends AppCompatActivity
        implements OnClassRoomControllerListener, OnRTCMediaControllerListener {

    private TopBarView topBarView;
    private StuClassBoardSDKView boardView;
    private RelativeLayout videoLayout;
    private View chatBtn;
    private BigChatView bigChatView;
    private InputEditView chatEditView;
    private DocManagerView docManagerView;
    private ManagerView managerView;
    private BigUserListView bigUserListView;
    private StuManagerView stuManagerView;
    private HandleUpView handUpView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ClassRoomController classRoomController = new ClassRoomController();
    private final RTCMediaController rtcMediaController = new RTCMediaController();

    /**
     * True only for userType 1; it picks the board view, the board server list, the chat role and
     * what the manager button opens.
     */
    private boolean isTeacher;
    private boolean isPaas;
    private String token;
    private String userName;
    /**
     * Taken from the token and passed to the document manager and the cloud-drive file selection.
     */
    private String groupId;
    /**
     * This member's room id as text; it stays empty until a successful connectResult, and every ""
     * + id comparison against it uses decimal strings.
     */
    private String userProxyId = "";
    /**
     * The last audio and video status set through userAudioVideoNotify, 1 meaning open, and handed
     * to the RTC controller by getVideoStatus and getAudioStatus. volatile makes a read on another
     * thread see the latest write.
     */
    private volatile int videoStatus;
    private volatile int audioStatus;
    /**
     * isChatOpen follows the room-wide switch and isChatEnable this member's own permission;
     * updateChat combines them.
     */
    private boolean isChatOpen = true;
    private boolean isChatEnable = true;

    /** The board's area; the row of videos stands above it, below the top bar. */
    WBSize wbSize;
    /**
     * Top of the video row: the top bar's height, 40 dp in pixels.
     */
    private int videoTop;
    /**
     * Width of one row video, 4:3 at the row's height.
     */
    private int videoW;
    /** The room's members by id, and the players of those whose media is up, in row order. */
    private final Map<String, UserData> users = new LinkedHashMap<>();
    /**
     * A LinkedHashMap keeps insertion order, so players stand in the row in the order they were
     * added.
     */
    private final Map<String, RtcVideoPlayer> players = new LinkedHashMap<>();
    /** The players placed on the board, out of the row. */
    private final Set<String> onBoard = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_class_main);
        Bundle bundle = getIntent().getExtras();
        // Any userType other than 1 opens the screen as a student.
        isTeacher = bundle.getInt("userType") == 1;
        QXCClassParams qxcClassParams = (QXCClassParams) bundle.getSerializable("qxcclass");
        token = qxcClassParams.getToken();
        userName = qxcClassParams.getName();
        groupId = TokenParse.getGroupId(token);
        isPaas = qxcClassParams.isPaas;
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        // Below the top bar the row of videos takes a sixth of the height; the board, 16:9, the
        // rest, in the middle.
        int screenW = DimenUtil.getScreenWidth(this);
        videoTop = DimenUtil.dip2px(this, 40);
        // Example: with a 1920×1080 screen and videoTop at 80 px, videoH = (1080 − 80) / 6 = 166,
        // boardH = 830, boardW = 830 × 16 / 9 = 1475, the board's x = (1920 − 1475) / 2 = 222, its
        // y = 80 + 166 = 246, and videoW = 166 × 4 / 3 = 221.
        int videoH = (DimenUtil.getScreenHeight(this) - videoTop) / 6;
        int boardH = videoH * 5;
        int boardW = boardH * 16 / 9;
        wbSize = new WBSize((screenW - boardW) / 2, videoTop + videoH, boardW, boardH);
        videoW = videoH * 4 / 3;
        // TeaClassBoardSDKView is held through the StuClassBoardSDKView type it is assigned to, so
        // the rest of the screen handles both roles alike.
        boardView = isTeacher ? new TeaClassBoardSDKView(this, null) : new StuClassBoardSDKView(this, null);
        ((ViewGroup) findViewById(R.id.class_board_layout)).addView(boardView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The board gets the area computed above, which also anchors the video row and the
        // on-board positions.
        boardView.setWbSize(wbSize);
        videoLayout = findViewById(R.id.video_layout);
        topBarView = findViewById(R.id.topbarView);
        topBarView.isShowManagerBtn();
        topBarView.showUserNum();
        chatBtn = findViewById(R.id.chat_btn);
        bigChatView = findViewById(R.id.bigchatView);
        bigChatView.setVisibility(View.GONE);
        chatEditView = findViewById(R.id.chatEdit_viwe);
        chatEditView.setVisibility(View.GONE);
        chatEditView.initEmojData(this, new String[]{Constant.FACE_LIST});
        docManagerView = findViewById(R.id.doclistselector_view);
        docManagerView.setVisibility(View.GONE);
        managerView = findViewById(R.id.manager_view);
        managerView.setVisibility(View.GONE);
        managerView.showUserManagerMini();
        managerView.isShowMeishu(true);
        bigUserListView = findViewById(R.id.biguserlist_view);
        bigUserListView.setVisibility(View.GONE);
        stuManagerView = findViewById(R.id.stumanager_view);
        stuManagerView.setVisibility(View.GONE);
        handUpView = findViewById(R.id.handup_view);
    }

    /**
     * The board and chat are set up by role, and the document manager gets the PaaS choice, group,
     * token and this user's id. The RTC listener is registered before the room connects, but the
     * media engine itself is only made in connectResult.
     */
    private void initData() {
        String userId = TokenParse.getUserId(token);
        QXCClassBoardParams boardParams = new QXCClassBoardParams();
        boardParams.params = token;
        boardParams.name = userName;
        boardParams.proxy = isTeacher ? Api.TEA_WB_SER_LIST_URL : Api.STU_WB_SER_LIST_URL;
        boardView.initWB(boardParams);
        bigChatView.initChat(userId, userName, token, isTeacher);
        docManagerView.isPaas = isPaas;
        docManagerView.setGroupId(groupId);
        docManagerView.setToken(token);
        docManagerView.setTeacherId(userId);
        rtcMediaController.setOnRTCMediaControllerListener(this);
        // Connecting comes last, after the board, chat and documents are ready for the room's
        // callbacks.
        classRoomController.connect(this, token, userName, this);
    }

    private void initEvent() {
        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onManagerClick() {
                // The teacher gets the full manager panel; a student toggles its own smaller
                // panel.
                if (isTeacher) {
                    managerView.setVisibility(View.VISIBLE);
                } else {
                    stuManagerView.switchShowAndHiden();
                }
            }

            @Override
            public void onDanmuClick(boolean danmu) {
            }

            @Override
            public void lineSwitchClick() {
            }

            @Override
            public void topTipClick() {
            }
        });
        boardView.setOnKooClassBoardSDKListener(new StuClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
            }

            @Override
            public void onWBInited() {
            }

            @Override
            public void onWbSize(float scale, float rotate, int w, int h) {
            }

            @Override
            public void onEnterKooClassSuccess() {
            }

            @Override
            public void onEnterKooClassError(String code, String msg) {
                // The board's error is posted to the main looper before the toast is shown.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("白板连接失败" + msg);
                    }
                });
            }
        });
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat button is shown or hidden by updateChat, so this only opens the panel
                // while chat is allowed.
                bigChatView.setVisibility(View.VISIBLE);
            }
        });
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

            // Incoming chat is not turned into danmu on this screen.
            @Override
            public void onChatMsg(String name, String content, String type, String time, String dev, String userId) {
            }
        });
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String msg) {
                chatEditView.regainView();
                chatEditView.setVisibility(View.GONE);
                bigChatView.sendMsg(msg);
            }

            @Override
            public void sendError(int i) {
            }
        });
        docManagerView.setOnDocManagerViewListener(new DocManagerView.OnDocManagerViewListener() {
            @Override
            public void onOkBtnClick(String docId, String docUrl, String docName) {
                // A confirmation without a document id does nothing.
                if (docId != null) {
                    selectYunPanFile(docId, docName);
                }
            }

            @Override
            public void onMediaSelect(String mediaName, String mediaId, int time, boolean isVideo) {
            }

            @Override
            public void onImageSelect(String docId, String imageUrl, String imageName) {
            }
        });
        managerView.setOnUserManageViewListener(new ManagerView.OnUserManageViewListener() {
            @Override
            public void onUserManagerButtonClick() {
                managerView.setVisibility(View.GONE);
                // The member list is refreshed before it is shown, so it reflects the latest users
                // records.
                bigUserListView.resumeData();
                bigUserListView.setVisibility(View.VISIBLE);
            }
        });
        managerView.setOnMeishuListener(new ManagerView.OnMeishuListener() {
            @Override
            public void onOpen(boolean open) {
                rtcMediaController.openMeishu(open);
            }
        });
        managerView.setOnManagerViewListener(new ManagerView.OnManagerViewListener() {
            @Override
            public void onDocManagerButtonClick() {
                managerView.setVisibility(View.GONE);
                docManagerView.setVisibility(View.VISIBLE);
                docManagerView.loadData();
            }

            @Override
            public void onSwitchCameraButtonClick(boolean isOpen) {
                // The camera switch keeps the current audio status; with audio 1, turning the
                // camera off calls setOwnMedia(1, 0).
                setOwnMedia(audioStatus, isOpen ? 1 : 0);
            }

            @Override
            public void onSwitchMicButtonClick(boolean isOpen) {
                // The microphone switch keeps the current video status.
                setOwnMedia(isOpen ? 1 : 0, videoStatus);
            }

            @Override
            public void onSwitchToWbButtonClick() {
                managerView.setVisibility(View.GONE);
                boardView.switchToWB();
            }

            @Override
            public void onResetVideoButtonClick() {
                // Every player placed on the board is set back with setIsTop(true), the reverse of
                // what wbUserVideoPosBC does, and once onBoard is emptied updateVideoView puts all
                // players back in the row.
                for (String id : onBoard) {
                    players.get(id).setIsTop(true);
                }
                onBoard.clear();
                updateVideoView();
            }

            @Override
            public void onSwitchChatClick(boolean show) {
                // Sends the room-wide chat switch; the result comes back through chatMgr.
                protoConnect().chatAllMgr(show);
            }

            @Override
            public void onSwitchDanmuClick(boolean show) {
            }

            /**
             * Mutes every student, or opens every student's microphone, keeping their cameras.
             */
            @Override
            public void onSwitchAllMicClick(boolean isAllow) {
                for (UserData user : users.values()) {
                    // Type 1 members, the teachers, are skipped. Each student's current video from
                    // its users record goes with the request, so only the microphone changes;
                    // those records are kept current by userMediaOpBC.
                    if (user.getType() != 1) {
                        protoConnect().userMediaOpRq(userProxyId, user.getId(), isAllow ? 1 : 0, user.getVideo());
                    }
                }
            }

            @Override
            public void onLineSwitchClick() {
            }

            @Override
            public void onHandUpBtnClick(boolean open) {
                // The teacher's hand-up switch is sent as this member's own status; userStatusList
                // reads a teacher's status 1 as letting the students raise hands.
                protoConnect().userStatusRq(open ? 1 : 0);
            }

            @Override
            public void onGraffitti(boolean open) {
            }
        });
        bigUserListView.setOnBigUserListViewListener(new BigUserListView.OnBigUserListViewListener() {
            @Override
            public void onKickOutClick(String userId) {
                // Kick, chat and media requests from the member list are sent with this member as
                // the source; their effects come back through the room's callbacks.
                protoConnect().kickoutUserRq(userProxyId, userId);
            }

            @Override
            public void onChatClick(String userId, boolean canChat) {
                protoConnect().userChatMgr(userProxyId, userId, canChat);
            }
        });
        bigUserListView.setOnUserMediaListener(new BigUserListView.OnUserMediaListener() {
            @Override
            public void onMediaClick(String userId, int audio, int video) {
                protoConnect().userMediaOpRq(userProxyId, userId, audio, video);
            }
        });
        stuManagerView.setOnMeishuListener(new StuManagerView.OnStuManagerMeiShuListener() {
            @Override
            public void onOpen(boolean open) {
                rtcMediaController.openMeishu(open);
            }
        });
        handUpView.setOnHandleUpViewListener(new HandleUpView.OnHandleUpViewListener() {
            @Override
            public void onHandleUp() {
                // A student's hand is its own status, 1 up and 0 down.
                protoConnect().userStatusRq(1);
            }

            @Override
            public void onHandleDown() {
                protoConnect().userStatusRq(0);
            }
        });
    }

    /**
     * Each call asks the controller for its connection instead of keeping one here.
     */
    private ClassProtoConnect protoConnect() {
        return classRoomController.getClassProtoConnect();
    }

    private void showAndHidenTool() {
        if (topBarView.getVisibility() == View.VISIBLE) {
            topBarView.hiden();
        } else {
            topBarView.show();
        }
    }

    private void selectYunPanFile(String docId, String docName) {
        // A document the board already holds is shown again; otherwise it is selected on the
        // server with the PaaS choice, and on success the board is only marked as having a
        // selected document.
        if (boardView.isHasSelectDoc(docId)) {
            boardView.showDocView(docId, true);
        } else {
            ApiUtils.selectYunPanFile(docId, token, groupId, docName, isPaas, new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object var) {
                    boardView.isSelectDoc = true;
                }

                @Override
                public void onError(int errorcode, String errormsg) {
                    showToast(errormsg + " " + errorcode);
                }
            });
        }
    }

    private void showToast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens or closes this member's own audio and video (1 open) and tells the room; with both
     * closed the media stops going out, and the room stops naming it to watch.
     */
    private void setOwnMedia(int audio, int video) {
        // The status fields and manager buttons are updated first, so getAudioStatus and
        // getVideoStatus already give the new values when the controller opens media.
        userAudioVideoNotify(audio, video);
        if (audio == 0 && video == 0) {
            rtcMediaController.updateLocalView(false, false);
            protoConnect().SourceMediaUpNotify(0);
        } else {
            // openLocalMedia takes video before audio, the reverse of this method's parameters.
            rtcMediaController.openLocalMedia(video == 1, audio == 1);
        }
        // The room is answered in both branches, with video before audio.
        protoConnect().roomUserMediaMgrRs(userProxyId, video, audio);
    }

    /**
     * Returns null for a member without a player.
     */
    public RtcVideoPlayer getRtcVideoPlayer(String userId) {
        return players.get(userId);
    }

    /**
     * Lines up the players that are not placed on the board, from the board's left edge.
     */
    public void updateVideoView() {
        int index = 0;
        for (Map.Entry<String, RtcVideoPlayer> entry : players.entrySet()) {
            if (!onBoard.contains(entry.getKey())) {
                // Example: the third row player (index 2) with board x 222 and videoW 221 goes to
                // left 222 + 442 = 664, top videoTop, height wbSize.getY() − videoTop. index only
                // grows for row players, so players on the board leave no gap.
                entry.getValue().setPos(wbSize.getX() + index++ * videoW, videoTop, videoW, wbSize.getY() - videoTop);
            }
        }
    }

    /**
     * A player for a member whose media is up: this member's own camera, or the member watched.
     */
    private RtcVideoPlayer addPlayer(String id) {
        RtcVideoPlayer player = new RtcVideoPlayer(this);
        // Needs the media engine, which connectResult creates on entry, so players can only be
        // made after this member is in.
        SurfaceView surfaceView = rtcMediaController.getVideoEngine().createRendererView(this);
        player.addSurfaceView(surfaceView);
        player.setUid(id);
        // A member not yet in users gets an empty name.
        player.setName(users.containsKey(id) ? users.get(id).getName() : "");
        // This member's own player shows the local camera; any other is a remote view that is also
        // watched.
        if (id.equals(userProxyId)) {
            rtcMediaController.setLocalSurface(surfaceView, id, true);
        } else {
            rtcMediaController.setRemoteSurface(surfaceView, id);
            rtcMediaController.watchUser(id);
        }
        videoLayout.addView(player);
        // Added last, so a new player goes to the end of the row.
        players.put(id, player);
        return player;
    }

    private void removePlayer(String id) {
        // The id must have a player. Removing it from onBoard too keeps a returning member from
        // starting out off the row.
        videoLayout.removeView(players.remove(id));
        onBoard.remove(id);
        // The own player needs no unwatching or remote cleanup.
        if (!id.equals(userProxyId)) {
            rtcMediaController.unWatchUser(id);
            rtcMediaController.getVideoEngine().delRemoteVideo(id);
        }
    }

    private void addUser(String id, int type, String name) {
        // A repeated id replaces the earlier record in users.
        UserData user = new UserData(id, name, id.equals(userProxyId), true, type);
        users.put(id, user);
        // This member is kept in users for names and types but is not listed in the member list
        // view.
        if (!user.isMe()) {
            bigUserListView.addUser(user);
        }
    }

    private void updateChat() {
        // Example: a student with chat open room-wide but with its own permission off gets false,
        // so the button goes and any open chat panel and editor are hidden.
        boolean canChat = isTeacher || (isChatOpen && isChatEnable);
        chatBtn.setVisibility(canChat ? View.VISIBLE : View.GONE);
        if (!canChat) {
            bigChatView.setVisibility(View.GONE);
            chatEditView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the room connection, the media controller, chat and the board session; players
        // are not removed one by one.
        super.onDestroy();
        classRoomController.release();
        rtcMediaController.release();
        bigChatView.release();
        boardView.exitKooLiveClass();
    }

    @Override
    public void connectInited() {
    }

    /**
     * Comes on the main looper, except a failed server-list request. Once in, the media channel is
     * joined as the room's id of this member.
     */
    @Override
    public void connectResult(final long result, final long proxyId, final String describe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 701) {
                    showToast(getString(R.string.login_limit));
                    finish();
                } else if (result == 403) {
                    showToast(getString(R.string.no_power_enter));
                    finish();
                } else if (result != 0) {
                    showToast("进入教室失败:" + describe);
                    finish();
                } else {
                    // Set only on success, so a failed entry leaves userProxyId empty.
                    userProxyId = "" + proxyId;
                    // The engine is created and the channel joined only once, even if another
                    // successful result arrives.
                    if (rtcMediaController.getVideoEngine() == null) {
                        rtcMediaController.initMedia(TeaClassMainActivity.this, token, userProxyId);
                        rtcMediaController.joinMediaChannel();
                    }
                }
            }
        });
    }

    @Override
    public void onConnected() {
        // Re-issues watchUser for each remote player already made, including those created before
        // the media channel connected.
        for (String id : players.keySet()) {
            if (!id.equals(userProxyId)) {
                rtcMediaController.watchUser(id);
            }
        }
    }

    @Override
    public void onConnectError(final int code, final String msg) {
        // The toast is posted to the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast("媒体连接失败:" + msg);
            }
        });
    }

    @Override
    public int getVideoStatus() {
        return videoStatus;
    }

    @Override
    public int getAudioStatus() {
        return audioStatus;
    }

    /**
     * On the engine's thread. This member's own media going out is told to the room, which names
     * it to the others to watch.
     */
    @Override
    public void onMediaSuccess(String userId) {
        // Only this member's own media counts; another member's success is ignored.
        if (userId.equals(userProxyId)) {
            protoConnect().SourceMediaUpNotify(1);
        }
    }

    @Override
    public void onMediaFaiure(String userId) {
        // A failure is only logged; the player stays.
        KLog.d("media failure " + userId);
    }

    @Override
    public void roomInfo(String title, String beginTime, String endTime) {
        topBarView.setTitle(title);
    }

    @Override
    public void userNumberBC(long totalUserNum, long studentUserNum) {
        // The total goes to the top bar, the student count to the member list, both narrowed to
        // int.
        topBarView.setUserNum((int) totalUserNum);
        bigUserListView.setUserNum((int) studentUserNum);
    }

    @Override
    public void userListNotify(List<UserBean> userBeanList) {
        // Each listed member is added; a known id is replaced.
        for (UserBean userBean : userBeanList) {
            addUser(userBean.getId(), userBean.getType(), userBean.getName());
        }
    }

    @Override
    public void userInNotify(long userId, int userType, String userName) {
        addUser("" + userId, userType, userName);
    }

    @Override
    public void userOutNotify(long userId) {
        // Only the member record and list entry go; the player is removed when mediaSubUserNotify
        // no longer names the member.
        users.remove("" + userId);
        bigUserListView.delUser("" + userId);
    }

    /**
     * The members whose media is up: each gets a player and is watched; a player whose member is
     * no longer named goes, and its member is no longer watched.
     */
    @Override
    public void mediaSubUserNotify(List<UserMedia> userMediaList) {
        // Example: with players {a, b} and a list naming b and c, c gets a player, a's player is
        // removed, and the row is laid out as b, c.
        Set<String> up = new HashSet<>();
        for (UserMedia userMedia : userMediaList) {
            up.add(userMedia.getId());
            RtcVideoPlayer player = players.get(userMedia.getId());
            if (player == null) {
                player = addPlayer(userMedia.getId());
            }
            // updateMediaStatus takes video before audio.
            player.updateMediaStatus(userMedia.getVideo(), userMedia.getAudio());
        }
        // The keys are copied first because removePlayer takes entries out of players during the
        // loop.
        for (String id : new ArrayList<>(players.keySet())) {
            if (!up.contains(id)) {
                removePlayer(id);
            }
        }
        updateVideoView();
    }

    @Override
    public void userAudioVideoNotify(int audio, int video) {
        // Records the status and sets the manager buttons without opening media; setOwnMedia calls
        // this before it acts.
        audioStatus = audio;
        videoStatus = video;
        managerView.isOpenCamera(video == 1);
        managerView.isOpenAudio(audio == 1);
    }

    @Override
    public void userMediaOpRq(long srcUserId, long destUserId, int openAudio, int openVideo) {
        // Only a request for this member is acted on, through setOwnMedia, which also answers the
        // room.
        if (userProxyId.equals("" + destUserId)) {
            setOwnMedia(openAudio, openVideo);
        }
    }

    @Override
    public void userMediaOpBC(long userId, int openAudio, int openVideo) {
        // The member's record and the list are updated when the member is known, and its player
        // when it has one; either may be missing.
        UserData user = users.get("" + userId);
        if (user != null) {
            user.setAudio(openAudio);
            user.setVideo(openVideo);
            bigUserListView.resumeData();
        }
        RtcVideoPlayer player = players.get("" + userId);
        if (player != null) {
            player.updateMediaStatus(openVideo, openAudio);
        }
    }

    /**
     * A student's status is its hand; a teacher's lets the students' hands go up.
     */
    @Override
    public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatusList) {
        // handsOpen becomes true if any teacher in the list has status 1; statuses of unknown ids
        // are ignored.
        boolean handsOpen = false;
        for (Roomusermsg.UserStatusNotify.UserStatus status : userStatusList) {
            UserData user = users.get("" + status.getUserId());
            if (user != null && user.getType() == 1) {
                handsOpen |= status.getStatus() == 1;
            } else if (user != null) {
                user.setHandUp(status.getStatus() == 1);
            }
        }
        // The teacher's list shows the hands; a student's hand button appears only while a teacher
        // allows hands.
        if (isTeacher) {
            bigUserListView.resumeData();
        } else {
            handUpView.setVisibility(handsOpen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Places the member's video where the desk put it on the board, scaled from the board's size.
     */
    @Override
    public void wbUserVideoPosBC(WbUserVideoPos userVideoPos) {
        RtcVideoPlayer player = getRtcVideoPlayer(userVideoPos.getUserId());
        // With no player for that user id, the position is dropped and the view is not refreshed.
        if (player != null) {
            player.setIsTop(false);
            onBoard.add(userVideoPos.getUserId());
            // The desk's position and size are fractions of the board. Example: x 0.5 and w 0.25
            // on a 1475-wide board at x 222 give left 222 + 737 = 959 and width 368.
            int left = wbSize.getX() + (int) ((double) userVideoPos.getX() * (double) wbSize.getW());
            int top = wbSize.getY() + (int) ((double) userVideoPos.getY() * (double) wbSize.getH());
            int width = (int) ((double) userVideoPos.getW() * (double) wbSize.getW());
            int height = (int) ((double) userVideoPos.getH() * (double) wbSize.getH());
            player.setPos(left, top, width, height);
            // The row is laid out again, so the remaining players close the gap left by the moved
            // one.
            updateVideoView();
        }
    }

    @Override
    public void chatMgr(boolean isEnable) {
        // The room-wide switch, which leaves the teacher's chat unchanged.
        isChatOpen = isEnable;
        updateChat();
    }

    @Override
    public void userChatMgr(long srcUserId, long destUserId, long chatStatus) {
        if (userProxyId.equals("" + destUserId)) {
            // Only a change addressed to this member counts; chatStatus 1 allows chat and any
            // other value blocks it.
            isChatEnable = chatStatus == 1;
            updateChat();
        }
    }

    @Override
    public void disableChatUserList(List<Long> userIdList) {
        // Chat is blocked when this member's room id is on the list; the id is parsed from
        // userProxyId, which connectResult sets.
        isChatEnable = !userIdList.contains(Long.parseLong(userProxyId));
        updateChat();
    }

    @Override
    public void KickoutUserRq(long srcUserId, long destUserId) {
        // Only a kick aimed at this member ends the screen, with the login_limit text.
        if (userProxyId.equals("" + destUserId)) {
            showToast(getString(R.string.login_limit));
            finish();
        }
    }

    @Override
    public void duplicateLoginKickout() {
        showToast(getString(R.string.duplicate_login_kickout));
        finish();
    }

    /**
     * User list replies, board click and interaction requests and their replies, timeouts and
     * likes are not handled on this screen.
     */
    @Override
    public void userListRs(long lastTs, List<Roomusermsg.UserListRs.UserItemInfo> userItemInfoList) {
    }

    @Override
    public void WbNotifyUserClickRq(long srcUserId, long destUserId, int enableClick) {
    }

    @Override
    public void WbNotifyUserInteractiveRq(long srcUserId, long destUserId, int enableInteractive) {
    }

    @Override
    public void kickoutUserRs(long srcUserId, long destUserId, long errno) {
    }

    @Override
    public void wbNotifyUserClickRs(long srcUserId, long destUserId, long errno) {
    }

    @Override
    public void wbNotifyUserInteractiveRs(long srcUserId, long destUserId, long errno) {
    }

    @Override
    public void roomTimeOutNotify(String roomType, String desc) {
    }

    @Override
    public void sendLikesBC(long userId) {
    }

    @Override
    public void getUserLikeInfoRq(long userId, long userCount) {
    }

    /**
     * The big-class stream, shared-media and master-teacher callbacks below do nothing here;
     * members' media come through mediaSubUserNotify and the RTC controller.
     */
    @Override
    public void teacherUpMediaBC(long mediaType, String stream, int width, int height, String userName) {
    }

    @Override
    public void teacherDownMediaBC(String stream) {
    }

    @Override
    public void liveClassUserInNotify(long userId, String name, int chatStatus, int onLineType) {
    }

    @Override
    public void liveClassUserOutNotify(long userId) {
    }

    @Override
    public void roomTransMessageRq(long srcUserId, long destUserId, int type, String msgText) {
    }

    @Override
    public void masterTokenRs(int master, String roomId, String token) {
    }

    @Override
    public void masterTeacherInOut(int isEnter, String teacherName, long userId) {
    }

    @Override
    public void masterTeacherEnterSyncRq(String name) {
    }

    @Override
    public void masterTeacherLeaveSyncRq(String name) {
    }

    @Override
    public void masterTeacherEnterSyncRs(int accept) {
    }

    @Override
    public void masterTeacherLeaveSyncRs(int accept) {
    }

    @Override
    public void classTypeAndUpMediaNotify(int type, int up) {
    }

    @Override
    public void mediaPlayStart(String type, String url, long playTs, long totalTs, String name) {
    }

    @Override
    public void mediaPlayPause(String type, String url, long playTs, long totalTs, String name) {
    }

    @Override
    public void mediaPlayStop(String type, long playTs) {
    }
}

/*
 * Keeps one process-wide room connection for the secondary device. connectRoom stores the identity
 * and fetches room server lines; initRoom builds a ClassProtoConnect to the selected line and
 * connects it. The protocol listener turns server messages into EventBus events such as
 * ConnectResultEvent, RoomInfoEvent, SourceHostUserOutNotifyEvent, StopAuthorizeEvent,
 * UserAudioVideoNotifyEvent and OpAudioVideoNotifyEvent, which screens like CameraLiveActivity
 * subscribe to. Those screens also use the public classProtoConnect directly to report media state
 * and to release it. userProxyId is null until connectResult arrives, and cancelRoom makes a
 * server list still in flight connect nothing.
 */
package com.tortavo.qxcclasslivepluginsdk.mutiscreen;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classroomproto.ClassProtoConnect;
import com.tortavo.classroomproto.ClassProtoConnectBuilder;
import com.tortavo.classroomproto.bean.TopUserVideoIndex;
import com.tortavo.classroomproto.bean.WbUserVideoPos;
import com.tortavo.classroomproto.inter.OnClassProtoMsgListener;
import com.tortavo.classroomproto.inter.OnSourceHostUserOutNotify;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.ConnectResultEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.OpAudioVideoNotifyEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.RoomInfoEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.StopAuthorizeEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.UserAudioVideoNotifyEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import roomusermsg.Roomusermsg;

/**
 * 双机位 辅助设备直接进入的情况
 * 双机位 房间连接管理
 */
public class MutiRoomServer {
    /**
     * Created eagerly when the class loads; getInstance returns whatever this public static field
     * holds.
     */
    public static MutiRoomServer instance = new MutiRoomServer();
    /**
     * Null until the first successful server list reaches initRoom; each later initRoom replaces
     * it with a new connection.
     */
    public ClassProtoConnect classProtoConnect;
    /**
     * getSerLine supplies the first address and getNextLine supplies each reconnect address
     * through onGetNewAddress.
     */
    private LinesManager linesManager;
    private String params;
    private String userName;
    private long userId;
    /**
     * When null, media play messages from the room are dropped.
     */
    public OnMutiRoomServerMediaPlayListener onMediaPlayListener;
    public void setOnMediaPlayListener(OnMutiRoomServerMediaPlayListener onMediaPlayListener) {
        this.onMediaPlayListener = onMediaPlayListener;
    }

    /**
     * The decimal text of the user_id from connectResult; userMediaOpRq compares destination ids
     * against it.
     */
    private String userProxyId;

    /**
     * Receives media play messages from the room; the listener forwards each one with its
     * arguments in the same positions.
     */
    public interface OnMutiRoomServerMediaPlayListener{
        void mediaPlayStart(String mediaId,String mediaName,long position,long startTime,String key);
        void mediaPlayPause(String mediaId,String mediaName,long position,long startTime,String key);
        void mediaPlayStop(String mediaId,long position);
    }

    public static MutiRoomServer getInstance() {
        return instance;
    }

    public String getUserProxyId() {
        return userProxyId;
    }

    /**
     * Set by cancelRoom: a server list asked for before then connects nothing.
     */
    private boolean cancelled;

    /**
     * Stores the identity and then asks for the room server list asynchronously. On error no
     * connection is attempted, classProtoConnect keeps its previous value, and the failure is
     * posted as a ConnectResultEvent with the error's code.
     */
    public void connectRoom(String userName, long userId, String params) {
        // Stored before the request because initRoom reads them later, inside the asynchronous
        // callback.
        this.userName = userName;
        this.userId = userId;
        this.params = params;
        // Clears any cancel from an earlier attempt so that this attempt can connect.
        cancelled = false;
        CommonApiUtils.reqRoomServerList(Api.TEA_ROOM_SER_LIST_URL, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                // A cancel that arrives between the request and its answer stops the connection
                // here.
                if (cancelled) {
                    return;
                }
                //连接房间服务器
                linesManager = new LinesManager();
                // reqRoomServerList is expected to deliver parsed Line objects; the generic cast
                // is unchecked.
                linesManager.setLineList((List<Line>) data);
                initRoom();
            }

            @Override
            public void onError(int code, String description) {
                // Failures reuse the success event type, with user id 0 and the description where
                // the token goes, so subscribers tell the two apart by the first value.
                EventBus.getDefault().post(new ConnectResultEvent(code, 0, description));
            }
        });
    }

    /**
     * The device left before the room answered: a server list still on its way connects nothing.
     */
    public void cancelRoom() {
        // Only sets the flag; a connection that already exists is left open.
        cancelled = true;
    }

    private void initRoom() {
        //连接房间服务器
        Line selimes = linesManager.getSerLine();
        // Built from the selected line and the stored identity; the fixed slave, srcType, type and
        // devType values are sent as given.
        classProtoConnect = ClassProtoConnectBuilder.newBuilder()
                .ip(selimes.getIp())
                .port(selimes.getPort())
                .devType("android|v1.2.0")
                .name(userName)
                .params(params)
                .slave(true)
                .srcType(5)
                .type(1)
                .userId(userId)
                .build();
        // Becomes SourceHostUserOutNotifyEvent, which CameraLiveActivity answers by leaving the
        // screen.
        classProtoConnect.setOnSourceHostUserOutNotify(new OnSourceHostUserOutNotify() {
            @Override
            public void onSourceHostUserOutNotify(long userId) {
                EventBus.getDefault().post(new SourceHostUserOutNotifyEvent(userId));
            }
        });
        // Most callbacks here are empty or only log; only the ones that post events or forward to
        // onMediaPlayListener change anything.
        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {
            @Override
            public void onError(Exception e) {
                KLog.d("classProtoConnect onError");
            }

            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatusList) {

            }

            @Override
            public void kickoutUserRs(long cmdIndex, long userId, long result) {

            }

            @Override
            public void disableChatUserList(List<Long> userIdList) {
                KLog.d("disableChatUserList");
            }

            @Override
            public void sendLikesBC(long likesCount) {

            }

            @Override
            public void getUserLikeInfoRq(long cmdIndex, long userId) {

            }

            @Override
            public void roomTimeOutNotify(String reason, String roomId) {

            }

            @Override
            public void WbNotifyUserClickRq(long destUserId, long cmdIndex, int funcType) {

            }

            @Override
            public void wbNotifyUserClickRs(long cmdIndex, long destUserId, long funcType) {

            }

            @Override
            public void userAuthorizeRs(long destUserId, int funcType) {

            }

            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> userVideoPosList) {

            }

            @Override
            public void wbUserVideoPosBC(WbUserVideoPos userVideoPos) {

            }

            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> userVideoIndexList) {

            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long cmdIndex) {

            }

            @Override
            public void roomTransMessageRq(long cmdIndex, long destUserId, int messageType, String messageContent) {

            }

            @Override
            public void masterTokenRs(int result, String sourceId, String masterToken) {

            }

            @Override
            public void masterTeacherEnterSyncRq(String proxyId) {

            }

            @Override
            public void masterTeacherLeaveSyncRq(String proxyId) {

            }

            @Override
            public void masterTeacherEnterSyncRs(int result) {

            }

            @Override
            public void masterTeacherLeaveSyncRs(int result) {

            }

            @Override
            public void duplicateLoginKickout() {

            }

            @Override
            public void liveClassUserInNotify(long userId, String proxyId, int result, int krs) {

            }

            @Override
            public void liveClassUserOutNotify(long userId) {

            }

            @Override
            public void masterTeacherInOut(int inOut, String proxyId, long userId) {

            }

            @Override
            public void chatMgr(boolean isOpen) {

            }

            @Override
            public void userChatMgr(long destUserId, long proxyId, long chatOpen) {

            }

            @Override
            public void classTypeAndUpMediaNotify(int classType, int upMediaCount) {

            }

            @Override
            public void teacherDownMediaBC(String sourceId) {

            }

            @Override
            public void teacherUpMediaBC(long userId, String sourceId, int audio, int video, String rtpAddr) {

            }

            @Override
            public void userOutNotify(long userId) {

            }

            @Override
            public void slaveCountRs(long slaveCount) {
                KLog.d("classProtoConnect slaveCountRs");
            }

            @Override
            public void soureOpRs(long userId) {
                KLog.d("classProtoConnect soureOpRs");
            }

            @Override
            public void userInNotify(long userId, int hostCount, String serialNo) {

            }

            @Override
            public void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> userDetailInfoList) {

            }

            @Override
            public void userListRs(long cmdIndex, List<Roomusermsg.UserListRs.UserItemInfo> userItemInfoList) {

            }

            @Override
            public void connectResult(long ziri, long user_id, String token) {
                // Stored before the event is posted, so subscribers reading getUserProxyId see it;
                // for example, user_id 1024 becomes "1024".
                userProxyId = String.valueOf(user_id);
                EventBus.getDefault().post(new ConnectResultEvent(ziri, user_id, token));
            }

            @Override
            public IPPort onGetNewAddress() {
                // Each reconnect asks for the manager's next line, so repeated failures step
                // through the server list.
                Line ipPort = linesManager.getNextLine();
                return new IPPort(ipPort.getIp(), ipPort.getPort());
            }

            @Override
            public void userNumberBC(long academyId, long counterId) {

            }

            @Override
            public void WbNotifyUserInteractiveRq(long destUserId, long cmdIndex, int funcType) {

            }

            @Override
            public void wbNotifyUserInteractiveRs(long cmdIndex, long destUserId, long funcType) {

            }

            @Override
            public void roomInfo(String roomName, String roomId, String extOpt) {
                // Room name, id and options reach subscribers unchanged.
                EventBus.getDefault().post(new RoomInfoEvent(roomName, roomId, extOpt));
            }

            @Override
            public void KickoutUserRq(long cmdIndex, long userId) {

            }

            @Override
            public void userLogOut(int Reason, long userId) {
                KLog.d("classProtoConnect userOutNotify");
            }

            @Override
            public void userAudioVideoNotify(int audio, int video) {
                // The event is built with audio first, then video, matching the order of this
                // callback.
                UserAudioVideoNotifyEvent event = new UserAudioVideoNotifyEvent(audio, video);
                EventBus.getDefault().post(event);
            }

            @Override
            public void roomUserMediaMgrRs(long userId, long destUserId, long mediaCtrl) {

            }

            @Override
            public void stopAuthorize(long userId) {
                EventBus.getDefault().post(new StopAuthorizeEvent(userId));
            }

            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> users) {
                KLog.d("classProtoConnect mediaSubUserNotify");
            }

            @Override
            public void userMediaOpBC(long userId, int audio, int video) {
                KLog.d("userMediaOpBC userId" + userId + " audio=" + audio + " video=" + video);
            }

            @Override
            public void userMediaOpRq(long userCmdIndex, long destUserId, int audio, int video) {
                // The destination id is turned into decimal text and compared with this device's
                // proxy id. Destination 1024 matches "1024" and posts the event; commands for any
                // other user are ignored.
                String userProxyId = "" + destUserId;
                if (MutiRoomServer.this.userProxyId.equals(userProxyId)) {
                    OpAudioVideoNotifyEvent opAudioVideoNotifyEvent = new OpAudioVideoNotifyEvent(destUserId, audio, video);
                    EventBus.getDefault().post(opAudioVideoNotifyEvent);
                }
            }


            @Override
            public void mediaPlayStart(String mediaId, String uploadIp, long uploadPort, long startTime, String key) {
                if (null != onMediaPlayListener) {
                    // Forwarded by position, so uploadIp and uploadPort arrive in the listener's
                    // mediaName and position slots.
                    onMediaPlayListener.mediaPlayStart(mediaId, uploadIp, uploadPort, startTime, key);
                }
            }

            @Override
            public void mediaPlayPause(String mediaId, String playUrl, long currentPlayMillionSecond, long downSpeed, String key) {
                if (null != onMediaPlayListener) {
                    // Forwarded by position as well: playUrl arrives as mediaName, the play
                    // position as position and downSpeed as startTime.
                    onMediaPlayListener.mediaPlayPause(mediaId, playUrl, currentPlayMillionSecond, downSpeed, key);
                }
            }

            @Override
            public void mediaPlayStop(String mediaId, long playDuration) {
                if (null != onMediaPlayListener) {
                    onMediaPlayListener.mediaPlayStop(mediaId, playDuration);
                }
            }
        });
        // Connects only after both listeners are set, so the first messages from the server
        // already reach them.
        classProtoConnect.connect();
    }



    /**
     * 1 selects the camera source, 2 the document source, and any other value the chat source;
     * before a connection exists the call does nothing.
     */
    public void setRoomType(int roomType) {

        if (classProtoConnect != null) {
            if (roomType == 1) {
                classProtoConnect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_CAMERA);
            } else if (roomType == 2) {//白板
                classProtoConnect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_DOC);
            } else {
                classProtoConnect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_CHAT);
            }

        }
    }
}

/*
 * Opens a room protocol connection for one user. The constructor keeps the name and token and
 * reads the user id from the token. connect() then fetches the replay server list asynchronously,
 * and its success callback stores the lines and, unless close() has already run, builds a
 * ClassProtoConnect for the next line, registers the message listener and connects. Of all the
 * protocol callbacks, only the duplicate-login kickout does anything, passing it on to the
 * optional OnConnectionListener. close() marks the object closed and releases the protocol
 * connection if one was built.
 */
package com.tortavo.xyandroidplayskd.utils;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classroomproto.ClassProtoConnect;
import com.tortavo.classroomproto.ClassProtoConnectBuilder;
import com.tortavo.classroomproto.bean.TopUserVideoIndex;
import com.tortavo.classroomproto.bean.WbUserVideoPos;
import com.tortavo.classroomproto.inter.OnClassProtoMsgListener;

import java.util.List;

import roomusermsg.Roomusermsg;

public class Connection{

    /**
     * Null until start() runs after a successful server list, and each start() replaces it with a
     * newly built connection. It is public, so any user of it must check for null first, as
     * close() does.
     */
    public ClassProtoConnect  classProtoConnect;
    /**
     * Optional: it stays null unless setOnConnectionListener is called, and the kickout callback
     * checks for null before using it.
     */
    private OnConnectionListener onConnectionListener;

    /**
     * The listener is read only when a kickout arrives, so setting it after connect() still takes
     * effect; passing null turns the forwarding off.
     */
    public void setOnConnectionListener(OnConnectionListener onConnectionListener) {
        this.onConnectionListener = onConnectionListener;
    }

    /**
     * userId comes from TokenParse.getValueByToken(token, 3) through Long.parseLong, so a token
     * whose value there is not a decimal number makes the constructor throw NumberFormatException.
     */
    public Connection(String name, String token) {
        this.name = name;
        this.token = token;
        this.userId = Long.parseLong(TokenParse.getValueByToken(token,3));
    }

    /**
     * Holds the parsed server lines; it is refilled on every successful server list, and start()
     * asks it for the line to use.
     */
    LinesManager mgLinesManager = new LinesManager();
    private String name;
    private String token;
    private long userId;
    /**
     * Set by close(); a server list that arrives afterwards starts no connection.
     */
    private boolean closed;

    /**
     * 获取svr列表
     */
    public  void connect(){
        // The request completes later through the listener, so connect() returns before any
        // connection exists; a failure is only logged and no retry is made here.
        CommonApiUtils.getServerList(Api.REPLAYSVR, new CommonApiUtils.ApiUtilsListener() {

            @Override
            public void onSuccess(Object obj) {
                KLog.d("obj");
                // The result is cast to the raw server-list string and parsed into lines. They are
                // stored before start() because start() reads its line from the same manager.
                List<Line> lines = CommonApiUtils.formatServer((String) obj);
                mgLinesManager.setLineList(lines);
                // This check covers close() being called while the request was in flight:
                // classProtoConnect was still null then, so close() had nothing to release.
                if (!closed) {
                    start();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors end here: neither the code nor the message reaches the caller, and no
                // connection is started.
                KLog.d("msg");

            }
        });

    }


    /**
     * Builds the connection from the line the manager hands out next, using the name, the token
     * (as params) and the user id from the constructor; slave, srcType 1 and type 1 are fixed.
     */
    private void start() {
        Line nextLine = mgLinesManager.getNextLine();
        classProtoConnect = ClassProtoConnectBuilder.newBuilder()
                        //设置svr地址
                        .ip(nextLine.getIp())
                        .port(nextLine.getPort())
                        .devType("android|v1.2.0")
                        .name(name)
                        .params(token)
                        .slave(true)
                        .srcType(1)
                        //教师2 学生1
                        .type(1)
                        .userId(userId)
                        .build();
        // The listener is attached before connect() is called, so it is already in place when the
        // connection starts delivering messages.
        initEvent();
        classProtoConnect.connect();

    }

    /**
     * 释放链接
     */
    public  void close(){
        // The field is null until the first successful server list, so close() before that only
        // stops the list from starting one. It is not cleared afterwards, so a second close()
        // calls release() on the same instance again.
        closed = true;
        if (classProtoConnect != null){
            classProtoConnect.release();
        }

    }

    private void initEvent() {
        // Every callback except duplicateLoginKickout has an empty body or returns null, so room,
        // user, media and whiteboard events are received and dropped.
        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {
            @Override
            public void WbNotifyUserInteractiveRq(long pageId, long lastClickUser, int interNum) {

            }

            @Override
            public void WbNotifyUserClickRq(long pageId, long lastClickUser, int interNum) {

            }

            @Override
            public void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos) {

            }

            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> array) {

            }

            @Override
            public void sendLikesBC(long userId) {

            }

            @Override
            public void roomTransMessageRq(long senderId, long receiverId, int msgType, String msg) {

            }

            @Override
            public void getUserLikeInfoRq(long userId, long userLikeCount) {

            }

            @Override
            public void connectResult(long userId, long totalDuration, String serverIp) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public IPPort onGetNewAddress() {
                return null;
            }

            @Override
            public void duplicateLoginKickout() {
                // The kickout is forwarded only when a listener is set; with none it is ignored,
                // and the connection is not released here either way.
                if (onConnectionListener != null){
                    onConnectionListener.loginRepeat();
                }

            }

            @Override
            public void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> array) {

            }

            @Override
            public void userOutNotify(long userId) {

            }

            @Override
            public void userAudioVideoNotify(int audioStatus, int videoStatus) {

            }

            @Override
            public void userInNotify(long userId, int userRole, String userName) {

            }

            @Override
            public void userNumberBC(long userNumber, long timeVideoStartOrUserLoginRecord) {

            }

            @Override
            public void slaveCountRs(long count) {

            }

            @Override
            public void soureOpRs(long flag) {

            }

            @Override
            public void userLogOut(int userRole, long userId) {

            }

            @Override
            public void kickoutUserRs(long userId, long masterId, long groupId) {

            }

            @Override
            public void roomInfo(String roomId, String roomName, String roomMark) {

            }

            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> array) {

            }

            @Override
            public void liveClassUserInNotify(long userId, String userName, int network, int userRole) {

            }

            @Override
            public void liveClassUserOutNotify(long userId) {

            }

            @Override
            public void userMediaOpBC(long opUserId, int type, int targetMediaUserId) {

            }

            @Override
            public void userMediaOpRq(long srcUserId, long userId, int type, int status) {

            }

            @Override
            public void stopAuthorize(long opUserId) {

            }

            @Override
            public void userAuthorizeRs(long userId, int ret) {

            }

            @Override
            public void userChatMgr(long userId, long groupId, long disableTimeForUsUnit) {

            }

            @Override
            public void chatMgr(boolean disable) {

            }

            @Override
            public void userListRs(long totalOnlineUserNum, List<Roomusermsg.UserListRs.UserItemInfo> array) {

            }

            @Override
            public void disableChatUserList(List<Long> bannedUserIds) {

            }

            @Override
            public void roomUserMediaMgrRs(long masterId, long masterPermission, long mediaAllPermission) {

            }

            @Override
            public void KickoutUserRq(long srcUserId, long kickoutUserId) {

            }

            @Override
            public void masterTeacherInOut(int type, String userName, long teacherId) {

            }

            @Override
            public void mediaPlayPause(String mediaIdOpt, String mediaRes, long sousUserId, long startPosUnit, String params) {

            }

            @Override
            public void mediaPlayStop(String mediaIdOpt, long sousUserId) {

            }

            @Override
            public void mediaPlayStart(String mediaIdOpt, String mediaRes, long sousUserId, long startPosUnit, String params) {

            }

            @Override
            public void teacherDownMediaBC(String downMediaId) {

            }

            @Override
            public void teacherUpMediaBC(long sourceId, String playId, int w, int h, String topMediaName) {

            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long flag) {

            }

            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> array) {

            }

            @Override
            public void masterTeacherEnterSyncRq(String version) {

            }

            @Override
            public void masterTeacherLeaveSyncRq(String version) {

            }

            @Override
            public void masterTeacherEnterSyncRs(int ret) {

            }

            @Override
            public void masterTeacherLeaveSyncRs(int ret) {

            }

            @Override
            public void masterTokenRs(int ret, String playToken, String picId) {

            }

            @Override
            public void wbNotifyUserClickRs(long userId, long pageId, long score) {

            }

            @Override
            public void wbNotifyUserInteractiveRs(long userId, long pageId, long score) {

            }

            @Override
            public void roomTimeOutNotify(String roomId, String msg) {

            }

            @Override
            public void classTypeAndUpMediaNotify(int type, int upMediaJustNow) {

            }

            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> array) {

            }
        });
    }

    /**
     * Callback for the owner of a Connection; loginRepeat is the only event it carries, raised
     * from the protocol's duplicateLoginKickout callback.
     */
    public interface OnConnectionListener{
        void loginRepeat();
    }

}

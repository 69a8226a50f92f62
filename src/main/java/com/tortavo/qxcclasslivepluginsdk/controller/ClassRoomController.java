/*
 * Connects a client to a classroom signalling server and passes the server's events on to one
 * listener on the main thread. connect() saves the token, name, context and listener, then fetches
 * a server line list over HTTP. When the list arrives, it is stored in a LinesManager, and
 * initRoom() builds a ClassProtoConnect from the current line and the user id parsed from the
 * token, attaches a message listener and connects. Most protocol callbacks are posted through
 * mainHandler to the listener method of the same name; two list callbacks first turn protobuf
 * items into UserBean or UserMedia objects. isInitRoom lets connect() run once per instance, and
 * isRelease stops a late list answer from building a connection.
 */
package com.tortavo.qxcclasslivepluginsdk.controller;

import android.content.Context;
import android.os.Handler;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.VersionUtils;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classroomproto.ClassProtoConnect;
import com.tortavo.classroomproto.ClassProtoConnectBuilder;
import com.tortavo.classroomproto.bean.TopUserVideoIndex;
import com.tortavo.classroomproto.bean.WbUserVideoPos;
import com.tortavo.classroomproto.inter.OnClassProtoMsgListener;
import com.tortavo.qxcclasslivepluginsdk.user.UserBean;
import com.tortavo.qxcclasslivepluginsdk.user.UserMedia;

import java.util.ArrayList;
import java.util.List;

import roomusermsg.Roomusermsg;

/**
 * State lives in plain fields that are read both from the server-list callback and from the
 * protocol callbacks. The listener is given once in connect() and is not replaced afterwards.
 */
public class ClassRoomController {

    /**
     * Null until the server list has arrived and initRoom() has run, so getClassProtoConnect()
     * returns null before then and also when the list request fails.
     */
    private ClassProtoConnect classProtoConnect;
    /**
     * Holds the fetched server lines: initRoom() takes the current line from it, and
     * onGetNewAddress() steps through the following lines on each reconnect.
     */
    private LinesManager linesManager;
    /**
     * Set by the first connect() and never cleared, so every later call returns straight away,
     * including one made while the list is still being fetched.
     */
    private boolean isInitRoom = false;
    /** Set by release(). */
    private boolean isRelease = false;
    private Context context;
    private String name;
    /**
     * Used twice: it is parsed for the numeric user id and sent unchanged as the connection
     * params.
     */
    private String token;
    private OnClassRoomControllerListener onClassRoomControllerListener;

    /**
     * Proxy id from the most recent connectResult, stored as a decimal string, for example 42
     * becomes "42".
     */
    private String userProxyId;

    /**
     * Bound to the context's main looper; each forwarding callback posts through it so that
     * listener methods run on the main thread.
     */
    private Handler mainHandler;

    /**
     * Returns null until initRoom() has built the connection.
     */
    public ClassProtoConnect getClassProtoConnect() {
        return classProtoConnect;
    }

    public LinesManager getLinesManager() {
        return linesManager;
    }

    /**
     * Only the first call has any effect: it stores the arguments, creates the main-thread
     * handler, marks the room as started and requests the server list. The connection itself is
     * made later, asynchronously, once the list arrives. If the list request fails, the listener
     * receives connectResult(-1, 0, msg) and no connection object is built.
     */
    public void connect(Context context, String token, String name, OnClassRoomControllerListener onClassRoomControllerListener) {
        if (isInitRoom) {
            return;
        }
        this.name = name;
        this.token = token;
        this.context = context;
        // Must exist before the connection is built, because every forwarding callback posts to
        // it; initRoom() can only run after this point.
        mainHandler = new Handler(context.getMainLooper());
        this.onClassRoomControllerListener = onClassRoomControllerListener;
        // Set before the request starts, so a second connect() during the fetch is ignored rather
        // than starting a second request.
        isInitRoom = true;
        reqRoomServer();
    }

    /**
     * Requests the room server list. On success, control continues in initRoom(); on failure, the
     * error is logged and reported as result -1 with proxy id 0.
     */
    private void reqRoomServer() {
        CommonApiUtils.reqRoomServerList(Api.TEA_ROOM_SER_LIST_URL, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                // Released while the list was on its way: nothing is connected.
                if (isRelease) {
                    return;
                }
                linesManager = new LinesManager();
                // The success payload is taken to be the list of server lines; the cast is
                // unchecked.
                linesManager.setLineList((List<Line>) o);
                initRoom();
            }

            @Override
            public void onError(int code, String msg) {
                // This failure path calls the listener directly instead of posting through
                // mainHandler.
                KLog.d(msg);
                onClassRoomControllerListener.connectResult(-1, 0, msg);
            }
        });
    }

    private void initRoom() {
        // The user id taken from the token must be a decimal number for Long.parseLong below, for
        // example "12345" gives 12345; anything else throws NumberFormatException.
        String userId = TokenParse.getUserId(token);
        // The first attempt uses this line; later addresses come from getNextLine() in
        // onGetNewAddress().
        Line serLine = linesManager.getSerLine();
        // The device type is "android|" followed by the app's package name. The token goes as
        // params, and the slave, srcType and type values are passed exactly as given.
        classProtoConnect = ClassProtoConnectBuilder.newBuilder()
                .ip(serLine.getIp()).port(serLine.getPort())
                .devType("android|" + VersionUtils.getPackageName(context))
                .name(name)
                .params(token)
                .slave(true)
                .srcType(0)
                .type(1)
                .userId(Long.parseLong(userId))
                .build();

        // Called directly, once the connection object exists and before the message listener is
        // attached and connect() runs.
        onClassRoomControllerListener.connectInited();
        // Attached before connect() below, so callbacks from the first connection attempt reach
        // this listener.
        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {


            @Override
            public void connectResult(long result, long proxyId, String describe) {
                KLog.d("protoconnect->room connectResult= " + result + " proxyId=" + proxyId + " describe=" + describe);
                // Stored before the post, so userProxyId already holds the new id when the
                // listener handles the result.
                userProxyId = String.valueOf(proxyId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked for null inside the Runnable because the check
                        // runs later, on the main thread.
                        if (onClassRoomControllerListener != null) {
                            onClassRoomControllerListener.connectResult(result, proxyId, describe);
                        }
                    }
                });
            }

            @Override
            public void soureOpRs(long destUserId) {
                // Only logged; nothing reaches the listener.
                KLog.d("classProtoConnect soureOpRs");
            }

            @Override
            public void userInNotify(long userId, int userType, String userName) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onClassRoomControllerListener != null) {
                            onClassRoomControllerListener.userInNotify(userId, userType, userName);
                        }
                    }
                });

            }

            @Override
            public void userOutNotify(long userId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onClassRoomControllerListener != null) {
                            onClassRoomControllerListener.userOutNotify(userId);
                        }
                    }
                });
            }


            // The index list is dropped; the listener is not told.
            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> topUserVideoIndexList) {

            }

            @Override
            public void slaveCountRs(long count) {
                KLog.d("classProtoConnect slaveCountRs");
            }


            @Override
            public void userAuthorizeRs(long destUserId, int result) {

            }

            @Override
            public void stopAuthorize(long destUserId) {

            }


            // From here on, the forwarding callbacks post a Runnable that calls the listener
            // method of the same name with the arguments unchanged.
            @Override
            public void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.wbUserVideoPosBC(wbUserVideoPos);
                    }
                });
            }

            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> wbUserVideoPosList) {
            }

            @Override
            public void userListRs(long lastTs, List<Roomusermsg.UserListRs.UserItemInfo> userItemInfoList) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.userListRs(lastTs, userItemInfoList);
                    }
                });
            }

            @Override
            public void userAudioVideoNotify(int isMuteAudio, int isMuteVideo) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.userAudioVideoNotify(isMuteAudio, isMuteVideo);
                    }
                });
            }

            @Override
            public void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> userDetailInfoList) {
                // The list is built on the callback's thread before posting, so the Runnable
                // captures a finished list. An empty input still posts an empty list.
                final List<UserBean> userBeanList = new ArrayList();

                for (Roomusermsg.RoomUserListNotify.UserDetailInfo userDetailInfo : userDetailInfoList) {
                    // The numeric user id becomes a decimal string; type, name and device pass
                    // through unchanged.
                    userBeanList.add(new UserBean(String.valueOf(userDetailInfo.getUserid()), userDetailInfo.getUsertype(), userDetailInfo.getUsername(), userDetailInfo.getDev()));
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.userListNotify(userBeanList);
                    }
                });
            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long mgrUserId) {
            }

            @Override
            public void roomUserMediaMgrRs(long mgrUserId, long at, long cv) {

            }

            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> userMediaInfoList) {
                // Converted on the callback's thread before posting, in the same way as
                // userListNotify.
                final List<UserMedia> userMediaList = new ArrayList();
                for (Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo userMediaInfo : userMediaInfoList) {
                    // The video and audio values are narrowed from long to int with a cast; a
                    // value outside the int range would wrap.
                    userMediaList.add(new UserMedia(String.valueOf(userMediaInfo.getUserid()), (int) userMediaInfo.getVideo(), (int) userMediaInfo.getAudio()));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.mediaSubUserNotify(userMediaList);
                    }
                });

            }

            // Protocol errors are only logged; the exception is neither logged nor passed to the
            // listener.
            @Override
            public void onError(Exception e) {

                KLog.d("classProtoConnect onError");
            }

            // Called by the connection when it needs another server; each call advances the
            // LinesManager and returns that line's IP and port.
            @Override
            public IPPort onGetNewAddress() {
                Line nextLine = linesManager.getNextLine();
                return new IPPort(nextLine.getIp(), nextLine.getPort());
            }

            @Override
            public void userMediaOpBC(long userId, int openAudio, int openVideo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.userMediaOpBC(userId, openAudio, openVideo);
                    }
                });
            }

            @Override
            public void userMediaOpRq(long srcUserId, long destUserId, int openAudio, int openVideo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.userMediaOpRq(srcUserId, destUserId, openAudio, openVideo);
                    }
                });
            }


            @Override
            public void WbNotifyUserClickRq(long srcUserId, long destUserId, int enableClick) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.WbNotifyUserClickRq(srcUserId, destUserId, enableClick);
                    }
                });
            }

            @Override
            public void WbNotifyUserInteractiveRq(long srcUserId, long destUserId, int enableInteractive) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.WbNotifyUserInteractiveRq(srcUserId, destUserId, enableInteractive);
                    }
                });
            }

            @Override
            public void userChatMgr(long srcUserId, long destUserId, long chatStatus) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.userChatMgr(srcUserId, destUserId, chatStatus);
                    }
                });
            }

            @Override
            public void KickoutUserRq(long srcUserId, long destUserId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.KickoutUserRq(srcUserId, destUserId);
                    }
                });
            }

            @Override
            public void kickoutUserRs(long srcUserId, long destUserId, long errno) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.kickoutUserRs(srcUserId, destUserId, errno);
                    }
                });
            }

            @Override
            public void wbNotifyUserClickRs(long srcUserId, long destUserId, long errno) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.wbNotifyUserClickRs(srcUserId, destUserId, errno);
                    }
                });
            }

            @Override
            public void wbNotifyUserInteractiveRs(long srcUserId, long destUserId, long errno) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.wbNotifyUserInteractiveRs(srcUserId, destUserId, errno);
                    }
                });
            }

            @Override
            public void roomTimeOutNotify(String roomType, String desc) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.roomTimeOutNotify(roomType, desc);
                    }
                });
            }

            @Override
            public void disableChatUserList(List<Long> userIdList) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.disableChatUserList(userIdList);
                    }
                });
            }

            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatusList) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.userStatusList(userStatusList);
                    }
                });
            }

            @Override
            public void roomInfo(String title, String beginTime, String endTime) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.roomInfo(title, beginTime, endTime);
                    }
                });
            }

            @Override
            public void chatMgr(boolean isEnable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.chatMgr(isEnable);
                    }
                });
            }

            @Override
            public void sendLikesBC(long userId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.sendLikesBC(userId);
                    }
                });
            }

            @Override
            public void getUserLikeInfoRq(long userId, long userCount) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.getUserLikeInfoRq(userId, userCount);
                    }
                });
            }

            @Override
            public void userNumberBC(long totalusernum, long studentusernum) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.userNumberBC(totalusernum, studentusernum);
                    }
                });
            }

            @Override
            public void teacherUpMediaBC(long mediaType, String stream, int width, int height, String userName) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.teacherUpMediaBC(mediaType, stream, width, height, userName);
                    }
                });
            }

            @Override
            public void teacherDownMediaBC(String stream) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.teacherDownMediaBC(stream);
                    }
                });
            }

            @Override
            public void liveClassUserOutNotify(long userId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.liveClassUserOutNotify(userId);
                    }
                });
            }

            @Override
            public void userLogOut(int code, long userId) {

            }

            @Override
            public void liveClassUserInNotify(long userId, String name, int chatStatus, int onLineType) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.liveClassUserInNotify(userId, name, chatStatus, onLineType);
                    }
                });
            }

            @Override
            public void masterTeacherInOut(int isEnter, String teacherName, long userId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.masterTeacherInOut(isEnter, teacherName, userId);
                    }
                });
            }

            @Override
            public void classTypeAndUpMediaNotify(int type, int up) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.classTypeAndUpMediaNotify(type, up);
                    }
                });
            }

            @Override
            public void masterTokenRs(int master, String roomId, String token) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.masterTokenRs(master, roomId, token);
                    }
                });
            }

            @Override
            public void roomTransMessageRq(long srcUserId, long destUserId, int type, String msgText) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.roomTransMessageRq(srcUserId, destUserId, type, msgText);
                    }
                });
            }

            @Override
            public void mediaPlayStart(String type, String url, long playTs, long totalTs, String name) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.mediaPlayStart(type, url, playTs, totalTs, name);
                    }
                });
            }

            @Override
            public void mediaPlayPause(String type, String url, long playTs, long totalTs, String name) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.mediaPlayPause(type, url, playTs, totalTs, name);
                    }
                });
            }

            @Override
            public void mediaPlayStop(String url, long playTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.mediaPlayStop(url, playTs);
                    }
                });
            }

            @Override
            public void masterTeacherEnterSyncRs(int accept) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.masterTeacherEnterSyncRs(accept);
                    }
                });
            }

            @Override
            public void masterTeacherLeaveSyncRs(int accept) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.masterTeacherLeaveSyncRs(accept);
                    }
                });
            }

            @Override
            public void masterTeacherLeaveSyncRq(String name) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.masterTeacherLeaveSyncRq(name);
                    }
                });
            }

            @Override
            public void masterTeacherEnterSyncRq(String name) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.masterTeacherEnterSyncRq(name);
                    }
                });
            }

            // Forwarded like the other events; any reaction to a duplicate login is left to the
            // listener.
            @Override
            public void duplicateLoginKickout() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClassRoomControllerListener.duplicateLoginKickout();

                    }
                });
            }
        });

        // Runs last, once the handler, listener and line list are all in place.
        classProtoConnect.connect();
    }

    /**
     * Safe to call before or after a failed server-list fetch; a list that answers afterwards
     * connects nothing. It does not clear isInitRoom, so this instance cannot connect again.
     */
    public void release() {
        // Set first, so a server-list answer that arrives later sees it and builds nothing.
        isRelease = true;
        // Null when release() comes before the list arrived or after the list request failed.
        if (classProtoConnect != null) {
            classProtoConnect.release();
        }
    }
}

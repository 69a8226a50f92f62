/*
 * Maps each outgoing room request onto one Roomusermsg message sent through send(). In dispatch,
 * it parses each incoming frame by its MsgType number and calls the matching listener method with
 * the parsed fields. Graffiti, lottery, top-tip and source-host-out frames go to optional
 * listeners and are dropped, unparsed, when those listeners are unset. Every other handled type,
 * plus errors and new-address requests, goes to onClassProtoMsgListener, which has no null check
 * and so must be set before connecting. Unknown types are only logged, so the line stays open.
 */
package com.tortavo.classroomproto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.tortavo.classnetlib.Log;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classnetlib.proto.ProtoMsgConnect;
import com.tortavo.classroomproto.bean.TopUserVideoIndex;
import com.tortavo.classroomproto.bean.WbUserVideoPos;
import com.tortavo.classroomproto.inter.OnClassProtoMsgListener;
import com.tortavo.classroomproto.inter.OnGraffitiListener;
import com.tortavo.classroomproto.inter.OnLotteryListener;
import com.tortavo.classroomproto.inter.OnSourceHostUserOutNotify;
import com.tortavo.classroomproto.inter.OnTopTipMsgListener;

import java.util.ArrayList;
import java.util.List;

import roomusermsg.Roomusermsg;
import roomusermsg.Roomusermsg.MsgType;

/**
 * The class-room protocol client: a ProtoMsgConnect that logs in with the class token and hands
 * each frame from the server (a Roomusermsg message typed by MsgType) to the listeners. A lost
 * line is replaced by onGetNewAddress.
 */
public class ClassProtoConnect extends ProtoMsgConnect {

    /**
     * Required: dispatch, onError and getNewAddress call it directly and would throw
     * NullPointerException while it is null.
     */
    private OnClassProtoMsgListener onClassProtoMsgListener;
    /**
     * This listener and the next three are optional; frames for an unset one are skipped.
     */
    private OnGraffitiListener onGraffitiListener;
    private OnTopTipMsgListener onTopTipMsgListener;
    private OnLotteryListener onLotteryListener;
    private OnSourceHostUserOutNotify onSourceHostUserOutNotify;

    /**
     * The login request is built once here, and ProtoMsgConnect resends the same message each time
     * the line opens. str() turns null strings into empty ones, since protobuf string setters
     * throw on null.
     */
    ClassProtoConnect(String ip, int port, String devType, String name, String params, boolean slave,
                      int srcType, int type, long userId) {
        super(ip, port, MsgType.HEART_BEAT, MsgType.LOGIN_RQ, Roomusermsg.LoginRq.newBuilder().setUserId(userId)
                .setUserName(str(name)).setToken(str(params)).setDevType(str(devType)).setSlave(slave)
                .setSrcType(srcType).setType(type).build());
    }

    public void setOnClassProtoMsgListener(OnClassProtoMsgListener onClassProtoMsgListener) {
        this.onClassProtoMsgListener = onClassProtoMsgListener;
    }

    public void setOnGraffitiListener(OnGraffitiListener onGraffitiListener) {
        this.onGraffitiListener = onGraffitiListener;
    }

    public void setOnTopTipMsgListener(OnTopTipMsgListener onTopTipMsgListener) {
        this.onTopTipMsgListener = onTopTipMsgListener;
    }

    public void setOnLotteryListener(OnLotteryListener onLotteryListener) {
        this.onLotteryListener = onLotteryListener;
    }

    public void setOnSourceHostUserOutNotify(OnSourceHostUserOutNotify onSourceHostUserOutNotify) {
        this.onSourceHostUserOutNotify = onSourceHostUserOutNotify;
    }

    /**
     * The index is passed straight through; the answer arrives as USER_LIST_RS in dispatch.
     */
    public void userListRq(int index) {
        send(MsgType.USER_LIST_RQ, Roomusermsg.UserListRq.newBuilder().setIndex(index).build());
    }

    /**
     * The matching MASTER_TOKEN_RS brings back a result, a room id and a token.
     */
    public void masterTokenRq(long userId) {
        send(MsgType.MASTER_TOKEN_RQ, Roomusermsg.MasterTokenRq.newBuilder().setUserId(userId).build());
    }

    /**
     * Both ids are decimal strings parsed here, so a non-numeric id throws NumberFormatException
     * on the caller's thread and nothing is sent. The server's reply comes back as
     * KICKOUT_USER_RS.
     */
    public void kickoutUserRq(String sourceId, String userId) {
        send(MsgType.KICKOUT_USER_RQ, Roomusermsg.KickoutUserRq.newBuilder()
                .setSourceId(Long.parseLong(sourceId)).setUserId(Long.parseLong(userId)).build());
    }

    /**
     * enableChat true lets the user chat, false bans it.
     */
    public void userChatMgr(String sourceId, String userId, boolean enableChat) {
        // The flag goes on the wire as 1 or 0.
        send(MsgType.USER_CHAT_MGR, Roomusermsg.UserChatMgr.newBuilder().setSourceId(Long.parseLong(sourceId))
                .setUserId(Long.parseLong(userId)).setEnableChat(enableChat ? 1 : 0).build());
    }

    /**
     * One switch for the whole room, unlike userChatMgr, which names a single user.
     */
    public void chatAllMgr(boolean enable) {
        send(MsgType.CHAT_MGR, Roomusermsg.ChatMgr.newBuilder().setEnable(enable).build());
    }

    /**
     * A null message makes send() post an empty payload, so the request is the type alone;
     * graffitiStop does the same.
     */
    public void graffitiRq() {
        send(MsgType.GRAFFITI_RQ, null);
    }

    public void graffitiStop() {
        send(MsgType.GRAFFITI_STOP_RQ, null);
    }

    /**
     * Width and height are left unset here, though the broadcast that dispatch receives under this
     * type carries them.
     */
    public void teacherUpMediaBC(int mediaType, String stream, String userName) {
        send(MsgType.TEACHER_UP_MEDIA_BC, Roomusermsg.TeacherUpMediaBC.newBuilder().setMediaType(mediaType)
                .setStream(str(stream)).setUserName(str(userName)).build());
    }

    public void teacherDownMediaBC(String stream) {
        send(MsgType.TEACHER_DOWN_MEDIA_BC, Roomusermsg.TeacherDownMediaBC.newBuilder().setStream(str(stream)).build());
    }

    /**
     * Only the stream name is sent; null becomes empty.
     */
    public void startRecord(String stream) {
        send(MsgType.START_RECORD, Roomusermsg.StartRecord.newBuilder().setStream(str(stream)).build());
    }

    /**
     * mediaPlayStart and mediaPlayPause share one MediaPlay body and differ only in MsgType.
     */
    public void mediaPlayStart(String type, String url, long pos, long total, String name) {
        send(MsgType.MEDIA_PLAY_START, mediaPlay(type, url, pos, total, name));
    }

    /**
     * pos comes before url here, unlike mediaPlayStart, but mediaPlay receives both in its own
     * order.
     */
    public void mediaPlayPause(String type, long pos, String url, long total, String name) {
        send(MsgType.MEDIA_PLAY_PAUSE, mediaPlay(type, url, pos, total, name));
    }

    /**
     * A stop carries only the media type and the position.
     */
    public void mediaPlayStop(String type, long pos) {
        send(MsgType.MEDIA_PLAY_STOP, Roomusermsg.MediaPlayStop.newBuilder().setType(str(type)).setPos(pos).build());
    }

    /**
     * Enter and leave answers use the same MasterTeacherSyncRs body; only the MsgType tells the
     * server which one it is.
     */
    public void masterTeacherEnterSyncRs(int result) {
        send(MsgType.MASTER_TEACHER_ENTER_SYNC_RS, Roomusermsg.MasterTeacherSyncRs.newBuilder().setResult(result).build());
    }

    public void masterTeacherLeaveSyncRs(int result) {
        send(MsgType.MASTER_TEACHER_LEAVE_SYNC_RS, Roomusermsg.MasterTeacherSyncRs.newBuilder().setResult(result).build());
    }

    /**
     * Answers roomTransMessageRq: sourceId is this user, destId the one who asked.
     */
    public void roomTransMessageRs(long sourceId, long destId, int type, String message) {
        send(MsgType.ROOM_TRANS_MESSAGE_RS, Roomusermsg.RoomTransMessage.newBuilder().setSourceId(sourceId)
                .setDestId(destId).setType(type).setMessage(str(message)).build());
    }

    /**
     * Sends the stop for the lottery with this id, together with a result code.
     */
    public void lotteryStop(long id, int result) {
        send(MsgType.LOTTERY_STOP, Roomusermsg.LotteryStop.newBuilder().setId(id).setResult(result).build());
    }

    /**
     * This connection's media (a multi-screen device's, a small-class member's) is up (1) or down
     * (0); the room names the members whose media is up to everyone, to watch.
     */
    public void SourceMediaUpNotify(int up) {
        send(MsgType.SOURCE_MEDIA_UP_NOTIFY, Roomusermsg.SourceMediaUpNotify.newBuilder().setUp(up).build());
    }

    /**
     * Arguments are taken as video, then audio, the same order dispatch uses for
     * ROOM_USER_MEDIA_MGR_RS.
     */
    public void roomUserMediaMgrRs(String userId, int video, int audio) {
        send(MsgType.ROOM_USER_MEDIA_MGR_RS, Roomusermsg.RoomUserMediaMgrRs.newBuilder()
                .setUserId(Long.parseLong(userId)).setVideo(video).setAudio(audio).build());
    }

    /**
     * A teacher asks a user to open (1) or close (0) its audio and video.
     */
    public void userMediaOpRq(String sourceId, String userId, int audio, int video) {
        // As in kickoutUserRq, string ids are parsed here, and bad ones throw before anything is
        // sent.
        send(MsgType.USER_MEDIA_OP_RQ, Roomusermsg.UserMediaOp.newBuilder().setSourceId(Long.parseLong(sourceId))
                .setUserId(Long.parseLong(userId)).setAudio(audio).setVideo(video).build());
    }

    /**
     * This user's status: a student's 1 raises the hand, a teacher's 1 lets hands go up.
     */
    public void userStatusRq(int status) {
        // The body is a single UserStatusNotify.UserStatus holding just the status.
        send(MsgType.USER_STATUS_RQ, Roomusermsg.UserStatusNotify.UserStatus.newBuilder().setStatus(status).build());
    }

    /**
     * The RoomSourceType enum value is sent as given.
     */
    public void userSetSourceType(Roomusermsg.RoomSourceType sourceType) {
        send(MsgType.USER_SET_SOURCE_TYPE, Roomusermsg.UserSetSourceType.newBuilder().setSourceType(sourceType).build());
    }

    /**
     * str() keeps a null type, url or name from reaching the protobuf setters.
     */
    private static Roomusermsg.MediaPlay mediaPlay(String type, String url, long pos, long total, String name) {
        return Roomusermsg.MediaPlay.newBuilder().setType(str(type)).setUrl(str(url)).setPos(pos).setTotal(total)
                .setName(str(name)).build();
    }

    /**
     * Receives connection errors and, through ProtoMsgConnect.onMessageReceive, frames that fail
     * to parse in dispatch.
     */
    @Override
    public void onError(Exception ex) {
        onClassProtoMsgListener.onError(ex);
    }

    /**
     * ProtoMsgConnect uses this name in its close log line.
     */
    @Override
    public String getName() {
        return "ClassProtoConnect";
    }

    /**
     * The room listener chooses the address that a replacement line connects to.
     */
    @Override
    public IPPort getNewAddress() {
        return onClassProtoMsgListener.onGetNewAddress();
    }

    /**
     * Runs for every frame ProtoMsgConnect receives. Each parseFrom may throw
     * InvalidProtocolBufferException, which onMessageReceive turns into onError; the frame is then
     * lost, but the line stays up.
     */
    @Override
    protected void dispatch(int type, byte[] msg) throws InvalidProtocolBufferException {
        // Read once, so every branch for this frame sees the same listener even if the setter runs
        // meanwhile.
        OnClassProtoMsgListener listener = onClassProtoMsgListener;
        // The type arrives as a raw int, so the cases use the *_VALUE constants of MsgType.
        switch (type) {
            // Answer to the login sent on open: a result code, a user id and error text.
            case MsgType.LOGIN_RS_VALUE:
                Roomusermsg.LoginRs loginRs = Roomusermsg.LoginRs.parseFrom(msg);
                listener.connectResult(loginRs.getResult(), loginRs.getUserId(), loginRs.getErrmsg());
                break;
            case MsgType.ROOM_INFO_VALUE:
                Roomusermsg.RoomInfo roomInfo = Roomusermsg.RoomInfo.parseFrom(msg);
                listener.roomInfo(roomInfo.getRoomName(), roomInfo.getRoomId(), roomInfo.getRoomType());
                break;
            case MsgType.USER_LIST_RS_VALUE:
                Roomusermsg.UserListRs userListRs = Roomusermsg.UserListRs.parseFrom(msg);
                listener.userListRs(userListRs.getSourceId(), userListRs.getUsersList());
                break;
            // Room counts: all users, and students alone.
            case MsgType.USER_NUMBER_BC_VALUE:
                Roomusermsg.UserNumberBC userNumber = Roomusermsg.UserNumberBC.parseFrom(msg);
                listener.userNumberBC(userNumber.getAllNum(), userNumber.getStudentNum());
                break;
            case MsgType.LIVE_CLASS_USER_IN_VALUE:
                Roomusermsg.LiveClassUserInNotify liveIn = Roomusermsg.LiveClassUserInNotify.parseFrom(msg);
                listener.liveClassUserInNotify(liveIn.getUserId(), liveIn.getUserName(), liveIn.getEnableChat(),
                        liveIn.getUserType());
                break;
            // Several notifications carry only a user id, and all of them are parsed as
            // UserIdNotify through userId().
            case MsgType.LIVE_CLASS_USER_OUT_VALUE:
                listener.liveClassUserOutNotify(userId(msg));
                break;
            case MsgType.USER_IN_NOTIFY_VALUE:
                Roomusermsg.UserInNotify userIn = Roomusermsg.UserInNotify.parseFrom(msg);
                listener.userInNotify(userIn.getUserId(), userIn.getUserType(), userIn.getUserName());
                break;
            case MsgType.USER_OUT_NOTIFY_VALUE:
                listener.userOutNotify(userId(msg));
                break;
            // Whole-list updates pass the protobuf list straight to the listener, unconverted.
            case MsgType.USER_LIST_NOTIFY_VALUE:
                listener.userListNotify(Roomusermsg.RoomUserListNotify.parseFrom(msg).getUsersList());
                break;
            case MsgType.USER_STATUS_NOTIFY_VALUE:
                listener.userStatusList(Roomusermsg.UserStatusNotify.parseFrom(msg).getUsersList());
                break;
            // The server relays a kick request, and the listener gets both the source id and the
            // target user id.
            case MsgType.KICKOUT_USER_RQ_VALUE:
                Roomusermsg.KickoutUserRq kickRq = Roomusermsg.KickoutUserRq.parseFrom(msg);
                listener.KickoutUserRq(kickRq.getSourceId(), kickRq.getUserId());
                break;
            case MsgType.KICKOUT_USER_RS_VALUE:
                Roomusermsg.KickoutUserRs kickRs = Roomusermsg.KickoutUserRs.parseFrom(msg);
                listener.kickoutUserRs(kickRs.getResult(), kickRs.getErrcode(), kickRs.getUserId());
                break;
            // The payload is ignored; the type alone triggers the callback.
            case MsgType.DUPLICATE_LOGIN_KICKOUT_VALUE:
                listener.duplicateLoginKickout();
                break;
            case MsgType.USER_CHAT_MGR_VALUE:
                Roomusermsg.UserChatMgr userChat = Roomusermsg.UserChatMgr.parseFrom(msg);
                listener.userChatMgr(userChat.getSourceId(), userChat.getUserId(), userChat.getEnableChat());
                break;
            // Room-wide chat switch, the incoming side of chatAllMgr.
            case MsgType.CHAT_MGR_VALUE:
                listener.chatMgr(Roomusermsg.ChatMgr.parseFrom(msg).getEnable());
                break;
            case MsgType.DISABLE_CHAT_USER_LIST_VALUE:
                listener.disableChatUserList(Roomusermsg.DisableChatUserList.parseFrom(msg).getUserIdsList());
                break;
            // Graffiti frames skip parsing entirely when no graffiti listener is set.
            case MsgType.GRAFFITI_BC_VALUE:
                if (onGraffitiListener != null) onGraffitiListener.graffitiBC(userId(msg));
                break;
            case MsgType.GRAFFITI_STOP_VALUE:
                if (onGraffitiListener != null) onGraffitiListener.graffitiStop(userId(msg));
                break;
            // Unlike the request sent by teacherUpMediaBC, this broadcast also carries the
            // stream's width and height.
            case MsgType.TEACHER_UP_MEDIA_BC_VALUE:
                Roomusermsg.TeacherUpMediaBC up = Roomusermsg.TeacherUpMediaBC.parseFrom(msg);
                listener.teacherUpMediaBC(up.getMediaType(), up.getStream(), up.getWidth(), up.getHeight(),
                        up.getUserName());
                break;
            case MsgType.TEACHER_DOWN_MEDIA_BC_VALUE:
                listener.teacherDownMediaBC(Roomusermsg.TeacherDownMediaBC.parseFrom(msg).getStream());
                break;
            // The class type and the media state arrive together in one notification.
            case MsgType.CLASS_TYPE_UP_MEDIA_NOTIFY_VALUE:
                Roomusermsg.ClassTypeAndUpMediaNotify classType = Roomusermsg.ClassTypeAndUpMediaNotify.parseFrom(msg);
                listener.classTypeAndUpMediaNotify(classType.getClassType(), classType.getUpMedia());
                break;
            // Start and pause share the MediaPlay body and pass the same five listener arguments.
            case MsgType.MEDIA_PLAY_START_VALUE:
                Roomusermsg.MediaPlay start = Roomusermsg.MediaPlay.parseFrom(msg);
                listener.mediaPlayStart(start.getType(), start.getUrl(), start.getPos(), start.getTotal(), start.getName());
                break;
            case MsgType.MEDIA_PLAY_PAUSE_VALUE:
                Roomusermsg.MediaPlay pause = Roomusermsg.MediaPlay.parseFrom(msg);
                listener.mediaPlayPause(pause.getType(), pause.getUrl(), pause.getPos(), pause.getTotal(), pause.getName());
                break;
            case MsgType.MEDIA_PLAY_STOP_VALUE:
                Roomusermsg.MediaPlayStop stop = Roomusermsg.MediaPlayStop.parseFrom(msg);
                listener.mediaPlayStop(stop.getType(), stop.getPos());
                break;
            case MsgType.MASTER_TOKEN_RS_VALUE:
                Roomusermsg.MasterTokenRs masterToken = Roomusermsg.MasterTokenRs.parseFrom(msg);
                listener.masterTokenRs(masterToken.getResult(), masterToken.getRoomId(), masterToken.getToken());
                break;
            // inOut is passed on as the server's number, together with the name and id.
            case MsgType.MASTER_TEACHER_IN_OUT_VALUE:
                Roomusermsg.MasterTeacherInOut inOut = Roomusermsg.MasterTeacherInOut.parseFrom(msg);
                listener.masterTeacherInOut(inOut.getInOut(), inOut.getUserName(), inOut.getUserId());
                break;
            // For the sync messages, incoming requests carry a user name and incoming answers a
            // user id.
            case MsgType.MASTER_TEACHER_ENTER_SYNC_RQ_VALUE:
                listener.masterTeacherEnterSyncRq(Roomusermsg.MasterTeacherSyncRq.parseFrom(msg).getUserName());
                break;
            case MsgType.MASTER_TEACHER_ENTER_SYNC_RS_VALUE:
                listener.masterTeacherEnterSyncRs(Roomusermsg.MasterTeacherSyncRs.parseFrom(msg).getUserId());
                break;
            case MsgType.MASTER_TEACHER_LEAVE_SYNC_RQ_VALUE:
                listener.masterTeacherLeaveSyncRq(Roomusermsg.MasterTeacherSyncRq.parseFrom(msg).getUserName());
                break;
            case MsgType.MASTER_TEACHER_LEAVE_SYNC_RS_VALUE:
                listener.masterTeacherLeaveSyncRs(Roomusermsg.MasterTeacherSyncRs.parseFrom(msg).getUserId());
                break;
            // Paired with roomTransMessageRs above.
            case MsgType.ROOM_TRANS_MESSAGE_RQ_VALUE:
                Roomusermsg.RoomTransMessage trans = Roomusermsg.RoomTransMessage.parseFrom(msg);
                listener.roomTransMessageRq(trans.getSourceId(), trans.getDestId(), trans.getType(), trans.getMessage());
                break;
            // Room time-out: an error code and a description for the listener.
            case MsgType.ROOM_TIME_OUT_NOTIFY_VALUE:
                Roomusermsg.RoomTimeOutNotify timeOut = Roomusermsg.RoomTimeOutNotify.parseFrom(msg);
                listener.roomTimeOutNotify(timeOut.getErrcode(), timeOut.getDescribe());
                break;
            // Lottery frames are parsed only when a lottery listener is set, so without one even a
            // malformed frame raises no error.
            case MsgType.LOTTERY_RESULT_RS_VALUE:
                if (onLotteryListener != null) {
                    onLotteryListener.lotteryResultRs(Roomusermsg.LotteryResultRs.parseFrom(msg).getResult());
                }
                break;
            case MsgType.LOTTERY_NOTIFY_BC_VALUE:
                if (onLotteryListener != null) {
                    Roomusermsg.LotteryNotifyBC lottery = Roomusermsg.LotteryNotifyBC.parseFrom(msg);
                    onLotteryListener.lotteryNotifyBC(lottery.getId(), lottery.getCount());
                }
                break;
            case MsgType.LOTTERY_MESSAGE_NOTIFY_VALUE:
                if (onLotteryListener != null) {
                    Roomusermsg.LotteryMessageNotify result = Roomusermsg.LotteryMessageNotify.parseFrom(msg);
                    onLotteryListener.lotteryMessageNotify(result.getId(), result.getCount(), result.getUsersList());
                }
                break;
            case MsgType.LOTTERY_STOP_VALUE:
                if (onLotteryListener != null) {
                    Roomusermsg.LotteryStop lotteryStop = Roomusermsg.LotteryStop.parseFrom(msg);
                    onLotteryListener.lotteryStop(lotteryStop.getId(), lotteryStop.getResult());
                }
                break;
            // Adding and deleting a tip use the same TopTipMsg body; a delete reads only the id.
            case MsgType.TOP_TIP_MSG_BC_VALUE:
                if (onTopTipMsgListener != null) {
                    Roomusermsg.TopTipMsg tip = Roomusermsg.TopTipMsg.parseFrom(msg);
                    onTopTipMsgListener.TopTipMsgBC(tip.getId(), tip.getContent());
                }
                break;
            case MsgType.TOP_TIP_MSG_DEL_VALUE:
                if (onTopTipMsgListener != null) {
                    onTopTipMsgListener.TopTipMsgDel(Roomusermsg.TopTipMsg.parseFrom(msg).getId());
                }
                break;
            case MsgType.SOURCE_OP_RS_VALUE:
                listener.soureOpRs(userId(msg));
                break;
            case MsgType.SOURCE_HOST_USER_OUT_NOTIFY_VALUE:
                if (onSourceHostUserOutNotify != null) {
                    onSourceHostUserOutNotify.onSourceHostUserOutNotify(userId(msg));
                }
                break;
            case MsgType.STOP_AUTHORIZE_VALUE:
                listener.stopAuthorize(userId(msg));
                break;
            // Answer to an authorization: the user id and a result.
            case MsgType.USER_AUTHORIZE_RS_VALUE:
                Roomusermsg.UserAuthorizeRs authorize = Roomusermsg.UserAuthorizeRs.parseFrom(msg);
                listener.userAuthorizeRs(authorize.getUserId(), authorize.getResult());
                break;
            case MsgType.USER_AUDIO_VIDEO_NOTIFY_VALUE:
                Roomusermsg.UserAudioVideoNotify audioVideo = Roomusermsg.UserAudioVideoNotify.parseFrom(msg);
                listener.userAudioVideoNotify(audioVideo.getAudio(), audioVideo.getVideo());
                break;
            // The request names who asked (sourceId); the broadcast below keeps only the affected
            // user and the flags.
            case MsgType.USER_MEDIA_OP_RQ_VALUE:
                Roomusermsg.UserMediaOp opRq = Roomusermsg.UserMediaOp.parseFrom(msg);
                listener.userMediaOpRq(opRq.getSourceId(), opRq.getUserId(), opRq.getAudio(), opRq.getVideo());
                break;
            case MsgType.USER_MEDIA_OP_BC_VALUE:
                Roomusermsg.UserMediaOp opBC = Roomusermsg.UserMediaOp.parseFrom(msg);
                listener.userMediaOpBC(opBC.getUserId(), opBC.getAudio(), opBC.getVideo());
                break;
            case MsgType.ROOM_USER_MEDIA_MGR_RS_VALUE:
                Roomusermsg.RoomUserMediaMgrRs mediaMgr = Roomusermsg.RoomUserMediaMgrRs.parseFrom(msg);
                listener.roomUserMediaMgrRs(mediaMgr.getUserId(), mediaMgr.getVideo(), mediaMgr.getAudio());
                break;
            case MsgType.MEDIA_SUB_USER_NOTIFY_VALUE:
                listener.mediaSubUserNotify(Roomusermsg.RoomMediaSubUserNotify.parseFrom(msg).getUsersList());
                break;
            // Only the likes value is passed on.
            case MsgType.SEND_LIKES_BC_VALUE:
                listener.sendLikesBC(Roomusermsg.SendLikesBC.parseFrom(msg).getLikes());
                break;
            // Passes on the asker's id and the minute value.
            case MsgType.GET_USER_LIKE_INFO_RQ_VALUE:
                Roomusermsg.GetUserLikeInfoRq likeInfo = Roomusermsg.GetUserLikeInfoRq.parseFrom(msg);
                listener.getUserLikeInfoRq(likeInfo.getSourceId(), likeInfo.getMinute());
                break;
            // The interactive and click notifications share the WbNotifyUserRq and WbNotifyUserRs
            // bodies; only the MsgType separates them.
            case MsgType.WB_NOTIFY_USER_INTERACTIVE_RQ_VALUE:
                Roomusermsg.WbNotifyUserRq interactiveRq = Roomusermsg.WbNotifyUserRq.parseFrom(msg);
                listener.WbNotifyUserInteractiveRq(interactiveRq.getSourceId(), interactiveRq.getUserId(),
                        interactiveRq.getEnable());
                break;
            case MsgType.WB_NOTIFY_USER_INTERACTIVE_RS_VALUE:
                Roomusermsg.WbNotifyUserRs interactiveRs = Roomusermsg.WbNotifyUserRs.parseFrom(msg);
                listener.wbNotifyUserInteractiveRs(interactiveRs.getResult(), interactiveRs.getUserId(),
                        interactiveRs.getErrcode());
                break;
            case MsgType.WB_NOTIFY_USER_CLICK_RQ_VALUE:
                Roomusermsg.WbNotifyUserRq clickRq = Roomusermsg.WbNotifyUserRq.parseFrom(msg);
                listener.WbNotifyUserClickRq(clickRq.getSourceId(), clickRq.getUserId(), clickRq.getEnable());
                break;
            case MsgType.WB_NOTIFY_USER_CLICK_RS_VALUE:
                Roomusermsg.WbNotifyUserRs clickRs = Roomusermsg.WbNotifyUserRs.parseFrom(msg);
                listener.wbNotifyUserClickRs(clickRs.getResult(), clickRs.getUserId(), clickRs.getErrcode());
                break;
            // Each protobuf position becomes a bean whose user id is the decimal string of the
            // number (42 becomes "42"), with the coordinates unchanged. An empty list still calls
            // the listener, with an empty list.
            case MsgType.WB_USER_VIDEO_POS_ALL_VALUE:
                List<WbUserVideoPos> positions = new ArrayList<>();
                for (Roomusermsg.WbUserVideoPos pos : Roomusermsg.WbUserVideoPosAll.parseFrom(msg).getUsersList()) {
                    positions.add(videoPos(pos));
                }
                listener.wbUserVideoPosAll(positions);
                break;
            case MsgType.WB_USER_VIDEO_POS_BC_VALUE:
                listener.wbUserVideoPosBC(videoPos(Roomusermsg.WbUserVideoPos.parseFrom(msg)));
                break;
            // Built the same way: user ids become strings, and indexes are kept as sent.
            case MsgType.TOP_USER_VIDEOS_INDEX_VALUE:
                List<TopUserVideoIndex> indexes = new ArrayList<>();
                for (Roomusermsg.TopUserVideosIndex.UserVideoIndex index
                        : Roomusermsg.TopUserVideosIndex.parseFrom(msg).getUsersList()) {
                    indexes.add(new TopUserVideoIndex(String.valueOf(index.getUserId()), index.getIndex()));
                }
                listener.topUserVideosIndex(indexes);
                break;
            // Only the index from the answer is passed on.
            case MsgType.MGR_TOP_POS_MEDIA_USER_INDEX_RS_VALUE:
                listener.mgrTopPosMediaUserIndexRs(Roomusermsg.MgrTopPosMediaUserIndexRs.parseFrom(msg).getIndex());
                break;
            // Only the count is passed on.
            case MsgType.SLAVE_COUNT_RS_VALUE:
                listener.slaveCountRs(Roomusermsg.SlaveCountRs.parseFrom(msg).getCount());
                break;
            // A server-side logout with a result and a reason code.
            case MsgType.USER_LOG_OUT_VALUE:
                Roomusermsg.UserLogOut logOut = Roomusermsg.UserLogOut.parseFrom(msg);
                listener.userLogOut(logOut.getResult(), logOut.getReasonCode());
                break;
            // Unhandled types are logged rather than reported through onError, so a type this code
            // does not know leaves the line working.
            default:
                Log.log("ClassProtoConnect: no handler for type " + type);
        }
    }

    /**
     * Shared parser for frames whose body is only a user id.
     */
    private static long userId(byte[] msg) throws InvalidProtocolBufferException {
        return Roomusermsg.UserIdNotify.parseFrom(msg).getUserId();
    }

    /**
     * Converts one protobuf position into the bean the listeners receive.
     */
    private static WbUserVideoPos videoPos(Roomusermsg.WbUserVideoPos pos) {
        return new WbUserVideoPos(String.valueOf(pos.getUserId()), pos.getX(), pos.getY(), pos.getW(), pos.getH());
    }
}

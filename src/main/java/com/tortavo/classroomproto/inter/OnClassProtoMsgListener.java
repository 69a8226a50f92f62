/*
 * Callback contract through which room messages reach the app, with each method carrying the
 * fields of one notification, request, response or broadcast as primitives, strings, bean lists or
 * Roomusermsg nested types. Every method but one returns void, so the implementer only reacts.
 * onGetNewAddress is the single method whose result flows back to the caller. Method names are
 * kept exactly as they stand, including mixed capitalisation such as KickoutUserRq beside
 * kickoutUserRs, so implementers must match them exactly.
 */
package com.tortavo.classroomproto.inter;

import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classroomproto.bean.TopUserVideoIndex;
import com.tortavo.classroomproto.bean.WbUserVideoPos;

import java.util.List;

import roomusermsg.Roomusermsg;

public interface OnClassProtoMsgListener {
    void roomInfo(String roomName, String roomId, String roomType);

    /**
     * The only callback that returns a value: the implementer supplies the IPPort that is handed
     * back to the caller.
     */
    IPPort onGetNewAddress();
    void sendLikesBC(long slaveNum);
    void liveClassUserInNotify(long liveclass_zt_in_userid_session_id, String mUserName, int mode, int targetmode);
    void liveClassUserOutNotify(long liveclass_zt_in_userid_session_id);
    void userInNotify(long userid, int mode,String imagcd);
    void userOutNotify(long l);
    /**
     * Receives the user list as the Roomusermsg detail entries themselves, not as converted beans
     * like wbUserVideoPosAll and topUserVideosIndex.
     */
    void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> arrUserList);

    void WbNotifyUserInteractiveRq(long userid, long interactiveId, int duration);

    void WbNotifyUserClickRq(long userid, long clickId, int duration);

    void KickoutUserRq(long sourceid, long userid);

    void kickoutUserRs(long result, long errcode, long rstsourceid);

    void wbUserVideoPosAll(List<WbUserVideoPos> arrusers);

    void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos);

    void wbNotifyUserInteractiveRs(long result, long rstWbid, long errcode);

    void wbNotifyUserClickRs(long result, long rstWbid, long errcode);

    void userAudioVideoNotify(int audio, int video);

    void mediaPlayStart(String mediaId, String addr, long ts, long mediaType, String ext);

    void mediaPlayPause(String mediaId, String addr, long ts, long mediaType, String ext);

    void mediaPlayStop(String mediaId, long mediaType);

    void userNumberBC(long actnum, long slavenum);

    void roomUserMediaMgrRs(long mgrUser, long mgrType, long audio_ctrl);

    void roomTransMessageRq(long bytes, long source, int op, String message);

    /**
     * Unlike kickoutUserRs and the wbNotify Rs callbacks, which take a long errcode, this one
     * receives the error code as a String.
     */
    void roomTimeOutNotify(String errcode, String describe);

    void userMediaOpBC(long userid, int op, int mediaType);

    void stopAuthorize(long sourceId);

    void userAuthorizeRs(long userid, int result);

    void getUserLikeInfoRq(long sourceid, long minute);

    void userMediaOpRq(long ctrluser, long targetuser, int op, int mediaType);

    void soureOpRs(long ctrluser);

    void classTypeAndUpMediaNotify(int mediatype, int classtype);

    void slaveCountRs(long slavecount);

    void duplicateLoginKickout();

    void mgrTopPosMediaUserIndexRs(long index);

    void teacherUpMediaBC(long teacher_id, String node, int type, int online, String imagcd);

    void teacherDownMediaBC(String teacher_id);

    void topUserVideosIndex(List<TopUserVideoIndex> arrindex);

    void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> arrUserMediaInfo);
    void connectResult(long result, long userId, String errmsg);
    void onError(Exception ex);

    void masterTeacherInOut(int type, String cid, long userid);


    void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> arrUserListStatus);


    void userListRs(long rstsourceid, List<Roomusermsg.UserListRs.UserItemInfo> arritem);

    void userLogOut(int result, long reasoncode);



    /**
     * 禁言列表
     */
    void disableChatUserList(List<Long> userid);

    /**
     * 修改用户是否禁言
     */
    void userChatMgr(long userid, long result, long reasoncode);

    /**
     * 主讲老师加入
     */
    void masterTeacherEnterSyncRq(String token);

    /**
     * The user id arrives here as an int, while most other callbacks take user ids as long, so a
     * value outside int range cannot pass through this method.
     */
    void masterTeacherEnterSyncRs(int userid);

    /**
     * 主讲老师退出
     */
    void masterTeacherLeaveSyncRq(String token);

    void masterTeacherLeaveSyncRs(int userid);

    void chatMgr(boolean enable);

    void masterTokenRs(int result, String token, String errcodemsg);

}

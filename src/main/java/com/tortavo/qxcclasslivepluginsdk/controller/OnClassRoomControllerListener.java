/*
 * Declares the callbacks that carry each kind of room message to the screen: connection progress,
 * members entering and leaving, media and whiteboard permissions, chat control, likes,
 * double-teacher sync and shared media playback. The interface holds no state; any ordering
 * between calls comes from whoever invokes it.
 */
package com.tortavo.qxcclasslivepluginsdk.controller;

import com.tortavo.classroomproto.bean.WbUserVideoPos;
import com.tortavo.qxcclasslivepluginsdk.user.UserBean;
import com.tortavo.qxcclasslivepluginsdk.user.UserMedia;

import java.util.List;

import roomusermsg.Roomusermsg;

/**
 * What ClassRoomController hands on from the room connection, on the main looper (connectInited
 * and a failed server-list request come on the caller's thread). The members and media lists come
 * as UserBean and UserMedia.
 */
public interface OnClassRoomControllerListener {
    void connectInited();

    void connectResult(long result, long proxyId, String describe);

    void userInNotify(long userId, int userType, String userName);

    void userOutNotify(long userId);

    /**
     * Items come as raw protocol objects here, unlike userListNotify, which takes them already
     * built as UserBean.
     */
    void userListRs(long lastTs, List<Roomusermsg.UserListRs.UserItemInfo> userItemInfoList);

    /**
     * Audio comes before video here and in userMediaOpBC and userMediaOpRq, which is the reverse
     * of UserMedia's constructor order, so take care when passing values across.
     */
    void userAudioVideoNotify(int audio, int video);

    void userListNotify(List<UserBean> userBeanList);

    void mediaSubUserNotify(List<UserMedia> userMediaList);

    /**
     * A member's video placed on the board, in fractions of the board.
     */
    void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos);

    void userMediaOpBC(long userId, int openAudio, int openVideo);

    void userMediaOpRq(long srcUserId, long destUserId, int openAudio, int openVideo);

    /**
     * This name and KickoutUserRq begin with a capital letter, unlike their Rs counterparts, so
     * implementations must copy the exact names or they will not compile as overrides.
     */
    void WbNotifyUserClickRq(long srcUserId, long destUserId, int enableClick);

    void WbNotifyUserInteractiveRq(long srcUserId, long destUserId, int enableInteractive);

    void userChatMgr(long srcUserId, long destUserId, long chatStatus);

    void KickoutUserRq(long srcUserId, long destUserId);

    void kickoutUserRs(long srcUserId, long destUserId, long errno);

    void wbNotifyUserClickRs(long srcUserId, long destUserId, long errno);

    void wbNotifyUserInteractiveRs(long srcUserId, long destUserId, long errno);

    void roomTimeOutNotify(String roomType, String desc);

    /**
     * Gives only user ids, so the receiver has to match them against the members it already holds.
     */
    void disableChatUserList(List<Long> userIdList);

    void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatusList);

    void roomInfo(String title, String beginTime, String endTime);

    void chatMgr(boolean isEnable);

    void sendLikesBC(long userId);

    void getUserLikeInfoRq(long userId, long userCount);

    void userNumberBC(long totalUserNum, long studentUserNum);

    void teacherUpMediaBC(long mediaType, String stream, int width, int height, String userName);

    void teacherDownMediaBC(String stream);

    void liveClassUserInNotify(long userId, String name, int chatStatus, int onLineType);

    void liveClassUserOutNotify(long userId);

    void roomTransMessageRq(long srcUserId, long destUserId, int type, String msgText);

    void masterTokenRs(int master, String roomId, String token);

    void masterTeacherInOut(int isEnter, String teacherName, long userId);

    void masterTeacherEnterSyncRq(String name);

    void masterTeacherLeaveSyncRq(String name);

    void masterTeacherEnterSyncRs(int accept);

    void masterTeacherLeaveSyncRs(int accept);

    /**
     * The type can be tested with ClassType.isMaster and ClassType.isSlave.
     */
    void classTypeAndUpMediaNotify(int type, int up);

    void duplicateLoginKickout();

    void mediaPlayStart(String type, String url, long playTs, long totalTs, String name);

    void mediaPlayPause(String type, String url, long playTs, long totalTs, String name);

    /**
     * Unlike start and pause, this carries no url or name, so the playback is identified by its
     * type alone.
     */
    void mediaPlayStop(String type, long playTs);
}

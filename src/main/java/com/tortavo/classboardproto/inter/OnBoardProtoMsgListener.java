package com.tortavo.classboardproto.inter;

import com.tortavo.classnetlib.proto.IPPort;

import java.util.List;

import roommsg.Room;

/**
 * Receives the board protocol's events, on the connection's thread. Page ids are 4-digit and
 * 1-based; window rects are fractions of the board.
 */
public interface OnBoardProtoMsgListener {
    /**
     * result 0: in the room, roomJoinToken names it; otherwise roomJoinToken says why not.
     */
    void connectResult(long result, long roomProxyId, String roomJoinToken);

    void soureOpRs(long sn);

    void userInNotify(long userId, int userType, String userName);

    void userOutNotify(long userId);

    void addDoc(String docId, String pageCount, String url, String docType, String extra1, String extra2,
                String docName, String extra3);

    void onError(Exception e);

    /**
     * The line to try after this one failed.
     */
    IPPort onGetNewAddress();

    /**
     * type 1: the window is closed.
     */
    void docShowBC(String docId, String pageId, double layer, double x, double y, double w, double h, int type);

    void docMove(String docId, double x, double y, double w, double h);

    void docFullScreenBC(String docId, String pageId, double layer, double x, double y, double w, double h, int type);

    void slaveCountRs(long cnt);

    void docsShowList(List<Room.DocsShowList.DocShowItem> list);

    void wbPageAddRs(String pageId, long result);

    void onAddWBPageBC(String docId);

    void onShowBoardPage(String boardId, String pageId);

    void onAddBoard(String boardId, int boardMaxSize);

    void curTabWindowDoc(String docId);

    void onPageClearRs(String boardId, String pageId, int code);

    void onPageClearBC(String boardId, String pageId);

    void wbBackgroudSet(String docId, String fileName);

    void pptClickNotify(String docId, String pageId, double x, double y);

    void webPlayStep(String docId, String pageId, String step, boolean is2Jump);

    void docFullScreenRs(String docId, long result);

    void miniWindowShowTop(String docId);

    void docShowRs(String docId, long result);

    /**
     * by: who turned the page.
     */
    void onPageToXBC(String docId, String pageId, String by);

    void heartBeat(long timeStamp);

    void onPageToXRs(String docId, String pageId, int result);

    /**
     * jsonString: {"shapes":[...]}, each shape in the form onDrawShape carries.
     */
    void onPageShapesRs(String boardId, String pageId, String jsonString);

    void onDrawShape(String boardId, String pageId, int shapeType, String jsonString);

    void staticDocScrollPage(String docId, double pos);

    void delDoc(String docId);
}

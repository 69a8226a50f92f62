/*
 * The board protocol connection: it builds a login request from the builder's values and hands it,
 * with the heartbeat and login types, to ProtoMsgConnect. The outgoing methods wrap their
 * arguments in a Board message and send it with its MsgType. dispatch goes the other way, choosing
 * the message class by the numeric type, parsing the bytes and calling the matching listener
 * method. onError, getNewAddress and dispatch all use the listener with no null check, so
 * setOnBoardProtoMsgListener must be called before the connection delivers anything.
 */
package com.tortavo.classboardproto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.tortavo.classboardproto.inter.OnBoardProtoMsgListener;
import com.tortavo.classnetlib.Log;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classnetlib.proto.ProtoMsgConnect;


import boardmsg.Board;
import boardmsg.Board.MsgType;
import roommsg.Room;

/**
 * The board protocol client: a ProtoMsgConnect that logs in with the class token and hands each
 * frame from the server (a boardmsg.Board message typed by MsgType) to the listener. A lost line
 * is replaced by onGetNewAddress.
 */
public class BoardProtoConnect extends ProtoMsgConnect {

    private OnBoardProtoMsgListener onBoardProtoMsgListener;

    /**
     * Package-private, so connections are made through BoardProtoConnectBuilder; params is sent as
     * the login token.
     */
    BoardProtoConnect(String ip, int port, String devType, String name, String params, boolean slave,
                      int srcType, int type, long userId) {
        // The login message is built once, here, so a different user name or token needs a new
        // connection.
        super(ip, port, MsgType.HEART_BEAT, MsgType.LOGIN_RQ, Board.LoginRq.newBuilder().setUserId(userId)
                .setUserName(str(name)).setToken(str(params)).setDevType(str(devType)).setSlave(slave)
                .setSrcType(srcType).setType(type).build());
    }

    public void setOnBoardProtoMsgListener(OnBoardProtoMsgListener onBoardProtoMsgListener) {
        this.onBoardProtoMsgListener = onBoardProtoMsgListener;
    }

    /**
     * type 1 closes the document's window; any other opens it at the page and rect.
     */
    public void docShowRq(String docId, String pageId, double layer, double x, double y, double w, double h, int type) {
        send(MsgType.DOC_SHOW_RQ, Board.DocShow.newBuilder().setDocId(docId).setPageId(pageId).setLayer(layer)
                .setX(x).setY(y).setW(w).setH(h).setType(type).build());
    }

    public void docMove(String docId, double x, double y, double w, double h) {
        // Only docId and the rect are set; pageId, layer and type are left unset in the message.
        send(MsgType.DOC_MOVE, Board.DocShow.newBuilder().setDocId(docId).setX(x).setY(y).setW(w).setH(h).build());
    }

    public void curTabWindowDoc(String docId) {
        // Only the document id matters here, so pageId and text go empty.
        send(MsgType.CUR_TAB_WINDOW_DOC, page(docId, "", ""));
    }

    public void addWhitePage(String docId) {
        send(MsgType.WB_PAGE_ADD_RQ, page(docId, "", ""));
    }

    public void pageToXRq(String docId, String pageId) {
        // Text stays empty; page turns this client sends carry no "by" value.
        send(MsgType.PAGE_TO_X_RQ, page(docId, pageId, ""));
    }

    public void pageShapesRq(String docId, String pageId) {
        // The shapes come back in PAGE_SHAPES_RS as JSON in the text field.
        send(MsgType.PAGE_SHAPES_RQ, page(docId, pageId, ""));
    }

    /**
     * json is null for a move or scale without a form; it goes as "".
     */
    public void sendShapeData(String docId, String pageId, int shapeType, String json) {
        send(MsgType.SHAPE_DATA, Board.Shape.newBuilder().setDocId(docId).setPageId(pageId).setShapeType(shapeType)
                .setJson(str(json)).build());
    }

    public void pptClickNotify(String docId, String pageId, double x, double y) {
        send(MsgType.PPT_CLICK_NOTIFY, Board.PptClick.newBuilder().setDocId(docId).setPageId(pageId).setX(x).setY(y).build());
    }

    public void pptPlayStep(String docId, String pageId, String step) {
        // is2Jump is never set on the outgoing step, although dispatch reads it from incoming
        // ones.
        send(MsgType.PPT_PLAY_STEP, Board.PlayStep.newBuilder().setDocId(docId).setPageId(pageId).setStep(step).build());
    }

    public void staticDocScrollPage(String docId, float pos) {
        send(MsgType.STATIC_DOC_SCROLL, Board.DocScroll.newBuilder().setDocId(docId).setPos(pos).build());
    }

    /**
     * A shared builder for the requests that send a Board.Page; every shown caller passes an empty
     * text.
     */
    private static Board.Page page(String docId, String pageId, String text) {
        return Board.Page.newBuilder().setDocId(docId).setPageId(pageId).setText(text).build();
    }

    @Override
    public void onError(Exception ex) {
        onBoardProtoMsgListener.onError(ex);
    }

    @Override
    public String getName() {
        return "BoardProtoConnect";
    }

    @Override
    public IPPort getNewAddress() {
        // The listener picks the next line to try after this one failed.
        return onBoardProtoMsgListener.onGetNewAddress();
    }

    @Override
    protected void dispatch(int type, byte[] msg) throws InvalidProtocolBufferException {
        // The field is read once, so every case in a frame uses the same listener even if a setter
        // call happens during dispatch.
        OnBoardProtoMsgListener listener = onBoardProtoMsgListener;
        // type arrives as a plain int, so the cases use the *_VALUE constants. If the body does
        // not match the message class of its case, parseFrom throws InvalidProtocolBufferException
        // out of dispatch.
        switch (type) {
            case MsgType.HEART_BEAT_VALUE:
                listener.heartBeat(Board.Value.parseFrom(msg).getValue());
                break;
            case MsgType.LOGIN_RS_VALUE:
                Board.LoginRs loginRs = Board.LoginRs.parseFrom(msg);
                // result 0 means joined; the join token is passed on along with the room proxy id.
                listener.connectResult(loginRs.getResult(), loginRs.getRoomProxyId(), loginRs.getRoomJoinToken());
                break;
            case MsgType.USER_IN_NOTIFY_VALUE:
                Board.UserIn userIn = Board.UserIn.parseFrom(msg);
                listener.userInNotify(userIn.getUserId(), userIn.getUserType(), userIn.getUserName());
                break;
            case MsgType.USER_OUT_NOTIFY_VALUE:
                listener.userOutNotify(Board.Value.parseFrom(msg).getValue());
                break;
            case MsgType.ADD_DOC_VALUE:
                Board.Doc doc = Board.Doc.parseFrom(msg);
                listener.addDoc(doc.getDocId(), doc.getPageCount(), doc.getUrl(), doc.getDocType(), doc.getExtra1(),
                        doc.getExtra2(), doc.getDocName(), doc.getExtra3());
                break;
            case MsgType.DEL_DOC_VALUE:
                // A delete carries a Board.Page, of which only docId is read.
                listener.delDoc(Board.Page.parseFrom(msg).getDocId());
                break;
            case MsgType.ADD_BOARD_VALUE:
                Board.AddBoard addBoard = Board.AddBoard.parseFrom(msg);
                listener.onAddBoard(addBoard.getBoardId(), addBoard.getMaxSize());
                break;
            case MsgType.DOC_SHOW_BC_VALUE:
                Board.DocShow show = Board.DocShow.parseFrom(msg);
                listener.docShowBC(show.getDocId(), show.getPageId(), show.getLayer(), show.getX(), show.getY(),
                        show.getW(), show.getH(), show.getType());
                break;
            case MsgType.DOC_FULL_SCREEN_BC_VALUE:
                // Full screen uses the same DocShow layout as DOC_SHOW_BC, with all its fields
                // passed on.
                Board.DocShow full = Board.DocShow.parseFrom(msg);
                listener.docFullScreenBC(full.getDocId(), full.getPageId(), full.getLayer(), full.getX(), full.getY(),
                        full.getW(), full.getH(), full.getType());
                break;
            case MsgType.DOCS_SHOW_LIST_VALUE:
                // This one list is parsed with the roommsg Room class, not a Board message.
                listener.docsShowList(Room.DocsShowList.parseFrom(msg).getItemsList());
                break;
            case MsgType.DOC_MOVE_VALUE:
                Board.DocShow move = Board.DocShow.parseFrom(msg);
                listener.docMove(move.getDocId(), move.getX(), move.getY(), move.getW(), move.getH());
                break;
            case MsgType.CUR_TAB_WINDOW_DOC_VALUE:
                listener.curTabWindowDoc(Board.Page.parseFrom(msg).getDocId());
                break;
            case MsgType.MINI_WINDOW_SHOW_TOP_VALUE:
                listener.miniWindowShowTop(Board.Page.parseFrom(msg).getDocId());
                break;
            case MsgType.WB_PAGE_ADD_BC_VALUE:
                listener.onAddWBPageBC(Board.Page.parseFrom(msg).getDocId());
                break;
            case MsgType.WB_PAGE_ADD_RS_VALUE:
                Board.Result pageAdd = Board.Result.parseFrom(msg);
                // Reads pageId from the Result, the id of the page just added, rather than docId.
                listener.wbPageAddRs(pageAdd.getPageId(), pageAdd.getResult());
                break;
            case MsgType.DOC_SHOW_RS_VALUE:
                Board.Result showRs = Board.Result.parseFrom(msg);
                listener.docShowRs(showRs.getDocId(), showRs.getResult());
                break;
            case MsgType.DOC_FULL_SCREEN_RS_VALUE:
                Board.Result fullRs = Board.Result.parseFrom(msg);
                listener.docFullScreenRs(fullRs.getDocId(), fullRs.getResult());
                break;
            case MsgType.PAGE_TO_X_RS_VALUE:
                Board.Result toXRs = Board.Result.parseFrom(msg);
                listener.onPageToXRs(toXRs.getDocId(), toXRs.getPageId(), toXRs.getResult());
                break;
            case MsgType.PAGE_CLEAR_RS_VALUE:
                Board.Result clearRs = Board.Result.parseFrom(msg);
                listener.onPageClearRs(clearRs.getDocId(), clearRs.getPageId(), clearRs.getResult());
                break;
            case MsgType.PAGE_TO_X_BC_VALUE:
                Board.Page toX = Board.Page.parseFrom(msg);
                // The page's text field is passed as by, the user who turned the page.
                listener.onPageToXBC(toX.getDocId(), toX.getPageId(), toX.getText());
                break;
            case MsgType.SHOW_BOARD_PAGE_VALUE:
                Board.Page showPage = Board.Page.parseFrom(msg);
                listener.onShowBoardPage(showPage.getDocId(), showPage.getPageId());
                break;
            case MsgType.PAGE_SHAPES_RS_VALUE:
                Board.Page shapes = Board.Page.parseFrom(msg);
                // The text field carries the shapes JSON of the page.
                listener.onPageShapesRs(shapes.getDocId(), shapes.getPageId(), shapes.getText());
                break;
            case MsgType.PAGE_CLEAR_BC_VALUE:
                Board.Page clear = Board.Page.parseFrom(msg);
                listener.onPageClearBC(clear.getDocId(), clear.getPageId());
                break;
            case MsgType.WB_BACKGROUND_SET_VALUE:
                Board.Page background = Board.Page.parseFrom(msg);
                // The text field carries the background's file name.
                listener.wbBackgroudSet(background.getDocId(), background.getText());
                break;
            case MsgType.SHAPE_DATA_VALUE:
                Board.Shape shape = Board.Shape.parseFrom(msg);
                listener.onDrawShape(shape.getDocId(), shape.getPageId(), shape.getShapeType(), shape.getJson());
                break;
            case MsgType.PPT_CLICK_NOTIFY_VALUE:
                Board.PptClick click = Board.PptClick.parseFrom(msg);
                listener.pptClickNotify(click.getDocId(), click.getPageId(), click.getX(), click.getY());
                break;
            case MsgType.PPT_PLAY_STEP_VALUE:
                Board.PlayStep step = Board.PlayStep.parseFrom(msg);
                listener.webPlayStep(step.getDocId(), step.getPageId(), step.getStep(), step.getIs2Jump());
                break;
            case MsgType.STATIC_DOC_SCROLL_VALUE:
                Board.DocScroll scroll = Board.DocScroll.parseFrom(msg);
                // The float pos is widened to double for the listener.
                listener.staticDocScrollPage(scroll.getDocId(), scroll.getPos());
                break;
            case MsgType.SLAVE_COUNT_RS_VALUE:
                listener.slaveCountRs(Board.Value.parseFrom(msg).getValue());
                break;
            case MsgType.SOURE_OP_RS_VALUE:
                listener.soureOpRs(Board.Value.parseFrom(msg).getValue());
                break;
            default:
                // Unknown types are only logged; the listener is not called and the frame is
                // dropped.
                Log.log("BoardProtoConnect: unknown message " + type);
        }
    }
}

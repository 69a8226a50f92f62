/*
 * Hosts a shared classroom board. It fetches a list of server lines, opens a BoardProtoConnect to
 * one of them, and turns the server's callbacks into document windows that a DragScaleViewHelper
 * lays out inside mainView. Local gestures travel the other way: the listeners attached in
 * initEvent and initWBEvent send window moves, page changes and shape JSON through the same
 * connection. documentModuleListManager holds the documents the server has announced,
 * dialogBeanListManager holds the views built for them, and poistionSizeMap keeps each window's
 * last rectangle so it can be replayed after a resize. initWB must run before anything that uses
 * boardProtoConnect, and destory releases the managers and the connection.
 */
package com.tortavo.classboardsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortavo.classboardproto.BoardProtoConnect;
import com.tortavo.classboardproto.BoardProtoConnectBuilder;
import com.tortavo.classboardproto.inter.OnBoardProtoMsgListener;
import com.tortavo.classboardsdk.bean.DialogBean;
import com.tortavo.classboardsdk.bean.PositionSize;
import com.tortavo.classboardsdk.format.DataFormToJsonUtils;
import com.tortavo.classboardsdk.format.DataFormatToModeUtils;
import com.tortavo.classboardsdk.format.JsonUtils;
import com.tortavo.classboardsdk.http.HttpReqUtils;
import com.tortavo.classboardsdk.inter.MyOnViewClickListener;
import com.tortavo.classboardsdk.utils.LineWidthUtils;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.ToolUtils;
import com.tortavo.classcommonlib.utils.VersionUtils;
import com.tortavo.classcommonlib.utils.ViewSizeChangeObserver;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.BitmapInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;
import com.tortavo.classwhiteboardview.event.MyEvent;
import com.tortavo.classwhiteboardview.whiteboard.WhiteBoardView;
import com.tortavo.classwhiteboardview.whiteboard.core.AddWBListener;
import com.tortavo.classwhiteboardview.whiteboard.core.AddWhitePageListener;
import com.tortavo.classwhiteboardview.whiteboard.core.DocPage;
import com.tortavo.classwhiteboardview.whiteboard.core.DragChildViewInter;
import com.tortavo.classwhiteboardview.whiteboard.core.DragFrameListener;
import com.tortavo.classwhiteboardview.whiteboard.core.DrawDataListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.core.WebViewJsListener;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;
import com.tortavo.classwhiteboardview.whiteboard.dragsale.DragScaleViewHelper;
import com.tortavo.classwhiteboardview.whiteboard.module.DocumentModule;
import com.tortavo.classwhiteboardview.whiteboard.multimediawindow.webview.WebViewBoardView;
import com.tortavo.classwhiteboardview.whiteboard.utils.LoadImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roommsg.Room;

/**
 * A RelativeLayout whose inflated content holds mainView, which is kept at a 16:9 size and carries
 * the document windows, and forbidLayout, a clickable overlay that is visible only while
 * curCanDrawType is 1004.
 */
public class CommonClassBoardSDKView extends RelativeLayout {

    private Context context;
    /**
     * Bound to the main looper. Connection callbacks that touch views post their work here, so
     * view changes run on the main thread whichever thread delivered the message.
     */
    private Handler mainHandle = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds for the posted work of onAddWBPageBC, webPlayStep, onPageToXBC and
     * onDrawShape. It is public and mutable; at 0 the work simply runs on a later main-loop pass.
     */
    public int delayTime = 0;
    /**
     * Set by initWB. connect reads proxy-derived fields, name and params from it, and
     * drawPointStart and addImageShape stamp name on outgoing shapes, so those paths need initWB
     * to have run first.
     */
    private QXCClassBoardParams params;
    /**
     * Created only in initWB's success callback. connect takes the first line from it and
     * onGetNewAddress asks it for the next one.
     */
    private LinesManager linesManager;
    /** Set by destory(). */
    private boolean isDestory;
    /**
     * The line chosen in connect; getLine returns null until then.
     */
    private Line curLine;
    private OnKooClassBoardSDKListener onKooClassBoardSDKListener;
    private onClassBoradClickListener onClassBoradClickListener;
    private RelativeLayout forbidLayout;
    private MyOnViewClickListener myOnViewClickListener;
    /**
     * Maps a document tag to the view built for it. The toolbar methods call its broadcast setters
     * (draw type, colour, width, edit state) so that one call reaches every open view.
     */
    private DialogBeanListManager dialogBeanListManager = new DialogBeanListManager();
    /**
     * Documents announced by the server, keyed by id. addDialogWinForRemote ignores any tag that
     * is not here, so a document must be added before its window can open; cleanData swaps in a
     * fresh empty manager.
     */
    private DocumentModuleListManager documentModuleListManager = new DocumentModuleListManager();
    private OnDocListListener onDocListListener;
    /**
     * One-shot flag read by the addDoc callback: the next document added becomes the current tab,
     * and the flag is reset there.
     */
    public boolean isSelectDoc = false;
    private BoardProtoConnect boardProtoConnect;
    private String userId;
    private RelativeLayout mainView;
    private DragScaleViewHelper dragScaleViewHelper;
    //可划线的状态
    private int curColor = Color.RED;
    //可输入文字的状态
    private int curTextColor = Color.RED;
    /**
     * Shared mode value. It is read by isPPTClick, isCanOp and updateForClickView, and it is
     * pushed into each new view through setCurStatus and setState. It starts at 1003, the same
     * value onPPTClick sets.
     */
    private int curCanDrawType = 1003;

    /**
     * Read only when a view is created in createWB, createMainWB or createAnimationWB, so changing
     * it does not alter views that are already open.
     */
    private boolean isShowPageControl = true;

    /**
     * When false, local page-number and scroll changes are not sent to the server. Pages that
     * arrive from the server are still shown.
     */
    public boolean isCanPageToServe = true;

    /**
     * Last rectangle per document tag, in the same units as the 0,0,1,1 full-window calls.
     * updateAllViewSize replays these after mainView changes size. delDialogWinForRemote leaves
     * entries in place.
     */
    private Map<String, PositionSize> poistionSizeMap = new HashMap<>();


    /**
     * All three constructors call init after super, so the layout is inflated and the listeners
     * are attached whichever constructor the framework or a caller uses.
     */
    public CommonClassBoardSDKView(Context context) {
        super(context);
        init(context);
    }

    public CommonClassBoardSDKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonClassBoardSDKView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * True only in mode 1005, which WbNotifyUserClickRq(true) sets.
     */
    public boolean isPPTClick() {
        return curCanDrawType == 1005;
    }

    /**
     * False only in mode 1004. Every other mode value counts as operable.
     */
    public boolean isCanOp() {
        return curCanDrawType != 1004;
    }

    /**
     * Also hides forbidLayout whatever the current mode is. The next updateForClickView call may
     * show it again.
     */
    public void setShowPageControl(boolean isShowPageControl) {
        this.isShowPageControl = isShowPageControl;
        forbidLayout.setVisibility(GONE);
    }

    /**
     * Receives the whole current document list, on the main thread, after addDoc, onAddBoard and
     * delDoc.
     */
    public interface OnDocListListener {
        void onChange(List<DocumentModule> documentModuleList);
    }

    public void setOnDocListListener(OnDocListListener onDocListListener) {
        this.onDocListListener = onDocListListener;
    }

    /**
     * When set, onInterceptTouchEvent hands each gesture to this listener and keeps the touch away
     * from child views. forbidLayout clicks also go here.
     */
    public interface onClassBoradClickListener {
        void onClick(View view);
    }

    public void setOnClassBoradClickListener(onClassBoradClickListener onClassBoradClickListener) {
        this.onClassBoradClickListener = onClassBoradClickListener;
    }

    /**
     * onEnterKooClassSuccess and onEnterKooClassError are called on the main thread from
     * connectResult. onTs is called from heartBeat without posting. onClick comes from window
     * clicks through listenerVieClick. connectResult and heartBeat call it without a null check,
     * so it should be set before initWB.
     */
    public interface OnKooClassBoardSDKListener {
        void onEnterKooClassSuccess();

        void onEnterKooClassError(String code, String errMsg);

        void onClick();

        void onTs(long ts);
    }

    public void setOnKooClassBoardSDKListener(OnKooClassBoardSDKListener onKooClassBoardSDKListener) {
        this.onKooClassBoardSDKListener = onKooClassBoardSDKListener;
    }

    public void setMyOnViewClickListener(MyOnViewClickListener myOnViewClickListener) {
        this.myOnViewClickListener = myOnViewClickListener;
    }

    /**
     * bindView must come first, because initEvent attaches listeners to forbidLayout, mainView and
     * dragScaleViewHelper, and bindView creates all three.
     */
    private void init(Context context) {
        this.context = context;
        bindView();
        initEvent();
        setBackgroundColor(Color.parseColor("#ffffff"));
    }

    private void bindView() {
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_commom_board, this, true);
        mainView = findViewById(R.id.main_view);
        forbidLayout = findViewById(R.id.forbidLayout);
        // Every document window is added to mainView through this helper, keyed by its tag. Later
        // moves, raises and removals all go through it by tag.
        dragScaleViewHelper = new DragScaleViewHelper(getContext(), mainView);
    }

    /**
     * Sends a click on a document window to onKooClassBoardSDKListener.onClick. createWB and
     * createMainWB call this after initWBEvent, which sets a view-click listener of its own on the
     * same view.
     */
    public void listenerVieClick(DragChildViewInter dragScaleLayout) {
        dragScaleLayout.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onClick() {
                if (onKooClassBoardSDKListener != null) {
                    onKooClassBoardSDKListener.onClick();
                }
            }
        });
    }

    /**
     * 更新窗口大小
     */
    private void updateAllViewSize() {
        // Runs when mainView changes size. Documents that have no view yet are skipped. The rest
        // are animated back to their stored rectangle, or to the full 0,0,1,1 rectangle that
        // getPositionSize returns when none is stored.
        if (documentModuleListManager == null || documentModuleListManager.getDocumentModuleList() == null || dialogBeanListManager == null)
            return;
        for (DocumentModule documentModule : documentModuleListManager.getDocumentModuleList()) {
            DialogBean dialogBean = dialogBeanListManager.get(documentModule.getDocID());
            if (dialogBean == null) {
                continue;
            }
            PositionSize positionSize = getPositionSize(documentModule.getDocID());
            dragScaleViewHelper.setViewChangeAnimator(documentModule.getDocID(), positionSize.getX(), positionSize.getY(), positionSize.getW(), positionSize.getH());
        }
    }

    /**
     * Fits mainView to the largest 16:9 box inside this view and centres it. Example: 1920x1200
     * gives a ratio of 1.6, below 1.777, so the width stays 1920 and the height becomes 1080. For
     * 2000x1000 the ratio is 2.0, so the height stays 1000 and the width becomes (int)1777.7,
     * which is 1777.
     */
    private void updateMainViewSize() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
        int containHeight = getHeight();
        int containWidht = getWidth();
        double allRatio = (16 * 1.0) / (9 * 1.0);
        // A zero height makes the right-hand ratio Infinity or NaN, so the test is false and the
        // else branch runs. With a zero height the result is 0x0.
        if (allRatio > (containWidht * 1.0) / (containHeight * 1.0)) {
            // 如果容器的宽高适应比例小于画布属于变宽型，应该限制浮动元素的width
            layoutParams.width = containWidht;
            layoutParams.height = (int) ((double) containWidht / allRatio);
        } else {
            // 反之亦然
            layoutParams.height = containHeight;
            layoutParams.width = (int) ((double) containHeight * allRatio);
        }
        // Centring splits the leftover space evenly, so the letterbox bars on the two sides stay
        // equal.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainView.setLayoutParams(layoutParams);
    }

    private void initEvent() {
        forbidLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClassBoradClickListener != null) {
                    onClassBoradClickListener.onClick(view);
                }
            }
        });
        // The two size observers chain together. A resize of this view resizes mainView through
        // updateMainViewSize, and that resize fires the mainView observer, which lays the windows
        // out again.
        ViewSizeChangeObserver.getInstance().listener(this, new ViewSizeChangeObserver.ViewSizeChangeListener() {
            @Override
            public void viewSize(int width, int height) {
                updateMainViewSize();
            }
        });
        ViewSizeChangeObserver.getInstance().listener(mainView, new ViewSizeChangeObserver.ViewSizeChangeListener() {
            @Override
            public void viewSize(int width, int height) {
                updateAllViewSize();
            }
        });


        // All three drag phases send the same docMove with the window's current rectangle, so
        // other clients can follow the drag as it happens, not only where it ends.
        dragScaleViewHelper.setDragFrameListener(new DragFrameListener() {
            @Override
            public void dragMovingStart(String tag, double x, double y, double w, double h) {
                KLog.d("dragMoving tag + x=" + x + " y=" + y + " w=" + w + " h=" + h);
                boardProtoConnect.docMove(tag, x, y, w, h);
            }

            @Override
            public void dragMoving(String tag, double x, double y, double w, double h) {
                KLog.d("dragMoving tag + x=" + x + " y=" + y + " w=" + w + " h=" + h);
                boardProtoConnect.docMove(tag, x, y, w, h);
            }

            @Override
            public void dragMoveEnd(String tag, double x, double y, double w, double h) {
                KLog.d("dragMoving tag + x=" + x + " y=" + y + " w=" + w + " h=" + h);
                boardProtoConnect.docMove(tag, x, y, w, h);
            }
        });
    }

    /**
     * Asks for the server list through params.proxy. On success it builds the LinesManager and
     * calls connect; on failure it only shows a toast, posted to the main thread, and nothing is
     * retried.
     */
    public void initWB(QXCClassBoardParams params) {
        this.params = params;
        CommonApiUtils.reqRoomServerList(params.proxy, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                // Destroyed while the list was on its way: nothing is connected.
                if (isDestory) {
                    return;
                }
                linesManager = new LinesManager();
                // Unchecked cast: the API callback must deliver a List of Line here.
                linesManager.setLineList((List<Line>) data);
                connect();
            }

            @Override
            public void onError(int code, String msg) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "获取白板服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void connect() {
        // The user id comes from the token in params.params. Long.parseLong below throws
        // NumberFormatException if that id is not a decimal number.
        userId = TokenParse.getUserId(params.params);
        // Picks the line used for the first connection. onGetNewAddress later moves on through
        // linesManager.
        curLine = linesManager.getSerLine();
        boardProtoConnect = BoardProtoConnectBuilder.newBuilder().
                ip(curLine.getIp()).
                port(curLine.getPort()).
                devType("android|" + VersionUtils.getPackageName(getContext())).
                name(params.name).
                params(params.params).
                slave(false).
                srcType(0).
                type(1).
                userId(Long.parseLong(userId)).
                build();
        // These statics are shared across the process. addImageShape builds new shape ids from
        // USER_ID, so they must be set before any image is added.
        PublicData.USER_ID = userId;
        PublicData.USER_NAME = params.name;
        PublicData.USER_TYPE = 1;
        boardProtoConnect.setOnBoardProtoMsgListener(new OnBoardProtoMsgListener() {

            // A result of 0 means success. Any other value is reported as an error, with the
            // result as the code string and roomJoinToken as the message.
            @Override
            public void connectResult(long result, long roomProxyId, String roomJoinToken) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        String des = "connectResult:" + result + " " + roomProxyId + " " + roomJoinToken;
                        if (result == 0) {
                            onKooClassBoardSDKListener.onEnterKooClassSuccess();
                        } else {
                            onKooClassBoardSDKListener.onEnterKooClassError(result + "",roomJoinToken);
                        }
                        KLog.d(des);
                    }
                });
            }

            @Override
            public void soureOpRs(long sn) {
                KLog.d("soureOpRs :" + sn);
            }

            @Override
            public void userInNotify(long userId, int usersList, String content) {
                KLog.d("userInNotify userType:" + userId + " userType:" + usersList + " userName:" + content);
            }

            @Override
            public void userOutNotify(long userId) {
                KLog.d("userOutNotify:" + userId);
            }

            @Override
            public void addDoc(String docId, String pageCount, String url, String docType, String extra1, String extra2, String docName, String extra3) {
                // Like the other view-changing callbacks, this one is posted to mainHandle.
                // The list update, showDocView and onChange all run on the main thread.
                // isSelectDoc works once: the first document added after it is set
                // becomes the current tab, and the flag is cleared.
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                DocumentModule documentModule = new DocumentModule();
                documentModule.setBKFile(url);
                documentModule.setDocID(docId);
                documentModule.setPageCount("" + pageCount);
                documentModule.setDocType(docType);
                documentModule.setDocName(docName);
                // The module is added before showDocView runs, so when a later docShowBC for this
                // id reaches addDialogWinForRemote, the document is already known and its window
                // can be built.
                documentModuleListManager.add(documentModule);
                if (isSelectDoc) {
                    isSelectDoc = false;
                    showDocView(docId, true);
                }
                if (onDocListListener != null) {
                    onDocListListener.onChange(documentModuleListManager.getDocumentModuleList());
                }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                KLog.d("onError:" + e.getMessage());
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        cleanData();
                    }
                });
            }

            // Called by the connection itself, not posted. It returns the next line from
            // linesManager so the connection can move to another server.
            @Override
            public IPPort onGetNewAddress() {
                Line nextLine = linesManager.getNextLine();
                return new IPPort(nextLine.getIp(), nextLine.getPort());
            }

            // A type of 1 closes the window. Any other type opens it, or animates it to the given
            // rectangle if it already exists.
            @Override
            public void docShowBC(String docId, String pageId, double layer, double x, double y, double w, double h, int type) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            delDialogWinForRemote(docId);
                        } else {
                            addDialogWinForRemote(docId, pageId, layer, x, y, w, h, type);
                        }
                    }
                });
            }

            @Override
            public void docMove(String docId, double x, double y, double w, double h) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        moveDialogwinForRemote(docId, x, y, w, h);
                    }
                });
            }

            // A type of 1 fills the board with 0,0,1,1 and ignores the given rectangle. Other
            // types use the given rectangle. Both paths also record the rectangle in
            // poistionSizeMap.
            @Override
            public void docFullScreenBC(String mediaId, String pageId, double layer, double x, double y, double w, double h, int type) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            moveDialogwinForRemote(mediaId, 0, 0, 1, 1);
                        } else {
                            moveDialogwinForRemote(mediaId, x, y, w, h);
                        }
                    }
                });
            }

            @Override
            public void slaveCountRs(long cnt) {
                KLog.d("slaveCountRs:" + cnt);
            }

            // Replays each listed window through addDialogWinForRemote. getPos becomes the pos
            // argument, which static documents use as their scroll position.
            @Override
            public void docsShowList(List<Room.DocsShowList.DocShowItem> list) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Room.DocsShowList.DocShowItem item : list) {
                            addDialogWinForRemote(item.getDocId(), item.getPageId(), item.getPos(), item.getX(), item.getY(), item.getW(), item.getH(), 1);
                        }
                    }
                });
            }

            @Override
            public void wbPageAddRs(String WBPageId, long id) {

            }

            // Adds a page to the WhiteBoardView for this id, after delayTime. It does nothing when
            // no view has been built for the id.
            @Override
            public void onAddWBPageBC(String docId) {
                KLog.d("onAddWBPageBC docId:" + docId);
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WhiteBoardView whiteBoardView = (WhiteBoardView) dialogBeanListManager.getView(docId);
                        if (whiteBoardView != null) {
                            whiteBoardView.addWhitePage(new AddWhitePageListener() {
                                @Override
                                public void whiteTotalPage(int curPage) {

                                }
                            });
                        }
                    }
                }, delayTime);
            }

            @Override
            public void onShowBoardPage(String boardId, String pageId) {
                KLog.d("onShowBoardPage docId:" + boardId + " pageId:" + pageId);
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DocPage docPage = dialogBeanListManager.getDocPageView(boardId);
                        if (docPage == null) return;
                        docPage.showPage(boardId, pageId);
                    }
                });
            }

            // Registers a whiteboard document that has an empty background file and the given page
            // count, then opens it full-window. Which kind of view gets built depends on the tag
            // and on the module's isStatic and isAnimation results in addDialogWinForRemote.
            @Override
            public void onAddBoard(String boardId, int boardMaxSize) {
                KLog.d("onAddBoard docId:" + boardId + " pageCount:" + boardMaxSize);
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DocumentModule documentModule = new DocumentModule();
                        documentModule.setBKFile("");
                        documentModule.setDocID(boardId);
                        documentModule.setPageCount("" + boardMaxSize);
                        documentModule.setDocType("doc");
                        documentModule.setDocName("白板");
                        //标注白板
                        documentModule.setWhiteBoard(true);

                        documentModuleListManager.add(documentModule);
                        addDialogWinForRemote(boardId, "0001", 0, 0, 0, 1, 1, 2);
                        if (onDocListListener != null) {
                            onDocListListener.onChange(documentModuleListManager.getDocumentModuleList());
                        }
                    }
                });
            }

            // Waits a fixed 1000 ms rather than delayTime, then fills the board with whatever
            // window has this tag at that moment and raises it above the others.
            @Override
            public void curTabWindowDoc(String docId) {
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveDialogwinForRemote(docId, 0, 0, 1, 1);
                        dragScaleViewHelper.bringChildToFront(docId);
                    }
                },1000);
            }

            @Override
            public void onPageClearRs(String boardId, String pageId, int code) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            Toast.makeText(getContext(), "清屏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "清屏失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Removes every shape of the given page from the board's draw view. It does nothing if
            // no draw view is open for that board.
            @Override
            public void onPageClearBC(String boardId, String pageId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DrawDataListener drawDataListener = dialogBeanListManager.getDrawView(boardId);
                        if (drawDataListener == null) return;
                        drawDataListener.deleteForPageId(boardId, pageId);
                    }
                });
            }

            // Every ".png" in fileName is removed to form the background tag; for example,
            // "bk2.png" becomes "bk2". Views that are not a WhiteBoardView ignore the message.
            @Override
            public void wbBackgroudSet(String docId, String fileName) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        String tag = fileName.replace(".png", "");
                        Log.d("wbBackgroudSet", tag);
                        Object view = dialogBeanListManager.getView(docId);
                        if (!(view instanceof WhiteBoardView)) return;
                        WhiteBoardView whiteBoardView = (WhiteBoardView) view;
                        if (tag == null || tag.equals("")) {
                            whiteBoardView.setWhiteBoardBackTag("");
                        } else {
                            whiteBoardView.setWhiteBoardBackTag(tag);
                        }
                    }
                });
            }

            // Replays a remote click on an animation document by passing x,y to the web page. The
            // cast assumes the window for docId is a WebViewBoardView.
            @Override
            public void pptClickNotify(String docId, String pageId, double x, double y) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogBean dialogBean = dialogBeanListManager.get(docId);
                        if (dialogBean == null) return;
                        WebViewBoardView webViewBoardView = (WebViewBoardView) dialogBean.getObject();
                        webViewBoardView.uiTellJsClickDom(x, y);
                    }
                });
            }

            // A step of "0" is ignored. While the web view is still loading, the target page and
            // step are stored, and turnPage applies them later. Once it has loaded, the step is
            // applied at once if pageId is the page shown now; otherwise it is stored the same
            // way. Without is2Jump the step is always 1.
            @Override
            public void webPlayStep(String tag, String pageId, String step, boolean is2Jump) {
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(step)) {
                            return;
                        }
                        try {
                            WebViewBoardView webViewBoardView = (WebViewBoardView) dialogBeanListManager.getView(tag);
                            if (webViewBoardView.isLoading()) {
                                webViewBoardView.initPage = pageId;
                                webViewBoardView.initStep = is2Jump ? Integer.parseInt(step) : 1;
                            } else {
                                // getPageId() is passed plus one before it is formatted, which is
                                // the same form used when page ids are built in turnPage and
                                // addImageShape.
                                String curPageId = ToolUtils.getPageId(webViewBoardView.getPageId() + 1);
                                if (pageId.equals(curPageId)) {
                                    if (is2Jump) {
                                        webViewBoardView.gotoStep(Integer.parseInt(step));
                                    } else {
                                        webViewBoardView.gotoStep(1);
                                    }
                                } else {
                                    webViewBoardView.initPage = pageId;
                                    webViewBoardView.initStep = is2Jump ? Integer.parseInt(step) : 1;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delayTime);
            }

            @Override
            public void docFullScreenRs(String docId, long id) {

            }

            @Override
            public void miniWindowShowTop(String docId) {

            }

            @Override
            public void docShowRs(String docId, long id) {

            }

            // For a web view that is still on its first page jump (isGoPage), the target is stored
            // in initGoPage, and turnPage shows it once the jump finishes. Any other view shows
            // the page directly.
            @Override
            public void onPageToXBC(String docId, String pageId, String b) {
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DocPage docPage = dialogBeanListManager.getDocPageView(docId);
                        DialogBean dialogBean = dialogBeanListManager.get(docId);
                        if (dialogBean == null) return;
                        if (dialogBean.getObject() instanceof WebViewBoardView) {
                            WebViewBoardView webViewBoardView = (WebViewBoardView) dialogBean.getObject();
                            if (webViewBoardView.isGoPage) {
                                KLog.d("test to page ... initGoPage = " + pageId);
                                webViewBoardView.initGoPage = pageId;
                            } else {
                                KLog.d("test to page ... onPageToXBC = " + pageId);
                                docPage.showPage(docId, pageId);
                            }
                        } else {
                            docPage.showPage(docId, pageId);
                        }
                    }
                }, delayTime);
                // Not posted: the shape request for the new page is sent at once, before the
                // delayed showPage above has run.
                requestPageShappe(docId, pageId);
            }

            // Not posted to mainHandle, so onTs runs on the thread that delivers the heartbeat.
            @Override
            public void heartBeat(long timeStamp) {
                onKooClassBoardSDKListener.onTs(timeStamp);
            }

            @Override
            public void onPageToXRs(String docId, String pageId, int result) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            // The JSON is parsed before posting, off the main thread. A null result drops the
            // whole message. Each shape is tagged with the board and page ids and added with true
            // as its second argument, while live shapes in onDrawShape pass false.
            @Override
            public void onPageShapesRs(String boardId, String pageId, String jsonString) {
                List<BaseLineInfo> tempList = DataFormatToModeUtils.toModeBaseShapeList(jsonString);
                if (tempList == null) return;
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DrawDataListener drawDataListener;
                        for (BaseLineInfo baseLineInfo : tempList) {
                            baseLineInfo.setDocId(boardId);
                            baseLineInfo.setPageid(pageId);
                            drawDataListener = dialogBeanListManager.getDrawView(boardId);
                            // Returns from the whole loop, so if the draw view is missing, no
                            // further shapes in this batch are added.
                            if (drawDataListener == null) return;
                            drawDataListener.addItem(baseLineInfo, true);
                        }
                    }
                });
            }

            // The branch is chosen by the type read from the JSON, not by the shapeType parameter,
            // which is only logged. Types 11 and 12 update points, 13 goes to showLaserPen, 101
            // and 102 go to moveAndScaleItem, and any other type is parsed into a whole shape.
            @Override
            public void onDrawShape(String boardId, String pageId, int shapeType, String jsonString) {
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseLineInfo baseLineInfo;
                        DrawDataListener drawDataListener;
                        int baseShapeType = JsonUtils.getShapeTypeBy(jsonString);
                        drawDataListener = dialogBeanListManager.getDrawView(boardId);
                        if (drawDataListener == null) return;
                        if (baseShapeType == 11 || baseShapeType == 12) {
                            PostPointInfo postPointInfo = DataFormatToModeUtils.toDwawMode(jsonString);
                            postPointInfo.setDocId(boardId);
                            postPointInfo.setPagerId(pageId);
                            drawDataListener.updatePoint(postPointInfo);
                        } else if (baseShapeType == 13) {
                            PointInfo pointInfo = (PointInfo) DataFormatToModeUtils.toLaserPenMode(jsonString);
                            pointInfo.setDocId(boardId);
                            pointInfo.setPagerId(pageId);
                            drawDataListener.showLaserPen(pointInfo);
                        } else if (baseShapeType == 101) {
                            PostPointInfo postPointInfo = (PostPointInfo) DataFormatToModeUtils.toMoveMode(jsonString);
                            postPointInfo.setDocId(boardId);
                            postPointInfo.setPagerId(pageId);
                            drawDataListener.moveAndScaleItem(postPointInfo);
                        } else if (baseShapeType == 102) {
                            PostPointInfo postPointInfo = (PostPointInfo) DataFormatToModeUtils.toScaleMode(jsonString);
                            postPointInfo.setDocId(boardId);
                            postPointInfo.setPagerId(pageId);
                            drawDataListener.moveAndScaleItem(postPointInfo);
                        } else {
                            baseLineInfo = DataFormatToModeUtils.convertJsonToModule(jsonString);
                            // If the JSON cannot be turned into a shape, the message is dropped.
                            if (baseLineInfo == null) return;
                            baseLineInfo.setDocId(boardId);
                            baseLineInfo.setPageid(pageId);
                            drawDataListener.addItem(baseLineInfo, false);
                        }
                    }
                }, delayTime);
                KLog.d("onDrawShape docId:" + boardId + " pageId:" + pageId + " shapeType:" + shapeType);
            }

            // pos is narrowed to float and passed to the scroll-position overload of showPage, not
            // the page-id overload.
            @Override
            public void staticDocScrollPage(String mediaId, double pos) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DocPage docPage = dialogBeanListManager.getDocPageView(mediaId);
                        if (docPage == null) return;
                        docPage.showPage(mediaId, (float) pos);
                    }
                });
            }

            // The document leaves the list before its window is removed, and listeners then
            // receive the shorter list.
            @Override
            public void delDoc(String docId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        documentModuleListManager.del(docId);
                        delDialogWinForRemote(docId);
                        if (onDocListListener != null) {
                            onDocListListener.onChange(documentModuleListManager.getDocumentModuleList());
                        }
                    }
                });
            }

        });

        // connect is called only after the listener is set, so no early callback is lost.
        boardProtoConnect.connect();

    }

    /**
     * Null until connect has run.
     */
    public Line getLine() {
        return curLine;
    }

    /**
     * Removes each open window, then swaps in an empty document list. Nothing is sent to the
     * server, and poistionSizeMap keeps its entries.
     */
    public void cleanData() {
        for (DocumentModule documentModule : documentModuleListManager.getDocumentModuleList()) {
            delDialogWinForRemote(documentModule.getDocID());
        }
        if (documentModuleListManager != null) {
            documentModuleListManager = new DocumentModuleListManager();
        }
    }

    /**
     * Documents not yet in documentModuleListManager are ignored. An existing window is only
     * animated to the new rectangle, and on that path poistionSizeMap is not updated. New windows
     * take one of three paths: the tag "0000" gets the main whiteboard, static documents get a
     * WhiteBoardView that pages through images, and animation documents get a WebViewBoardView. In
     * each case the window is fixed in place and its top bar is hidden.
     */
    private void addDialogWinForRemote(String tag, String pageId, double pos, double x, double y, double w, double h, int type) {
        DocumentModule documentModule = documentModuleListManager.get(tag);
        if (documentModule == null) {
            return;
        }
        DialogBean dialogBean = dialogBeanListManager.get(tag);
        if (dialogBean != null) {
            dragScaleViewHelper.setViewChangeAnimator(tag, x, y, w, h);
        } else {
            if ("0000".equals(tag)) {
                WhiteBoardView whiteBoardView = createMainWB(tag);
                dragScaleViewHelper.addDragScaleWindow(whiteBoardView, tag, x, y, w, h);
                updatePositionSize(tag, x, y, w, h);
                //不能被编辑
                dragScaleViewHelper.isCanMove(tag, false);
                //去掉置顶
                dragScaleViewHelper.hideTopLayout(tag);
                dialogBeanListManager.add(new DialogBean(tag, whiteBoardView));
                whiteBoardView.setImageTrueSize(900, 1600);
                whiteBoardView.showPage(tag, pageId);
                // Shapes are fetched only when the view reports that it needs them for this page,
                // so reopening a page that was already loaded sends no request.
                if (whiteBoardView.isNeedGetPaint(tag, pageId)) {
                    requestPageShappe(tag, pageId);
                }
                //设置编辑状态
                dialogBeanListManager.setState(curCanDrawType);
                whiteBoardView.setWhiteBoardBackTag("bk1");
            } else {
                // getPageCount must hold a decimal number, or Integer.parseInt throws before the
                // size request is made.
                if (documentModule.isStatic()) {
                    WhiteBoardView whiteBoardView = createWB(tag);
                    dragScaleViewHelper.addDragScaleWindow(whiteBoardView, tag, x, y, w, h);
                    updatePositionSize(tag, x, y, w, h);
                    dragScaleViewHelper.isCanMove(tag, false);
                    dragScaleViewHelper.hideTopLayout(tag);
                    dialogBeanListManager.add(new DialogBean(tag, whiteBoardView));
                    dialogBeanListManager.setState(curCanDrawType);
                    // Page sizes are stored with keys made of the tag plus the server's key; tag
                    // "d1" and key "p2" give "d1p2". After a fixed 1500 ms the view is scrolled to
                    // pos.
                    HttpReqUtils.reqDocSize(tag, documentModule.getBKFile(), Integer.parseInt(documentModule.getPageCount()), new HttpReqUtils.OnHttpReqUtilsListener() {
                        @Override
                        public void onDocSize(Map<String, Point> map) {
                            Map<String, DocumentModule.PageSize> pageSizeMap = new HashMap<>();
                            for (String key : map.keySet()) {
                                Point point = map.get(key);
                                DocumentModule.PageSize pageSize = documentModule.new PageSize(point.x, point.y);
                                pageSizeMap.put(tag + key, pageSize);
                            }
                            documentModule.setPageSizeMap(pageSizeMap);
                            mainHandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardView.showPage(tag, (float) pos);
                                }
                            }, 1500);
                        }

                        @Override
                        public void onOneSize(int width, int height) {

                        }

                        @Override
                        public void onError() {
                            // When the size request fails, one fixed size is used for every page,
                            // and the view then scrolls to pos after the same delay.
                            whiteBoardView.setImageTrueSize(900, 1600);
                            mainHandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardView.showPage(tag, (float) pos);
                                }
                            }, 1500);
                        }
                    });
                } else if (documentModule.isAnimation()) {
                    // Rewrites BKFile on the shared module before createAnimationWB reads it, so
                    // the web view loads the rewritten address. Because the module itself changes,
                    // every later reader sees the new value too.
                    documentModule.setBKFile(documentModule.getBKFile().replace("xxxx.png", "index.html"));
                    WebViewBoardView webViewBoardView = createAnimationWB(tag, pageId);
                    dragScaleViewHelper.addDragScaleWindow(webViewBoardView, tag, x, y, w, h);
                    updatePositionSize(tag, x, y, w, h);
                    webViewBoardView.setImageTrueSize(1600, 900);
                    dragScaleViewHelper.isCanMove(tag, false);
                    dragScaleViewHelper.hideTopLayout(tag);
                    dialogBeanListManager.add(new DialogBean(tag, webViewBoardView));
                    dialogBeanListManager.setState(curCanDrawType);
                }
            }
        }
    }

    /**
     * Removes the window from mainView and from the view map under the same tag. The document list
     * and poistionSizeMap are left alone.
     */
    private void delDialogWinForRemote(String tag) {
        dragScaleViewHelper.removeDragScaleWindow(tag);
        dialogBeanListManager.remove(tag);
    }

    /**
     * Animates the window and records the rectangle, so updateAllViewSize can put it back after
     * mainView is resized.
     */
    private void moveDialogwinForRemote(String mediaId, double x, double y, double w, double h) {
        dragScaleViewHelper.setViewChangeAnimator(mediaId, x, y, w, h);
        updatePositionSize(mediaId, x, y, w, h);
    }

    /**
     * Builds a bordered, view-type-1 whiteboard for a static document. It gets the current pen
     * state, the document's module, the outgoing-event listeners from initWBEvent and the
     * page-control setting.
     */
    private WhiteBoardView createWB(String tag) {
        DocumentModule documentModule = documentModuleListManager.get(tag);
        WhiteBoardView whiteBoardView = new WhiteBoardView(getContext());
        whiteBoardView.setViewType(1);
        setCurStatus(whiteBoardView);
        whiteBoardView.addDocument(documentModule);
        initWBEvent(whiteBoardView);
        whiteBoardView.isShowPageUpView(isShowPageControl);
        listenerVieClick(whiteBoardView);
        return whiteBoardView;
    }

    /**
     * Same as createWB, but with no border, view type 0 and an add-page button.
     */
    private WhiteBoardView createMainWB(String tag) {
        DocumentModule documentModule = documentModuleListManager.get(tag);
        WhiteBoardView whiteBoardView = new WhiteBoardView(getContext());
        whiteBoardView.setNoBorder();
        whiteBoardView.setViewType(0);
        setCurStatus(whiteBoardView);
        whiteBoardView.addDocument(documentModule);
        initWBEvent(whiteBoardView);
        whiteBoardView.isShowPageUpView(isShowPageControl);
        whiteBoardView.setAddWBListener(new AddWBListener() {
            @Override
            public void adWbClick() {
                // The button only sends a request. The local view adds no page here; pages are
                // added in onAddWBPageBC.
                boardProtoConnect.addWhitePage("0000");
            }
        });
        listenerVieClick(whiteBoardView);
        return whiteBoardView;
    }

    /**
     * initWBEvent is deferred to the callback, which hands over the web view. After the page has
     * finished loading, a 100 ms delay passes, then the view shows pageId and gets a page-select
     * listener that fetches each page's shapes. Opening on "0001" clears isGoPage, so no pending
     * jump is waited for.
     */
    private WebViewBoardView createAnimationWB(String tag, String pageId) {
        DocumentModule documentModule = documentModuleListManager.get(tag);
        WebViewBoardView webViewBoardView = new WebViewBoardView(getContext(), documentModule, new WebViewBoardView.OnWebViewLoadStateListener() {
            @Override
            public void callback(WebViewBoardView webView) {
                initWBEvent(webView);
            }

            @Override
            public void onFilished(WebViewBoardView webView) {
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setOnPagerSelectListener(new OnPagerSelectListener() {
                            @Override
                            public void onPageSelect(String docId, String pageId) {
                                requestPageShappe(docId, pageId);
                            }
                        });
                        webView.showPage(tag, pageId);
                        if ("0001".equals(pageId)) {
                            webView.isGoPage = false;
                        }
                    }
                }, 100);

            }
        });
        setCurStatus(webViewBoardView);
        webViewBoardView.isShowPageUpView(isShowPageControl);
        listenerVieClick(webViewBoardView);
        return webViewBoardView;
    }

    /***
     * 主动去请求这个页面上面的画笔数据
     * **/
    private void requestPageShappe(String docId, String pageId) {
        // The view is marked through setGetPaintState before pageShapesRq is sent. Whether a
        // second call for the same page sends again depends on what isNeedGetPaint returns after
        // that mark.
        DrawDataListener drawDataListener = dialogBeanListManager.getDrawView(docId);
        if (drawDataListener == null) return;
        if (drawDataListener.isNeedGetPaint(docId, pageId)) {
            drawDataListener.setGetPaintState(docId, pageId);
            boardProtoConnect.pageShapesRq(docId, pageId);
        }
    }

    /**
     * Every object passed in must implement DocPage, DragChildViewInter and DrawDataListener,
     * because the casts after the WebViewBoardView block run for every type.
     */
    private void initWBEvent(Object object) {

        if (object instanceof WebViewBoardView) {
            final WebViewBoardView webViewBoardView = (WebViewBoardView) object;
            webViewBoardView.setWebViewJsListener(new WebViewJsListener() {

                // A click inside the web page is forwarded in page coordinates. Other clients
                // replay it through pptClickNotify and uiTellJsClickDom.
                @Override
                public void dom_cordinate_of_click(String docId, String pageId, double x, double y) {
                    boardProtoConnect.pptClickNotify(docId, pageId, x, y);
                }

                @Override
                public void presentationStateSuspect() {

                }

                @Override
                public void presentationStateStart() {

                }

                @Override
                public void curSlideIndex(int curSlideIndex, int allCount) {

                }

                @Override
                public void getPptviewSize(int w, int h) {

                }

                @Override
                public void presentationStateStopped() {

                }

                // The step is sent as a string. Receivers ignore a step of "0" in webPlayStep.
                @Override
                public void stepChange(String docId, String pageId, int step) {
                    boardProtoConnect.pptPlayStep(docId, pageId, step + "");
                }

                @Override
                public void playbackComplete() {

                }

                // Runs when the web page finishes a page turn. If a stored initGoPage differs from
                // the page reached, the view jumps there and clears it; for example, with
                // initGoPage P and Q reached, P is shown. Otherwise, if the page reached equals
                // initPage, the stored initStep is applied and both values are reset.
                @Override
                public void turnPage(final int isNext) {
                    mainHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            webViewBoardView.isGoPage = false;
                            String toPageId = ToolUtils.getPageId(isNext + 1);
                            webViewBoardView.removeShowPageTime();
                            KLog.d("test to page ... turnPage = " + toPageId);
                            if (!"".equals(webViewBoardView.initGoPage) && !toPageId.equals(webViewBoardView.initGoPage)) {
                                KLog.d("test to page ... turnPage showpage= " + webViewBoardView.initGoPage);
                                webViewBoardView.showPage(webViewBoardView.getDocid(), webViewBoardView.initGoPage);
                                webViewBoardView.initGoPage = "";
                                return;
                            }
                            if (toPageId.equals(webViewBoardView.initPage)) {
                                KLog.d("test to page ... turnPage gotoStep= " + toPageId);
                                webViewBoardView.gotoStep(webViewBoardView.initStep);
                                webViewBoardView.initStep = 0;
                                webViewBoardView.initPage = "";
                            }
                        }
                    });
                }

                @Override
                public void getPptFrameSize(int w, int h) {

                }
            });
        }

        // From here on, the code applies to whiteboards and web views alike.
        DocPage docPage = (DocPage) object;
        docPage.setOnPagerNumListener(new OnPagerNumListener() {
            // Page numbers are turned into page ids by LoadImageUtils before sending. Scroll
            // changes send the raw percent, which other clients receive through
            // staticDocScrollPage.
            @Override
            public void onPageNum(String docId, int pageNum) {
                KLog.d("scroll page = " + pageNum);
                if (!isCanPageToServe) return;
                boardProtoConnect.pageToXRq(docId, LoadImageUtils.getPageId(pageNum));
            }

            @Override
            public void onScrollPercent(String docId, float percent) {
                KLog.d("scroll page = " + percent);
                if (!isCanPageToServe) return;
                boardProtoConnect.staticDocScrollPage(docId, percent);
            }
        });

        docPage.setOnPagerSelectListener(new OnPagerSelectListener() {
            // Each newly selected page asks for its shapes through requestPageShappe.
            @Override
            public void onPageSelect(String docId, String pageId) {
                requestPageShappe(docId, pageId);
            }
        });

        ((DragChildViewInter) object).setViewClickListener(new OnViewClickListener() {
            @Override
            public void onClick() {
                KLog.d("OnViewClickListener");
                if (myOnViewClickListener != null)
                    myOnViewClickListener.onClick(CommonClassBoardSDKView.this);
            }
        });

        ((DrawDataListener) object).setDrawPointListener(new DrawPointListener() {
            // Stamps this user's name on the shape, converts it to JSON and maps its draw type. A
            // mapped type of -1 means the shape stays local and is not sent.
            @Override
            public void drawPointStart(BaseLineInfo baseLineInfo) {
                KLog.d("start ---shapeId:" + baseLineInfo.getId());
                baseLineInfo.setOperatorName(params.name);
                String json = DataFormToJsonUtils.convertModuleToJson(baseLineInfo);
                KLog.d("drawPointStart json:" + json);
                int shapeType = DataFormatToModeUtils.getIntTypeByDrawType(baseLineInfo.getType());
                if (shapeType == -1) return;
                boardProtoConnect.sendShapeData(baseLineInfo.getDocId(), baseLineInfo.getPageid(), shapeType, json);
            }

            // Unlike drawPointStart, the point's own type is sent as the shape type without being
            // mapped.
            @Override
            public void drawPoint(PostPointInfo postPointInfo) {
                KLog.d("draw ---shapeId:" + postPointInfo.getId());
                String json = DataFormToJsonUtils.toDrawIngJson(postPointInfo);
                boardProtoConnect.sendShapeData(postPointInfo.getDocId(), postPointInfo.getPagerId(), postPointInfo.getType(), json);
            }

            @Override
            public void drawPointEnd(PostPointInfo postPointInfo) {
                KLog.d("start ---shapeId:" + postPointInfo.getId());
                String json = DataFormToJsonUtils.toDrawEndJson(postPointInfo);
                KLog.d("drawPointEnd json:" + json);
                boardProtoConnect.sendShapeData(postPointInfo.getDocId(), postPointInfo.getPagerId(), postPointInfo.getType(), json);
            }

            @Override
            public void rotatDegree(int degree) {

            }

            @Override
            public void moveAndScaling(PostPointInfo postPointInfo) {
                String json = null;
                // 102: scale, 101: move
                if (postPointInfo.getType() == 102) {
                    json = DataFormToJsonUtils.toScaleJson(postPointInfo);
                } else if (postPointInfo.getType() == 101) {
                    json = DataFormToJsonUtils.toMoveJson(postPointInfo);
                }
                boardProtoConnect.sendShapeData(postPointInfo.getDocId(), postPointInfo.getPagerId(), postPointInfo.getType(), json);
            }

            // Text follows the same mapping as drawPointStart, and a type of -1 is not sent.
            @Override
            public void drawText(TextInfo textInfo) {
                String json = DataFormToJsonUtils.convertModuleToJson(textInfo);
                int shapeType = DataFormatToModeUtils.getIntTypeByDrawType(textInfo.getType());
                if (shapeType == -1) return;
                boardProtoConnect.sendShapeData(textInfo.getDocId(), textInfo.getPageid(), shapeType, json);
            }
        });
    }

    /**
     * 请求切换当前文档
     * 1. 没有这个docId
     * 2. 有这个docId
     */
    public void showDocView(String docId, boolean isCurTab) {
        // A null or empty id is ignored. As the current tab, an open window is filled and raised
        // locally and announced as the current tab; a missing one is requested full-window with
        // type 0 and then announced. When it is not the current tab, only a docShowRq with type 1
        // is sent.
        if (docId == null || docId.equals("")) return;
        if (isCurTab) {
            DialogBean dialogBean = dialogBeanListManager.get(docId);
            if (dialogBean != null) {
                moveDialogwinForRemote(docId, 0, 0, 1, 1);
                boardProtoConnect.curTabWindowDoc(docId);
                dragScaleViewHelper.bringChildToFront(docId);
            } else {
                boardProtoConnect.docShowRq(docId, "0001", 0, 0, 0, 1, 1, 0);
                boardProtoConnect.curTabWindowDoc(docId);
            }
        } else {
            boardProtoConnect.docShowRq(docId, "0001", 0, 0, 0, 1, 1, 1);
        }
    }

    /**
     * 设置编辑模式
     * 设置默认模式
     **/
    private void setCurStatus(DrawDataListener dialogView) {
        // New views start in hand-writing with curColor and the current mode. The text colour is
        // not applied here.
        dialogView.setDrawType(DrawType.HAND_WRITE);
        dialogView.setLineColor(curColor);
        dialogView.setStuState(curCanDrawType);
    }

    /***
     * 不用这个View的时候，请调用这个方法
     * **/
    public void destory() {
        // The flag stops initWB's success callback from connecting if the server list arrives
        // after destruction. The managers and the connection are released, but the view is not
        // detached.
        isDestory = true;
        if (dialogBeanListManager != null) {
            dialogBeanListManager.release();
        }
        if (boardProtoConnect != null) {
            boardProtoConnect.release();
        }
    }



    /**********************白板功能区域*******************************/
    /**
     * 设置编辑状态
     **/
    public void onDragBtnCilck(boolean canEdit) {
        // Editing sets mode 1002, and anything else sets 1001. updateForClickView is not called
        // here, so forbidLayout keeps its visibility.
        dialogBeanListManager.setWBEditState(canEdit);
        if (canEdit) {
            curCanDrawType = 1002;
        } else {
            curCanDrawType = 1001;
        }
        MyEvent.cancelAllSelect();
    }

    /**
     * An unchecked state is ignored. A checked one turns editing off, applies curColor with
     * hand-writing and sets mode 1001.
     */
    public void onColorBtnClick(boolean status) {
        if (!status) return;
        dialogBeanListManager.setWBEditState(false);
        dialogBeanListManager.setLineColor(curColor);
        dialogBeanListManager.setDrawType(DrawType.HAND_WRITE);
        curCanDrawType = 1001;
        MyEvent.cancelAllSelect();
    }

    /**
     * The colour is stored so that later views (through setCurStatus) and onColorBtnClick reuse
     * it.
     */
    public void onColorChoose(int color) {
        curColor = color;
        dialogBeanListManager.setWBEditState(false);
        dialogBeanListManager.setLineColor(curColor);
        dialogBeanListManager.setDrawType(DrawType.HAND_WRITE);
        curCanDrawType = 1001;
        MyEvent.cancelAllSelect();
    }

    /**
     * Switches to text input and keeps whatever line colour was applied last.
     */
    public void onTextBtnClick() {
        dialogBeanListManager.setWBEditState(false);
        dialogBeanListManager.setDrawType(DrawType.TEXT);
        curCanDrawType = 1001;
        MyEvent.cancelAllSelect();
    }

    /**
     * Each shape the views delete is sent as a delete message, with shape type 2 and JSON from
     * convertDelModuleToJson.
     */
    public void onDeleBtnClick() {

        dialogBeanListManager.deleSelectPaint(new DialogBeanListManager.OnDelectPaintListener() {
            @Override
            public void onDelectedPaint(BaseLineInfo baseLineInfo) {
                String json = DataFormToJsonUtils.convertDelModuleToJson(baseLineInfo);
                boardProtoConnect.sendShapeData(baseLineInfo.getDocId(), baseLineInfo.getPageid(), 2, json);
            }
        });

    }

    /**
     * Sets mode 1003, the same value the field starts with, and lets the views change page.
     */
    public void onPPTClick() {
        dialogBeanListManager.setCanChangePage();
        dialogBeanListManager.setDrawType(DrawType.HAND_WRITE);
        curCanDrawType = 1003;
        MyEvent.cancelAllSelect();
    }

    /**
     * The index is converted to a width by LineWidthUtils. The mode and the draw type are
     * unchanged.
     */
    public void onThickness(int index) {
        dialogBeanListManager.setLineWidth(LineWidthUtils.convertWidthByIndex(index));
        MyEvent.cancelAllSelect();
    }

    /**
     * The text colour is stored and applied, but the draw type is left as it is, so it also
     * colours hand-writing if that is the active type.
     */
    public void onTextColorChoose(int color) {
        curTextColor = color;
        dialogBeanListManager.setWBEditState(false);
        dialogBeanListManager.setLineColor(curTextColor);
        MyEvent.cancelAllSelect();
    }

    /**
     * An unchecked state is ignored. A checked one applies curTextColor with text input and sets
     * mode 1001.
     */
    public void onTextColorBtnClick(boolean isChecked) {
        if (!isChecked) return;
        dialogBeanListManager.setWBEditState(false);
        dialogBeanListManager.setLineColor(curTextColor);
        dialogBeanListManager.setDrawType(DrawType.TEXT);
        curCanDrawType = 1001;
        MyEvent.cancelAllSelect();
    }

    /**
     * true sets mode 1005 and setCanClick(true). false leaves mode 1001 untouched; any other mode
     * becomes 1004 with setCanClick(false). Example: from 1003, false gives 1004 and the overlay
     * appears. From 1001, false changes nothing and the overlay stays hidden.
     */
    public void WbNotifyUserClickRq(boolean isCanNotInterAllEvent) {
        boolean isNeedUpdate = false;
        if (isCanNotInterAllEvent) {
            curCanDrawType = 1005;
            isNeedUpdate = true;
        } else {
            isNeedUpdate = curCanDrawType != 1001;
            if (isNeedUpdate) {
                curCanDrawType = 1004;
            }
        }
        if (isNeedUpdate) {
            dialogBeanListManager.setCanClick(isCanNotInterAllEvent);
        }
        updateForClickView();
    }

    /**
     * true sets mode 1001 with editing off. false sets 1004 and setCanNotAll unless the mode is
     * 1005; for example, 1005 with false stays 1005.
     */
    public void WbNotifyUserInteractiveRq(boolean isCanInterAllEvent) {

        if (isCanInterAllEvent) {
            curCanDrawType = 1001;
            dialogBeanListManager.setWBEditState(false);
        } else {
            if (curCanDrawType != 1005) {
                curCanDrawType = 1004;
                dialogBeanListManager.setCanNotAll();
            }
        }
        updateForClickView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the whole gesture from the children, so the listener runs once per
        // gesture and no window receives the touch.
        if (onClassBoradClickListener != null) {
            onClassBoradClickListener.onClick(this);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Offset for each new image: 50, 100, 150, then 200 for every later image, since the increment
     * is capped at 200.
     */
    private int initSize = 50;

    /**
     * Scales the image to mainView's shape and caps the limiting side at 600. Example: a 1200x600
     * image in a 1600x900 view has b 2.0 > 1.78, so w becomes 600 and h 300. A 400x800 image has b
     * 0.5, so h becomes 600 and w 300. The image goes on board "0000" at its current page, is
     * added locally, then sent, and the board is raised.
     */
    public void addImageShape(String imgUrl, int w, int h) {
        double b = (w * 1.0) / (h * 1.0);
        double b2 = (mainView.getWidth() * 1.0) / (mainView.getHeight() * 1.0);
        double defaultMaxSize = 600;
        if (b > b2) {
            //按照宽
            if (w > defaultMaxSize) {
                w = (int) defaultMaxSize;
            }
            h = (int) (w / b);
        } else {
            //按照高
            if (h > defaultMaxSize) {
                h = (int) defaultMaxSize;
            }
            w = (int) (b * h);
        }

        BitmapInfo bitmapInfo = new BitmapInfo();
        bitmapInfo.setLock(0);
        bitmapInfo.setImageUrl(imgUrl);
        bitmapInfo.setType(DrawType.Bitmap);
        bitmapInfo.setDocId("0000");

        //设置pageId
        DrawDataListener drawDataListener;
        DocPage docPage = dialogBeanListManager.getDocPageView(bitmapInfo.getDocId());
        if (docPage == null) return;
        // getPageId() plus one is turned into a page id, matching how incoming page ids are
        // compared.
        bitmapInfo.setPageid(JsonUtils.numToPageId(docPage.getPageId() + 1));
        bitmapInfo.setDrawDone(true);
        bitmapInfo.setRectF(initSize, initSize, w, h);
        initSize += 50;
        if (initSize >= 200) {
            initSize = 200;
        }
        bitmapInfo.setEvent(1);
        bitmapInfo.setLayer(1);
        bitmapInfo.setOperatorName(params.name);
        bitmapInfo.setId(DrawItemUtil.getShapeId(PublicData.USER_ID));

        drawDataListener = dialogBeanListManager.getDrawView(bitmapInfo.getDocId());
        drawDataListener.addItem(bitmapInfo, false);
        String json = DataFormToJsonUtils.convertModuleToJson(bitmapInfo);
        int shapeType = DataFormatToModeUtils.getIntTypeByDrawType(bitmapInfo.getType());
        // An unmapped type leaves the image local only and skips switchToWB.
        if (shapeType == -1) return;
        boardProtoConnect.sendShapeData(bitmapInfo.getDocId(), bitmapInfo.getPageid(), shapeType, json);
        switchToWB();
    }

    /**
     * Announces board "0000" as the current tab and raises it. Unlike the curTabWindowDoc
     * callback, it does not fill the board.
     */
    public void switchToWB() {
        boardProtoConnect.curTabWindowDoc("0000");
        dragScaleViewHelper.bringChildToFront("0000");
    }

    /**
     * True once the server has announced the document, whether or not its window is open.
     */
    public boolean isHasSelectDoc(String docId) {
        return documentModuleListManager.get(docId) != null;
    }

    /**
     * Releases the connection, then runs destory, which also sets isDestory and releases the view
     * map.
     */
    public void exitKooLiveClass() {
        if (boardProtoConnect != null) {
            boardProtoConnect.release();
        }
        destory();
    }

    public void setCanPageToServer(boolean isCanPageToServer) {
        this.isCanPageToServe = isCanPageToServer;
    }

    /**
     * The overlay is clickable, so while it is visible its clicks reach onClassBoradClickListener
     * instead of the windows below.
     */
    private void updateForClickView() {
        if (curCanDrawType == 1004) {
            forbidLayout.setVisibility(VISIBLE);
        } else {
            forbidLayout.setVisibility(GONE);
        }
    }

    /**
     * An existing entry is updated in place, so a PositionSize already returned by getPositionSize
     * sees the new values.
     */
    private void updatePositionSize(String docId, double x, double y, double w, double h) {
        if (poistionSizeMap.containsKey(docId)) {
            poistionSizeMap.get(docId).updatedouble(x, y, w, h);
        } else {
            PositionSize positionSize = new PositionSize(x, y, w, h);
            poistionSizeMap.put(docId, positionSize);
        }
    }

    /**
     * The fallback width and height, which make a window fill the board.
     */
    private final double defalutSize = 1.0;

    /**
     * An unknown id gets a new 0,0,1,1 object that is not stored, so updating it has no effect on
     * the map.
     */
    public PositionSize getPositionSize(String docId) {
        if (poistionSizeMap.containsKey(docId)) {
            return poistionSizeMap.get(docId);
        }
        return new PositionSize(0, 0, defalutSize, defalutSize);
    }


}

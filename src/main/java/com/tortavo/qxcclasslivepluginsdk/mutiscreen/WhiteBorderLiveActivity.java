/*
 * Runs a full-screen whiteboard screen for a multi-screen class. It reads class parameters from
 * the launching intent, starts the board SDK and document picker with the token, and sizes both
 * the board and the media player to a 16:9 area that is centered horizontally. Play, pause and
 * stop from the local player are forwarded through the shared MutiRoomServer connection, and play
 * commands arriving from that server are replayed on the player on the main thread. Taps toggle
 * the top bar. EventBus events or the back button release the room connection and finish the
 * activity.
 */
package com.tortavo.qxcclasslivepluginsdk.mutiscreen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tortavo.classboardsdk.QXCClassBoardParams;
import com.tortavo.classboardsdk.TeaClassBoardSDKView;
import com.tortavo.classboardsdk.bean.WBSize;
import com.tortavo.classboardsdk.inter.MyOnViewClickListener;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.ApiUtils;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.ui.docmanager.DocManagerView;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classmedialib.utils.dimen.DimenUtil;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.R;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.StopAuthorizeEvent;
import com.tortavo.qxcclasslivepluginsdk.view.TopBarView;
import com.tortavo.qxcclasslivepluginsdk.view.WBManagerView;
import com.tortavo.xyandroidplayskd.view.playmedia.PlayMediaView;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhiteBorderLiveActivity extends AppCompatActivity {

    private static final String LOG_TAG = "WhiteBorderLiveActivity";

    private TeaClassBoardSDKView kooClassBoardSDKView;

    private TopBarView topBarView;

    private DocManagerView docListSelectorView;

    private String params;
    private WBManagerView managerView;
    /**
     * Starts empty and is filled in initData from the user id parsed out of the class token.
     */
    private String userProxyId = "";
    private  String groupId;

    private PlayMediaView playMediaView;

    /**
     * onCreate overwrites all four values with the computed 16:9 board area.
     */
    private WBSize wbSize = new WBSize(0,0,1200,812);

    /**
     * Handler on the main looper. Callbacks from the player, SDK, API and room server post their
     * UI work here, because views and toasts must be touched on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_border_live);

        // initView must run first: initData and initEvent both use the views it looks up.
        initView();

        initData();

        initEvent();

        // Board height is the full screen height, since dip2px of 0 subtracts nothing. Width
        // follows at 16:9. For example, 1920x1080 gives newWidth 1920 and x 0. On 2560x1600,
        // newWidth is (int)(1600*16/9) = 2844 and x is (2560-2844)/2 = -142, so the board extends
        // past both sides and stays centered.
        int screenW = DimenUtil.getScreenWidth(this);
        int screenH = DimenUtil.getScreenHeight(this) - DimenUtil.dip2px(this, 0);
        int newWidth= (int) (screenH * (16.0/9.0));
        int x = (screenW - newWidth) / 2;
        int y = DimenUtil.dip2px(this, 0);
        wbSize.setX(x);
        wbSize.setY(y);
        wbSize.setH(screenH);
        wbSize.setW(newWidth);
        kooClassBoardSDKView.setCenterW(newWidth);

        // Registers the @Subscribe handlers below. onDestroy unregisters them to balance this
        // call.
        EventBus.getDefault().register(this);

        // The player gets the same size as the board, so media covers the board area.
        playMediaView.setWH(newWidth, screenH);

    }

    /**
     * Finds the views and sets their starting state. The document picker and manager panel start
     * hidden and are opened later from the top bar and the manager panel. The player is shown with
     * no top margin.
     */
    private void initView() {
        kooClassBoardSDKView = (TeaClassBoardSDKView) findViewById(R.id.kooClassBoardSDKView);
        topBarView = (TopBarView) findViewById(R.id.topbarView);
        topBarView.isShowManagerBtn();
        docListSelectorView = (DocManagerView) findViewById(R.id.doclistselector_view);
        docListSelectorView.setVisibility(View.GONE);
        managerView = (WBManagerView) findViewById(R.id.manager_view);
        managerView.setVisibility(View.GONE);
        playMediaView = (PlayMediaView) findViewById(R.id.main_play_media);
        playMediaView.setMarginTop(0);
        playMediaView.setShowView(true);
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        QXCClassParams qxcClassParams = null;
        if (bundle != null) {
            // Class parameters arrive as the serializable "qxcclass" extra set by whoever starts
            // this activity.
            qxcClassParams = (QXCClassParams) bundle.getSerializable("qxcclass");
        }


        // User and group ids both come from the same token. They feed the document picker and the
        // file-selection request.
        userProxyId = TokenParse.getUserId(qxcClassParams.getToken());

        groupId = TokenParse.getGroupId(qxcClassParams.getToken());

        //启动白板sdk
        QXCClassBoardParams params = new QXCClassBoardParams();
        params.params = qxcClassParams.getToken();
        params.name = qxcClassParams.getName();
        params.proxy = Api.TEA_WB_SER_LIST_URL;

        // The local QXCClassBoardParams named params shadows the field, so this.params is needed
        // to keep the raw token for selectYunPanFile.
        this.params = qxcClassParams.getToken();

        docListSelectorView.isPaas = false;
        docListSelectorView.setGroupId(groupId);
        docListSelectorView.setToken(this.params);
        docListSelectorView.setTeacherId(userProxyId);
        // Group, token and teacher id are set on the picker before loadData is called.
        docListSelectorView.loadData();

        kooClassBoardSDKView.initWB(params);
    }

    private void initEvent() {

        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {

            @Override
            public void onStart(String playControlType, String url, long currentTime, long totalTime, String coursewareNo) {
                // Reports a local start to the room connection with the current position and total
                // length.
                MutiRoomServer.getInstance().classProtoConnect.mediaPlayStart(playControlType,url,currentTime,totalTime,coursewareNo);
            }

            @Override
            public void onPause(String playControlType, String url, long currentTime, long totalTime, String coursewareNo) {
                // mediaPlayPause takes currentTime before url, unlike mediaPlayStart.
                MutiRoomServer.getInstance().classProtoConnect.mediaPlayPause(playControlType,currentTime,url,totalTime,coursewareNo);
            }

            @Override
            public void onStop(String playControlType, long currentTime) {
                MutiRoomServer.getInstance().classProtoConnect.mediaPlayStop(playControlType,currentTime);
                // After reporting the stop, the player is hidden and stopped at its own current
                // position, posted to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setVisibility(View.GONE);
                        playMediaView.stop(playMediaView.getCurPostion());
                    }
                });
            }

            @Override
            public long delayTime() {
                return 0;
            }

            @Override
            public void onClick() {
                // Taps on the player toggle the top bar, the same as taps on the board.
                showAndHidenTool();
            }

            @Override
            public void onVisibilityChange(int visibility) {

            }

        });

        kooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {

            @Override
            public void onClick(View v) {
                showAndHidenTool();
            }

            @Override
            public void onDrawing() {
                // Drawing hides the bar through directHiden rather than the hiden call used by the
                // toggle.
                topBarView.directHiden();
            }

        });

        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {

            @Override
            public void onManagerClick() {
                // Opens the manager panel. Each of its two choices hides it again.
                managerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBackClick() {
                exit();
            }

            @Override
            public void topTipClick() {

            }

            @Override
            public void onDanmuClick(boolean isChecked) {
                //弹幕开关
            }

            @Override
            public void lineSwitchClick() {
                //线路切换
            }

        });

        docListSelectorView.setOnDocManagerViewListener(new DocManagerView.OnDocManagerViewListener() {

            @Override
            public void onOkBtnClick(String selectFileId, final String fileName, final String fileType) {
                // The board toolbar is scrolled to the top even when nothing was picked. A null
                // file id then stops here.
                kooClassBoardSDKView.scrollToolTop();
                if (selectFileId == null) {
                    return;
                }
                selectYunPanFile(selectFileId, fileName, fileType);
            }

            @Override
            public void onMediaSelect(String mediaName, String mediaId, final int medioDuration, final boolean isVideo) {
                // The picked URL is resolved to a playable one first. If that fails, a toast
                // shows the error.
                ApiUtils.reqMediaUrl(mediaId, new ApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The callback result is taken as the playable URL string. The media type
                        // is chosen from isVideo: true gives "video", false gives "audio".
                        String realUrl = (String)o;
                        String mediaType = isVideo ? "video" : "audio";
                        startPlayMedia(realUrl,mediaType,medioDuration);
                    }

                    @Override
                    public void onError(int errorCode, final String errorMsg) {
                        // The error toast is posted to the main thread, because Toast needs a
                        // looper thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("播放失败:" + errorMsg);
                            }
                        });
                    }
                });
            }

            @Override
            public void onImageSelect(String imgFileId, String imgUrl, String imgWH) {
                //图片选中
            }

        });

        managerView.setOnManagerViewListener(new WBManagerView.OnManagerViewListener() {

            @Override
            public void onDocManagerButtonClick() {
                // The panel is hidden before the document picker is shown, so only one of them is
                // visible.
                managerView.setVisibility(View.GONE);
                docListSelectorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwitchToWbButtonClick() {
                managerView.setVisibility(View.GONE);
                // Leaves the document view and returns the board to whiteboard mode.
                kooClassBoardSDKView.switchToWB();
            }

        });

        kooClassBoardSDKView.setOnKooClassBoardSDKListener(new TeaClassBoardSDKView.OnKooClassBoardSDKListener() {

            @Override
            public void onEnterKooClassSuccess() {

            }

            @Override
            public void onEnterKooClassError(final String errCode, final String errMsg) {
                // A failure to enter the board is shown as a toast on the main thread, using the
                // error message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("白板连接失败" + errMsg);
                    }
                });
            }

            @Override
            public void onWbSize(float scale, float rotate, int w, int h) {

            }

            @Override
            public void onTs(long ts) {

            }

            @Override
            public void onWBInited() {
                KLog.d("onWBInited...");
            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }

        });

        MutiRoomServer.getInstance().setOnMediaPlayListener(new MutiRoomServer.OnMutiRoomServerMediaPlayListener() {
            @Override
            public void mediaPlayStart(String playControlType, String url, long currentTime, long totalTime, String coursewareNo) {
                // Commands from the room server are applied on the main thread. The URL and type
                // are set before starting at the server's position, so the player follows the
                // sending screen.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setPlayUrl(url,playControlType,totalTime);
                        playMediaView.start(currentTime);
                    }
                });
            }

            @Override
            public void mediaPlayPause(String playControlType, String url, long currentTime, long totalTime, String coursewareNo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Pause also sets the URL first, so a pause can load media that was not
                        // yet playing here.
                        playMediaView.setPlayUrl(url,playControlType,totalTime);
                        playMediaView.pause(currentTime);
                    }
                });
            }

            @Override
            public void mediaPlayStop(String playControlType, final long currentTime) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.stop(currentTime);
                    }
                });
            }
        });

    }


    private void selectYunPanFile(String selectFileId, final String fileName, final String fileType) {
        // If the board already holds this document, it is shown directly with no request.
        // Otherwise it is selected through the API using the token, the group id and the picker's
        // isPaas flag, and success marks the board as having a selected document.
        if(kooClassBoardSDKView.isHasSelectDoc(selectFileId)){
            //文档已打开 直接显示
            kooClassBoardSDKView.showDocView(selectFileId,true);
        }else{
            ApiUtils.selectYunPanFile(selectFileId, params, groupId, fileType, docListSelectorView.isPaas, new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object o) {
                    //白板文档选中成功
                    kooClassBoardSDKView.isSelectDoc = true;
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Failures show the server message followed by the error code.
                    showToast(errMsg + " " + errCode);
                }
            });
        }


    }


    /**
     * Toggles based on the bar's current visibility: a visible bar is hidden, otherwise it is
     * shown.
     */
    private void showAndHidenTool(){
        if (topBarView.getVisibility() == View.VISIBLE) {
            topBarView.hiden();
        } else {
            topBarView.show();
        }
    }


    private void showToast(String desc){
        Toast.makeText(this,desc,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown leaves the board class, releases the room connection if it still exists, and
        // stops the player at position 0. The null checks cover a view lookup that never happened.
        if (kooClassBoardSDKView != null) {
            kooClassBoardSDKView.exitKooLiveClass();
        }

        //释放课堂资源
        if(MutiRoomServer.getInstance().classProtoConnect != null){
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
        if(playMediaView != null){
            playMediaView.stop(0);
        }

        // Unregisters the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }


    /**
     * ThreadMode.MAIN delivers this on the UI thread, so the toast and finish run directly without
     * the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StopAuthorizeEvent(StopAuthorizeEvent event){
        showToast("终止授权");
        exit();
    }


    /**
     * Ends this screen when the room reports that the source host user has left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SourceHostUserOutNotifyEvent(SourceHostUserOutNotifyEvent event){
        showToast("老师退出，辅助设备退出");
        exit();
    }

    /**
     * The connection is released before finish, so nothing further is sent from this screen.
     * onDestroy repeats the release only if classProtoConnect is still non-null.
     */
    private void exit(){
        releaseRoom();
        finish();
    }

    private void releaseRoom(){
        //释放课堂资源
        if(MutiRoomServer.getInstance().classProtoConnect != null){
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }

    /**
     * Shows the player and loads the picked media without starting it. The URL is URL-decoded as
     * UTF-8, and totalTime is multiplied by 1000 before it reaches the player, so 90 becomes
     * 90000.
     */
    private void startPlayMedia(String url,String type,long totalTime) {
        playMediaView.setVisibility(View.VISIBLE);
        try{
            String playUrl = URLDecoder.decode(url, "UTF-8");
            playMediaView.setPlayUrl(playUrl,type,totalTime * 1000);
            // Pausing at 0 leaves the media loaded at the start.
            playMediaView.pause(0);
        }catch (Exception e){
            showToast("播放失败:" + e.getMessage());
        }

    }

}

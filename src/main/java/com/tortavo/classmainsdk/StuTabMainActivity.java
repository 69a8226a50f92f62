/*
 * Builds the student main screen: a FragmentTabHost with one tab per MainTabs value, whose
 * indicator views are kept in viewMap so a red badge on a tab can be shown or hidden later.
 * onCreate starts the download service, builds the tabs, sets up the status bar, fetches user info
 * if none is held, then wires the scanner and EventBus and starts NewsManager. initFragmentTabHost
 * must run before initEvent, because initEvent attaches the tab-change listener to tabHost.
 * EventBus subscribers handle release, news, scan, course-check and network events on the main
 * thread, and onDestroy unregisters and stops newsManager.
 */
package com.tortavo.classmainsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavo.classcommonlib.app.QXC;
import com.tortavo.classcommonlib.utils.net.NetWorkEvent;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.classmainsdk.event.CheckTempClassEvent;
import com.tortavo.classmainsdk.event.NewsEvent;
import com.tortavo.classmainsdk.event.ReleaseEvent;
import com.tortavo.classmainsdk.event.ScanQREvent;
import com.tortavo.classmainsdk.event.TabChangeEvent;
import android.support.v4.app.FragmentTabHost;
import com.tortavo.classmainsdk.menu.MainTabs;
import com.tortavo.classmainsdk.utils.CheckNewUtils;
import com.tortavo.classmainsdk.utils.UpdateUtils;
import com.tortavo.classmainsdk.utils.news.NewsManager;
import com.tortavo.classmainsdk.utils.scanqrcode.ScanCodeUtil;
import com.xy.updaterapplib.UpdateAppListener;
import com.xy.xydownloadviewsdk.down.DownService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuTabMainActivity extends AppCompatActivity {
    /**
     * Assigned in initFragmentTabHost and null before it, so nothing may touch it earlier in
     * onCreate.
     */
    private FragmentTabHost tabHost=null;
    private NewsManager newsManager;
    /**
     * Keyed by tab name (MainTabs.getName()), holding each tab's inflated indicator view; the
     * badge methods look up the redbag image here, so any name passed to them must be one of the
     * names added in initFragmentTabHost.
     */
    private Map<String,View> viewMap=new HashMap<>();
    private ScanCodeUtil scanCodeUtil;
    /**
     * Launches this screen from any Context, with no extras.
     */
    public static void show(Context context){
        context.startActivity(new Intent(context,StuTabMainActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        startService(new Intent(getApplicationContext(), DownService.class));
        initFragmentTabHost();
        StatusBarUtil.setStatusBarColor(this,R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        QXC.getConfigurator().withActivity(this);
        MyApplication.init(this);
        //更新数据
        if (!UserInfoManager.getInstance().isUserInfo()){
            UserInfoManager.getInstance().updateUserInfo(null);
        }
        // Must exist before initEvent, which sets the result listener on it.
        scanCodeUtil=new ScanCodeUtil(this);
        initEvent();
        // The callback both shows the 消息 badge and posts a NewsEvent; this activity's
        // messageEventBus also receives that event and sets the same badge again, which has no
        // further effect.
        newsManager=new NewsManager(this, new NewsManager.OnNewsManager() {
            @Override
            public void onHasNewMsg() {
                setNewRedBag("消息");
                EventBus.getDefault().post(new NewsEvent(""));
            }
        });
        newsManager.start();
        UpdateUtils.checkVersion(this);
        UpdateAppListener.init(getApplicationContext());
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread, such as the NewsManager callback, can
     * change the view; VISIBLE shows the tab's redbag image.
     */
    private void setNewRedBag(String tab){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatImageView imageView=viewMap.get(tab).findViewById(R.id.redbag);
                imageView.setVisibility(View.VISIBLE);
            }
        });

    }
    /**
     * INVISIBLE hides the badge but keeps its space, so the indicator layout does not shift.
     */
    private void setNoNewRedBag(String tab){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatImageView imageView=viewMap.get(tab).findViewById(R.id.redbag);
                imageView.setVisibility(View.INVISIBLE);
            }
        });

    }
    public void initEvent(){
        scanCodeUtil.setScanCodeResultListener(new ScanCodeUtil.ScanCodeResultListener() {
            @Override
            public void onScanResult(String result, int requestCode) {
                // Only request code 1, the one scanQREventBus starts, shows the raw scan text as a
                // toast.
                if (requestCode==1){
                    Toast.makeText(StuTabMainActivity.this,result,Toast.LENGTH_SHORT).show();
                }
            }
        });
        EventBus.getDefault().register(this);
        // Opening the 消息 tab clears its badge, and every tab change is rebroadcast as a
        // TabChangeEvent.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("消息")){
                    setNoNewRedBag(tabId);
                }
                EventBus.getDefault().post(new TabChangeEvent(tabId));
            }
        });

    }
    /**
     * Stops news checks while the activity stays registered; onDestroy stops newsManager again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void releaseEventBus(ReleaseEvent event){
        if (newsManager!=null){
            newsManager.stop();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(NewsEvent event){
        setNewRedBag("消息");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanQREventBus(ScanQREvent event){
        if (scanCodeUtil!=null){
            scanCodeUtil.startScanCode(1);
        }
    }
    /**
     * Shows or hides the 课程 badge according to CheckNewUtils.checkNewTemp().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkTempClassEvent(CheckTempClassEvent event){
       if (CheckNewUtils.checkNewTemp()){
            setNewRedBag("课程");
        }else {
            setNoNewRedBag("课程");
        }
    }
    private void initFragmentTabHost() {
        tabHost=(FragmentTabHost)findViewById(R.id.tabHost);
        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.fl_content);
        // SDK_INT above 10 means API 11 or later, where setShowDividers exists.
        if (Build.VERSION.SDK_INT > 10 ) {
            //3.0以上的版本 去掉上下分割线
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        // Tabs are added in enum declaration order; each name serves as the tab tag, the label and
        // the viewMap key.
        MainTabs[] mainTabs=MainTabs.values();
        for(int i = 0; i < mainTabs.length; i++){
            MainTabs mainTab=mainTabs[i];
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(mainTab.getName());
            View tabIndicator = View.inflate(getApplicationContext(),R.layout.tab_indicator,null);
            viewMap.put(mainTab.getName(),tabIndicator);
            TextView textView =(TextView)  tabIndicator.findViewById(R.id.tv_indicator);
            Drawable drawable = getApplicationContext().getResources().getDrawable(mainTab.getIcon());
            //设置图标
            textView.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
            //设置文字
            textView.setText(mainTab.getName());
            tabSpec.setIndicator(tabIndicator);
            // FragmentTabHost creates the fragment class from getCla() when the tab is first
            // shown, with no arguments.
            tabHost.addTab(tabSpec, mainTab.getCla(), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initEvent.
        EventBus.getDefault().unregister(this);
        if (newsManager!=null){
            newsManager.stop();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results come back through onActivityResult and are passed to scanCodeUtil, which
        // then reports them to the listener set in initEvent.
        if (scanCodeUtil!=null){
        scanCodeUtil.onActivityResult(requestCode,resultCode,data);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Forces portrait on every resume if another orientation has been requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netWorkEventBus(NetWorkEvent netWorkEvent){
        String desc="";
        // Status 0 means non-WiFi, -1 no network and 1 WiFi; the matching text is shown as a
        // toast.
        if(netWorkEvent.getNetStatus()==0){
           desc="当前是非WIFI环境";
        }else if (netWorkEvent.getNetStatus()==-1){
           desc="当前无网络";
        }else if(netWorkEvent.getNetStatus()==1){
            desc="当前是WIFI环境";
        }
        Toast.makeText(this,desc,Toast.LENGTH_SHORT).show();
    }

    private void hidenRedBag(String tab){}

    private void showRedBag(String tab){}
}

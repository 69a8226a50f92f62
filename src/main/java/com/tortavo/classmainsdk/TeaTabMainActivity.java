/*
 * Builds the teacher main screen: a FragmentTabHost with one tab per TeaMainTabs value, whose
 * indicator views are kept in viewMap so the 消息 badge can be toggled. onCreate starts the download
 * service, builds the tabs, sets up the status bar, fetches user info if none is held, starts
 * NewsManager, then creates the scanner and wires listeners and EventBus. A scan started with
 * request code 1 is parsed into class parameters and, if authorized, opens a multi-screen class
 * session; code 2 only shows the text. onDestroy unregisters from EventBus and stops newsManager.
 */
package com.tortavo.classmainsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavo.classcommonlib.app.QXC;
import com.tortavo.classcommonlib.utils.net.NetWorkEvent;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.classmainsdk.event.NewsEvent;
import com.tortavo.classmainsdk.event.ReleaseEvent;
import com.tortavo.classmainsdk.event.ScanQREvent;
import android.support.v4.app.FragmentTabHost;
import com.tortavo.classmainsdk.menu.TeaMainTabs;
import com.tortavo.classmainsdk.utils.ScanResultHepler;
import com.tortavo.classmainsdk.utils.UpdateUtils;
import com.tortavo.classmainsdk.utils.news.NewsManager;
import com.tortavo.classmainsdk.utils.scanqrcode.ScanCodeUtil;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.xy.updaterapplib.UpdateAppListener;
import com.xy.xydownloadviewsdk.down.DownService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class TeaTabMainActivity extends AppCompatActivity{
    /**
     * Assigned in initFragmentTabHost; initEvent relies on it already being set.
     */
    private FragmentTabHost tabHost=null;
    private NewsManager newsManager;
    /**
     * Maps each TeaMainTabs name to its inflated indicator view; the badge methods find the redbag
     * image through this map, so the tab name they get must match a name added in
     * initFragmentTabHost.
     */
    private Map<String,View> viewMap=new HashMap<>();
    private ScanCodeUtil scanCodeUtil;
    /**
     * Launches this screen from any Context, with no extras.
     */
    public static void show(Context context){
        context.startActivity(new Intent(context,TeaTabMainActivity.class));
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
        // Unlike the badge handling elsewhere, the callback only posts a NewsEvent; the badge is
        // set by this activity's messageEventBus when that event arrives.
        newsManager=new NewsManager(this, new NewsManager.OnNewsManager() {
            @Override
            public void onHasNewMsg() {
                EventBus.getDefault().post(new NewsEvent(""));
            }
        });
        newsManager.start();
        // Created before initEvent, which sets the result listener on it.
        scanCodeUtil=new ScanCodeUtil(this);
        initEvent();
        UpdateUtils.checkVersion(this);
        UpdateAppListener.init(getApplicationContext());

    }

    /**
     * Runs on the UI thread so it can be called from any thread; VISIBLE shows the tab's redbag
     * image.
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
     * INVISIBLE hides the badge while keeping its space in the indicator layout.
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
            public void onScanResult(String data, int requestCode) {
                // The request code is the type carried by the ScanQREvent that started the scan: 2
                // shows the raw text, 1 is treated as a class QR code.
                if (requestCode==2){
                    Toast.makeText(TeaTabMainActivity.this,data,Toast.LENGTH_SHORT).show();
                }else if (requestCode==1){
                    //解析扫描结果，得到课堂参数
                    ScanResultHepler scanResultHepler=ScanResultHepler.parse(data);
                    //扫描是否预授权
                    if (scanResultHepler.isAuthorize()){
                        // The token and name from the scan become the parameters for
                        // QXCClassEntryHelper.startMutiScreen.
                        QXCClassParams qxcClassParams=new QXCClassParams(scanResultHepler.getToken(),scanResultHepler.getName());
                        QXCClassEntryHelper.startMutiScreen(TeaTabMainActivity.this,qxcClassParams);
                    }
                }
            }
        });
        EventBus.getDefault().register(this);
        // Opening the 消息 tab clears its badge.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("消息")){
                    setNoNewRedBag(tabId);
                }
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

    /**
     * event.getType() is used as the request code, which chooses how onScanResult handles the
     * result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanQREventBus(ScanQREvent event){
        if (scanCodeUtil!=null){
            scanCodeUtil.startScanCode(event.getType());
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
        TeaMainTabs[] mainTabs=TeaMainTabs.values();
        for(int i = 0; i < mainTabs.length; i++){
            TeaMainTabs mainTab=mainTabs[i];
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
            // FragmentTabHost creates the getCla() fragment when the tab is first shown, with no
            // arguments.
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
        // Results are passed to scanCodeUtil, which reports them to the listener set in initEvent.
        if (scanCodeUtil!=null){
        scanCodeUtil.onActivityResult(requestCode,resultCode,data);
        }
    }
    @Override
    protected void onResume() {
        // Forces portrait on each resume; here the orientation is set before super.onResume().
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Logs the first grant result, or an empty string when none came back, then passes the
        // result to EasyPermissions so that its handling of this activity is used.
        Log.i("TeaTabMainActivity","onRequestPermissionsResult "+(grantResults.length>0?grantResults[0]:"")+" "+requestCode);
        //这里采用 pub.devrel.easypermissions 插件
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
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

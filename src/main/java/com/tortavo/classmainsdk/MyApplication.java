/*
 * Sets up the application: it reads user and environment types from manifest meta-data, installs a
 * VM policy, initialises common config, wires a sign-out handler, configures download storage and
 * its database, starts crash reporting and creates a network utility. Lifecycle callbacks keep a
 * list of live activities and tell MyActivityManager which one is resumed; the sign-out handler
 * and destoryAllActivity rely on that state. A static block sets the default header and footer for
 * every SmartRefreshLayout, and OPTIONS holds shared Glide request options.
 */
package com.tortavo.classmainsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.app.QXCConfig;
import com.tortavo.classcommonlib.app.SignHandler;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.net.NetWorkUtils;
import com.tortavo.classmainsdk.activity.MyActivityManager;
import com.tortavo.classmainsdk.event.ReleaseEvent;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;
import com.xy.xydownloadviewsdk.greendao.GreenDaoContext;
import com.xy.xydownloadviewsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application{
    /**
     * Holds each activity between onActivityCreated and onActivityDestroyed; only the lifecycle
     * callbacks add or remove entries.
     */
    private List<Activity> activityList = new ArrayList<>();

    // 网络状态监听类
    private NetWorkUtils netWorkUtils;
    @Override
    public void onCreate() {
        super.onCreate();
        // Bundle.getInt yields 0 for a missing key; if metaData itself is absent or the lookup
        // fails, the exception is swallowed and neither setter runs.
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            int userType = appInfo.metaData.getInt("USER_TYPE");
            int envType = appInfo.metaData.getInt("ENV_TYPE");
            SystemUtils.setUserType(userType);
            Api.updateUrlEnv(envType);
        } catch (Exception e) {
        }
        // On API 19 and up, a policy built from a fresh builder replaces the default VM policy.
        if (Build.VERSION.SDK_INT >= 19) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        QXCConfig.init(getApplicationContext());
        // On sign-out, the activity last reported by onActivityResumed is sent to the login
        // screen, then a ReleaseEvent carrying an empty string is posted.
        SignHandler.setOnSignHandlerListener(new SignHandler.OnSignHandlerListener() {
            @Override
            public void onSignOut() {
                RouterUtils.navToLogin(MyActivityManager.getInstance().getCurrentActivity());
                EventBus.getDefault().post(new ReleaseEvent(""));
            }
        });
        initRegActivity();
        // The download folder lives under the disk cache path while the database sits directly in
        // it: a cache path of /c gives /c/download/ and /c/xydownload.db.
        String filePath = FileUtils.getDiskCachePath(getApplicationContext());
        Config.filePath = filePath + File.separator + "download" + File.separator;

        DownloadDBManager.init(new GreenDaoContext(getApplicationContext()), filePath+"/xydownload.db");
        bindDownServer();

        //init CrashReport
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        netWorkUtils = new NetWorkUtils(getApplicationContext());

    }

    public void bindDownServer() {

    }

    private void initRegActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                KLog.d("initRegActivity:onActivityCreated");
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                KLog.d("initRegActivity:onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Keeps MyActivityManager pointing at the foreground activity, which the sign-out
                // handler navigates from.
                MyActivityManager.getInstance().setCurrentActivity(activity);
                KLog.d("initRegActivity:onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                KLog.d("initRegActivity:onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                KLog.d("initRegActivity:onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                KLog.d("initRegActivity:onActivityDestroyed");
                activityList.remove(activity);
            }
        });
    }

    /**
     * Finishes every tracked activity except the one passed, compared by reference, so null
     * finishes all; finish only schedules destruction, so entries leave activityList later through
     * onActivityDestroyed, not during this loop.
     */
    public void destoryAllActivity(Activity exception){
        List<Activity> removeActivityList = new ArrayList<Activity>();
        for (Activity activity : activityList) {
            if(exception != activity){
                activity.finish();
                removeActivityList.add(activity);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public static void init(Context context) {
    }

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Runs each time a layout needs a default header, setting its primary colours
                // before the classic header is built.
                layout.setPrimaryColorsId(R.color.reflash_header_color, android.R.color.black);//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header，默认是 贝塞尔雷达Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            // Any layout without its own footer gets a classic footer with drawable size 20.
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer，默认是 BallPulseFooter
                return new ClassicsFooter(context).setDrawableSize(20f);
            }
        });
    }
    /**
     * Shared Glide options: centre crop, cache both source and transformed images on disk, and
     * skip animations.
     */
    public static final RequestOptions OPTIONS = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
}

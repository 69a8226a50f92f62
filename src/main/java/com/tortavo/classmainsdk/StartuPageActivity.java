/*
 * Splash screen that shows the launch picture and logo via Glide, then after 500 ms tries an
 * automatic login through ApiUtils, moving to the main screen on success or to the login screen on
 * error. The delayed task runs on a main-looper handler, and onDestroy clears that handler's queue
 * so the login attempt never starts after the activity is gone.
 */
package com.tortavo.classmainsdk;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.router.RouterUtils;

public class StartuPageActivity extends BaseActivity {

    private AppCompatImageView centerIv;
    private AppCompatImageView logoIv;
    /**
     * Bound to the main looper so the delayed autoLogin runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final RequestOptions OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(300,300)
            .centerCrop();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_startu_page;
    }

    @Override
    protected void initView() {
         centerIv = (AppCompatImageView) findViewById(R.id.center_pic_iv);
         logoIv = (AppCompatImageView) findViewById(R.id.logo_iv);
    }

    @Override
    protected void initData() {
        Glide.with(this).load(R.drawable.launch_pic).into(centerIv);
        Glide.with(this).load(R.drawable.launch_logo).into(logoIv);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin();
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, including the delayed login.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void autoLogin() {
        ApiUtils.autoLogin(this, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                RouterUtils.navToMain(StartuPageActivity.this,false);
            }

            @Override
            public void onError(int statusCode, String message) {
                RouterUtils.navToLogin(StartuPageActivity.this);
            }
        });
    }
}

/*
 * Settings screen that links to password change, logout and the update check, and shows cache size
 * and version information. initView binds the views and attaches all click handlers through
 * initEvent. initData then fills the version label, toggles the new-version badge from AppUpdater
 * and reads the image cache size from GlideCacheUtil. Tapping the cache label clears the Glide
 * caches and resets the label.
 */
package com.tortavo.classmainsdk.activity.mine.set;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tortavo.classcommonlib.utils.GlideCacheUtil;
import com.tortavo.classcommonlib.utils.VersionUtils;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.mine.changepass.ChangePassActivity;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.UpdateUtils;
import com.xy.updaterapplib.AppUpdater;

/**
 * description: 系统设置 activity
 *
 */
public class SysSetActivity extends BaseActivity {

    /**
     * Password row. Both this view and changeArowIcon open the same ChangePassActivity.
     */
    private AppCompatTextView changePassTV;

    private AppCompatImageView changeArowIcon;
    private AppCompatImageView redbag_iv;
    private AppCompatTextView versionCodeTV;

    /**
     * Shows the Glide cache size and also acts as the clear-cache button.
     */
    private AppCompatTextView cacheValue_tv;


    /**
     * Starts this screen without extras, since nothing here reads the intent.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context,SysSetActivity.class);
        context.startActivity(intent);
    }

    private AppCompatImageView backImageView;




    private AppCompatTextView logoutTV;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sysset;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        changeArowIcon = (AppCompatImageView) findViewById(R.id.arrow_iv);
        backImageView = (AppCompatImageView) findViewById(R.id.back_arrow_iv);
        logoutTV = (AppCompatTextView) findViewById(R.id.logoutLabel_tv);
        versionCodeTV = (AppCompatTextView) findViewById(R.id.versionValue_tv);

        changePassTV = (AppCompatTextView) findViewById(R.id.changepass_tv);

        redbag_iv = (AppCompatImageView) findViewById(R.id.redbag_iv);
        cacheValue_tv = (AppCompatTextView) findViewById(R.id.cacheValue_tv);

        // Handlers are set only after all views are bound, because initEvent uses each field
        // directly.
        initEvent();
    }


    @Override
    protected void initData() {
        // initData writes to views bound in initView, so it needs initView to have run first. The
        // label text comes from VersionUtils.getPackageName.
        versionCodeTV.setText(VersionUtils.getPackageName(this));


        // INVISIBLE rather than GONE keeps the badge's space in the layout whether or not a new
        // version exists.
        if(AppUpdater.getInstance().isNewVersion())
            redbag_iv.setVisibility(View.VISIBLE);
        else
            redbag_iv.setVisibility(View.INVISIBLE);

        cacheValue_tv.setText(GlideCacheUtil.getInstance().getCacheSize(this));
    }


    private void initEvent() {



        cacheValue_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears all Glide image caches, then updates the label, which ends on "0B".
                GlideCacheUtil.getInstance().clearImageAllCache(SysSetActivity.this);
                cacheValue_tv.setText(GlideCacheUtil.getInstance().getCacheSize(SysSetActivity.this));
                cacheValue_tv.setText("0B");
            }
        });


        changePassTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassActivity.show(SysSetActivity.this);
            }
        });

        changeArowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassActivity.show(SysSetActivity.this);
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Logout hands control to RouterUtils.navToLogin, and this screen is not finished here.
        logoutTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtils.navToLogin(SysSetActivity.this);
            }
        });

        // Tapping the version label runs UpdateUtils.checkVersion with this activity as context.
        versionCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUtils.checkVersion(SysSetActivity.this);
            }
        });
    }
}

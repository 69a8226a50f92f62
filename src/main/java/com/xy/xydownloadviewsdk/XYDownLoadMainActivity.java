/*
 * The download centre screen. It closes when the back arrow is tapped, and it fills its XYViewTab
 * with one fragment for classes still downloading and one for courses already downloaded.
 */
package com.xy.xydownloadviewsdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.xy.xydownloadviewsdk.fragment.downloaded.DownLoadedFragment;
import com.xy.xydownloadviewsdk.fragment.downloading.DownLoadingFragment;
import com.xy.xydownloadviewsdk.tabview.XYViewTab;

/**
 * The download centre: two tabs, the classes being downloaded and the downloaded courses.
 */
public class XYDownLoadMainActivity extends BaseActivity {

    /**
     * Starts the screen with a plain intent. Called from a context that is not an activity,
     * Android would need NEW_TASK, which this intent does not set.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, XYDownLoadMainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xy_download_main;
    }

    @Override
    protected void initView() {
        setStatusBarWhiteMode();
        findViewById(R.id.left_back_arrow_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes this activity; nothing is saved here.
                finish();
            }
        });
        ((XYViewTab) findViewById(R.id.download_view_tab))
                .addView("下载中", DownLoadingFragment.create())
                .addView("已下载", DownLoadedFragment.create())
                .build();
    }

    /**
     * Left empty: everything the screen shows is set up in initView.
     */
    @Override
    protected void initData() {
    }
}

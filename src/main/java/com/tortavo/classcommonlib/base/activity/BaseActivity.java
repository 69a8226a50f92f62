package com.tortavo.classcommonlib.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;

/**
 * The screens' base: sets up the window, shows the layout of getLayoutId, then calls initView
 * and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(getLayoutId());
        initView();
        initData();
    }

    /** Runs before the layout is set; subclasses add their own window settings and call super. */
    protected void initWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showCenterToast(String msg) {
        ToastUtils.showCenter(this, msg);
    }

    /** A white status bar with dark icons. */
    protected void setStatusBarWhiteMode() {
        StatusBarUtil.setStatusBarColor(this, android.R.color.white);
        StatusBarUtil.setImmersiveStatusBar(this, true);
    }
}

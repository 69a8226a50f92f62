/*
 * Shows a help page in an embedded WebView. The page address passes through HostSetting.map before
 * loading, and a WebViewClient that returns false keeps link taps inside the same view. The back
 * arrow destroys the WebView and then finishes.
 */
package com.tortavo.classmainsdk.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classnetlib.HostSetting;

public class QuestionActivity extends BaseActivity {
    private WebView webView;
    private AppCompatImageView backBtn;

    public static void show(Context context){
        Intent intent = new Intent(context, QuestionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webView);
        backBtn = findViewById(R.id.back_arrow_iv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    protected void initData() {
        // Loads in initData and relies on webView having already been found in initView.
        webView.loadUrl(HostSetting.map("https://www.edu.example/question/question_m.html"));

        initEvent();
    }

    private void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destroys the WebView before finishing, so the page is released when leaving
                // through this arrow.
                webView.destroy();
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回false，链接在当前WebView中加载
                return false;
            }
        });
    }

}

/*
 * show starts the screen with a title and a URL as intent extras. The base activity's hooks then
 * supply the layout, find the views and wire the back arrow, and fill the title and load the page.
 * initData uses the views found in initView, so it must run after it.
 */
package com.tortavo.classmainsdk.activity.agreement;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.R;
import com.tortavo.classnetlib.HostSetting;

/**
 * Shows one web page (the user agreement or the privacy policy) under its title.
 */
public class UserAgreementActivity extends BaseActivity {

    private AppCompatTextView titleTV;
    private WebView webView;

    /**
     * The extra keys "title" and "url" must match the keys read back in initData.
     */
    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        titleTV = findViewById(R.id.title_tv);
        webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        AppCompatImageView backBtn = findViewById(R.id.back_arrow_iv);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        titleTV.setText(getIntent().getStringExtra("title"));
        // The url extra is passed through HostSetting.map, and the page loaded is whatever address
        // that returns.
        webView.loadUrl(HostSetting.map(getIntent().getStringExtra("url")));
    }
}

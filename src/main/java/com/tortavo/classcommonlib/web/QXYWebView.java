/*
 * Shows a web page in a full-screen dialog with a title and a back image, switching the host
 * activity to portrait while open and back to landscape when closed through the back image or
 * cancel. The show overloads store the URL and title and load them directly only when the views
 * already exist; on the first show the views are still null, so Dialog.show triggers onCreate and
 * initView reads the stored fields instead. The context passed in must be an Activity, because
 * back and both show overloads cast it to set the orientation.
 */
package com.tortavo.classcommonlib.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

public class QXYWebView extends Dialog {

    private Context context;

    private TextView slWebTitle;
    private WebView slComWebView;
    private ImageView slBackImage;
    private String webUrl;
    private String titleText;

    public QXYWebView(Context mContext) {
        super(mContext,R.style.WebViewDialog);
        context = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qxy_dialog_webview);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView(){
        slBackImage = (ImageView) findViewById(R.id.slBackImage);
        slWebTitle = (TextView) findViewById(R.id.slWebTitle);

        slComWebView = (WebView) findViewById(R.id.slComWebView);
        slWebTitle.setText(titleText);
        slComWebView.loadUrl(webUrl);
        // Each followed link is loaded in this same view rather than handed to another app.
        slComWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        WebViewSettingUtils.initWebSettings(slComWebView);
        slBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // On dismiss the title is blanked and about:blank is loaded, so the previous page is
        // unloaded before the dialog is shown again.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (slWebTitle != null && slComWebView != null){
                    slWebTitle.setText("");
                    slComWebView.loadUrl("about:blank");
                }
            }
        });

    }

    /**
     * A plain dismiss() leaves the orientation alone; only this path, reached from the back image
     * and from cancel, restores landscape.
     */
    private void back(){
        dismiss();
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void show(String url,String title){
        titleText = title;
        webUrl = url;
        if (slWebTitle != null && slComWebView != null){
            slWebTitle.setText(titleText);
            slComWebView.loadUrl(webUrl);
        }
        show();
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void show(String url){
        titleText = "";
        webUrl = url;
        if (slWebTitle != null && slComWebView != null){
            slWebTitle.setText(titleText);
            slComWebView.loadUrl(webUrl);
        }
        show();
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Cancelling the dialog, such as with the back key, goes through back so the orientation is
     * restored as well.
     */
    @Override
    public void cancel() {
        back();
    }
}

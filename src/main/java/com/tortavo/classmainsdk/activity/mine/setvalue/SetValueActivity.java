/*
 * Edits the user's nickname. show() passes the current nickname in a Bundle under "nick", initData
 * puts it in the edit field, and the save button posts the field's text to the change-nick
 * endpoint. A reply that passes ResponseParse.checkOK triggers a UserInfoManager refresh. The
 * screen closes only if that refresh succeeds; otherwise it stays open with a toast.
 */
package com.tortavo.classmainsdk.activity.mine.setvalue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

public class SetValueActivity extends BaseActivity {


    private AppCompatImageView backImageView;

    private AppCompatImageView delTextImageView;
    private AppCompatEditText valueEditText;

    private TextView save_tv;

    /**
     * Nickname received from the launching intent, used only to prefill the field.
     */
    private String nick;

    /**
     * Wraps the value in a Bundle under "nick", the exact key initData reads. initData calls
     * getExtras() without a null check, so this is the expected way to open the screen.
     */
    public static void show(Context context,String value) {
        Bundle bundle = new Bundle();
        bundle.putString("nick", value);
        Intent intent = new Intent(context,SetValueActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setvalue;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        delTextImageView = (AppCompatImageView) findViewById(R.id.text_del_iv);
        valueEditText = (AppCompatEditText) findViewById(R.id.value_et);

        save_tv = (TextView) findViewById(R.id.save_tv);

        // Clearing leaves the field empty, and the save path sends whatever the field holds,
        // including an empty value.
        delTextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueEditText.setText("");
            }
        });
        backImageView = (AppCompatImageView) findViewById(R.id.back_arrow_iv);

        initEvent();

    }

    /**
     * Needs backImageView and save_tv bound, which initView does just before calling it.
     */
    private void initEvent(){

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNick();
            }
        });

    }

    @Override
    protected void initData() {

        // getExtras() returns null when the activity is started with no extras at all, which would
        // throw here. show() always supplies them.
        nick = getIntent().getExtras().getString("nick");

        // Writes into valueEditText, so this relies on initView having bound it.
        valueEditText.setText(nick);
    }


    /**
     * Posts the field content as nick_name with no trimming or length check here. Responses split
     * three ways: a rejection (checkOK false) shows the server message, an error shows the code's
     * message, and a failure shows a network toast.
     */
    public void changeNick() {

        RestClient.builder()
                .url(Api.CHANGE_NICK)
                .params("nick_name",valueEditText.getText())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParse.checkOK(response)){
                            showToast("修改昵称成功");
                            // A failed refresh keeps the screen open and reports a save failure,
                            // even though the server has already accepted the new nickname at this
                            // point.
                            UserInfoManager.getInstance().updateUserInfo(new UserInfoManager.OnUserInfoManager() {
                                @Override
                                public void onSuccess() {
                                    finish();
                                }

                                @Override
                                public void onError(String msg) {
                                    showToast("保存失败");
                                }
                            });
                        }else{
                            showToast(ResponseParse.getMsg(response));
                        }
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                showToast("修改昵称失败:" + msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                showToast("修改昵称失败:网络错误");
            }
        }).build().post();
    }

}

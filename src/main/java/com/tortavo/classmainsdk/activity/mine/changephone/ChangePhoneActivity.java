/*
 * Lets the user replace the account's phone number in two network steps: request an SMS code for
 * the new number, then submit the number together with that code. show() passes the current number
 * as the "phone" extra, which initView masks and displays before wiring the click handlers in
 * initEvent. Both handlers check the new number as a +86 number before calling getPhoneCode (GET)
 * or changePhoneSubmit (POST). On a successful change the new number is stored in XYPreference and
 * the shared UserInfoManager is refreshed before the screen closes. onDestroy releases the code
 * button's countdown.
 */
package com.tortavo.classmainsdk.activity.mine.changephone;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.KeyBoardUtils;
import com.tortavo.classcommonlib.utils.PhoneUtils;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.xyandroidplayskd.api.ResponseParse;
import com.tortavo.classmainsdk.view.SendCodeBtn;

/**
 * description: 替换手机号
 *
 */
public class ChangePhoneActivity extends BaseActivity {


    /**
     * Input for the new number. Its text is read again at each click and when a submit succeeds,
     * never cached in a field.
     */
    private AppCompatEditText newPhoneET;
    private AppCompatEditText codeET;
    private SendCodeBtn sendCodeBtn;
    private AppCompatButton submitSend;
    private AppCompatImageView back_arrow_iv;

    /**
     * Current number from the launching intent, used only to build the masked label.
     */
    private String oldPhone = "";
    private TextView old_phone_tv;


    /**
     * Entry point. The phone argument becomes the "phone" extra that initView reads, so callers
     * should pass the number to display.
     */
    public static void show(Context context, String phone) {
        Intent intent = new Intent(context,ChangePhoneActivity.class);
        intent.putExtra("phone",phone);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initView() {
        // getStringExtra gives null when the extra is absent, and the replaceAll below would then
        // throw, so this screen should be launched through show().
        oldPhone = getIntent().getStringExtra("phone");

        StatusBarUtil.setStatusBarColor(this, R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        newPhoneET      = (AppCompatEditText) findViewById(R.id.new_phone_et);
        codeET          = (AppCompatEditText) findViewById(R.id.code_et);
        sendCodeBtn     = (SendCodeBtn) findViewById(R.id.sendCodeBtn);
        submitSend      = (AppCompatButton) findViewById(R.id.submit_btn);
        old_phone_tv    =   (TextView)          findViewById(R.id.old_phone_tv);

        back_arrow_iv   = (AppCompatImageView) findViewById(R.id.back_arrow_iv);

        // Masks the middle four digits of the first run of eleven digits. For example,
        // "13812345678" is captured as 138, 1234 and 5678 and shown as "138****5678". A value with
        // fewer than eleven consecutive digits has no match and appears unchanged.
        String hiddenMiddleNumber = oldPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");

        old_phone_tv.setText(hiddenMiddleNumber);

        // Listeners are attached only after every view above is bound, because initEvent
        // dereferences each of them directly.
        initEvent();
    }


    private void initEvent() {
        back_arrow_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyboard(ChangePhoneActivity.this);
                // The field text is prefixed with +86 and checked against region 86, so the user
                // types only the national number. An invalid number stops here with a toast, and
                // no request is sent.
                if (!PhoneUtils.isPhoneNumberValid("+86" + newPhoneET.getText().toString(), "86"))
                    showCenterToast("手机格式不正确");
                else {
                    // No request is sent while the button reports that it cannot send, which keeps
                    // repeated taps from asking for more codes.
                    if (sendCodeBtn.isEnableSendCode()) {
                        getPhoneCode();
                    }
                }
            }
        });

        submitSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyboard(ChangePhoneActivity.this);
                // Uses the same number check as sending the code, then rejects a code that is
                // blank after trimming. The POST goes out only when both checks pass.
                if (!PhoneUtils.isPhoneNumberValid("+86" + newPhoneET.getText().toString(), "86"))
                    showCenterToast("手机格式不正确");
                else if (codeET.getText().toString().trim().equals(""))
                    showCenterToast("验证码不能为空");
                else
                    changePhoneSubmit();
            }
        });
    }


    /**
     * Requests a verification code for the number currently in the field via GET, with area_code
     * fixed to 86. Error callbacks receive a code and a message while failures receive nothing, so
     * only the error toast can include details.
     */
    private void getPhoneCode() {
        RestClient.builder()
                .url(Api.CHANGE_PHONE_AUTH_CODE)
                .params("mobile", newPhoneET.getText().toString())
                .params("area_code", "86")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        int code = ResponseParse.getCode(response);

                        // The countdown starts only when the response code is 0. Any other code
                        // leaves the button untouched and shows the server's message.
                        if (code == 0) {
                            sendCodeBtn.startCode();
                            Toast.makeText(ChangePhoneActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                        } else
                            showToast(ResponseParse.getMsg(response));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        Toast.makeText(ChangePhoneActivity.this, "发送验证码失败"+msg, Toast.LENGTH_SHORT).show();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(ChangePhoneActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
                    }
                })
                .build().get();
    }


    /**
     * Submits the area code, the new number and the code via POST. The code is sent as typed,
     * untrimmed, even though the emptiness check trimmed it.
     */
    private void changePhoneSubmit() {
        RestClient.builder()
                .url(Api.CHANGE_PHONE)
                .params("area_code", "86")
                .params("mobile", newPhoneET.getText().toString())
                .params("auth_code", codeET.getText().toString())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The screen closes once the shared user info refresh has finished. If
                        // the refresh fails, the screen still closes, since the number was
                        // already changed.
                        if (ResponseParse.getCode(response) == 0) {
                            showCenterToast("手机号修改成功");
                            // Stores the field's text as it is at response time, and does so
                            // before the user info refresh starts.
                            XYPreference.setMobile(newPhoneET.getText().toString());
                            UserInfoManager.getInstance().updateUserInfo(new UserInfoManager.OnUserInfoManager() {
                                @Override
                                public void onSuccess() {
                                    finish();
                                }

                                @Override
                                public void onError(String msg) {
                                    finish();
                                }
                            });
                        } else
                            showToast(ResponseParse.getMsg(response));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        showCenterToast("手机号修改失败");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                        showCenterToast("网络错误，修改失败");
                    }
                })
                .build().post();
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initView has bound sendCodeBtn.
        super.onDestroy();
        //清空倒计时的监听
        if (sendCodeBtn != null) sendCodeBtn.cleanTime();
    }
}

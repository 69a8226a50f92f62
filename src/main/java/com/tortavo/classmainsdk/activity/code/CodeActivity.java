/*
 * Shows the SMS code entry screen for the register, login and password-recovery flows. It picks
 * the verification endpoint from the type in the launching Intent and posts the entered code
 * there. A 60-second countdown in timeTV starts when the screen opens and again after each
 * successful resend, and resend taps are ignored while that label has text. When the server
 * returns a zero result code, codeSuccess routes on by type. The Timer is cancelled in onDestroy
 * so ticks stop with the screen.
 */
package com.tortavo.classmainsdk.activity.code;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.KeyBoardUtils;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.data.CodeType;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;
import com.tortavo.classmainsdk.view.CodeInputView;

import java.util.Timer;

public class CodeActivity extends BaseActivity implements ITimerListener {
    private CodeInputView codeInputView;
    private AppCompatTextView phoneTipTV;
    private AppCompatTextView reSendCodeTV;
    private AppCompatTextView timeTV;
    private AppCompatImageView backBtn;

    /**
     * Countdown length in seconds; startTime resets curTime to it each time.
     */
    private final int MAXTIME = 60;
    private int curTime = 0;
    private Timer mTimer;

    private boolean isEnableSendCode = false;

    private int type;
    private String area;
    private String phone;
    private String smsCode;

    /**
     * Endpoint used both for verifying and for resending; initData sets it from type, and it stays
     * null if type matches none of the three CodeType values.
     */
    private String api = null;

    /**
     * Puts type, phone and area into the Intent extras under the keys initData reads back, so
     * those key strings must stay in step.
     */
    public static void show(Context context, int type, String area, String phone) {
        Intent intent = new Intent(context, CodeActivity.class);
        Bundle bundleObject = new Bundle();
        bundleObject.putInt("type", type);
        bundleObject.putString("phone", phone);
        bundleObject.putString("area", area);
        intent.putExtras(bundleObject);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code;
    }

    @Override
    protected void initView() {
        codeInputView = (CodeInputView) findViewById(R.id.codeInput_view);
        phoneTipTV = (AppCompatTextView) findViewById(R.id.phone_code_info);
        reSendCodeTV = (AppCompatTextView) findViewById(R.id.reSendCodeTV);
        timeTV = (AppCompatTextView) findViewById(R.id.timeTV);
        backBtn = (AppCompatImageView) findViewById(R.id.back_arrow_iv);

        initEvent();
    }

    @Override
    protected void initData() {
        Bundle bundleObject = getIntent().getExtras();
        type = bundleObject.getInt("type");
        phone = bundleObject.getString("phone");
        area = bundleObject.getString("area");
        phoneTipTV.setText("短信已发送至+" + area + " " + phone);
        timeTV.setText("");

        if (type == CodeType.CODETYPE_REGISTER) {
            api = Api.REG_AUTH_CODE;
        } else if (type == CodeType.CODETYPE_LOGIN) {
            api = Api.LOGIN_AUTH_CODE;
        } else if (type == CodeType.CODETYPE_GETPASS) {
            api = Api.GET_PASS_AUTH_CODE;
        }

        // Only the countdown starts here; no code request is made when the screen opens.
        startTime();
    }

    private void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeInputView.setOnInputListener(new CodeInputView.OnInputListener() {
            @Override
            public void onInput() {

            }

            @Override
            public void onSucess(String code) {
                KLog.d(code);
                smsCode = code;
                checkCode();
            }
        });

        reSendCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timeTV is empty only before startTime runs or after cleanTime clears it at the
                // end of the countdown, so this text check is what blocks resending during the 60
                // seconds.
                if (timeTV.getText().toString().equals("")) {
                    reqCode();
                }
            }
        });
    }

    /**
     * Posts phone, area and the entered code to api. The success callback moves to the UI thread
     * before parsing, and a result code of 0 means the code was accepted.
     */
    private void checkCode() {
        KeyBoardUtils.hideKeyboard(this);
        RestClient.builder()
                .url(api)
                .params("mobile", phone)
                .params("area_code", area)
                .params("auth_code", smsCode)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int op = ResponseParse.getCode(response);
                                if (op == 0) {
                                    codeSuccess();
                                } else {
                                    showCenterToast(ResponseParse.getMsg(response));
                                }
                            }
                        });
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        showCenterToast(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        showCenterToast("网络错误！");
                    }
                })
                .build()
                .post();
    }

    private void reqCode() {
        KeyBoardUtils.hideKeyboard(this);
        // Requests a fresh code from the same api. Only a 0 result code restarts the countdown, so
        // a rejected request leaves resend available.
        ApiUtils.reqCode(api, area, phone, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                String response = (String) data;
                int op = ResponseParse.getCode(response);
                if (op == 0) {
                    showCenterToast("发送验证码成功");
                    startTime();
                } else {
                    showCenterToast(ResponseParse.getMsg(response));
                }
            }

            @Override
            public void onError(int code, String msg) {
                showCenterToast("发送验证码失败:"+msg);
            }
        });

    }

    /**
     * Routes by type. Register and password recovery carry phone, area and the verified smsCode on
     * to the next screen, while login stores the mobile number and opens the main screen.
     */
    public void codeSuccess() {
        if (type == CodeType.CODETYPE_REGISTER) {
            RouterUtils.navToNewPass(this, phone, area, smsCode, false);
        } else if (type == CodeType.CODETYPE_LOGIN) {
            XYPreference.setMobile(phone);
            RouterUtils.navToMain(this, false);
        } else if (type == CodeType.CODETYPE_GETPASS) {
            RouterUtils.navToSetPass(this, phone, area, smsCode, false);
        }
    }

    /**
     * Cancels any running timer before making a new one, so two timers never tick curTime
     * together. The label shows 60s at once, and the first tick comes one second later.
     */
    private void startTime() {
        isEnableSendCode = false;
        cleanTime();

        mTimer = new Timer();
        curTime = MAXTIME;
        timeTV.setText(curTime + "s");
        BaseTimerTask task = new BaseTimerTask(this);
        mTimer.schedule(task, 1000, 1000);
    }

    /**
     * Clearing timeTV here is what re-enables resend in the click handler; the text is cleared
     * only when a timer existed.
     */
    private void cleanTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            timeTV.setText("");
        }
        isEnableSendCode = true;
    }

    @Override
    protected void onDestroy() {
        cleanTime();
        super.onDestroy();
    }

    @Override
    public void onTimer() {
        CodeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UI thread
                curTime -= 1;
                if (curTime < 1) {
                    cleanTime();
                } else {
                    timeTV.setText(curTime + "s");
                }
            }
        });
    }
}

/*
 * Collects a phone number and area code for password recovery, requests an SMS code, and on
 * success opens CodeActivity in its password-recovery mode. The get-code button's selected state
 * doubles as its enabled flag: updateView selects it only for a number that passes validation, and
 * reqCode clears it while the request is in flight. Tapping the area label opens
 * CountryAreaActivity, whose result replaces curAreaCode and rechecks the number.
 */
package com.tortavo.classmainsdk.activity.getpass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.KeyBoardUtils;
import com.tortavo.classcommonlib.utils.PhoneUtils;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.country.CountryAreaActivity;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.data.CodeType;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;
import com.tortavo.classmainsdk.view.GetCodeButton;

public class GetPassActivity extends BaseActivity {
    private GetCodeButton getCodeBtn;
    private AppCompatImageView delPhoneBtn;
    private AppCompatImageView backBtn;
    private AppCompatEditText phoneEdit;
    private AppCompatTextView localCode_tv;

    // 默认中国
    private int curAreaCode = 86;

    public static void show(Context context) {
        Intent intent = new Intent(context, GetPassActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_getpass;
    }

    @Override
    protected void initView() {
        getCodeBtn = (GetCodeButton) findViewById(R.id.getcode_btn);
        backBtn = (AppCompatImageView) findViewById(R.id.back_arrow_iv);
        delPhoneBtn = (AppCompatImageView) findViewById(R.id.text_del_phone_iv);
        delPhoneBtn.setVisibility(View.INVISIBLE);
        phoneEdit = (AppCompatEditText) findViewById(R.id.phone_et);
        localCode_tv = (AppCompatTextView) findViewById(R.id.localCode_tv);
        localCode_tv.setText("+" + curAreaCode);

        initEvent();
    }

    private void initEvent() {
        localCode_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 103 must match the check in onActivityResult, or the chosen area is
                // never applied.
                CountryAreaActivity.show(GetPassActivity.this, 103);
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                if (getCodeBtn.isSelected()) {
                    // Taps while the button is unselected do nothing, which covers both an invalid
                    // number and a request that is still running.
                    reqCode();
                }
            }
        });

        delPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates on every keystroke, so the button and the delete icon track the
                // text as it is typed.
                updateView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        // Runs once at start, so the empty field begins with the button unselected and the delete
        // icon hidden.
        updateView();
    }

    /**
     * Three cases: empty or whitespace-only text deselects the button and hides the delete icon; a
     * valid number selects the button and shows the icon; any other text shows the icon but
     * deselects the button. The number is checked as "+" plus curAreaCode plus the raw text, so
     * area 44 with text 7700900000 gives "+447700900000", and "86" is always passed as the region
     * argument.
     */
    private void updateView() {
        if (phoneEdit.getText().toString().trim().equals("")) {
            getCodeBtn.setSelected(false);
            delPhoneBtn.setVisibility(View.INVISIBLE);
        } else if (PhoneUtils.isPhoneNumberValid("+" + curAreaCode + phoneEdit.getText(), "86")) {
            getCodeBtn.setSelected(true);
            delPhoneBtn.setVisibility(View.VISIBLE);
        } else {
            getCodeBtn.setSelected(false);
            delPhoneBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            // data is null when the picker closes without setting a result, and the current area
            // is then kept.
            if (data != null) {
                Bundle bundleObject = data.getExtras();
                bundleObject.getString("name");
                // The returned code string must be a plain integer such as "44", or parseInt
                // throws.
                curAreaCode = Integer.parseInt(bundleObject.getString("code"));

                localCode_tv.setText("+" + curAreaCode);
                updateView();
            }
        }
    }

    private void reqCode() {
        KeyBoardUtils.hideKeyboard(this);
        // Deselecting first stops a second tap from sending another request before this one
        // answers.
        getCodeBtn.setSelected(false);

        final LoadingDialog loaderUtils = new LoadingDialog();
        loaderUtils.showLoading(this);
        // Area code and number are sent as strings, and the loading dialog is closed in both
        // callbacks.
        ApiUtils.reqCode(Api.GET_PASS_AUTH_CODE, "" + curAreaCode, phoneEdit.getText().toString(), new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                loaderUtils.closeLoading();
                String response = (String) data;
                int op = ResponseParse.getCode(response);
                // A result code of 0 means the SMS was sent: the button is reselected,
                // CodeActivity opens with the same area and number, and the button starts its own
                // countdown.
                if (op == 0) {
                    getCodeBtn.setSelected(true);
                    showCenterToast("发送验证码成功");
                    RouterUtils.navToCode(GetPassActivity.this, CodeType.CODETYPE_GETPASS, "" + curAreaCode, phoneEdit.getText().toString(), true);
                    getCodeBtn.startTime();
                } else {
                    getCodeBtn.setSelected(false);
                    showCenterToast(ResponseParse.getMsg(response));
                }
            }

            @Override
            public void onError(int code, String msg) {
                loaderUtils.closeLoading();
                getCodeBtn.setSelected(false);
                showCenterToast(msg);
            }
        });
    }


}

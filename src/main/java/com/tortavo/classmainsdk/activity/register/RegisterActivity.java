/*
 * Runs a registration screen where the user enters a phone number and requests a registration
 * verification code for it. Each edit to the number, and each area-code change, reruns updateView.
 * updateView validates the number against curAreaCode and sets regButton's selected state, which
 * acts as the enabled flag for sending. The area code is picked in CountryAreaActivity and comes
 * back through onActivityResult under request code 100. A successful send opens the code-entry
 * screen through RouterUtils and starts the button's countdown.
 */
package com.tortavo.classmainsdk.activity.register;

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
import android.widget.TextView;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.KeyBoardUtils;
import com.tortavo.classcommonlib.utils.PhoneUtils;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.agreement.UserAgreementActivity;
import com.tortavo.classmainsdk.activity.country.CountryAreaActivity;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.data.CodeType;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;
import com.tortavo.classmainsdk.view.GetCodeButton;

public class RegisterActivity extends BaseActivity {

    private GetCodeButton regButton;
    private AppCompatImageView backBtn;
    private AppCompatImageView delPhoneBtn;
    private AppCompatEditText phoneEdit;
    private AppCompatTextView localCode_tv;
    private TextView user_proto_tv;
    private TextView user_priv_tv;
    /**
     * Country calling code without the plus sign. It starts at 86, is replaced by the country
     * picker's result, is prefixed with "+" for validation and is sent as a plain string in the
     * request.
     */
    private int curAreaCode = 86;


    public static void show(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        regButton = findViewById(R.id.reg_btn);
        backBtn = findViewById(R.id.back_arrow_iv);
        delPhoneBtn = findViewById(R.id.text_del_phone_iv);
        // Hidden at start because the field begins empty; updateView shows it once any non-blank
        // text is present.
        delPhoneBtn.setVisibility(View.INVISIBLE);
        phoneEdit = findViewById(R.id.phone_et);
        localCode_tv = findViewById(R.id.localCode_tv);
        user_proto_tv = findViewById(R.id.user_proto_tv);
        user_priv_tv = findViewById(R.id.user_priv_tv);
        // Must run after every view above is assigned, since the listeners dereference these
        // fields.
        initEvent();
    }

    private void initEvent() {
        user_proto_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserAgreementActivity.show(RegisterActivity.this, "用户协议", "https://classroom.example/user_agreement.html");
            }
        });
        user_priv_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserAgreementActivity.show(RegisterActivity.this, "隐私政策", "https://classroom.example/privacy_policy.html");
            }
        });

        localCode_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 must match the check in onActivityResult, or the chosen area
                // code is ignored.
                CountryAreaActivity.show(RegisterActivity.this, 100);
            }
        });

        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected means a valid number with no request in flight, so taps on an invalid
                // number or during a send do nothing.
                if (regButton.isSelected())
                    reqCode();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        delPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEdit.setText("");
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Revalidates on every keystroke, including the clear done by delPhoneBtn.
                updateView();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A blank or whitespace-only field deselects the button and hides the clear icon. Any other
     * text shows the clear icon and selects the button only if the full number validates. For
     * example, with curAreaCode 44 and text "123", the string checked is "+44123".
     */
    private void updateView() {
        if (phoneEdit.getText().toString().trim().equals("")) {
            regButton.setSelected(false);
            delPhoneBtn.setVisibility(View.INVISIBLE);
        } else {
            if (PhoneUtils.isPhoneNumberValid("+" + curAreaCode + phoneEdit.getText(), "86")) {
                regButton.setSelected(true);
                delPhoneBtn.setVisibility(View.VISIBLE);
            } else {
                regButton.setSelected(false);
                delPhoneBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code passed to CountryAreaActivity
        if (requestCode == 100 && data != null) {
            Bundle bundle = data.getExtras();
            String name = bundle.getString("name");
            // The "code" extra must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException.
            curAreaCode = Integer.parseInt(bundle.getString("code"));
            localCode_tv.setText("+" + curAreaCode);
            // The same digits can become valid or invalid under a new area code, so the button
            // state is recomputed.
            updateView();
        }
    }

    @Override
    protected void initData() {

    }

    private void reqCode() {
        KeyBoardUtils.hideKeyboard(this);
        // Deselecting blocks repeat sends while the request is pending; every callback path
        // selects it again.
        regButton.setSelected(false);
        //活动中调用request请求
        final LoadingDialog loaderUtils = new LoadingDialog();
        loaderUtils.showLoading(this);
        ApiUtils.reqCode(Api.REG_AUTH_CODE, curAreaCode + "", phoneEdit.getText().toString(), new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                loaderUtils.closeLoading();
                String jsonStr = (String) data;
                int code = ResponseParse.getCode(jsonStr);
                if (code == 0) {
                    regButton.setSelected(true);
                    showCenterToast("发送验证码成功");
                    // The phone is read from the field again here, after the response arrives. The
                    // button countdown starts only after navigation, on success.
                    RouterUtils.navToCode(RegisterActivity.this, CodeType.CODETYPE_REGISTER, curAreaCode + "", phoneEdit.getText().toString(), true);
                    regButton.startTime();
                } else {
                    regButton.setSelected(true);
                    showCenterToast(ResponseParse.getMsg(jsonStr));
                }
            }

            @Override
            public void onError(int code, String msg) {
                loaderUtils.closeLoading();
                showCenterToast("发送验证码失败");
                regButton.setSelected(true);
            }


        });
    }
}

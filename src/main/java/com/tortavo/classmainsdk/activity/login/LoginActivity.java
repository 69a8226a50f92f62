/*
 * Hosts the login screen, whose layout holds an account-login view and a phone-login view but
 * shows only one at a time. The loginType field drives that choice: tapping the switch text flips
 * it between the two constants, and updateView reapplies visibility and the switch label. Other
 * links open registration, password recovery and two agreement pages. A result with request code
 * 101 carries a code string, which is parsed to an int and handed to the phone view.
 */
package com.tortavo.classmainsdk.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.agreement.UserAgreementActivity;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.view.AccountLoginView;
import com.tortavo.classmainsdk.view.PhoneLoginView;

public class LoginActivity extends BaseActivity {
    //登录类型：账号登陆
    public static final int LOGIN_TYPE_ACCOUNT = 0;
    //登录类型：手机号登陆
    public static final int LOGIN_TYPE_PHONE = 2;

    /**
     * Starts on account login; any value other than LOGIN_TYPE_ACCOUNT, not only LOGIN_TYPE_PHONE,
     * takes the phone branch in updateView.
     */
    private int loginType = LOGIN_TYPE_ACCOUNT;

    private AppCompatTextView switchLoginType;
    private AccountLoginView accountLoginView;
    private PhoneLoginView phoneLoginView;
    private AppCompatTextView newRegisterTextView;
    private AppCompatTextView forgetPassTextView;

    private TextView user_proto_tv;
    private TextView user_priv_tv;

    /**
     * Starts the screen with a plain intent and no extras, so every new instance begins with
     * loginType at LOGIN_TYPE_ACCOUNT.
     */
    public static void show(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.setStatusBarColor(this, R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        super.initWindow();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        XYPreference.cleanHeader();

        switchLoginType = findViewById(R.id.switch_login_type);
        accountLoginView = findViewById(R.id.account_login_view);
        phoneLoginView = findViewById(R.id.phone_login_view);

        newRegisterTextView = findViewById(R.id.new_register_tv);
        forgetPassTextView = findViewById(R.id.forget_pass_tv);

        user_proto_tv = findViewById(R.id.user_proto_tv);
        user_priv_tv = findViewById(R.id.user_priv_tv);

        // Must follow the lookups above, because updateView dereferences both login views and the
        // switch; this first call shows the account view.
        updateView();

        //监听事件
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initEvent(){
        switchLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two constants, e.g. ACCOUNT (0) becomes PHONE (2) and PHONE
                // becomes ACCOUNT, so repeated taps alternate.
                loginType = loginType == LOGIN_TYPE_ACCOUNT ? LOGIN_TYPE_PHONE : LOGIN_TYPE_ACCOUNT;
                updateView();
            }
        });

        newRegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtils.navToReg(LoginActivity.this, true);
            }
        });

        forgetPassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtils.navToGetPass(LoginActivity.this, true);
            }
        });

        user_proto_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement screen with a title and a page address; the privacy link
                // below does the same with its own pair.
                UserAgreementActivity.show(LoginActivity.this, "用户协议", "https://edu.example/user_agreement.html");
            }
        });

        user_priv_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.show(LoginActivity.this, "隐私政策", "https://edu.example/privacy_policy.html");
            }
        });
    }


    /**
     * Uses GONE rather than INVISIBLE, so the hidden view takes no space; the switch label names
     * the other mode, e.g. while the account view shows, it reads the phone-login string.
     */
    private void updateView(){
        if (loginType == LOGIN_TYPE_ACCOUNT) {
            accountLoginView.setVisibility(View.VISIBLE);
            phoneLoginView.setVisibility(View.GONE);
            switchLoginType.setText(R.string.login_phone);
        }else {
            accountLoginView.setVisibility(View.GONE);
            phoneLoginView.setVisibility(View.VISIBLE);
            switchLoginType.setText(R.string.login_account);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 101 with result data is handled here; every other result is passed to
        // the superclass only.
        if (requestCode == 101 && data != null) {
            Bundle bundle = data.getExtras();
            String name = bundle.getString("name");
            String code = bundle.getString("code");

            // The "code" extra must be a decimal integer string, e.g. "86" becomes 86, before it
            // reaches the phone view.
            phoneLoginView.setCode(Integer.parseInt(code));
        }
    }
}

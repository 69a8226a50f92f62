/*
 * Provides a mobile-and-password login form whose state is recomputed by updateView after every
 * text change, focus change, field clear and prefill. updateView marks the login button selected
 * only when both fields hold non-blank text. It shows each field's clear icon only while that
 * field has focus and non-blank text. A click on the selected button sends a login request and
 * shows a loading dialog; each of the three outcomes closes the dialog, and a success response
 * navigates to the main screen. The hosting context has to be an Activity, because it is cast to
 * one for the keyboard and the dialog.
 */
package com.tortavo.classmainsdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.KeyBoardUtils;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.StringUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

/**
 * 账号登入
 */

public class AccountLoginView extends BaseLayout {
    private AppCompatEditText accountEdit;
    private AppCompatEditText passEdit;
    private AppCompatButton loginBtn;
    private AppCompatImageView delAccountBtn;
    private AppCompatImageView delPassAcountBtn;
    /**
     * Focus flags set by the focus listeners, kept because updateView needs them to decide whether
     * each clear icon shows.
     */
    private boolean accountEdFource = false;
    private boolean passEdFource = false;

    public AccountLoginView(Context context) {
        super(context);
    }

    public AccountLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        delAccountBtn = bindViewId(R.id.text_del_account_iv);
        delAccountBtn.setVisibility(INVISIBLE);
        delPassAcountBtn = bindViewId(R.id.text_del_pass_iv);
        delPassAcountBtn.setVisibility(INVISIBLE);
        accountEdit = bindViewId(R.id.account_et);
        passEdit = bindViewId(R.id.pass_et);
        loginBtn = bindViewId(R.id.login_btn);
        // The selected state doubles as the enabled flag: the click handler only logs in while it
        // is true.
        loginBtn.setSelected(false);
        initEvent();
        updateView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_account_login;
    }

    @Override
    protected void initData() {
        // Prefills the account field with the stored last login mobile when one exists, then
        // refreshes the button and the icons.
        String mobile = XYPreference.getLastLoginMobile();
        if(!StringUtils.isEmpty(mobile)){
            accountEdit.setText(mobile);
        }
        updateView();
    }

    private void initEvent() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every click, even when the form is incomplete and no
                // request is sent.
                KeyBoardUtils.hideKeyboard((Activity)getContext());
                if (loginBtn.isSelected()) {
                    login();
                }
            }
        });
        delAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing a field leaves it blank, so the following updateView also makes the
                // login button unselected.
                accountEdit.setText("");
                updateView();
            }
        });
        delPassAcountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passEdit.setText("");
                updateView();
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               updateView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               accountEdFource = hasFocus;
               updateView();
            }
        });
        passEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               passEdFource=hasFocus;
               updateView();
            }
        });
    }

    /**
     * Blank means empty after trim, so an account of three spaces leaves the button unselected and
     * its clear icon hidden.
     */
    private void updateView() {
        //登入按钮
        if (!accountEdit.getText().toString().trim().equals("") && !passEdit.getText().toString().trim().equals("")) {
            loginBtn.setSelected(true);
        } else {
            loginBtn.setSelected(false);
            delAccountBtn.setVisibility(INVISIBLE);
            delPassAcountBtn.setVisibility(INVISIBLE);
        }
        // These checks run after the branch above and set each icon again, so focus and text alone
        // decide visibility: a focused account field holding "138" shows its icon even while the
        // password is empty.
        if (accountEdFource && !accountEdit.getText().toString().trim().equals("")){
            delAccountBtn.setVisibility(VISIBLE);
        }else{
            delAccountBtn.setVisibility(INVISIBLE);
        }
        if (passEdFource && !passEdit.getText().toString().trim().equals("")){
            delPassAcountBtn.setVisibility(VISIBLE);
        }else{
            delPassAcountBtn.setVisibility(INVISIBLE);
        }
    }

    private void login() {
        final LoadingDialog loaderUtils = new LoadingDialog();
        loaderUtils.showLoading((Activity) getContext());
        // Sends area code 86 with the raw field texts, not trimmed, so leading or trailing spaces
        // reach the server.
        RestClient.builder().url(Api.LOGIN).params("area_code","86")
                .params("mobile", accountEdit.getText().toString())
                .params("passwd",passEdit.getText().toString())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A response code of 0 counts as success: the entered number is stored
                        // through XYPreference before the dialog closes and the main screen opens,
                        // and any other code shows the server's message.
                        if (ResponseParse.getCode(response)==0){
                            XYPreference.setMobile(accountEdit.getText().toString());
                            loaderUtils.closeLoading();
                            //登陆成功
                            RouterUtils.navToMain(getContext(),false);
                        }else{
                           ToastUtils.showCenter(mContext,ResponseParse.getMsg(response));
                            loaderUtils.closeLoading();
                        }
                    }
                }).error(new IError() {
            // The error callback's message is shown after a fixed prefix; its code is not used.
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showCenter(mContext,"登录失败:"+msg);
                loaderUtils.closeLoading();
            }
        }).failure(new IFailure() {
            // Failure carries no detail, so a fixed network-error text is shown.
            @Override
            public void onFailure() {
                ToastUtils.showCenter (mContext,"登录失败: 网络异常");
                loaderUtils.closeLoading();
            }
        }).build().post();
    }
}

/*
 * Registers a new account from a phone number, area code and verification code passed in through
 * show, plus a password the user types twice. Every text change, focus change and clear-icon tap
 * on the two fields goes to updateView, which keeps the confirm button's selected flag and both
 * clear icons in step with the input. Confirm proceeds only when the button is selected and
 * checkPass passes. reqRegister then posts the form, and on a zero result code saves the phone
 * number and calls autoLogin. autoLogin routes to the main screen, or to the login screen if that
 * silent login fails.
 */
package com.tortavo.classmainsdk.activity.getpass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.KeyBoardUtils;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.PassUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

/**
 * 设置新密码
 */
public class NewPassActivity extends BaseActivity {

  private AppCompatImageView backBtn;
  private AppCompatButton okBtn;

  private AppCompatEditText passEditText;
  private AppCompatEditText passAgainEditText;
  private AppCompatImageView delSetPassBtn;
  private AppCompatImageView delSetPassaginBtn;
  private boolean setPassEdFource = false;
  private boolean setPassAginEdFource = false;

  private String code;
  private String phone;
  private String area;

  /**
   * Packs the three values into extras under the keys phone, area and code. initData reads them
   * back by the same keys, so renaming a key here means renaming it there too.
   */
  public static void show(Context context, String phone, String area, String code) {
    Intent intent = new Intent(context, NewPassActivity.class);

    Bundle bundle = new Bundle();
    bundle.putString("phone", phone);
    bundle.putString("area", area);
    bundle.putString("code", code);
    intent.putExtras(bundle);

    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_newpass_activity;
  }

  @Override
  protected void initView() {
    passEditText = (AppCompatEditText) findViewById(R.id.setpass_et);
    passAgainEditText = (AppCompatEditText) findViewById(R.id.setpass_agin_et);

    okBtn = (AppCompatButton) findViewById(R.id.ok_btn);
    // The button's selected state serves as its enabled flag, because the click handler tests
    // isSelected. Starting unselected keeps an untouched form from being submitted.
    okBtn.setSelected(false);

    backBtn = (AppCompatImageView) findViewById(R.id.back_arrow_iv);

    delSetPassBtn = (AppCompatImageView) findViewById(R.id.text_del_setpass_iv);
    delSetPassaginBtn = (AppCompatImageView) findViewById(R.id.text_del_setpassagin_iv);

    initEvent();
  }

  @Override
  protected void initData() {
    // Expects the extras written by show. The code read here is the verification code sent as
    // auth_code, not the server result code read in reqRegister.
    Bundle bundle = getIntent().getExtras();
    code = bundle.getString("code");
    phone = bundle.getString("phone");
    area = bundle.getString("area");
  }

  private void initEvent() {
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KeyBoardUtils.hideKeyboard(NewPassActivity.this);
        // Both guards are needed. Selected only means both fields are non-blank, while checkPass
        // also tests the format and that the entries match, showing a toast with the reason when
        // either fails.
        if (okBtn.isSelected() && checkPass()) {
          reqRegister();
        }
      }
    });

    passEditText.addTextChangedListener(new TextWatcher() {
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

    passAgainEditText.addTextChangedListener(new TextWatcher() {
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

    // The focus flags let updateView show a field's clear icon only while that field has focus, so
    // the icon disappears when the user moves to the other input.
    passEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        setPassEdFource = hasFocus;
        updateView();
      }
    });

    passAgainEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        setPassAginEdFource = hasFocus;
        updateView();
      }
    });

    delSetPassBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // setText also fires this field's text watcher, so the explicit updateView repeats that
        // refresh. It leaves the button and icons correct after clearing either way.
        passEditText.setText("");
        updateView();
      }
    });

    delSetPassaginBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        passAgainEditText.setText("");
        updateView();
      }
    });
  }

  /**
   * 更新按钮和输入框状态
   */
  private void updateView() {
    // Trimmed text is tested, so a field holding only spaces counts as empty. With three spaces in
    // the first field and anything in the second, the button stays unselected.
    if (passEditText.getText().toString().trim().equals("")
        || passAgainEditText.getText().toString().trim().equals("")) {
      okBtn.setSelected(false);
    } else {
      okBtn.setSelected(true);
    }

    // A clear icon shows only when its field is focused and non-blank. INVISIBLE rather than GONE
    // keeps the icon's space in the layout.
    if (setPassEdFource
        && !passEditText.getText().toString().trim().equals("")) {
      delSetPassBtn.setVisibility(View.VISIBLE);
    } else {
      delSetPassBtn.setVisibility(View.INVISIBLE);
    }
    if (setPassAginEdFource
        && !passAgainEditText.getText().toString().trim().equals("")) {
      delSetPassaginBtn.setVisibility(View.VISIBLE);
    } else {
      delSetPassaginBtn.setVisibility(View.INVISIBLE);
    }
  }

  private boolean checkPassFormat() {
    // Only the first field is format-checked here. The second is validated solely by the equality
    // test in checkPass.
    return PassUtils.checkPass(passEditText.getText().toString());
  }

  /**
   * 校验输入的密码
   */
  private boolean checkPass() {
    if (!checkPassFormat()) {
      showCenterToast("密码不符合要求");
      return false;
    }

    // The strings are compared untrimmed, although updateView trims. So "abc123" and "abc123 "
    // select the button yet fail here as a mismatch.
    if (!passEditText.getText().toString().equals(
        passAgainEditText.getText().toString())) {
      showCenterToast("输入密码不一致");
      return false;
    }
    return true;
  }

  /**
   * 请求注册确认
   */
  private void reqRegister() {
    KeyBoardUtils.hideKeyboard(this);
    // The dialog is closed in each of the three callbacks below. A new outcome path that skipped
    // closeLoading would leave it on screen.
    final LoadingDialog loaderUtils = new LoadingDialog();
    loaderUtils.showLoading(this);

    RestClient.builder()
        .url(Api.REGISTER)
        .params("area_code", area)
        .params("mobile", phone)
        .params("auth_code", code)
        .params("passwd", (passEditText.getText().toString()))
        .params("name", "")
        .success(new ISuccess() {
          @Override
          public void onSuccess(String response) {
            loaderUtils.closeLoading();
            // This local code is the server's result code and shadows the verification-code field.
            // Zero means success; any other value shows the server message after the failure
            // prefix.
            int code = ResponseParse.getCode(response);
            if (code == 0) {
              showCenterToast("注册成功");
              XYPreference.setMobile(phone);
              // Registration has already succeeded and the mobile is stored before this call. An
              // auto-login error therefore leads to the login screen rather than back to this
              // form.
              autoLogin();
            } else {
              showCenterToast("注册失败："
                  + ResponseParse.getMsg(response));
            }
          }
        }).error(new IError() {
      @Override
      public void onError(int code, String msg) {
        loaderUtils.closeLoading();
        showCenterToast("注册失败：" + msg);
      }
    }).failure(new IFailure() {
      @Override
      public void onFailure() {
        loaderUtils.closeLoading();
        showCenterToast("网络异常，注册失败");
      }
    }).build().post();
  }

  /**
   * 自动登录
   */
  private void autoLogin() {
    ApiUtils.autoLogin(this, new ApiUtils.ApiUtilsListener() {
      @Override
      public void onSuccess(Object response) {
        RouterUtils.navToMain(NewPassActivity.this, false);
      }

      @Override
      public void onError(int code, String msg) {
        RouterUtils.navToLogin(NewPassActivity.this);
      }
    });
  }
}

/*
 * Resets a password using a phone number, area code and verification code passed in through show,
 * plus a new password typed twice. Every edit, focus change and clear tap on the two fields feeds
 * into updateView, which keeps the confirm button's selected flag and the clear icons current.
 * Confirm runs checkPass and then setPassData, which posts to the reset endpoint. On a zero result
 * code it sends the user to the login screen; other outcomes show the server or network message
 * and leave the form as it is.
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
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.PassUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

/**
 * 设置新密码
 */
public class SetPassActivity extends BaseActivity {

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
   * Writes the extras under phone, area and code, the same keys initData reads back.
   */
  public static void show(Context context, String phone, String area, String code) {
    Intent intent = new Intent(context, SetPassActivity.class);

    Bundle bundle = new Bundle();
    bundle.putString("phone", phone);
    bundle.putString("area", area);
    bundle.putString("code", code);
    intent.putExtras(bundle);

    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_setpass;
  }

  @Override
  protected void initView() {
    passEditText = (AppCompatEditText) findViewById(R.id.setpass_et);
    passAgainEditText = (AppCompatEditText) findViewById(R.id.setpass_agin_et);

    okBtn = (AppCompatButton) findViewById(R.id.ok_btn);
    // The selected state acts as the enabled flag checked in the click handler, so the form starts
    // non-submittable.
    okBtn.setSelected(false);

    backBtn = (AppCompatImageView) findViewById(R.id.back_arrow_iv);

    delSetPassBtn = (AppCompatImageView) findViewById(R.id.text_del_setpass_iv);
    delSetPassaginBtn = (AppCompatImageView) findViewById(R.id.text_del_setpassagin_iv);

    initEvent();
    // Runs once after the listeners are attached, so the button and clear icons start in the state
    // matching the fields before any edit or focus event fires.
    updateView();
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
        KeyBoardUtils.hideKeyboard(SetPassActivity.this);
        // Selected only guarantees two non-blank fields. checkPass adds the format rule and the
        // match test, each showing its own toast on failure.
        if (okBtn.isSelected() && checkPass()) {
          setPassData();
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

    // The stored focus flags let updateView hide a field's clear icon as soon as that field loses
    // focus.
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

  @Override
  protected void initData() {
    Bundle bundle = getIntent().getExtras();
    // This is the verification code sent as auth_code. It is distinct from the local result code
    // inside setPassData.
    code = bundle.getString("code");
    phone = bundle.getString("phone");
    area = bundle.getString("area");
  }

  private boolean checkPass() {
    // The format rule is applied to the first field only. The second field just has to equal it.
    if (!PassUtils.checkPass(passEditText.getText().toString())) {
      showCenterToast("密码不符合要求");
      return false;
    }

    // The comparison is untrimmed while updateView trims. So "abc123" against "abc123 " passes the
    // selected check but is rejected here as a mismatch.
    if (!passEditText.getText().toString().equals(
        passAgainEditText.getText().toString())) {
      showCenterToast("输入密码不一致");
      return false;
    }
    return true;
  }

  /**
   * 更新按钮和输入框状态
   */
  private void updateView() {
    // Whitespace-only input counts as empty after trim, so a field of spaces keeps the button
    // unselected.
    if (passEditText.getText().toString().trim().equals("")
        || passAgainEditText.getText().toString().trim().equals("")) {
      okBtn.setSelected(false);
    } else {
      okBtn.setSelected(true);
    }

    // A clear icon is visible only when its field is focused and non-blank. INVISIBLE keeps its
    // layout space, so the row does not shift when it toggles.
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

  private void setPassData() {
    KeyBoardUtils.hideKeyboard(this);
    // Every callback below closes this dialog. An added branch that skipped closeLoading would
    // leave it showing.
    final LoadingDialog loaderUtils = new LoadingDialog();
    loaderUtils.showLoading(this);

    RestClient.builder()
        .url(Api.RE_PASSWORD)
        .params("area_code", area)
        .params("mobile", phone)
        .params("auth_code", code)
        .params("passwd", (passEditText.getText().toString()))
        .success(new ISuccess() {
          @Override
          public void onSuccess(String response) {
            loaderUtils.closeLoading();
            // The local code is the server result code and shadows the verification-code field.
            // Only zero counts as success.
            int code = ResponseParse.getCode(response);
            if (code == 0) {
              showCenterToast("密码设置成功");
              // Only a zero result leaves this form. Non-zero codes, errors and network failures
              // keep the user here to retry with the same extras.
              RouterUtils.navToLogin(SetPassActivity.this);
            } else {
              // The server message is shown as is, with no prefix.
              showCenterToast(ResponseParse.getMsg(response));
            }
          }
        }).error(new IError() {
      @Override
      public void onError(int code, String msg) {
        loaderUtils.closeLoading();
        showCenterToast(msg);
      }
    }).failure(new IFailure() {
      @Override
      public void onFailure() {
        loaderUtils.closeLoading();
        showCenterToast("网络错误");
      }
    }).build().post();
  }
}

/*
 * Changes a password through a form with old, new and repeated-new fields. One TextWatcher on all
 * three fields calls validate, which marks the submit button selected only while all three are
 * non-empty; submit returns early otherwise. A tap checks that the old password is present, that
 * the new one passes PassUtils.checkPass and that both new entries match, then posts the old and
 * new passwords with a loading dialog shown until a callback closes it. Two toggle buttons switch
 * the new and repeat fields between hidden and visible text.
 */
package com.tortavo.classmainsdk.activity.mine.changepass;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.utils.PassUtils;
import com.tortavo.classmainsdk.utils.StringUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

public class ChangePassActivity extends BaseActivity {

    private AppCompatImageView backBtn;
    private AppCompatEditText org_pass_et; //原密码
    private AppCompatEditText new_pass_et; //新密码
    private AppCompatEditText re_pass_et; //重复新密码

    private AppCompatButton new_show_pass_btn;
    private AppCompatButton re_show_pass_btn;
    private AppCompatButton submit_btn;

    /**
     * One shared instance watches all three fields, because every edit reruns the same check
     * across all of them.
     */
    private MyTextWatcher textWatcher;

    public static void show(Context context) {
        Intent intent = new Intent(context, ChangePassActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pass;
    }

    @Override
    protected void initData() {
        // While the button is not selected, submit returns at once; validate selects it again once
        // all three fields hold text.
        submit_btn.setSelected(false);

        textWatcher = new MyTextWatcher();
        org_pass_et.addTextChangedListener(textWatcher);
        new_pass_et.addTextChangedListener(textWatcher);
        re_pass_et.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initView() {

        StatusBarUtil.setStatusBarColor(this, R.color.top_color);//状态栏颜色
        StatusBarUtil.setImmersiveStatusBar(this, true);
        backBtn = findViewById(R.id.back_arrow_iv);

        org_pass_et = findViewById(R.id.org_pass_et);
        new_pass_et = findViewById(R.id.new_pass_et);
        re_pass_et = findViewById(R.id.re_pass_et);

        submit_btn = findViewById(R.id.submit_btn);

        new_show_pass_btn = findViewById(R.id.show_new_pass_btn);
        re_show_pass_btn = findViewById(R.id.show_re_pass_btn);

        submit_btn.setSelected(true);

        initEvent();
    }

    private void initEvent(){
        new_show_pass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the toggle first, so the branch below reads the new state: selected means
                // the password is shown as plain text.
                new_show_pass_btn.setSelected(!new_show_pass_btn.isSelected());
                // Saves the cursor position because setInputType can reset the cursor;
                // setSelection restores it so typing continues where it was.
                int index = new_pass_et.getSelectionStart();
                // 切换密码可见性
                if (new_show_pass_btn.isSelected()) {
                    new_pass_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    new_pass_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                new_pass_et.setSelection(index);
            }
        });

        re_show_pass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as above, applied to the repeat field.
                re_show_pass_btn.setSelected(!re_show_pass_btn.isSelected());
                int index = re_pass_et.getSelectionStart();
                // 切换密码可见性
                if (re_show_pass_btn.isSelected()) {
                    re_pass_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    re_pass_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                re_pass_et.setSelection(index);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交
                if (StringUtils.isEmpty(org_pass_et.getText().toString())) {
                    showCenterToast("原始密码不能为空");
                    return;
                }

                // Only the new field goes through checkPass; the repeat field must then equal it
                // exactly.
                if (!PassUtils.checkPass(new_pass_et.getText().toString())) {
                    showCenterToast("密码不符合要求");
                    return;
                }

                // Uses exact, case-sensitive String.equals, so a trailing space counts as a
                // mismatch.
                if (!new_pass_et.getText().toString().equals(re_pass_et.getText().toString())) {
                    showCenterToast("输入密码不一致");
                    return;
                }

                //提交执行
                submit();
            }
        });
    }

    private void submit() {
        // Sends no request unless validate last found all three fields non-empty.
        if (!submit_btn.isSelected()) return;
        // The back arrow's selected state is cleared for the request, and each of the three
        // callbacks sets it back to true.
        backBtn.setSelected(false);
        // Creates a fresh dialog for each submit; every callback closes this same instance, which
        // the inner classes capture as effectively final.
        LoadingDialog loaderUtils = new LoadingDialog();
        loaderUtils.showLoading(ChangePassActivity.this);

        // Read at send time; the repeat field is not sent because it was only compared.
        String orgPass = org_pass_et.getText().toString();
        String pass = new_pass_et.getText().toString();

        RestClient.builder()
                .url(Api.CHANGE_OLD_NEW_PASS)
                .params("old_passwd", orgPass)
                .params("new_passwd", pass)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        loaderUtils.closeLoading();
                        backBtn.setSelected(true);
                        // Only a parsed code of 0 counts as success and closes the screen; any
                        // other code toasts the server's message and keeps the form.
                        if (ResponseParse.getCode(response) == 0) {
                            showCenterToast("密码修改成功");
                            finish();
                        }else {
                            showCenterToast("密码修改失败："+ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        loaderUtils.closeLoading();
                        backBtn.setSelected(true);
                        showCenterToast("密码修改失败: "+msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Reached when no response arrived: closes the loader, restores the arrow
                        // and toasts.
                        loaderUtils.closeLoading();
                        backBtn.setSelected(true);
                        showCenterToast("网络链接失败，密码设置失败");
                    }
                })
                .build()
                .post();
    }

    private void validate(){
        String org_pass = org_pass_et.getText().toString();
        String pass = new_pass_et.getText().toString();
        String re_pass = re_pass_et.getText().toString();
        // Any single empty field, e.g. old and new filled but repeat empty, leaves the button
        // unselected.
        if (StringUtils.isEmpty(org_pass) || StringUtils.isEmpty(pass) || StringUtils.isEmpty(re_pass)) {
            submit_btn.setSelected(false);
        } else {
            submit_btn.setSelected(true);
        }
    }

    /**
     * Only onTextChanged does work: each keystroke in any of the three fields revalidates all of
     * them.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}

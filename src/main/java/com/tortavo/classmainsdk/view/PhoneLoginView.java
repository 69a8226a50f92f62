/*
 * A phone-number form for logging in by SMS code. The user picks an area code through
 * CountryAreaActivity, which is applied through setCode, types a number and taps the button to
 * request a code. updateView runs on every text change, focus change and area-code change. It
 * enables the button only for a number PhoneUtils accepts, and shows the clear icon only while the
 * field has focus and text. reqCode calls ApiUtils under a loading dialog; on a zero response code
 * it opens the code-entry screen and starts the button's countdown. The button's selected state
 * serves as its enabled flag.
 */
package com.tortavo.classmainsdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.KeyBoardUtils;
import com.tortavo.classcommonlib.utils.PhoneUtils;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.country.CountryAreaActivity;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.data.CodeType;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.StringUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

public class PhoneLoginView extends BaseLayout {
    private GetCodeButton loginBtn;
    private AppCompatEditText phoneEdit;
    private AppCompatTextView localCode_tv;
    private AppCompatImageView delPhoneBtn;
    /**
     * Starts at 86 and is replaced by setCode; used both in validation and in the code request.
     */
    private int curAreaCode = 86;
    /**
     * Kept in a field because updateView also runs from the text watcher, where focus is not
     * passed in.
     */
    private boolean accountEdFource = false;

    public PhoneLoginView(Context context) {
        super(context);
    }

    public PhoneLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        delPhoneBtn = bindViewId(R.id.text_del_phone_iv);
        // Stays hidden until updateView sees both focus and text.
        delPhoneBtn.setVisibility(INVISIBLE);
        phoneEdit = bindViewId(R.id.phone_et);
        loginBtn = bindViewId(R.id.login_btn);
        localCode_tv = bindViewId(R.id.localCode_tv);
        initEvent();
    }

    @Override
    protected void initData() {
        String phone = XYPreference.getLastLoginMobile();
        if (!StringUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        // Needed when no number was stored, since then setText is not called and the text watcher
        // never fires.
        updateView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_phone_login;
    }

    private void initEvent() {
        localCode_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 101 is the request code passed to the country picker.
                CountryAreaActivity.show(getContext(), 101);
            }
        });
        delPhoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEdit.setText("");
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateView();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext is cast to Activity, so this view must be created with an Activity
                // context.
                KeyBoardUtils.hideKeyboard((Activity) getContext());
                // Selected means the number passed validation and no request is in flight, because
                // reqCode deselects the button until a response arrives.
                if (loginBtn.isSelected()) {
                    reqCode();
                }
            }
        });
        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                accountEdFource = b;
                updateView();
            }
        });
    }

    private void updateView() {
        // The region argument stays "86"; the chosen area code enters only through the "+" prefix.
        // For example, area code 1 with input 5551234 is checked as "+15551234".
        String areaCode = "86";
        if (phoneEdit.getText().toString().trim().equals("")) {
            loginBtn.setSelected(false);
        } else {
            if (PhoneUtils.isPhoneNumberValid("+" + curAreaCode + phoneEdit.getText(), areaCode)) {
                loginBtn.setSelected(true);
            } else {
                loginBtn.setSelected(false);
            }
        }

        // The clear icon needs both focus and non-blank text; with only spaces typed it stays
        // hidden.
        if (accountEdFource && !phoneEdit.getText().toString().trim().equals("")) {
            delPhoneBtn.setVisibility(VISIBLE);
        } else {
            delPhoneBtn.setVisibility(INVISIBLE);
        }
    }

    private void reqCode() {
        // Deselected while the request runs so repeated taps fail the isSelected check in the
        // click handler.
        loginBtn.setSelected(false);
        final LoadingDialog loaderUtils = new LoadingDialog();
        loaderUtils.showLoading((Activity) getContext());
        ApiUtils.reqCode(Api.LOGIN_AUTH_CODE, curAreaCode + "", phoneEdit.getText().toString(), new ApiUtils.ApiUtilsListener() {
            @Override
            public void onError(int code, String msg) {
                loaderUtils.closeLoading();
                loginBtn.setSelected(true);
                ToastUtils.showCenter(mContext, msg);
            }

            @Override
            public void onSuccess(Object res) {
                loaderUtils.closeLoading();
                // The button is re-enabled on every response, success or not.
                loginBtn.setSelected(true);
                String data = (String) res;
                // A response code of 0 counts as success; any other code shows the server's
                // message instead.
                if (ResponseParse.getCode(data) == 0) {
                    ToastUtils.showCenter(mContext, "发送验证码成功");
                    // Passes the same area code and typed number that were used for the request.
                    RouterUtils.navToCode(mContext, CodeType.CODETYPE_LOGIN, curAreaCode + "", phoneEdit.getText().toString(), true);
                    //发送成功后,启动倒计时
                    loginBtn.startTime();
                } else {
                    loginBtn.setSelected(true);
                    ToastUtils.showCenter(mContext, ResponseParse.getMsg(data));
                }
            }
        });
    }

    public void setCode(int areaCode) {
        curAreaCode = areaCode;
        // Updates the label and re-validates, since the same digits can be valid under one area
        // code and invalid under another.
        localCode_tv.setText("+" + curAreaCode);
        updateView();
    }
}

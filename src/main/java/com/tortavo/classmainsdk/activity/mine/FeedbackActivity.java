/*
 * Collects a feedback category and free text and posts them to the advice endpoint. The radio
 * group keeps the type field current, with values 0 to 3 for four buttons, and submit reads that
 * field and the text box at the moment of sending. A response that parses as OK shows a toast and
 * closes the screen, while a rejected response toasts the server's message. Error and failure
 * callbacks toast a status message and leave the screen open for another try.
 */
package com.tortavo.classmainsdk.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RadioGroup;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

public class FeedbackActivity extends BaseActivity {
    private RadioGroup radioGroup;
    private AppCompatImageView backBtn;
    private AppCompatEditText feedcontent_et;
    private AppCompatButton submit_btn;

    /**
     * Defaults to 0, matching the first radio button, so a submission made without changing the
     * selection sends category 0.
     */
    private int type = 0;

    public static void show(Context context){
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        radioGroup = findViewById(R.id.radiogroup);
        backBtn = findViewById(R.id.back_arrow_iv);

        feedcontent_et = findViewById(R.id.feedcontent_et);
        submit_btn = findViewById(R.id.submit_btn);

        // Wires the listeners only after all four views are found, since each handler dereferences
        // them.
        initEvent();
    }

    private void initEvent() {
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a 0-based index, e.g. radio_3 gives 2; an id matching
                // none of the four leaves type unchanged.
                if (group.getCheckedRadioButtonId() == R.id.radio_1) {
                    type = 0;
                }else if (group.getCheckedRadioButtonId() == R.id.radio_2) {
                    type = 1;
                }else if (group.getCheckedRadioButtonId() == R.id.radio_3) {
                    type = 2;
                }else if (group.getCheckedRadioButtonId() == R.id.radio_4) {
                    type = 3;
                }
            }
        });
    }

    /**
     * Sends the text exactly as typed, with no emptiness check here, together with whatever type
     * value is held at the time of the tap.
     */
    private void submit(){
        RestClient.builder()
                .url(Api.ADVICE)
                .params("type", type)
                .params("content", feedcontent_et.getText().toString())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // checkOK decides success from the body itself, so a response that arrives
                        // can still be a rejection whose message is shown.
                        if (ResponseParse.checkOK(response)) {
                            showToast("反馈成功");
                            finish();
                        }else {
                            showToast(ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Shows the code and message reported by the client; the screen stays
                        // open.
                        showToast("反馈失败:"+code+" "+msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Takes no arguments and covers the case where no response arrived at all.
                        showToast("反馈失败:网络异常");
                    }
                })
                .build()
                .post();
    }
}

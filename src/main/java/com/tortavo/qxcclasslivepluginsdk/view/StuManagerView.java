/*
 * Student-side panel with a single mirror toggle: init inflates view_stumanager, binds the button
 * and attaches its click handler. Each press flips isOpenMeishu, relabels the button from the new
 * value and passes that value to the listener if one is set.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tortavo.classcommonlib.ui.AnimationView;
import com.tortavo.qxcclasslivepluginsdk.R;

public class StuManagerView extends AnimationView {

    /**
     * Starts false. Until the first press the button keeps the text from the layout, because
     * nothing sets text during init.
     */
    private boolean isOpenMeishu = false;

    private AppCompatButton meishuBtn;

    private OnStuManagerMeiShuListener onMeishuListener;

    public void setOnMeishuListener(OnStuManagerMeiShuListener onMeishuListener) {
        this.onMeishuListener = onMeishuListener;
    }

    public StuManagerView(Context context) {
        super(context);
        init(context);
    }

    public StuManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StuManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_stumanager, this);
        meishuBtn = findViewById(R.id.open_meishubao);
        initEvent();
    }


    private void initEvent() {
        meishuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpenMeishu = !isOpenMeishu;
                if (isOpenMeishu) {
                    meishuBtn.setText("打开镜像");
                } else {
                    meishuBtn.setText("关闭镜像");
                }
                if (onMeishuListener != null) {
                    onMeishuListener.onOpen(isOpenMeishu);
                }
            }
        });
    }

    /**
     * Receives the state after the flip, so the first press delivers true, the second false.
     */
    public interface OnStuManagerMeiShuListener {
        void onOpen(boolean open);
    }

}

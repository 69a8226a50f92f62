package com.tortavo.classboardsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tortavo.classboardsdk.inter.MyOnViewClickListener;
import com.tortavo.classboardsdk.view.ScrollToolsView;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;

/**
 * The teacher's board: the board with the tool strip at its right (page turning, pen colour and
 * width, text and its colour, selecting, deleting), whose page turns and scrolls the others
 * follow.
 */
public class TeaClassBoardSDKView extends StuClassBoardSDKView {
    private final ScrollToolsView scrollToolsView;
    private MyOnViewClickListener myOnViewClickListener;

    public TeaClassBoardSDKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCanPageToServer(true);
        scrollToolsView = new ScrollToolsView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        addView(scrollToolsView, params);
        scrollToolsView.setMenuListener(new ScrollToolsView.MenuListener() {
            @Override
            public void onColorBtnClick(boolean color) {
                TeaClassBoardSDKView.this.onColorBtnClick(color);
            }

            @Override
            public void onTextColorBtnClick(boolean color) {
                TeaClassBoardSDKView.this.onTextColorBtnClick(color);
            }

            @Override
            public void onDragBtnCilck(boolean open) {
                TeaClassBoardSDKView.this.onDragBtnCilck(open);
            }

            @Override
            public void onDeleBtnClick() {
                TeaClassBoardSDKView.this.onDeleBtnClick();
            }

            @Override
            public void onColorChoose(int color) {
                TeaClassBoardSDKView.this.onColorChoose(color);
            }

            @Override
            public void onTextColorChoose(int color) {
                TeaClassBoardSDKView.this.onTextColorChoose(color);
            }

            @Override
            public void onThickness(int i) {
                TeaClassBoardSDKView.this.onThickness(i);
            }

            @Override
            public void onPPTClick() {
                TeaClassBoardSDKView.this.onPPTClick();
            }

            @Override
            public void onTextBtnClick() {
                TeaClassBoardSDKView.this.onTextBtnClick();
            }
        });
    }

    @Override
    public void setMyOnViewClickListener(MyOnViewClickListener myOnViewClickListener) {
        super.setMyOnViewClickListener(myOnViewClickListener);
        this.myOnViewClickListener = myOnViewClickListener;
    }

    /**
     * A touch on the board while it is drawn on is reported as drawing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && myOnViewClickListener != null
                && PublicData.isCanTouchDrawView && !PublicData.isCanEdit && ev.getX() < scrollToolsView.getLeft()) {
            myOnViewClickListener.onDrawing();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Delay in milliseconds before remote page turns, steps and shapes are shown.
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * The board's area: w wide at 16:9, in the middle.
     */
    public void setCenterW(int w) {
        LayoutParams params = new LayoutParams(w, w * 9 / 16);
        params.addRule(CENTER_IN_PARENT);
        findViewById(R.id.main_view).setLayoutParams(params);
    }

    public void scrollToolTop() {
        scrollToolsView.scrollToUp();
    }

    public void scrollToolBottom() {
        scrollToolsView.scrollToBottom();
    }
}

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
 * follow. The strip's buttons reach the board's own handlers.
 */
public class TeaClassBoardSDKView extends StuClassBoardSDKView implements ScrollToolsView.MenuListener {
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
        scrollToolsView.setMenuListener(this);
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

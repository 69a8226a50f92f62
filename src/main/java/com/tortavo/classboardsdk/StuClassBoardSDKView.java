package com.tortavo.classboardsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classboardsdk.bean.WBSize;
import com.tortavo.classcommonlib.utils.ViewSizeChangeObserver;

/**
 * The board as a student sees it: it follows the teacher's pages and windows and tells the server
 * none of its own page turns.
 */
public class StuClassBoardSDKView extends CommonClassBoardSDKView {

    public interface OnKooClassBoardSDKListener {
        void onClick();

        /**
         * The board is joined and ready, just before onEnterKooClassSuccess.
         */
        void onWBInited();

        /**
         * The board's area has a new size: its scale against a 1600-wide page, its rotation and
         * its size in pixels.
         */
        void onWbSize(float scale, float rotate, int w, int h);

        void onEnterKooClassSuccess();

        void onEnterKooClassError(String code, String errMsg);

        /**
         * The board server's time, with each heartbeat.
         */
        default void onTs(long ts) {
        }
    }

    private OnKooClassBoardSDKListener kooListener;

    public StuClassBoardSDKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCanPageToServer(false);
        ViewSizeChangeObserver.getInstance().listener(findViewById(R.id.main_view), new ViewSizeChangeObserver.ViewSizeChangeListener() {
            @Override
            public void viewSize(int width, int height) {
                if (kooListener != null) {
                    kooListener.onWbSize(width / 1600f, 0, width, height);
                }
            }
        });
    }

    public void setOnKooClassBoardSDKListener(final OnKooClassBoardSDKListener listener) {
        kooListener = listener;
        setOnKooClassBoardSDKListener(new CommonClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onEnterKooClassSuccess() {
                listener.onWBInited();
                listener.onEnterKooClassSuccess();
            }

            @Override
            public void onEnterKooClassError(String code, String errMsg) {
                listener.onEnterKooClassError(code, errMsg);
            }

            @Override
            public void onClick() {
                listener.onClick();
            }

            @Override
            public void onTs(long ts) {
                listener.onTs(ts);
            }
        });
    }

    /**
     * Puts the board's area at x, y with size w x h, in pixels of this view.
     */
    public void setWbSize(WBSize wbSize) {
        View mainView = findViewById(R.id.main_view);
        LayoutParams params = new LayoutParams(wbSize.getW(), wbSize.getH());
        params.leftMargin = wbSize.getX();
        params.topMargin = wbSize.getY();
        mainView.setLayoutParams(params);
    }

    /**
     * Windows here have no minimised form, so there is nothing to turn off.
     */
    public void setSupportMiniDialog(boolean isSupport) {
    }
}

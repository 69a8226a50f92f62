/*
 * Inflates the counter layout, writes the current and total page numbers as text given by the
 * caller, and forwards clicks on the left and right buttons to one OnTurnPageClickListener.
 */
package com.tortavo.classwhiteboardview.whiteboard.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavo.classwhiteboardview.R;

/**
 * "current / total" between a previous and a next button.
 */
public class PageCountView extends LinearLayout {

    public interface OnTurnPageClickListener {
        void onLeftClick();

        void onRightClick();
    }

    private final TextView currPage;
    private final TextView totalPage;
    private OnTurnPageClickListener onTurnPageClickListener;

    public PageCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_pagecount, this);
        currPage = findViewById(R.id.page_curr);
        totalPage = findViewById(R.id.page_total);
        // The buttons check no bounds and turn nothing themselves; the listener decides whether a
        // turn is possible, and clicks made before one is set are dropped.
        findViewById(R.id.page_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTurnPageClickListener != null) {
                    onTurnPageClickListener.onLeftClick();
                }
            }
        });
        findViewById(R.id.page_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTurnPageClickListener != null) {
                    onTurnPageClickListener.onRightClick();
                }
            }
        });
    }

    public void setOnTurnPageClickListener(OnTurnPageClickListener onTurnPageClickListener) {
        this.onTurnPageClickListener = onTurnPageClickListener;
    }

    /**
     * Text is shown as passed; the owner converts numbers, as WebViewBoardView does with
     * String.valueOf(index + 1).
     */
    public void updateCurrPageNum(String num) {
        currPage.setText(num);
    }

    public void updateTotalPageNum(String num) {
        totalPage.setText(num);
    }
}

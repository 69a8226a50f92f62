/*
 * A layout that shows a draw's result: setData fills the title and winner names and keeps the draw
 * id, and the stop button hands that id to the listener. setData relies on initView having bound
 * the two text views. The card hides only when stop is called.
 */
package com.tortavo.classcommonlib.ui.redbad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

import java.util.List;

/**
 * The result card of a lottery (red packet draw): who won, and a button that ends the lottery.
 */
public class RedBadResult extends BaseLayout {

    public interface OnRedBadResultListener {
        void stopClick(long lotteryId);
    }

    private TextView titleView;
    private TextView usersView;
    private OnRedBadResultListener onRedBadResultListener;
    /**
     * Draw id from the last setData; 0 before it, and that 0 is what a stop click then reports.
     */
    private long lotteryId;

    public RedBadResult(Context context) {
        super(context);
    }

    public RedBadResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedBadResult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_redbad_result;
    }

    @Override
    protected void initView() {
        titleView = bindViewId(R.id.redbad_title_tv);
        usersView = bindViewId(R.id.redbad_users_tv);
        bindViewId(R.id.redbad_stop_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRedBadResultListener != null) {
                    onRedBadResultListener.stopClick(lotteryId);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void setOnRedBadResultListener(OnRedBadResultListener listener) {
        this.onRedBadResultListener = listener;
    }

    /** lotteryId: the draw; total: the winners it was to pick; count: those picked, users. */
    public void setData(long lotteryId, int total, int count, List<LotteryUserBean> users) {
        this.lotteryId = lotteryId;
        // count and total fill the redbad_title string in that order, e.g. 2 of 5 winners passes
        // (2, 5).
        titleView.setText(getContext().getString(R.string.redbad_title, count, total));
        StringBuilder names = new StringBuilder();
        for (LotteryUserBean user : users) {
            // Names go one per line with no leading break: A and B give A, a line break, then B;
            // an empty list gives empty text, and a null list throws.
            names.append(names.length() == 0 ? "" : "\n").append(user.getUserName());
        }
        usersView.setText(names);
    }

    /** The lottery has ended: the card goes. */
    public void stop() {
        // setData does not make the card visible again.
        setVisibility(GONE);
    }
}

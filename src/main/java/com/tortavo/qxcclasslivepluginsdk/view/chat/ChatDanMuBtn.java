/*
 * Shows a collapsible pill that holds a danmu toggle icon and a chat prompt. Tapping the icon
 * animates the root layout's width between 192dp and 32dp, flips isOpen and reports the new state
 * through onDanmuClick. When the animation ends, the icon image and the prompt's visibility follow
 * isOpen. Tapping the root reports onChatClick only while chat is both enabled and open.
 * updateOpenChat and updateEnableChat set those two flags and refresh the prompt text, which
 * initView first fills with both flags true.
 */
package com.tortavo.qxcclasslivepluginsdk.view.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortavo.classcommonlib.utils.DensityUtil;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

public class ChatDanMuBtn extends BaseRelativeLayout {

    //子View
    private RelativeLayout mainRoot;

    //弹幕开启部分
    private AppCompatImageView danmuIv;
    private AppCompatTextView chatTipTextView;

    //回调
    private ChatDanMuBtn.OnChatDanMuBtnListener onChatDanMuBtnListener;
    public void setOnChatDanMuBtnListener(final ChatDanMuBtn.OnChatDanMuBtnListener onChatDanMuBtnListener) {
        this.onChatDanMuBtnListener = onChatDanMuBtnListener;
    }

    //动画
    private boolean isOpen = true;

    //聊天
    private boolean isOpenChat = true;

    //聊天是否可以用
    private boolean isEnableChat = true;


    public ChatDanMuBtn(Context context) {
        super(context);
    }

    public ChatDanMuBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatDanMuBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatdanmubtn;
    }

    @Override
    protected void initView() {

        mainRoot = (RelativeLayout)bindViewId(R.id.chatdamu_root);
        danmuIv = (AppCompatImageView)bindViewId(R.id.danmu_iv);
        chatTipTextView = (AppCompatTextView)bindViewId(R.id.chattip_tv);

        mainRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The icon has its own click listener, so taps on it run toggle instead of reaching the
        // root's chat listener.
        danmuIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        mainRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat taps are dropped unless both isEnableChat and isOpenChat are true; the
                // listener may also be unset.
                if (onChatDanMuBtnListener != null && isChatEnable()){
                    onChatDanMuBtnListener.onChatClick();
                }
            }
        });

        // Both flags are reset here so the prompt starts with the tap-to-chat text.
        isOpenChat = true;
        isEnableChat = true;
        updateChatTip();
    }

    @Override
    protected void initData() {

    }

    private void toggle(){
        if(isOpen){ // 关闭
            // On collapse the prompt is hidden at once, but on expand it reappears only in
            // onAnimationEnd, after the width has grown.
            chatTipTextView.setVisibility(GONE);
            startPropertyAnimation(mainRoot, DensityUtil.dp2px(getContext(),192), DensityUtil.dp2px(getContext(),32));
        }else {
            startPropertyAnimation(mainRoot, DensityUtil.dp2px(getContext(),32), DensityUtil.dp2px(getContext(),192));
        }
        // isOpen flips right after the animation starts, so the end listener, which runs later,
        // already sees the new state and picks the matching icon. The callback also gets the new
        // state at once, without waiting for the animation to finish.
        isOpen = !isOpen;
        if (onChatDanMuBtnListener != null){
            onChatDanMuBtnListener.onDanmuClick(isOpen);
        }
    }

    /**
     * 对属性做动画
     */
    private void startPropertyAnimation(final View target, final int startValue, final int endValue) {
        //1 实例化转换器
        final IntEvaluator mEvaluator = new IntEvaluator();
        //2 实例化属性动画，
        // 必须改变一个值，跟实际的宽或者高无关，
        // 因为我们实际改变的是mLayoutParams.width
        final ValueAnimator v = ValueAnimator.ofInt(1, 100);
        v.setDuration(500);

        v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //获得动画走到时刻这一刻的整型数值,从1到100怎么变化的呢
                int value = (Integer) animation.getAnimatedValue();
                // The fraction runs from 0.01 to 1, not from 0. With start 192 and end 32 (pixel
                // values from dp2px at one pixel per dp), value 50 gives 0.5, and IntEvaluator
                // yields 192 + 0.5*(32-192) = 112.
                float fraction = value / 100f;
                //在起止宽度间插值，就是动画此时这一刻的width
                target.getLayoutParams().width = mEvaluator.evaluate(fraction, startValue, endValue);
                // Changing width on the existing LayoutParams has no visible effect until
                // requestLayout starts a new measure and layout pass.
                target.requestLayout();
            }
        });
        v.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isOpen){
                    danmuIv.setImageResource(R.drawable.danmu_open_btn);
                    chatTipTextView.setVisibility(VISIBLE);
                }else{
                    danmuIv.setImageResource(R.drawable.danmu_close_btn);
                }
            }
        });
        v.start();
    }


    private boolean isChatEnable(){
        return isEnableChat && isOpenChat;
    }

    public void updateOpenChat(boolean isOpenChat) {
        this.isOpenChat = isOpenChat;
        updateChatTip();
    }

    public void updateEnableChat(boolean isEnableChat) {
        this.isEnableChat = isEnableChat;
        updateChatTip();
    }

    /**
     * Disabled wins over closed: with isEnableChat false the disabled text shows whatever
     * isOpenChat is. The tap-to-chat text appears only when both flags are true, the same
     * condition isChatEnable checks.
     */
    private void updateChatTip() {
        if (!isEnableChat){
            chatTipTextView.setText("聊天已禁止");
        }else if (!isOpenChat){
            chatTipTextView.setText("聊天已关闭");
        }else {
            chatTipTextView.setText("点击开始聊天");
        }
    }


    /**
     * 回调
     */
    public interface OnChatDanMuBtnListener{
        void onChatClick();
        /**
         * Receives the new isOpen value, sent as soon as the width animation starts.
         */
        void onDanmuClick(boolean isOpenDanMu);
    }
}

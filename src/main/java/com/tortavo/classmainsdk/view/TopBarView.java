/*
 * Top bar that slides in from above, hides itself 5 seconds after it is created or shown, and
 * passes taps on its back, manager, danmu and line-switch controls to one OnTopBarListener.
 * Callers choose which controls appear through the show methods, which switch the visibility of
 * the danmu toggle and the manager and line-switch buttons. Auto-hide uses the single TimeDelay
 * held in timeDelay. Each start cancels the one before it, and hiding cancels it before the
 * slide-out animation.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavo.classcommonlib.utils.AnimatorUtils;
import com.tortavo.classcommonlib.utils.timer.TimeDelay;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.classmainsdk.R;

public class TopBarView extends BaseRelativeLayout {
    private ImageButton backBtn;
    private AppCompatImageView managerBtn;
    private ImageView danmuBtn;
    private TextView titleTextView;
    private AppCompatTextView onlineNumTv;
    private AppCompatImageView lineSwitchBtn;
    private OnTopBarListener onTopBarListener;
    private TimeDelay timeDelay;

    public TopBarView(Context context) {
        super(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        danmuBtn=(ImageView)findViewById(R.id.danmu_btn);
        // Selected means danmu is on, so it starts on, and the first tap reports false.
        danmuBtn.setSelected(true);
        titleTextView=(TextView)findViewById(R.id.title);
        managerBtn=(AppCompatImageView)findViewById(R.id.manager_btn);
        // Stays hidden until isShowManagerBtn is called.
        managerBtn.setVisibility(View.GONE);
        backBtn=(ImageButton)findViewById(R.id.back_btn);
        onlineNumTv= (AppCompatTextView) findViewById(R.id.onlinenum_tv);
        lineSwitchBtn= (AppCompatImageView) findViewById(R.id.lineswitch_iv);

        initEvent();
        // Starts the countdown as soon as the views are bound, so the bar hides itself 5 seconds
        // after creation unless it is shown again first.
        startTimeDelay();

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_topbar;
    }

    /**
     * Swaps the danmu toggle for the manager button.
     */
    public void isShowManagerBtn(){
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(VISIBLE);

    }
    public void closeManageAndDanmu(){
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(GONE);
    }
    public void showUserNum(){
        onlineNumTv.setVisibility(VISIBLE);
    }

    /**
     * Shows the line-switch button and hides both the danmu toggle and the manager button.
     */
    public void showLineSwitch(){
        lineSwitchBtn.setVisibility(VISIBLE);
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(GONE);
    }


    /**
     * Slides from one bar height above its resting place down to 0 and restarts the countdown, so
     * each show gives a fresh 5 seconds.
     */
    public void show(){
        setVisibility(VISIBLE);
        startAnimation(AnimatorUtils.creatMoveAnimation(getX(),-getHeight(),getX(),0,null));
        startTimeDelay();
    }




    /**
     * Cancels the countdown so it cannot fire again during a manual hide, then slides up by the
     * bar's height. The bar becomes INVISIBLE only when the animation ends, and INVISIBLE keeps
     * its layout space.
     */
    public void hiden(){
        stopTimeDelay();
        startAnimation(AnimatorUtils.creatMoveAnimation(getX(),0,getX(),-getHeight(),new AnimatorUtils.OnAnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat() {

            }
        }));
    }

    public void directHiden(){

        setVisibility(INVISIBLE);
    }

    /**
     * Stopping first keeps at most one timer pending, so repeated shows do not queue several
     * hides.
     */
    private void startTimeDelay(){
         stopTimeDelay();
        timeDelay=new TimeDelay();
        timeDelay.startTimeDelay(5000, new TimeDelay.OnTimeDelayListener() {
            @Override
            public void onTimeOn() {
                hiden();
            }
        });
    }

    private void stopTimeDelay(){
        if(timeDelay!=null){
            timeDelay.stopTimeDelay();
            timeDelay=null;
        }
    }
    public void setOnTopBarListener(OnTopBarListener onTopBarListener){
        this.onTopBarListener=onTopBarListener;
    }

    private void initEvent() {
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onTopBarListener!=null){
                    onTopBarListener.onBackClick();
                }
            }
        });
        managerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(onTopBarListener!=null){
                    onTopBarListener.onManagerClick();
                }
            }
        });
        danmuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the state that follows the tap: a selected (on) toggle reports false and
                // an unselected one reports true. The selection flips afterwards even when no
                // listener is set.
                if(danmuBtn.isSelected()){
                    if(onTopBarListener!=null){
                        onTopBarListener.onDanmuClick(false);
                    }
                }else{
                    if(onTopBarListener!=null){
                        onTopBarListener.onDanmuClick(true);
                    }
                }
                danmuBtn.setSelected(!danmuBtn.isSelected());
            }
        });
        lineSwitchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onTopBarListener!=null){
                    onTopBarListener.lineSwitchClick();
                }
            }
        });
    }

    public void setTitle(String text){
        titleTextView.setText(text);
    }

    public void setUserNum(int num){
        // Appending the int to an empty string gives its decimal text, so 12 is shown as "在线12人".
        String onlineNum="";
        onlineNum+=num;
        onlineNumTv.setText("在线"+onlineNum+"人");
    }

    public interface OnTopBarListener{
        void onBackClick();
        void onManagerClick();
        void onDanmuClick(boolean isOn);
        void lineSwitchClick();
    }
}

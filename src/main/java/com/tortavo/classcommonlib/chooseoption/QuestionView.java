/*
 * Shows one quiz question as a fixed-height panel that holds either an answer picker
 * (QuestionChooseView) or a results panel (QuestionResultView), inside a container that the user
 * can toggle between full screen width and a 34dp tab. questionNotify clears both child views and
 * loads a new question into the picker, and showChooseView then makes it visible. When the picker
 * submits, the answer goes to the registered listener and the panel switches to the results panel,
 * which questionResultSync fills. The click handler, the animation-end callback and the show
 * methods share the isMinimize and isSubmit flags. The controller arrow is set to 90 degrees when
 * collapsed and 270 when expanded.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.utils.AnimatorUtils;
import com.tortavo.classcommonlib.utils.DensityUtil;

import java.util.List;

public class QuestionView extends BaseLayout {
    private QuestionChooseView questionChooseView;
    private QuestionResultView questionResultView;
    private RelativeLayout rootSelectView;
    private ImageView iv_choose_horizontal_controller;
    private RelativeLayout rv_choose_horizontal_controller;
    /**
     * True while the container is collapsed or collapsing; each toggle flips it before starting
     * the animation, so onAnimationEnd reads the target state, not the old one.
     */
    private boolean isMinimize = false;
    /**
     * Set after an answer is forwarded and cleared by questionNotify; while set, re-expanding
     * leaves the picker hidden so the results panel stays shown.
     */
    private boolean isSubmit = false;

    public interface OnQuestionViewListener {
        void onSubmit(long questionId, int questionType, List<Long> optionIds);
    }

    private OnQuestionViewListener onQuestionViewListener;

    public void setOnQuestionViewListener(QuestionView.OnQuestionViewListener onQuestionViewListener) {
        this.onQuestionViewListener = onQuestionViewListener;
    }


    public QuestionView(Context context) {
        super(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_question;
    }

    @Override
    protected void initView() {
        rootSelectView = findViewById(R.id.rootSelectView);
        questionChooseView = findViewById(R.id.chooseLayoutHorizontal);
        questionResultView = findViewById(R.id.questionResultView);
        rv_choose_horizontal_controller = findViewById(R.id.rv_choose_horizontal_controller);
        iv_choose_horizontal_controller = findViewById(R.id.iv_choose_horizontal_controller);
        // The container is fixed at 120dp high; showChooseView and showResultView apply the same
        // height again.
        setViewHeight(DensityUtil.dp2px(getContext(), 120));
        rv_choose_horizontal_controller.setBackgroundResource(R.drawable.background_view_rounded_gray_left_half);
        iv_choose_horizontal_controller.setRotation(90);
        isMinimize = false;
        // With isMinimize false this sets the width to -1, which is
        // ViewGroup.LayoutParams.MATCH_PARENT, so the panel starts expanded.
        setWeightMini();
        initListener();
        // Sets the arrow to 270 degrees, the expanded orientation, to match the initial state.
        updateView();
    }

    private AnimatorUtils.OnAnimatorListener onAnimatorListener;

    private void initListener() {
        questionChooseView.setOnQuestionChooseListener(new QuestionChooseView.OnQuestionChooseListener() {
            @Override
            public void onSubmit(long questionId, int questionType, List<Long> optionIds) {
                // Forwarding the answer, setting isSubmit and switching to the results panel all
                // happen only when a listener is registered.
                if(onQuestionViewListener != null) {
                    onQuestionViewListener.onSubmit(questionId,questionType, optionIds);
                    isSubmit = true;
                    showResultView();
                }
            }
        });
        onAnimatorListener = new AnimatorUtils.OnAnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // The picker is hidden only after a collapse finishes, so it stays visible while
                // the width shrinks.
                if (isMinimize) {
                    questionChooseView.setVisibility(View.GONE);
                    iv_choose_horizontal_controller.setRotation(90);
                } else {
                    iv_choose_horizontal_controller.setRotation(270);
                }
            }

            @Override
            public void onAnimationRepeat() {

            }
        };
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing passes the screen width and then 34dp, converted to pixels, as the
                // two end sizes; expanding passes the same values in reverse order.
                if (!isMinimize) {
                    isMinimize = true;
                    AnimatorUtils.startPropertyAnimation(rootSelectView,
                            DensityUtil.getScreenWidth(getContext()), getPx(34), onAnimatorListener);
                } else {
                    isMinimize = false;
                    // Unless an answer was submitted, the picker is made visible before expanding,
                    // so it grows with the container.
                    if (!isSubmit) {
                        questionChooseView.setVisibility(View.VISIBLE);
                    }
                    AnimatorUtils.startPropertyAnimation(rootSelectView, getPx(34),
                            DensityUtil.getScreenWidth(getContext()), onAnimatorListener);
                }
            }
        };
        rv_choose_horizontal_controller.setOnClickListener(onClickListener);

    }

    public void setViewHeight(int height) {
        ViewGroup.LayoutParams layoutParams = rootSelectView.getLayoutParams();
        layoutParams.height = height;
        rootSelectView.setLayoutParams(layoutParams);
    }

    public void setWeightMini() {
        ViewGroup.LayoutParams layoutParams = rootSelectView.getLayoutParams();
        // Collapsed width is 34dp, the same tab size that the toggle animation uses.
        if (isMinimize) {
            layoutParams.width = DensityUtil.dp2px(getContext(), 34);
        } else {
            layoutParams.width = -1;
        }
        rootSelectView.setLayoutParams(layoutParams);
    }

    /**
     * Converts a dp value to pixels through DensityUtil.dp2px; every caller passes 34.
     */
    private int getPx(int px) {
        return DensityUtil.dp2px(getContext(), px);
    }

    @Override
    protected void initData() {

    }

    private void updateView() {
        if (isMinimize) {
            iv_choose_horizontal_controller.setRotation(90);
        } else {
            iv_choose_horizontal_controller.setRotation(270);
        }
    }

    /**
     * Order matters: reSetData hides both child views before the picker loads the new question,
     * and clearing isSubmit lets a later expand show the picker again. The picker is only made
     * visible by showChooseView or by an expand.
     */
    public void questionNotify(long questionId, int questionType, int questionNum, int questionResult) {
        reSetData();
        questionChooseView.questionNotify(questionId, questionType, questionNum,questionResult);
        isSubmit = false;
    }

    /**
     * Passes results to the results panel without changing any visibility; showResultView is what
     * shows it.
     */
    public void questionResultSync(int questionType, List<ResultItemBean> answerIds, String answerNum, int questionNum,
                                   int questionResult) {
        questionResultView.questionResultSync(questionType, answerIds, answerNum,questionNum,questionResult);
    }
    /**
     * Clears and hides both child views, but leaves this view's own visibility and the container's
     * width as they were.
     */
    public  void reSetData(){
        questionChooseView.reSet();
        questionResultView.reSet();
        questionChooseView.setVisibility(GONE);
        questionResultView.setVisibility(GONE);
    }

    /**
     * When the panel is collapsed, this also clears isMinimize and animates back to full width;
     * onAnimationEnd then turns the arrow to 270.
     */
    public  void showChooseView(){
        setVisibility(VISIBLE);
        setViewHeight(DensityUtil.dp2px(getContext(), 120));
        questionChooseView.setVisibility(VISIBLE);
        questionResultView.setVisibility(GONE);
        if(isMinimize){
            isMinimize = false;
            questionChooseView.setVisibility(View.VISIBLE);
            AnimatorUtils.startPropertyAnimation(rootSelectView, getPx(34),
                    DensityUtil.getScreenWidth(getContext()), onAnimatorListener);
        }
    }
    /**
     * Leaves isMinimize unchanged, so a collapsed panel shows the results inside the 34dp tab
     * until the user expands it.
     */
    public void showResultView(){
        setVisibility(VISIBLE);
        setViewHeight(DensityUtil.dp2px(getContext(), 120));
        questionChooseView.setVisibility(GONE);
        questionResultView.setVisibility(VISIBLE);
    }
}

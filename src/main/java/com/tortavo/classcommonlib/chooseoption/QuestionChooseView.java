/*
 * Builds a quiz answer row: questionNotify() resets the row, stores the question id and type, and
 * adds one button per option, while the submit button collects the selected buttons' positions as
 * option ids and passes them to the listener. Selection lives only in each option's selected
 * state, so chosen() recomputes it from the children on every call. reSet() clears the options and
 * disables submit, which an option click enables again.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer row of a quiz: one button per option (A, B, C... or, for a true/false question, 对
 * and 错) and a submit button, enabled once an option is chosen. A single-choice or true/false
 * question keeps one option chosen, a multiple-choice one any number. Option ids count from 1.
 */
public class QuestionChooseView extends LinearLayout {

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTIPLE = 2;
    public static final int TYPE_JUDGE = 3;

    public interface OnQuestionChooseListener {
        /**
         * optionIds are the 1-based positions of the chosen options, in row order; for a multiple
         * choice of the first and third options this is [1, 3].
         */
        void onSubmit(long questionId, int questionType, List<Long> optionIds);
    }

    private final LinearLayout options;
    private final TextView submit;
    private OnQuestionChooseListener onQuestionChooseListener;
    private long questionId;
    private int questionType;

    public QuestionChooseView(Context context) {
        this(context, null);
    }

    public QuestionChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        options = new LinearLayout(context);
        addView(options, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        submit = button(context.getString(R.string.question_submit));
        submit.setId(R.id.question_submit_btn);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when no option is chosen, even if submit was enabled by other
                // means.
                List<Long> chosen = chosen();
                if (!chosen.isEmpty() && onQuestionChooseListener != null) {
                    onQuestionChooseListener.onSubmit(questionId, questionType, chosen);
                }
            }
        });
        addView(submit);
    }

    private TextView button(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setBackgroundResource(R.drawable.background_question_option);
        int size = DensityUtil.dp2px(getContext(), 44);
        button.setMinWidth(size);
        button.setMinHeight(size);
        return button;
    }

    public void setOnQuestionChooseListener(OnQuestionChooseListener listener) {
        this.onQuestionChooseListener = listener;
    }

    /** The name of option index (from 1): 对 and 错 in a true-or-false question, else A, B, C... */
    static String optionLabel(int questionType, int index) {
        // Letters count from 'A': index 1 gives A and index 3 gives 'A' + 2, that is C. In a
        // true-or-false question index 1 gives 对 and every other index gives 错.
        return questionType == TYPE_JUDGE ? (index == 1 ? "对" : "错") : String.valueOf((char) ('A' + index - 1));
    }

    /** A new question with questionNum options; questionResult, the right answer, is not shown here. */
    public void questionNotify(long questionId, int questionType, int questionNum, int questionResult) {
        reSet();
        this.questionId = questionId;
        this.questionType = questionType;
        // A true-or-false question always gets two buttons, whatever questionNum says.
        int count = questionType == TYPE_JUDGE ? 2 : questionNum;
        int margin = DensityUtil.dp2px(getContext(), 6);
        for (int i = 0; i < count; i++) {
            final TextView option = button(optionLabel(questionType, i + 1));
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For single choice and true-or-false, every option is cleared before the
                    // toggle, so the tapped option always ends up selected and tapping it again
                    // keeps it chosen; only multiple choice can deselect an option by tapping it.
                    if (questionType != TYPE_MULTIPLE) {
                        for (int j = 0; j < options.getChildCount(); j++) {
                            options.getChildAt(j).setSelected(false);
                        }
                    }
                    option.setSelected(!option.isSelected());
                    // Submit follows the selection, so deselecting the last option in multiple
                    // choice disables it again.
                    submit.setEnabled(!chosen().isEmpty());
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            options.addView(option, params);
        }
    }

    private List<Long> chosen() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i).isSelected()) {
                // The id is the child's position plus one, matching the label that optionLabel()
                // gave it.
                ids.add((long) (i + 1));
            }
        }
        return ids;
    }

    public void reSet() {
        options.removeAllViews();
        submit.setEnabled(false);
    }
}

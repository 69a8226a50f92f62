/*
 * Lists a quiz's results as plain text lines: a first line with the number of answers, then one
 * line per result item with its option label, its count, its share and a check mark when it is
 * right. Each sync rebuilds the list from scratch.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

import java.util.List;

/**
 * The class's answers to a quiz: how many answered, and per option how many chose it and its
 * share, the right option(s) marked.
 */
public class QuestionResultView extends LinearLayout {

    public QuestionResultView(Context context) {
        this(context, null);
    }

    public QuestionResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void questionResultSync(int questionType, List<ResultItemBean> items, String answerNum, int questionNum, int questionResult) {
        // Clears the previous result, so repeated syncs replace the lines instead of adding to
        // them.
        reSet();
        addView(line(getContext().getString(R.string.question_answered, answerNum)));
        for (ResultItemBean item : items) {
            // Uses the answer row's labelling, so option 2 reads B here as there, or 错 in a
            // true-or-false question.
            String label = QuestionChooseView.optionLabel(questionType, item.getQuestionIndex());
            addView(line(getContext().getString(R.string.question_option_result, label, item.getQuestionCount(),
                    item.getSelectPercent(), item.getIsResult() == 1 ? " ✓" : "")));
        }
    }

    private TextView line(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        return line;
    }

    public void reSet() {
        removeAllViews();
    }
}

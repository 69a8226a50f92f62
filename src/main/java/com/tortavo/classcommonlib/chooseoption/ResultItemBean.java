/*
 * Plain data holder for one row of question results, carried in the list that
 * QuestionView.questionResultSync passes to the results panel. Each row holds an index, a count,
 * an int flag and a selection percentage kept as text. The values are set through the
 * four-argument constructor or through the setters.
 */
package com.tortavo.classcommonlib.chooseoption;

public class ResultItemBean {
    private int questionIndex;
    private int questionCount;
    private int isResult;
    /**
     * Kept as a String, so whoever builds the bean decides how the percentage is formatted.
     */
    private String selectPercent;

    public ResultItemBean() {
    }

    public ResultItemBean(int questionIndex, int questionCount, int isResult, String selectPercent) {
        this.questionIndex = questionIndex;
        this.questionCount = questionCount;
        this.isResult = isResult;
        this.selectPercent = selectPercent;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getIsResult() {
        return isResult;
    }

    public void setIsResult(int isResult) {
        this.isResult = isResult;
    }

    public String getSelectPercent() {
        return selectPercent;
    }

    public void setSelectPercent(String selectPercent) {
        this.selectPercent = selectPercent;
    }

}

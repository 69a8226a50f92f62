/*
 * Holds the three texts in package-private fields, which ConfirmDialog reads in its constructor.
 * Each setter returns the builder for chaining.
 */
package com.tortavo.classcommonlib.ui.confirmdialogview;

/**
 * The texts of a ConfirmDialog.
 */
public class ConfirmBuilder {

    /**
     * A text that is never set stays null, and the matching view shows nothing.
     */
    String confirmTitle;
    String leftViewText;
    String rightViewText;

    public ConfirmBuilder setConfirmTitle(String confirmTitle) {
        this.confirmTitle = confirmTitle;
        return this;
    }

    public ConfirmBuilder setLeftViewText(String leftViewText) {
        this.leftViewText = leftViewText;
        return this;
    }

    public ConfirmBuilder setRightViewText(String rightViewText) {
        this.rightViewText = rightViewText;
        return this;
    }
}

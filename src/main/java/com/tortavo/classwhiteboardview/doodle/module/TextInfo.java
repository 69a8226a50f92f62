/*
 * A BaseLineInfo that also carries text content, which starts as an empty string rather than null.
 */
package com.tortavo.classwhiteboardview.doodle.module;

public class TextInfo extends BaseLineInfo {

    private String  textContent="";

    public String getTextContent() {
        return textContent;
    }

    public TextInfo setTextContent(String textContent) {
        this.textContent = textContent;
        return this;
    }
}

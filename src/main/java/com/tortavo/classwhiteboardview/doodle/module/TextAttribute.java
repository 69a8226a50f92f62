package com.tortavo.classwhiteboardview.doodle.module;

import java.util.ArrayList;
import java.util.List;

/**
 * What the XML of a text item holds: its colour ("#AARRGGBB"), its size in image pixels and its
 * lines.
 */
public class TextAttribute {
    private String textColor;
    private String textSize;
    private List<String> textList = new ArrayList<>();

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public List<String> getTextList() {
        return textList;
    }
}

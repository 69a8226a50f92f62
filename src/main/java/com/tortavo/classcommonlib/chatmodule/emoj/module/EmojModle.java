package com.tortavo.classcommonlib.chatmodule.emoj.module;

/**
 * One emoji: its token in the text ("[weixiao.png]") and its picture file.
 */
public class EmojModle {
    private String emojiText;
    private String emojIconName;

    public String getEmojiText() {
        return emojiText;
    }

    public void setEmojiText(String emojiText) {
        this.emojiText = emojiText;
    }

    public String getEmojIconName() {
        return emojIconName;
    }

    public void setEmojIconName(String emojIconName) {
        this.emojIconName = emojIconName;
    }
}

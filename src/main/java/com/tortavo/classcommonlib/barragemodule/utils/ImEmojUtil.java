/*
 * Turns picture tokens in a text into inline emoji images loaded from the assets, leaving any
 * token whose picture cannot be opened as plain text.
 */
package com.tortavo.classcommonlib.barragemodule.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.tortavo.classcommonlib.barragemodule.Constant;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImEmojUtil {

    /**
     * Matches a bracketed run without inner brackets that ends in ".png"; in "hi [weixiao.png]!"
     * group 1 is "weixiao.png".
     */
    private static final Pattern TOKEN = Pattern.compile("\\[([^\\[\\]]+?\\.png)\\]");

    /** The text with each "[picture.png]" shown as that emoji picture, size px square. */
    public static SpannableString getEmojString(Context context, String text, int size) {
        // A null text gives an empty result instead of failing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = TOKEN.matcher(spannable);
        while (matcher.find()) {
            try {
                // The token "[weixiao.png]" loads "face1/weixiao.png" and is replaced on screen by
                // that picture, size by size pixels.
                Drawable drawable = AssetsUtil.getEmojDrawable(context, Constant.FACE_LIST + "/" + matcher.group(1));
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                // no such picture: the token stays as text
            }
        }
        return spannable;
    }
}

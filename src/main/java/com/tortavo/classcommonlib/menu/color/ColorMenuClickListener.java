/*
 * Single no-argument callback for a click on the colour menu.
 */
package com.tortavo.classcommonlib.menu.color;

public interface ColorMenuClickListener {
    void onColorMenuClick();
}

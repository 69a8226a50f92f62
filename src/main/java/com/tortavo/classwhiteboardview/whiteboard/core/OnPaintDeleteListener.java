/*
 * Passed to deleteAllSelectItem to receive deleted items as BaseLineInfo.
 */
package com.tortavo.classwhiteboardview.whiteboard.core;

import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;

public interface OnPaintDeleteListener {
    void onDeleteItem(BaseLineInfo baseLineInfo);
}

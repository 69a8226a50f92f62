/*
 * Click callback that boards pass on to their page view.
 */
package com.tortavo.classwhiteboardview.whiteboard.core;

public interface OnViewClickListener {
    void onClick();
}

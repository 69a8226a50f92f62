/*
 * Lets a board accept a listener for clicks on its page view.
 */
package com.tortavo.classwhiteboardview.whiteboard.core;

public interface DragChildViewInter {
    void setViewClickListener(OnViewClickListener listener);
}

/*
 * Callback passed to the paged page view through WhiteBoardView.setAddWBListener.
 */
package com.tortavo.classwhiteboardview.whiteboard.core;

public interface AddWBListener {
    void adWbClick();
}

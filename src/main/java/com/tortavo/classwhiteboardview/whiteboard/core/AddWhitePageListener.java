/*
 * Callback given to addWhitePage, reporting a page total.
 */
package com.tortavo.classwhiteboardview.whiteboard.core;

public interface AddWhitePageListener {
    void whiteTotalPage(int total);
}

package com.tortavo.classwhiteboardview.doodle.module;

/**
 * The kinds of drawing items a board holds.
 */
public enum DrawType {
    HAND_WRITE, Fluorescent, StraightLine, Arrow, Rect, Oval, TEXT, Bitmap
}

package com.tortavo.classmedialib.drag;

/** What a video player reports of a touch: a drag (with the player's view id) or a tap. */
public interface DragFrameListener {

    void dragDown();

    void dragMoving(int respondView);

    void dragMoveEnd(int respondView);

    void onClick(String uId);
}

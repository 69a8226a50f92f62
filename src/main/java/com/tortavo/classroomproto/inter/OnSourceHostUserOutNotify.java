package com.tortavo.classroomproto.inter;

/**
 * Tells a multi-screen device that the user it serves (userId) left the room.
 */
public interface OnSourceHostUserOutNotify {

    void onSourceHostUserOutNotify(long userId);
}

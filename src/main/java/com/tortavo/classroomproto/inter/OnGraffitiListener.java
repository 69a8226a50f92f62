package com.tortavo.classroomproto.inter;

/**
 * The students' graffiti board, opened and closed by a teacher (userId).
 */
public interface OnGraffitiListener {

    void graffitiBC(long userId);

    void graffitiStop(long userId);
}

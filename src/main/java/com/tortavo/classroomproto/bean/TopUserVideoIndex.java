package com.tortavo.classroomproto.bean;

/**
 * The place of one user's video in the row of videos at the top.
 */
public class TopUserVideoIndex {
    private final String userId;
    private final int index;

    public TopUserVideoIndex(String userId, int index) {
        this.userId = userId;
        this.index = index;
    }

    public String getUserId() {
        return userId;
    }

    public int getIndex() {
        return index;
    }
}

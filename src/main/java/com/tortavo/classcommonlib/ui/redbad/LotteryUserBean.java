/*
 * Holds a winner's user id and name, fixed by the constructor; RedBadResult shows only the name.
 */
package com.tortavo.classcommonlib.ui.redbad;

/**
 * One winner of a lottery.
 */
public class LotteryUserBean {
    private final long userId;
    private final String userName;

    public LotteryUserBean(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}

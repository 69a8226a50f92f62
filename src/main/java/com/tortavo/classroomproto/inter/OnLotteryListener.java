package com.tortavo.classroomproto.inter;

import java.util.List;

import roomusermsg.Roomusermsg;

/**
 * A lottery in the room: its start, its winners and its end, each under the lottery's id.
 */
public interface OnLotteryListener {

    void lotteryResultRs(int result);

    void lotteryNotifyBC(long id, int count);

    void lotteryMessageNotify(long id, int count, List<Roomusermsg.LotteryMessageNotify.LotteryUsers> users);

    void lotteryStop(long id, int result);
}

package com.tortavo.classcommonlib.utils.speed;

/**
 * Posted after each round of the speed probe: the average delay in ms and its level 1-7.
 */
public class SpeedEvent {
    public final double delay;
    public final int level;

    public SpeedEvent(double delay, int level) {
        this.delay = delay;
        this.level = level;
    }
}

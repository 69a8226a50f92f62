/*
 * Callback receiving a delay value and, separately, an integer level.
 */
package com.tortavo.classcommonlib.utils.speed;

public interface OnDelayLinstener {
    void onDelay(double delay);

    void onLevel(int level);
}

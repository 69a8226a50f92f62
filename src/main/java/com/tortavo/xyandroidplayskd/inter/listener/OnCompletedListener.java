package com.tortavo.xyandroidplayskd.inter.listener;

/**
 * Told when the whole timeline has played.
 */
public interface OnCompletedListener {

    void onCompleted();
}

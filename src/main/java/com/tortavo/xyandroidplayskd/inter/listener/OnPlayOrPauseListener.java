package com.tortavo.xyandroidplayskd.inter.listener;

/**
 * A listener for play or pause that the playback controller stores; nothing calls it yet.
 */
public interface OnPlayOrPauseListener {
}

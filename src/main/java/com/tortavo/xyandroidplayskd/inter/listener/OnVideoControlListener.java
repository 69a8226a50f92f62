package com.tortavo.xyandroidplayskd.inter.listener;

/**
 * A listener for the control buttons that the playback controller stores; nothing calls it yet.
 */
public interface OnVideoControlListener {
}

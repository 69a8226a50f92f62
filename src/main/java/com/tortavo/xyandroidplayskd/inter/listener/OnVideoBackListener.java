package com.tortavo.xyandroidplayskd.inter.listener;

/**
 * A listener for the back button that the playback controller stores; nothing calls it yet.
 */
public interface OnVideoBackListener {
}

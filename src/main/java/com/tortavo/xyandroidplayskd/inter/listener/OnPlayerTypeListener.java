package com.tortavo.xyandroidplayskd.inter.listener;

/**
 * Told when the player's mode changes.
 */
public interface OnPlayerTypeListener {

    void onNormal();

    void onFullScreen();

    void onTinyWindow();
}

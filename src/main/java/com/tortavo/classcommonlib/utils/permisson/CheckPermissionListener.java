/*
 * Callback that reports, in one call each, whether camera and microphone access were granted.
 */
package com.tortavo.classcommonlib.utils.permisson;

public interface CheckPermissionListener {
    void onCamPermissoonState(boolean granted);

    void onMicPermissoonState(boolean granted);
}

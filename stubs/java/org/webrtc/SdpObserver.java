/*
 * Reports the outcome of creating and of setting a description.
 */
package org.webrtc;

/** Stand-in for libjingle's org.webrtc.SdpObserver. */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}

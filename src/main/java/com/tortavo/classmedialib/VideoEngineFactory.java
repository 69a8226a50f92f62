package com.tortavo.classmedialib;

import com.tortavo.classmedialib.inter.VideoEngine;
import com.tortavo.classmedialib.jrtc.JRtcVideoEngineImpl;
import com.tortavo.classmedialib.jrtc.p2pmore.JRtcVideoMoreP2PEngineImpl;
import com.tortavo.classmedialib.jrtc.p2pone.JRtcVideoOneP2PEngineImpl;

public class VideoEngineFactory {

    /**
     * 0: through the media server (JWebRtcClient); 1: one-to-one peer-to-peer calls; 2:
     * peer-to-peer, each member watching whom it chooses.
     */
    public static VideoEngine createVideoEngin(int type) {
        switch (type) {
            case 1:
                return new JRtcVideoOneP2PEngineImpl();
            case 2:
                return new JRtcVideoMoreP2PEngineImpl();
            default:
                return new JRtcVideoEngineImpl();
        }
    }
}

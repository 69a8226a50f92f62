package com.tortavo.classmedialib.jrtc.video;

import android.view.SurfaceView;

import org.webrtc.VideoTrack;

// rendering strategy
public class JVideoCanvas {
    /**
     * Uniformly scale the video until it fills the visible boundaries (cropped). One dimension of the video may have clipped contents.
     */
    public final static int RENDER_MODE_HIDDEN = 1;

    /**
     * Uniformly scale the video until one of its dimension fits the boundary (zoomed to fit). Areas that are not filled due to the disparity in the aspect ratio will be filled with black.
     */
    public final static int RENDER_MODE_FIT = 2;

    @Deprecated
    public final static int RENDER_MODE_ADAPTIVE = 3;

    public SurfaceView view;
    public int renderMode;
    public VideoTrack videoTrack;
    public String uid;

    public JVideoCanvas(SurfaceView view) {
        this.view = view;
        // Defaults to cropped scaling; uid and videoTrack stay null.
        this.renderMode = RENDER_MODE_HIDDEN;
    }

    public JVideoCanvas(SurfaceView view, int state, String uid) {
        this.view = view;
        // Stored as given, without checking it is one of the RENDER_MODE constants.
        this.renderMode = state;
        this.uid = uid;
    }


    public JVideoSurfaceView getSurfaceView() {
        // Throws ClassCastException unless view is a JVideoSurfaceView; returns null when view is
        // null.
        return (JVideoSurfaceView) view;
    }
}

package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Stand-in for libjingle's org.webrtc.MediaStream: a labelled set of audio and video tracks. */
public class MediaStream {

    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<>();
    final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public synchronized boolean addTrack(AudioTrack track) {
        // Always true here; the library returns false and leaves the list unchanged when adding
        // the native track fails.
        return audioTracks.add(track);
    }

    public synchronized boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public synchronized boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }

    public synchronized boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    /** Audio tracks first, then video. */
    synchronized List<MediaStreamTrack> tracks() {
        List<MediaStreamTrack> tracks = new ArrayList<>(audioTracks);
        tracks.addAll(videoTracks);
        return tracks;
    }
}

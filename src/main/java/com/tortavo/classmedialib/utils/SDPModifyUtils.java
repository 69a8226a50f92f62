package com.tortavo.classmedialib.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SDPModifyUtils {

    /**
     * Moves the payload types of codec to the front of the audio or video m-line, so the far end
     * picks that codec; payload, when it is one of them, goes first. The SDP is returned as it is
     * when it has no such m-line or codec.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio, String payload) {
        String[] lines = sdp.split("\r\n");
        String media = isAudio ? "m=audio " : "m=video ";
        int mLine = -1;
        List<String> preferred = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=")) {
                if (mLine >= 0) {
                    break;
                }
                if (lines[i].startsWith(media)) {
                    mLine = i;
                }
            } else if (mLine >= 0 && lines[i].matches("a=rtpmap:\\d+ " + codec + "(/\\d+)+")) {
                String type = lines[i].substring(9, lines[i].indexOf(' '));
                preferred.add(type.equals(payload) ? 0 : preferred.size(), type);
            }
        }
        if (preferred.isEmpty()) {
            return sdp;
        }
        List<String> fields = new ArrayList<>(Arrays.asList(lines[mLine].split(" ")));
        List<String> types = new ArrayList<>(fields.subList(3, fields.size()));
        types.removeAll(preferred);
        types.addAll(0, preferred);
        lines[mLine] = String.join(" ", fields.subList(0, 3)) + " " + String.join(" ", types);
        return String.join("\r\n", lines) + (sdp.endsWith("\r\n") ? "\r\n" : "");
    }
}

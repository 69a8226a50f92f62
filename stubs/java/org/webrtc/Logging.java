package org.webrtc;

import java.util.EnumSet;

/** Stand-in for libjingle's org.webrtc.Logging: the stand-in has no native trace to turn on. */
public class Logging {

    public enum TraceLevel {
        TRACE_NONE
    }

    public enum Severity {
        LS_SENSITIVE
    }

    public static void enableTracing(String path, EnumSet<TraceLevel> levels, Severity severity) {
    }
}

package com.tortavo.xyandroidplayskd.dialog;

/**
 * A clarity (resolution) of a video; the recordings here come in one clarity, so no member is
 * read yet.
 */
public class VideoClarity {
}

package com.tortavo.androiddownloadsdk.core;

import java.util.HashMap;

/**
 * Takes the keys of a download back from its listener.
 */
public interface OnGetDownloadKey {

    void OnGetDownloadKeyResult(HashMap<String, String> keyMap);
}

package com.tortavo.classwhiteboardview.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named calls between the parts of a board: a board registers what it serves under its key
 * (key + "_getPaintDataMap" and so on), and its pages call them by name.
 */
public class MyEvent {

    public interface Callback {
        Object call(Object param);
    }

    private static final Map<String, Callback> CALLBACKS = new ConcurrentHashMap<>();

    public static void register(String name, Callback callback) {
        CALLBACKS.put(name, callback);
    }

    /**
     * Drops every call registered under this key.
     */
    public static void unregisterAll(String key) {
        for (String name : CALLBACKS.keySet()) {
            if (name.startsWith(key + "_")) {
                CALLBACKS.remove(name);
            }
        }
    }

    /**
     * Returns what the named call returns, or null when nothing is registered under the name.
     */
    public static Object call(String name, Object param) {
        Callback callback = CALLBACKS.get(name);
        return callback == null ? null : callback.call(param);
    }

    /**
     * Clears the selection of every board (each registers key + "_cancelAllSelect").
     */
    public static void cancelAllSelect() {
        for (Map.Entry<String, Callback> entry : CALLBACKS.entrySet()) {
            if (entry.getKey().endsWith("_cancelAllSelect")) {
                entry.getValue().call(null);
            }
        }
    }
}

package com.tortavo.classcommonlib.app;

/**
 * Tells the app that the server no longer accepts its session (RestClient sees code 401).
 */
public class SignHandler {

    public interface OnSignHandlerListener {
        void onSignOut();
    }

    private static OnSignHandlerListener listener;

    public static void setOnSignHandlerListener(OnSignHandlerListener l) {
        listener = l;
    }

    public static void signOut() {
        if (listener != null) {
            listener.onSignOut();
        }
    }
}

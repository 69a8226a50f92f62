/*
 * Reacts to wired headset plug broadcasts by telling an optional listener and switching the audio
 * routing. Call registerHeadsetPlugReceiver before unRegister, which unregisters only a receiver
 * that was created. The listener passed at registration replaces any set earlier through
 * setOnHeadSetListener.
 */
package com.tortavo.classcommonlib.mic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadSetListener {

    private HeadsetPlugReceiver headsetPlugReceiver;
    private OnHeadSetListener onHeadSetListener;

    public void setOnHeadSetListener(OnHeadSetListener listener) {
        onHeadSetListener = listener;
    }

    /**
     * 注册
     */
    public void registerHeadsetPlugReceiver(Context context, OnHeadSetListener onHeadSetListener) {
        this.onHeadSetListener = onHeadSetListener;
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetPlugReceiver, filter);
    }


    /**
     * 解除
     */
    public void unRegister(Context context) {
        if (headsetPlugReceiver != null) {
            context.unregisterReceiver(headsetPlugReceiver);
        }
    }

    class HeadsetPlugReceiver extends BroadcastReceiver {
        private Context mContext;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stored so chooseVoiceMode can reach the AudioManager; it must be assigned before
            // that call.
            mContext = context;
            if (intent.hasExtra("state")) {
                // The platform sends state 0 for unplugged and 1 for plugged; other values, and
                // intents without the extra, are ignored.
                if (intent.getIntExtra("state", 0) == 0) {
                    if (onHeadSetListener != null)
                        onHeadSetListener.onHeadConnected(false);
                        // The if guards only the listener call, so the audio mode is switched
                        // whether or not a listener is set.
                        chooseVoiceMode(false);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    if (onHeadSetListener != null)
                        onHeadSetListener.onHeadConnected(true);
                        chooseVoiceMode(true);
                }
            }
        }

        /**
         * 声音外放还是听筒
         */
        private void chooseVoiceMode(boolean phone) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // With a headset, normal mode with the speakerphone off routes sound to it; without
            // one, communication mode with the speakerphone on plays it aloud.
            if (phone) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
            }
        }
    }

    /**
     * 耳机连接接口
     */
    public interface OnHeadSetListener {
        /**
         * 耳机连接状态改变
         *
         * @param hasHeadSet 是否是耳机连接状态
         */
        void onHeadConnected(boolean hasHeadSet);
    }
}

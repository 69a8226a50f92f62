/*
 * Probes whether the microphone and camera can actually be opened. If either probe fails, it asks
 * the Activity for CAMERA and RECORD_AUDIO with request code 1. The host Activity must forward its
 * permission result to onRequestPermissionsResult. That method reports the camera and microphone
 * grants to the listener stored by verifyPermissions. Both probes open the real device and release
 * it before returning.
 */
package com.tortavo.classcommonlib.utils.permisson;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class PermissonUtil {
    private static final int REQUEST_STREAM = 1;//直播的请求码
    private static String[] PERMISSIONS_STREAM = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };//上课所需的摄像头和麦克风权限
    private CheckPermissionListener checkPermissionListener;//权限检查回调

    public void verifyPermissions(Context context, CheckPermissionListener requestCode) {
        this.checkPermissionListener=requestCode;
        // Opening the hardware also fails when another app holds the device, which triggers the
        // request too. If the audio probe fails, the camera probe is skipped.
        if (!audioIsCanUse() || !cameraIsCanUse()){
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException.
            ActivityCompat.requestPermissions((Activity) context,PERMISSIONS_STREAM,REQUEST_STREAM);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_STREAM:
                if (checkPermissionListener!=null){
                    // Result indexes follow PERMISSIONS_STREAM: 0 is the camera and 1 is the
                    // microphone. An empty array, as after a cancelled dialog, reports false for
                    // both.
                    checkPermissionListener.onCamPermissoonState(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                if (checkPermissionListener!=null){
                    checkPermissionListener.onMicPermissoonState(grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED);
                }
                break;
        }

    }

    /**
     * 检查音频能否使用
     * @return boolean
     * false 表示音频被占用不可用
     */
    private boolean audioIsCanUse() {
        //设置采样率
        int rate = 44100;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int channel = AudioFormat.CHANNEL_IN_STEREO;

        // Minimum buffer size for 44100 Hz, stereo, 16-bit PCM capture.
        int buffsize = AudioRecord.getMinBufferSize(rate, channel, audioFormat);

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channel, audioFormat, buffsize);

        try {
            // startRecording throws IllegalStateException on an uninitialized recorder. The
            // exception is only logged, and the state check below decides the result.
            audioRecord.startRecording();
        }
         catch (IllegalStateException e) {
                e.printStackTrace();
         }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }
        // Stopping and releasing frees the microphone so the later real capture can open it.
        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    /**
     * 检查相机能否使用
     * @return boolean
     * false 表示相机被占用不可用
     */
    private boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            // Camera.open returns null when there is no back-facing camera. The getParameters call
            // then throws, and the catch reports false.
            mCamera = Camera.open();
            Camera.Parameters mParameters;
                mParameters = mCamera.getParameters();
                // Reading and writing back the parameters forces real access, so a busy or blocked
                // camera fails here.
                mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        // Released whenever open succeeded, including after a failed parameters call, so the probe
        // never keeps the camera.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCanUse;
    }


}

/*
 * show makes a PhotoUtils bound to the activity, routes its result to the listener, and opens a
 * bottom sheet with camera and album choices. The picked choice starts the camera or the picker
 * through that PhotoUtils, which then waits for the activity result. The activity has to pass its
 * onActivityResult here, or the picture never reaches the listener.
 */
package com.tortavo.classcommonlib.ui.photo;

import android.app.Activity;
import android.content.Intent;

import com.tortavo.classcommonlib.ui.BottomPopSelectHandler;
import com.tortavo.classcommonlib.utils.photoselection.PhotoUtils;

/**
 * Offers a photo from the camera or the album; the chosen picture is cropped to a square and its
 * file path handed to the listener. The activity forwards its onActivityResult here.
 */
public class PhotoHandler {

    public interface OnPhotoHandlerListener {
        void onResult(String path);
    }

    /**
     * Replaced on each show, so only the latest PhotoUtils receives forwarded results.
     */
    private PhotoUtils photoUtils;
    private OnPhotoHandlerListener onPhotoHandlerListener;

    public static PhotoHandler create() {
        return new PhotoHandler();
    }

    public void setOnPhotoHandlerListener(OnPhotoHandlerListener listener) {
        this.onPhotoHandlerListener = listener;
    }

    public void show(final Activity activity) {
        photoUtils = new PhotoUtils(activity);
        photoUtils.setOnPhotoSelectListener(new PhotoUtils.OnPhotoSelectListener() {
            @Override
            public void onResult(String cropUrl) {
                // With no listener set, the path is dropped.
                if (onPhotoHandlerListener != null) {
                    onPhotoHandlerListener.onResult(cropUrl);
                }
            }
        });
        BottomPopSelectHandler select = BottomPopSelectHandler.create()
                .addItem("camera", "拍照")
                .addItem("album", "从相册选择");
        select.setOnBottomPopSelectHandler(new BottomPopSelectHandler.OnBottomPopSelectHandler() {
            @Override
            public void cancel() {
            }

            @Override
            public void itemClick(String value) {
                // Any value other than camera, not only album, opens the picker.
                if ("camera".equals(value)) {
                    photoUtils.takePicture(activity);
                } else {
                    photoUtils.openPic(activity);
                }
            }
        });
        select.show(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before the first show there is nothing to forward, and the result is ignored.
        if (photoUtils != null) {
            photoUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}

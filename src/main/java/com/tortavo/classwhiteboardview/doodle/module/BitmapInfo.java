package com.tortavo.classwhiteboardview.doodle.module;

import android.graphics.Bitmap;

/**
 * An image item: its url, its lock flag, and the bitmap once it has loaded.
 */
public class BitmapInfo extends BaseLineInfo {
    private int lock;
    private String imageUrl;
    private Bitmap bitmap;

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

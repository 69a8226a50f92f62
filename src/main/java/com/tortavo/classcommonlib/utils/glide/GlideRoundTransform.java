/*
 * Glide transformation that redraws the source bitmap, at its own size, into a pooled ARGB_8888
 * bitmap with rounded corners. The corner radius is given in dp and converted to pixels once, in
 * the constructor. equals, hashCode and updateDiskCacheKey let Glide's memory and disk caches tell
 * instances apart. The disk key digests the fixed ID bytes and then the radius, so transforms with
 * different radii get separate cache entries.
 */
package com.tortavo.classcommonlib.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tortavo.classcommonlib.utils.DensityUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.xiaohe.www.lib.tools.glide.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private int radius;

    public GlideRoundTransform(Context context, int radius) {
        // The stored radius is already in pixels, so transform draws with it directly.
        this.radius = DensityUtil.dp2px(context, radius);
    }


    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output takes the source's own size; outWidth and outHeight are not used.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // A pooled bitmap may arrive without alpha, and the area outside the rounded rectangle
        // must stay transparent.
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader paints source pixels at their own coordinates, and the rectangle matches the
        // source size, so no edge stretching shows.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GlideRoundTransform && ((GlideRoundTransform) obj).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // ByteBuffer is big-endian by default, so a radius of 20 px adds the bytes 00 00 00 14 to
        // the digest.
        byte[] radiusData = ByteBuffer.allocate(4).putInt(radius).array();
        messageDigest.update(radiusData);
    }
}

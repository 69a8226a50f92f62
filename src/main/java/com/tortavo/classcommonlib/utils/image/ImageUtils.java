/*
 * Shrinks large images. startPhotoZoom loads the bitmap behind a Uri. When that bitmap takes more
 * than 512 KB in memory, it re-encodes it with compressImage, inserts the result into the
 * MediaStore and returns the new Uri. Otherwise it returns the Uri it was given.
 */
package com.tortavo.classcommonlib.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

    public static Uri startPhotoZoom(Uri srcPath,Context context) {
        Bitmap bitmap =null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), srcPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Size is measured in memory, not as a file. For example, 640×480 ARGB_8888 is 2560 × 480
        // = 1,228,800 bytes, which is above 524,288.
        if (bitmap != null && bitmap.getRowBytes()*bitmap.getHeight()>512*1024) {//如果大于512K，压缩处理一下。
            bitmap=compressImage(bitmap);
            String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null,null);
            // insertImage returns null when the insert fails, and then the original Uri is
            // returned.
            if (inserted != null) {
                srcPath=Uri.parse(inserted);
            }
        }
        return srcPath;
    }

    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;

        // Because of integer division, the loop only continues at 201 KB or more. Quality steps
        // 100, 90, … 0, and the loop ends after the pass at 0 even if the image is still too
        // large.
        while ( baos.toByteArray().length / 1024>200 && options >= 0) {	//循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap is the decoded JPEG, so the quality loss carries into whatever
        // startPhotoZoom saves.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }
}

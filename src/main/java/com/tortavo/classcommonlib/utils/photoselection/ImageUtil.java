/*
 * Launches the system crop screen and turns a picked image's URI into a file system path. getPath
 * resolves document URIs of external storage and of media itself. Any other URI goes to
 * getFilePathByUri. That method returns a file URI's own path and asks the content resolver for
 * the DATA column of anything else. Both routes share the private query helper.
 */
package com.tortavo.classcommonlib.utils.photoselection;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ImageUtil {

    /** Asks the system crop screen to cut src to aspectX:aspectY, outputX x outputY px, into out. */
    public static void cropImageUri(Activity activity, Uri src, Uri out, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // These flags let the crop screen, which runs in another app, read src and write out.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path of a picked picture: a file URI, a document of the external storage or media, or a media row. */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest, so "primary:DCIM/a.jpg" splits into "primary"
            // and "DCIM/a.jpg", and a media id such as "image:42" gives the row id 42 in split[1].
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    // The primary volume maps to the main external storage directory, giving
                    // <external dir>/DCIM/a.jpg. Any other volume id is placed under
                    // /storage/<id>/.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return "/storage/" + split[0] + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The row is looked up among external images by the numeric id, whatever type
                // prefix the document id carries.
                return query(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1])));
            }
        }
        // Document URIs of other providers, and all non-document URIs, end up here.
        return getFilePathByUri(context, uri);
    }

    public static String getFilePathByUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return query(context, uri);
    }

    private static String query(Context context, Uri uri) {
        // Only the DATA column is requested, so the path is column 0 of the first row. No cursor
        // or no row gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closing in finally releases the cursor even if reading the row throws.
            cursor.close();
        }
    }
}

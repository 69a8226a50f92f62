/*
 * Runs photo picking for a square crop. takePicture and openPic check permissions through
 * EasyPermissions, then start the camera or a document chooser. The host Activity must forward
 * onActivityResult. That method passes the captured or chosen image to ImageUtil.cropImageUri for
 * a 1:1, 180×180 crop. When the crop returns, the crop file's path goes to the listener. Camera
 * and crop output go to fixed files, photo.jpg and crop_photo.jpg, in the external storage root,
 * so each run overwrites the last. The constructor's context must be an Activity.
 */
package com.tortavo.classcommonlib.utils.photoselection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 提供图片选择,拍照的通用类
 */

public class PhotoUtils {
    /**
     * The three request codes let onActivityResult route each returning activity: camera, gallery,
     * then crop.
     */
    private static final int CODE_CAMERA_REQUEST=1;
    private static final int CODE_PIC_REQUEST=2;
    private static final int CODE_RESULT_REQUEST=3;
    private Uri imageUri;
    private Uri cropImageUri;
    private File fileUri;
    private Context context;
    private Activity activity;
    private File fileCropUri;
    /**
     * Pixel size of the cropped output passed to cropImageUri.
     */
    private static final int OUTPUT_X = 180;
    private static final int OUTPUT_Y = 180;
    private OnPhotoSelectListener onPhotoSelectListener;
    public PhotoUtils(Context context) {
        this.context=context;
        // A non-Activity context throws ClassCastException here.
        activity= (Activity) context;
        //创建拍照存储的图片文件
        fileUri=new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
        //创建裁剪时的图片文件
        fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    }

    //******************动态权限
    private static final String[] REQUESTED_PERMISSIONS_CAMERA_FILE = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Picking from the gallery needs storage access only, not the camera.
     */
    private static final String[] REQUESTED_PERMISSIONS_FILE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    /**
     * One request code is used for both permission requests.
     */
    private static final int PERMISSION_REQ_ID = 23;

    //******************权限

    /**
     * 调用相机拍照
     */
    public void takePicture(Activity activity) {
        // Without the permissions, this call only raises the request and returns without starting
        // the camera.
        if (EasyPermissions.hasPermissions(activity, REQUESTED_PERMISSIONS_CAMERA_FILE)) {
            //拍照
            // 应该给一个file让系统知道图片要存在哪个文件里面
            imageUri = Uri.fromFile(fileUri);
            // 该部分适配7.0版本中file:///xxx格式文件的问题
            if (Build.VERSION.SDK_INT >= 24) {
                // The authority is the package name plus ".fileProvider" and must match a provider
                // declared in the manifest.
                imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", fileUri);
            }
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT, the camera writes the full image to fileUri, so the camera branch
            // of onActivityResult reads the image through imageUri, not through the returned
            // Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(intent, CODE_CAMERA_REQUEST);
        } else {
            EasyPermissions.requestPermissions(activity, "申请摄像头", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS_CAMERA_FILE);
        }
    }

    /**
     * 开启图库
     */
    public void openPic(Activity activity) {
        if (EasyPermissions.hasPermissions(activity, REQUESTED_PERMISSIONS_FILE)) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // ACTION_OPEN_DOCUMENT exists only from API 19.
            if (Build.VERSION.SDK_INT < 19) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            activity.startActivityForResult(Intent.createChooser(intent, "Browser Image..."), CODE_PIC_REQUEST);
        } else {
            EasyPermissions.requestPermissions(activity, "申请获取相册", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS_FILE);
        }


    }

    /**
     * 页面回调结果处理类
     * @param requestCode 001为请求照相+裁剪
     *                    002为选择图片+裁剪
     *                    003为裁剪完成
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the listener is not called.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_CAMERA_REQUEST://001拍照后的回调
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // imageUri was set by takePicture on this same instance, which must have run
                    // before this result arrives.
                    ImageUtil.cropImageUri(activity, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    break;
                case CODE_PIC_REQUEST://002开启相册后的回调
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // The string from ImageUtil.getPath is treated as a file path. On API 24+ it
                    // is wrapped again through FileProvider so the crop activity may read it.
                    Uri newUri = Uri.parse(ImageUtil.getPath(context, data.getData()));
                    if (Build.VERSION.SDK_INT >= 24) {
                        newUri = FileProvider.getUriForFile(context, activity.getPackageName()+".fileProvider",new File(newUri.getPath()));
                    }
                    ImageUtil.cropImageUri(activity, newUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    // cropImageUri was set when the crop was started, so this step depends on the
                    // same instance surviving until the crop returns.
                    String imagePathByUri = ImageUtil.getFilePathByUri(context,cropImageUri);
                    if (onPhotoSelectListener!=null){
                        onPhotoSelectListener.onResult(imagePathByUri);
                    }
                    break;
            }
        }
    }
    public interface OnPhotoSelectListener {
        void onResult(String cropUrl);
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener onPhotoSelectListener) {
        this.onPhotoSelectListener = onPhotoSelectListener;
    }
}

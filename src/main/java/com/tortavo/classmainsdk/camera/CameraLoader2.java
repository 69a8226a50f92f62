/*
 * Drives a camera through the Camera2 API for the enclosing activity. onResume records the view
 * size and opens the camera whose lens faces cameraFacing, while onPause and switchCamera close it
 * through releaseCamera. The device handle, image reader and capture session fields are shared by
 * these methods, and releaseCamera is the one place that closes and clears all three. getCameraId
 * resolves a lens facing to a camera id, with an empty string meaning no match, which both
 * setUpCamera and chooseOptimalSize check before going on.
 */
package com.tortavo.classmainsdk.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 通过Camera2做的一个版本
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CameraLoader2 implements CameraLoader {
	private CameraManager cameraManager;
	/**
	 * Set asynchronously in onOpened, so it is still null right after setUpCamera returns.
	 */
	private CameraDevice cameraInstance = null;
	private Activity activity;
	private CameraCaptureSession captureSession = null;
	private ImageReader imageReader = null;

	/**
	 * Lens facing to open; switchCamera toggles it between back and front.
	 */
	private int cameraFacing = CameraCharacteristics.LENS_FACING_BACK;
	/**
	 * Size passed to onResume; zero means it is not known yet, and chooseOptimalSize then returns
	 * a 0x0 size.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;

	public CameraLoader2(Activity activity) {
		this.activity = activity;
		cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
	}

	@Override
	public void onResume(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		setUpCamera();
	}

	@Override
	public void onPause() {
		releaseCamera();
	}

	@Override
	public void switchCamera() {
		// The facing is flipped before the reopen so that setUpCamera looks up the other lens;
		// e.g. BACK becomes FRONT, then the back camera is closed and the front one opened.
		cameraFacing = cameraFacing == CameraCharacteristics.LENS_FACING_BACK ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
		releaseCamera();
		setUpCamera();
	}

	@Override
	public int getCameraOrientation() {
		WindowManager window = activity.getWindowManager();
		int rotation = window.getDefaultDisplay().getRotation();
		// Maps the display rotation constant to degrees, e.g. ROTATION_90 gives 90; any other
		// value falls back to 0.
		switch (rotation) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
		}
		return 0;
	}

	@Override
	public boolean hasMultipleCamera() {
		boolean hasMutipleCamera = false;
		// Any exception while listing camera ids is reported as a single camera, so the result is
		// false.
		try {
			if (cameraManager.getCameraIdList().length > 1) {
				hasMutipleCamera = true;
			}
		} catch (Exception e) {
			hasMutipleCamera = false;
		}
		return hasMutipleCamera;
	}

	@Override
	public void onPreviewFrame() {

	}

	/**
	 * The permission lint check is suppressed, so the CAMERA permission must already be granted or
	 * openCamera throws. A null handler makes the state callbacks run on the calling thread's
	 * looper.
	 */
	@SuppressLint("MissingPermission")
	private void setUpCamera() {
		String cameraId = getCameraId(cameraFacing);
		// An empty id means no camera has the wanted facing, so nothing is opened.
		if (cameraId.equals("")) {
			return;
		}
		try {
			cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
				@Override
				public void onOpened(@NonNull CameraDevice camera) {
					cameraInstance = camera;
				}

				@Override
				public void onDisconnected(@NonNull CameraDevice camera) {

				}

				@Override
				public void onError(@NonNull CameraDevice camera, int error) {

				}
			}, null);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each object is closed only if present and then every field is nulled, so a second call, or a
	 * call before any camera was opened, does nothing.
	 */
	private void releaseCamera() {
		if (imageReader != null) {
			imageReader.close();
		}
		if (cameraInstance != null) {
			cameraInstance.close();
		}
		if (captureSession != null) {
			captureSession.close();
		}
		imageReader = null;
		cameraInstance = null;
		captureSession = null;
	}

	/**
	 * Returns the first id whose LENS_FACING equals facing; when none match, or when querying the
	 * manager throws, the empty string is returned.
	 */
	private String getCameraId(int facing) {
		try {
			for (String curCameraId : cameraManager.getCameraIdList()) {
				CameraCharacteristics characteristics
						= cameraManager.getCameraCharacteristics(curCameraId);
				Integer facingValue = characteristics.get(CameraCharacteristics.LENS_FACING);
				if (facing == facingValue) {
					return curCameraId;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private Size chooseOptimalSize() {
		// A 0x0 size is returned while the view size is unknown or when no camera matches the
		// current facing.
		if (viewWidth == 0 || viewHeight == 0) {
			return new Size(0, 0);
		}

		String cameraId = getCameraId(cameraFacing);
		if (cameraId == null || cameraId.equals("")) {
			return new Size(0, 0);
		}
		try {
			CameraCharacteristics characteristics =
					cameraManager.getCameraCharacteristics(cameraId);
			StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

			Size firstSize = map.getOutputSizes(ImageFormat.YUV_420_888)[0];

		} catch (Exception e) {
			e.printStackTrace();
		}
		int cameraOrientation = getCameraOrientation();
		int rotatedPreviewWidth;
		if (cameraOrientation == 90 || cameraOrientation == 270) {
			rotatedPreviewWidth = viewHeight;
		} else {
			rotatedPreviewWidth = viewWidth;
		}
		return null;
	}

	private void startCaptureSession() {

	}


}

/*
 * Contract for a camera source: resume with view size, pause, switch lenses, query orientation.
 */
package com.tortavo.classmainsdk.camera;

public interface CameraLoader {

	void onResume(int viewWidth,int viewHeight);

	void onPause();

	void onPreviewFrame();

	void switchCamera();

	int getCameraOrientation();

	boolean hasMultipleCamera();
}

/*
 * Callbacks reporting a single file download's progress, completion, pause, cancellation and
 * errors.
 */
package com.tortavo.androiddownloadsdk.core;

public interface DownThreadListener {

	void onProgress(long progress);

	void onFinished(String url,long fileLength);

	void onPause();

	void onCancel();

	void onError(String fileName,Exception e,int type);

}

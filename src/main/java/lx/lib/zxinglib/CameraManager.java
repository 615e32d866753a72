/*
 * Wraps one android.hardware.Camera behind a lazily created, process-wide instance, so every
 * caller of get() drives the same device. openDriver must come first: it opens the camera once and
 * attaches the given preview surface. requestPreviewFrame and the flash calls do nothing before
 * that and after closeDriver. closeDriver releases the camera and clears the field, so a later
 * openDriver reopens it.
 */
package lx.lib.zxinglib;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的相机：打开、预览、取一帧预览画面、闪光灯
 */
public final class CameraManager {
	private static CameraManager cameraManager;
	private Camera camera;

	public static synchronized CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() returns null when there is no back-facing camera; that case becomes an
			// IOException for the caller.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 下一帧预览画面交给 callback
	 */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			// One-shot: the callback fires for a single frame, so the consumer must ask again for
			// each further frame.
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/** 打开闪光灯 */
	public void openF() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/** 关闭闪光灯 */
	public void stopF() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			// Read-modify-write keeps every other camera setting as it was.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}

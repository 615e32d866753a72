/*
 * Shows a camera preview on a SurfaceView and, when the button is tapped, writes the captured JPEG
 * bytes to the path given in the "picpath" extra. The camera is opened when the surface is created
 * and released when the surface is destroyed or the activity pauses. Any failure to open the
 * camera, take the picture or write the file ends the activity with RESULT_CANCELED.
 */
package com.garlezo.myalbumlib;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileOutputStream;

/**
 * 拍照：预览相机，点按钮把 JPEG 写到 extra "picpath"，返回 RESULT_OK；无相机或失败返回 RESULT_CANCELED
 */
public class CameraActivity_MA extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		Camera.PictureCallback {
	private Camera camera;
	private String picpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		// The file is written only in onPictureTaken; a null path makes the FileOutputStream
		// throw, which leads to cancel.
		picpath = getIntent().getStringExtra("picpath");
		((SurfaceView) findViewById(R.id.surfaceView1)).getHolder().addCallback(this);
		findViewById(R.id.takepic_bt).setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open returns null when there is no back-facing camera; the following call
			// then throws, and the catch cancels.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onClick(View v) {
		// Reached when the camera failed to open or was already released, for example after
		// onPause.
		if (camera == null) {
			cancel();
		} else {
			// Disabling the button prevents a second takePicture call before the first callback
			// arrives.
			v.setEnabled(false);
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			FileOutputStream fos = new FileOutputStream(picpath);
			fos.write(data);
			fos.close();
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// releaseCamera nulls the field after releasing, so calling it from both onPause and
		// surfaceDestroyed is harmless.
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}

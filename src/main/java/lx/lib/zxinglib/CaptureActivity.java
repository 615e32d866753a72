/*
 * Abstract scanning screen that ties the camera preview to ZXing decoding. onCreate hands layout
 * to the subclass's initWidget, which must call setView before onResume reads surfaceView. Each
 * resume starts a fresh decode HandlerThread and opens the camera once a surface exists. Each
 * preview frame is posted to that thread and decoded. A hit goes to scanBack on the main thread; a
 * miss requests the next frame, so one frame is in flight at a time. onPause releases the camera,
 * quits the thread and drops pending main-thread posts.
 */
package lx.lib.zxinglib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码界面：子类在 initWidget 中设置布局并调用 setView，识别结果交给 scanBack
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
	 * camera at once or waits for the callback.
	 */
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler();
	/**
	 * Touched only from the decode thread, inside decode, and reset after every attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	public abstract void initWidget(Bundle savedInstanceState);

	public abstract void scanBack(Result result, Bitmap barcode);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget(savedInstanceState);
	}

	public void setView(ViewfinderView viewfinderView, SurfaceView surfaceView) {
		this.viewfinderView = viewfinderView;
		this.surfaceView = surfaceView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		SurfaceHolder holder = surfaceView.getHolder();
		// A surface still alive from before the pause is reused directly; otherwise the camera
		// opens in surfaceCreated.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CameraManager.get().closeDriver();
		decodeThread.quit();
		// Drops queued scanBack or next-frame posts so none of them runs after the pause.
		mainHandler.removeCallbacksAndMessages(null);
		// While the surface lives, the callback stays registered so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
			CameraManager.get().requestPreviewFrame(this);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "camera: " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second create opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The preview size is read while the callback holds the camera and is captured together
		// with the frame bytes for the decode thread.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, size.width, size.height);
			}
		});
	}

	/**
	 * 在解码线程识别一帧 NV21 画面：成功交给 scanBack，失败再取下一帧
	 */
	private void decode(byte[] data, int width, int height) {
		// The whole frame is the crop (left 0, top 0, full width and height) and is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		try {
			final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The thumbnail is rendered from the same luminance source, so scanBack gets a grey
			// image of the decoded frame.
			final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					viewfinderView.invalidate();
					scanBack(result, barcode);
				}
			});
		} catch (ReaderException e) {
			// No code was found in this frame, so the main thread asks the camera for the next
			// one.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					CameraManager.get().requestPreviewFrame(CaptureActivity.this);
				}
			});
		} finally {
			// Clears the reader's state between frames, whether decode succeeded or threw.
			reader.reset();
		}
	}
}

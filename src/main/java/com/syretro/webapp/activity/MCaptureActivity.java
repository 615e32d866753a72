/*
 * Barcode-scan screen built on the library CaptureActivity. initWidget supplies the layout and
 * passes its viewfinder and preview surface to setView. scanBack returns the decoded text as the
 * "scan" extra with RESULT_OK, and the Back key returns RESULT_CANCELED. Both exits use the
 * in2/out2 transition.
 */
package com.syretro.webapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.Result;
import com.syretro.webapp.R;

import lx.lib.zxinglib.CameraManager;
import lx.lib.zxinglib.CaptureActivity;
import lx.lib.zxinglib.ViewfinderView;

public class MCaptureActivity extends CaptureActivity {
	private Button flash_bt;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.in2, R.anim.out2);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
		flash_bt = (Button) findViewById(R.id.flash_bt);
		flash_bt.setOnClickListener(l_flash);
		setView((ViewfinderView) findViewById(R.id.viewfinder_view),
				(SurfaceView) findViewById(R.id.preview_view));
	}

	private View.OnClickListener l_flash = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The flash state lives in the button's tag: "0" turns the flash on and sets "1", and
			// "1" turns it off and sets "0". The tag must already be set before the first tap,
			// because a null tag throws on equals.
			if (v.getTag().equals("0")) {
				CameraManager.get().openF();
				v.setTag("1");
			} else if (v.getTag().equals("1")) {
				CameraManager.get().stopF();
				v.setTag("0");
			}
		}
	};

	@Override
	public void scanBack(Result result, Bitmap barcode) {
		Intent intent = new Intent();
		// MainActivity reads this "scan" extra when it gets the GET_SCAN result.
		intent.putExtra("scan", result.getText());
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.in2, R.anim.out2);
	}
}

/*
 * Drives a QR scan from start to finish under Robolectric. The page's bridge call asks
 * MainActivity to start MCaptureActivity for a result. The test builds that activity from the
 * captured intent and fires the fake surface callbacks so the camera opens. It then feeds
 * synthetic NV21 frames through the shadow camera's preview callback. capture() must run before
 * frame(), because frame reads the preview size from cam, which capture sets.
 */
package com.syretro.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syretro.webapp.activity.MCaptureActivity;
import com.syretro.webapp.activity.MainActivity;

import java.util.Arrays;

import lx.lib.zxinglib.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private MainActivity main = TestSupport.launch();
    /**
     * The intent MainActivity asked to start, kept so the result can be handed back to main
     * against the same request.
     */
    private Intent asked;
    private ActivityController<MCaptureActivity> ctl;
    private Camera cam;

    /** The page's scan(), then MCaptureActivity as the system starts it, its surface ready and camera open. */
    private MCaptureActivity capture() throws Exception {
        TestSupport.page(main, "scan");
        asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MCaptureActivity.class.getName(), asked.getComponent().getClassName());
        ctl = Robolectric.buildActivity(MCaptureActivity.class, asked).setup();
        SurfaceView sv = ctl.get().findViewById(R.id.preview_view);
        // The shadow SurfaceView never reports a surface by itself, so each registered callback is
        // told by hand; the previewing check below depends on this having opened the camera.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        // The camera is a private field of the instance CameraManager.get() returns, so it is read
        // by reflection to reach its shadow.
        cam = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(cam).isPreviewing());
        return ctl.get();
    }

    /** An NV21 preview frame, white, holding the QR code of "hello 123" if code. */
    private byte[] frame(boolean code) throws Exception {
        Camera.Size s = cam.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by a half-size chroma plane, so width*height*3/2
        // bytes; a 640x480 preview gives 307200 + 153600 = 460800.
        byte[] b = new byte[s.width * s.height * 3 / 2];
        // 128 is neutral chroma, so after the loop below only the luma bytes shape the image.
        Arrays.fill(b, (byte) 128);
        // The code is a square with side equal to the frame height, drawn at the left edge; the x
        // < s.height test keeps m.get inside the matrix.
        BitMatrix m = new QRCodeWriter().encode("hello 123", BarcodeFormat.QR_CODE, s.height, s.height);
        for (int y = 0; y < s.height; y++) {
            for (int x = 0; x < s.width; x++) {
                // Dark modules become luma 0 and all else 255; with code false the whole luma
                // plane is white.
                b[y * s.width + x] = (byte) (code && x < s.height && m.get(x, y) ? 0 : 255);
            }
        }
        return b;
    }

    @Test
    public void scannedCodeReachesPage() throws Exception {
        MCaptureActivity c = capture();
        shadowOf(cam).invokePreviewCallback(frame(true));
        // waitFor pumps the main looper until the activity finishes itself, by which time its
        // result is set.
        TestSupport.waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Intent data = shadowOf(c).getResultIntent();
        assertEquals("hello 123", data.getStringExtra("scan"));
        ctl.pause().stop().destroy();
        // Tearing the activity down must release the same Camera object that was previewing.
        assertTrue(shadowOf(cam).isReleased());
        // Hands the result to main as the system would; the page must then load getEwm with the
        // scanned text.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, data);
        assertEquals("javascript:getEwm(\"hello 123\")", shadowOf(TestSupport.web(main)).getLastLoadedUrl());
    }

    @Test
    public void blankFrameKeepsScanningFlashTogglesBackReturnsNothing() throws Exception {
        // The page URL before scanning, so the end of the test can show that a cancelled scan
        // loads nothing new.
        String url = shadowOf(TestSupport.web(main)).getLastLoadedUrl();
        MCaptureActivity c = capture();
        shadowOf(cam).invokePreviewCallback(frame(false));
        // The callback is cleared here; waiting until the activity has set itself as callback
        // again shows that the blank frame was rejected and scanning went on.
        ReflectionHelpers.setField(shadowOf(cam), "previewCallback", null);
        TestSupport.waitFor(() -> ReflectionHelpers.getField(shadowOf(cam), "previewCallback") == c);
        assertFalse(c.isFinishing());

        c.findViewById(R.id.flash_bt).performClick();
        assertEquals("torch", cam.getParameters().getFlashMode());
        c.findViewById(R.id.flash_bt).performClick();
        assertEquals("off", cam.getParameters().getFlashMode());

        // Back is handled by the activity, which finishes with result code 0, that is
        // RESULT_CANCELED, and sets no data.
        assertTrue(c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(c.isFinishing());
        assertEquals(0, shadowOf(c).getResultCode());
        ctl.pause().stop().destroy();
        // The result intent may be null here; the page URL must stay as it was.
        shadowOf(main).receiveResult(asked, 0, shadowOf(c).getResultIntent());
        assertEquals(url, shadowOf(TestSupport.web(main)).getLastLoadedUrl());
    }
}

/*
 * Robolectric tests of the photo flow the page starts with getpic, a limit of 2 and an upload URL.
 * One test picks album pictures through PicSelectActivity and AlbumsActivity; the other takes one
 * with CameraActivity_MA. Both upload to a local HttpServer and check what the page gets back.
 * Children are never really started: follow takes the started one, and ret feeds its result back
 * to the parent. The Cam shadow makes takePicture deliver real JPEG bytes, and img makes tiny
 * valid images.
 */
package com.syretro.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlezo.myalbumlib.CameraActivity_MA;
import com.garlezo.myalbumlib.PicsFragment_MA;
import com.sun.net.httpserver.HttpServer;
import com.syretro.webapp.activity.AlbumsActivity;
import com.syretro.webapp.activity.MainActivity;
import com.syretro.webapp.activity.PicSelectActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Static so the Cam shadow, which Robolectric creates, can read it; set before the camera test
     * launches anything.
     */
    static byte[] jpeg;
    /**
     * Each test's server, stopped by stop after every test.
     */
    HttpServer s;

    @After
    public void stop() {
        TestSupport.stop(s);
    }

    /** The camera hands the JPEG callback real bytes (Robolectric's gives none). */
    @Implements(Camera.class)
    public static class Cam extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback r, Camera.PictureCallback j) {
            // Only the JPEG callback is invoked; the shutter and raw callbacks are ignored.
            j.onPictureTaken(jpeg, null);
        }
    }

    @Test
    public void albumPicksTwoUploadsThemAndPageGetsUrls() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Folders A and B with p1 to p3 each give a choice of folder and three pictures, one more
        // than the limit of 2.
        for (String d : new String[] {"A", "B"}) {
            for (int i = 1; i < 4; i++) {
                File f = new File(root, d + "/p" + i + ".png");
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), img("png"));
            }
        }
        List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        s = serve(bodies, null);
        MainActivity main = TestSupport.launch();
        PicSelectActivity ps = getpic(main);
        AlbumsActivity al = slot(ps, 1, AlbumsActivity.class);
        TextView path = al.findViewById(R.id.path_tv_album);
        String first = path.getText().toString();
        ListView pl = al.findViewById(R.id.plist);
        // Picks whichever of the first two list items is not the folder shown first, so the test
        // does not depend on listing order.
        int other = ((File) pl.getItemAtPosition(0)).getName().equals(first) ? 1 : 0;
        pl.performItemClick(null, other, other);
        String chosen = path.getText().toString();
        assertNotEquals(first, chosen);
        // Leaving the album must keep the chosen folder, which is checked on re-entry.
        al.onBackPressed();
        ret(ps, al);
        al = slot(ps, 1, AlbumsActivity.class);
        assertEquals(chosen, ((TextView) al.findViewById(R.id.path_tv_album)).getText().toString());
        GridView gv = al.findViewById(R.id.gv_album);
        // Three toggles against a limit of 2: the third is refused with the limit toast, and the
        // title counts 2/2.
        for (int i = 0; i < 3; i++) {
            gv.getAdapter().getView(i, null, gv).findViewById(R.id.toggle_button).performClick();
        }
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        TextView title = al.findViewById(R.id.textView1);
        assertEquals("完成\n(2/2)", title.getText().toString());
        title.performClick();
        ret(ps, al);
        // Only p1 and p2 of the chosen folder stay selected, in tap order.
        assertEquals(List.of(root + "/" + chosen + "/p1.png", root + "/" + chosen + "/p2.png"), pf(ps).getPicpaths());
        ps.findViewById(R.id.update_button).performClick();
        // The upload completes asynchronously; the screen finishes once both pictures are sent.
        TestSupport.waitFor(ps::isFinishing);
        ret(main, ps);
        shadowOf(Looper.getMainLooper()).idle();
        // The page gets the comma-joined URLs u1,u2 from the two upload replies.
        assertEquals("javascript:lcp_setImg('u1,u2')", shadowOf(TestSupport.web(main)).getLastLoadedUrl());
        assertEquals(2, bodies.size());
        for (int i = 0; i < 2; i++) {
            // Each multipart body carries field img with a file name numbered from 1.
            assertTrue(bodies.get(i).contains("name=\"img\"; filename=\"compass" + (i + 1) + ".jpg\""));
        }
    }

    @Test
    @Config(shadows = Cam.class)
    public void cameraFillsSlotAndFailedUploadStaysThenBackCancels() throws Exception {
        jpeg = img("jpg");
        // External storage is marked mounted before the camera screen runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        s = serve(new ArrayList<String>(), "{\"error\":\"1\"}");
        MainActivity main = TestSupport.launch();
        // Remembered to show later that a cancelled selection loads nothing new into the page.
        String url = shadowOf(TestSupport.web(main)).getLastLoadedUrl();
        PicSelectActivity ps = getpic(main);
        CameraActivity_MA cam = slot(ps, 0, CameraActivity_MA.class);
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) cam.findViewById(R.id.surfaceView1)).getFakeSurfaceHolder();
        // Robolectric's fake holder creates no surface by itself; calling the callbacks lets the
        // camera screen start its preview.
        for (SurfaceHolder.Callback c : h.getCallbacks()) {
            c.surfaceCreated(h);
        }
        cam.findViewById(R.id.takepic_bt).performClick();
        // The camera screen's own intent carries the picpath extra; the saved file must hold
        // exactly the shadow's bytes.
        String picpath = cam.getIntent().getStringExtra("picpath");
        assertArrayEquals(jpeg, Files.readAllBytes(new File(picpath).toPath()));
        ret(ps, cam);
        assertEquals(List.of(picpath), pf(ps).getPicpaths());

        ps.findViewById(R.id.update_button).performClick();
        // On a failure reply, both the failure toast and the raw reply are shown, and the screen
        // stays open.
        TestSupport.waitFor(() -> ShadowToast.showedToast("上传失败，请重试"));
        assertTrue(ShadowToast.showedToast("{\"error\":\"1\"}"));
        assertFalse(ps.isFinishing());
        ps.findViewById(R.id.mback_bt).performClick();
        // Back gives RESULT_CANCELED, and the page's last URL stays unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ps).getResultCode());
        ret(main, ps);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(TestSupport.web(main)).getLastLoadedUrl());
    }

    private static PicSelectActivity getpic(MainActivity main) throws Exception {
        TestSupport.page(main, "getpic", 2, "http://203.0.113.7/upload");
        return TestSupport.follow(main, PicSelectActivity.class);
    }

    /** Taps the first photo slot and picks item {@code which} (0 camera, 1 album) of the dialog. */
    private static <T extends Activity> T slot(PicSelectActivity ps, int which, Class<T> c) {
        ps.findViewById(R.id.pic1_pics).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return TestSupport.follow(ps, c);
    }

    private static PicsFragment_MA pf(PicSelectActivity ps) {
        // The fragment under tag pf holds the selected paths.
        return (PicsFragment_MA) ps.getSupportFragmentManager().findFragmentByTag("pf");
    }

    /** Hands the finished child's result back to the parent, as the system would. */
    private static void ret(Activity parent, Activity child) {
        // Only a finishing child has a result to hand back.
        assertTrue(child.isFinishing());
        // Uses the parent's next started-for-result intent as the request, so each ret consumes
        // one started activity.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The upload URL answers {@code fail}, or success with URLs u1, u2...; the update check gets 404. */
    private static HttpServer serve(List<String> bodies, String fail) throws Exception {
        return TestSupport.serve(ex -> {
            // An empty body marks any path other than /upload: 404 with no body (-1).
            byte[] b = {};
            if (ex.getRequestURI().getPath().equals("/upload")) {
                // ISO-8859-1 maps every byte to one char, so binary image data survives the
                // contains checks.
                bodies.add(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
                // The success url is u plus the number of uploads so far: u1 for the first, u2 for
                // the second.
                b = (fail != null ? fail : "{\"error\":\"0\",\"url\":\"u" + bodies.size() + "\"}").getBytes();
            }
            ex.sendResponseHeaders(b.length > 0 ? 200 : 404, b.length > 0 ? b.length : -1);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    /**
     * An 8x8 black RGB image encoded by ImageIO in the given format, small but decodable.
     */
    private static byte[] img(String fmt) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), fmt, out);
        return out.toByteArray();
    }
}

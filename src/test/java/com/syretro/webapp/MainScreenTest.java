/*
 * Robolectric tests of MainActivity's page-facing behaviour, driven through TestSupport.page the
 * way the page calls the bridge. They cover navigation, stored info, dialing, sound, sharing, the
 * quit dialog, SMS, file download, error pages with refresh, back-key handling and full-screen
 * video. Where the framework needs collaborators Robolectric lacks, fake builds a dynamic proxy
 * whose answers depend only on return type. Results are read through shadows, reflection on the
 * private pool field, the latest dialog and the latest toast.
 */
package com.syretro.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.android.internal.telephony.ISms;
import com.sun.net.httpserver.HttpServer;
import com.syretro.webapp.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import lx.lib.mywidgetlib.MyWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A single down event reused for every back press; the key handlers are called directly.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /** A stand-in answering {@code flag} to boolean methods, 1 to int ones, its binder to asBinder. */
    private static <T> T fake(Class<T> type, boolean flag) {
        // Every boolean method gets the same flag, so a request built with true also reports
        // isRedirect and hasGesture as true.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> m.getReturnType() == boolean.class ? flag : m.getReturnType() == int.class ? 1
                        : m.getName().equals("asBinder") ? new Binder() : null));
    }

    private static WebResourceRequest mainFrame() {
        // All booleans are true, notably isForMainFrame, which the error tests rely on.
        return fake(WebResourceRequest.class, true);
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling lets work the click posted to the main looper run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog quitDialog() {
        // Fails the test unless the newest dialog is still showing.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void bridgeSimpleCalls() throws Exception {
        MainActivity main = TestSupport.launch();
        TestSupport.page(main, "loadurl", "http://site.example/a.html");
        assertEquals("http://site.example/a.html", shadowOf(TestSupport.web(main)).getLastLoadedUrl());
        TestSupport.page(main, "setinfo", "user", "u1");
        assertEquals("u1", TestSupport.page(main, "getinfo", "user"));
        TestSupport.page(main, "jsPhoneCall", "10086");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction()); // the user places the call
        assertEquals("tel:10086", call.getDataString());
        TestSupport.page(main, "sound");
        // pool is private, so reflection reaches the SoundPool whose shadow records which resource
        // played.
        Field pool = MainActivity.class.getDeclaredField("pool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(main)).wasResourcePlayed(R.raw.yx));
        TestSupport.page(main, "ShareLink", "http://site.example/s");
        // getNextStartedActivity consumes the dial intent above, so this call returns the share
        // chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://site.example/s",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        TestSupport.page(main, "FinishApp");
        // The negative button must leave the activity running; the positive one, after showout,
        // must finish it.
        click(quitDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        TestSupport.page(main, "showout");
        click(quitDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void sendSmsSendsOrToastsFailure() throws Exception {
        // the device's SMS service (subscription 1, no IMS), which SmsManager.divideMessage asks
        ShadowServiceManager.addBinderService("isms", ISms.class, fake(ISms.class, false));
        MainActivity main = TestSupport.launch();
        TestSupport.page(main, "SendSMS", "10086", "hello");
        ShadowSmsManager.TextMultipartParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10086", sms.getDestinationAddress());
        assertEquals("hello", String.join("", sms.getParts()));
        // An empty number must make sending fail and show the failure toast instead of sending a
        // message.
        TestSupport.page(main, "SendSMS", "", "hello");
        assertEquals("短信发送失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesFileOrToastsFailure() throws Exception {
        MainActivity main = TestSupport.launch();
        HttpServer server = TestSupport.serve(x -> {
            // Only this path succeeds, with a 4-byte body; any other path gets 404 with no body
            // (length -1).
            boolean ok = x.getRequestURI().getPath().equals("/files/report.txt");
            x.sendResponseHeaders(ok ? 200 : 404, ok ? 4 : -1);
            if (ok) {
                x.getResponseBody().write("data".getBytes());
            }
            x.close();
        });
        // The download folder under external storage, where both the saved file and the absent 404
        // file are checked.
        File dir = new File(Environment.getExternalStorageDirectory(), "krtjzfpcgtest/DownLoad");
        File file = new File(dir, "report.txt");
        try {
            TestSupport.page(main, "DownLoadFile", "http://files.example/files/report.txt");
            // The download completes asynchronously, so the test polls for the completion toast
            // carrying the saved path.
            TestSupport.waitFor(() -> ("下载完成：" + file.getPath()).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("data", new String(Files.readAllBytes(file.toPath())));
            shadowOf(TestSupport.web(main)).getDownloadListener() // a download the page starts
                    .onDownloadStart("http://files.example/files/gone.txt", "", "", "", 0);
            TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            // A failed download must leave no file behind.
            assertFalse(new File(dir, "gone.txt").exists());
        } finally {
            // Stopped in finally so a failing assertion does not leave the server running for
            // later tests.
            TestSupport.stop(server);
        }
    }

    @Test
    public void failedLoadRefreshBackAndVideo() throws Exception {
        MainActivity main = TestSupport.launch();
        MyWeb web = TestSupport.web(main);
        // On the home page, back is handed to the page's lcp_baseBack function instead of leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("javascript:lcp_baseBack()", shadowOf(web).getLastLoadedUrl());
        TestSupport.page(main, "loadurl", "http://site.example/b.html"); // off the home page, the web view goes back
        shadowOf(web).setCanGoBack(true);
        // The web view's own key handler goes back once when history allows it.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Away from the home page the activity does not inject lcp_baseBack, so the last loaded
        // URL stays the page.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("http://site.example/b.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A main-frame error hides the web view; refresh shows it again and reloads exactly once.
        client.onReceivedError(web, mainFrame(), null);
        assertEquals(View.GONE, web.getVisibility());
        View refresh = main.findViewById(R.id.refresh_bt_web);
        refresh.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // With the error view up, back opens the quit dialog, which is dismissed before refreshing
        // again.
        client.onReceivedError(web, mainFrame(), null);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        quitDialog().dismiss();
        refresh.performClick();
        // Full-screen custom view forces landscape; back leaves it, restoring portrait and the
        // visible web view.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(main), () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void serverErrorAndNoNetwork() throws Exception {
        MainActivity main = TestSupport.launch();
        MyWeb web = TestSupport.web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedHttpError(web, mainFrame(), null);
        // The looper is idled first so any posted hiding work has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, web.getVisibility());
        // With no active network, a load error shows the network toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        client.onReceivedError(web, mainFrame(), null);
        assertEquals("网络异常,请检查网络链接", ShadowToast.getTextOfLatestToast());
    }
}

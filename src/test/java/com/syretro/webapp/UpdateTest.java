/*
 * Exercises the update check against a loopback server that records each request URI in q. It
 * answers with the status and body the test last set, or with three bytes for any .apk path. Every
 * test relaunches MainActivity, and start() waits until its startup check has made the first
 * request, so request indexes in q count from that one.
 */
package com.syretro.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import com.syretro.webapp.activity.MainActivity;
import com.syretro.webapp.until.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import lx.lib.update_lib.DownloadService;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    final List<String> q = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the handler thread must see the values the test thread last wrote.
     */
    volatile int code = 200;
    volatile String body;
    HttpServer server;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        server = TestSupport.serve(x -> {
            q.add(x.getRequestURI().toString());
            // Any path ending in .apk gets the bytes APK whatever body holds; every other request
            // needs body set, or getBytes throws on null.
            byte[] b = x.getRequestURI().getPath().endsWith(".apk") ? "APK".getBytes() : body.getBytes("UTF-8");
            // The status goes out with the body even for 500, so the client gets an error code
            // with content.
            x.sendResponseHeaders(code, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
    }

    @After
    public void stop() {
        TestSupport.stop(server);
    }

    static String json(String v) {
        // Only the version varies; the tests compare against 1.3.0 and the apk url given here.
        return "{\"version\":\"" + v + "\",\"description\":\"new\",\"apkurl\":\"http://203.0.113.2:8887/app.apk\"}";
    }

    // the check at start (AUTO) reaches the server first; wait for it
    MainActivity start() throws Exception {
        MainActivity main = TestSupport.launch();
        TestSupport.waitFor(() -> q.size() > 0);
        // Joins every thread whose stack mentions ToolUpdate, so the startup check is fully done
        // and cannot race a later request for its place in q.
        Thread.getAllStackTraces().forEach((t, s) -> {
            if (Arrays.toString(s).contains("ToolUpdate")) try { t.join(); } catch (InterruptedException e) { }
        });
        // One looper idle delivers whatever the joined thread posted back, such as a toast.
        TestSupport.waitFor(() -> true);
        return main;
    }

    AlertDialog dialog() throws Exception {
        // The dialog must offer 1.3.0; the title is matched by substring only.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getTitle().toString().contains("1.3.0"));
        return d;
    }

    void toast(String s) throws Exception {
        // Only the latest toast is compared, so an earlier toast with the same text still on top
        // would satisfy this at once.
        TestSupport.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkDownloadsAndInstalls() throws Exception {
        body = json("1.2.2");
        MainActivity main = start();
        // With no ChangeUserType call yet, the startup request carries usertype=1.
        assertTrue(q.get(0).endsWith("version-fp_jinzhai.json?usertype=1"));
        TestSupport.page(main, "CheckUpdate");
        // With 1.2.2 served, the manual check must end in this toast.
        toast("已是最新版本");
        body = json("1.3.0");
        TestSupport.page(main, "ChangeUserType", 5);
        TestSupport.page(main, "CheckUpdate");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Index 0 is the startup check and 1 the first CheckUpdate, so 2 is the check made after
        // ChangeUserType(5).
        assertTrue(q.get(2).endsWith("?usertype=5"));
        // Accepting the dialog starts DownloadService; the extras read below are what the service
        // receives.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent s = shadowOf(app).getNextStartedService();
        String path = s.getStringExtra("savepath");
        assertEquals("http://203.0.113.2:8887/app.apk", s.getStringExtra("url"));
        assertEquals("1.3.0", s.getStringExtra("version"));
        assertEquals(R.drawable.ic_launcher, s.getIntExtra("icon", 0));
        // Robolectric only records started services, so the service is built and its start command
        // run by hand to perform the download.
        Robolectric.buildService(DownloadService.class, s).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The file name is savepath followed by new, the version and .apk, so version 1.3.0 gives
        // new1.3.0.apk.
        File f = new File(path + "new1.3.0.apk");
        assertEquals(f.getPath(), i.getData().getPath());
        assertEquals("APK", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void failuresOtherUrlXmlAndEmptyDownload() throws Exception {
        code = 500;
        body = "";
        MainActivity main = start();
        // A failing startup check shows nothing until the user asks.
        assertEquals(0, ShadowToast.shownToastCount());
        TestSupport.page(main, "CheckUpdate");
        toast("检查更新失败，请稍后再试");
        code = 200;
        body = "x";
        TestSupport.page(main, "CheckUpdate2", "http://203.0.113.7:8887/other.json"); // not the update host: refused
        TestSupport.page(main, "CheckUpdate2", "http://203.0.113.2:8887/other.json");
        // The refused URL makes no request, so index 2 is the accepted call. One more toast
        // appears after the failure toast, and no dialog is shown for body x.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(q.get(2).endsWith("/other.json?usertype=1"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        body = "<info><version>1.3.0</version><description>d</description><apkurl>http://203.0.113.2:8887/app.apk</apkurl></info>";
        ((MyApplication) app).setAppInfo(new AppInfo("x", "xs", "http://203.0.113.9/", "http://203.0.113.2:8887/v.xml", 1, "t", false));
        // A fresh launch uses the replaced AppInfo, so its startup check fetches the XML URL.
        // Unlike the JSON checks, no usertype query is appended to it.
        TestSupport.launch();
        dialog();
        assertTrue(q.get(3).endsWith("/v.xml"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // An empty url and a missing url extra must both end the same way.
        for (Intent e : new Intent[] {new Intent(app, DownloadService.class).putExtra("url", ""), new Intent(app, DownloadService.class)}) {
            // Cleared on each round so that get(0) below is this round's notification.
            nm.cancelAll();
            DownloadService svc = Robolectric.buildService(DownloadService.class, e).create().get();
            // START_NOT_STICKY means the system does not restart the service with a null intent
            // after it is killed.
            assertEquals(Service.START_NOT_STICKY, svc.onStartCommand(e, 0, 1)); // not restarted with no intent
            assertTrue(shadowOf(svc).isStoppedBySelf());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("提示", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("升级失败", n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}

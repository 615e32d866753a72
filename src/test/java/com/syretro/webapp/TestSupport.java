/*
 * Tests reach the app only as the system and the page would. Intents an activity hands to its
 * shadow are built into the next activity. Bridge calls go through the JavascriptInterface
 * registered on the web view. Network traffic goes through the JVM-wide http proxy port to a
 * loopback server, so serve and stop must be paired within each test. waitFor is the one place the
 * main looper is pumped while other threads run.
 */
package com.syretro.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syretro.webapp.activity.MainActivity;
import com.syretro.webapp.activity.StartActivity;
import com.syretro.webapp.activity.WelcomeActivity;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import lx.lib.mywidgetlib.MyWeb;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The device's part in the tests: starting activities as the system does, a loopback server, the page. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the activity that {@code from} asked for, checking that it is {@code expected}. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return screen(from, expected).get();
    }

    /** As {@link #follow}, keeping the controller that drives the activity's later lifecycle. */
    public static <T extends Activity> ActivityController<T> screen(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a later call sees the next one.
        // If nothing was started the intent is null and the next line throws NullPointerException.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The app from its launcher: StartActivity, WelcomeActivity, then MainActivity. */
    public static MainActivity launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        WelcomeActivity welcome = follow(start, WelcomeActivity.class);
        // Looper time is advanced so the welcome screen's delayed work runs and it has started
        // MainActivity before follow reads the intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return follow(welcome, MainActivity.class);
    }

    public static MyWeb web(Activity main) {
        return (MyWeb) main.findViewById(R.id.myWeb1);
    }

    /** Calls a method of the page's bridge object "MyJS", as the page's script would. */
    public static Object page(Activity main, String name, Object... args) throws Exception {
        Object js = shadowOf(web(main)).getJavascriptInterface("MyJS");
        // The first public method with the given name and argument count wins. Argument types are
        // not compared, so among equal-arity overloads the one getMethods lists first is called,
        // and a wrong type fails inside invoke.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Needed when the bridge class itself is not public; without it, invoking even its
                // public methods from here throws IllegalAccessException.
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A server on loopback that answers every http URL the code names, through the proxy setting. */
    public static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        // Java's HTTP client uses this port only together with the http.proxyHost property, which
        // this method leaves as it is.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    public static void stop(HttpServer server) {
        server.stop(0);
        // Moves the proxy port off the stopped server's port, which the OS may later hand to
        // another server.
        System.setProperty("http.proxyPort", "9");
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 20 ms sleeps give the 10 s in the message. The condition is tested after
        // each idle, so waitFor(() -> true) idles exactly once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}

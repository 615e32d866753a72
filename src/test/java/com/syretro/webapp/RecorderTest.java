/*
 * Robolectric tests of the audio recording screen the page opens with getAudio and id 00, which
 * prefixes the listed file names. A fake AudioRecord source feeds a steady sine tone, so the
 * volume bars light and the recorder writes a real MP3. Every MediaPlayer created is collected so
 * the newest can be inspected. The tests cover record, listen, re-record and upload through a
 * local server; the filtered, newest-first file list; ComparatorTime ordering; and encryption that
 * decrypt reverses.
 */
package com.syretro.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.syretro.webapp.activity.RecorderActivity;
import com.syretro.webapp.until.AESvbjavajs;
import com.syretro.webapp.until.ComparatorTime;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.regex.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private static final String ISO = "ISO-8859-1";
    private final List<MediaPlayer> players = new ArrayList<>();
    private RecorderActivity rec;
    private ActivityController<RecorderActivity> screen;

    @Before
    public void device() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                // Amplitude 12000 out of 32767, with a period of about 31 samples; each read
                // sleeps 10 ms so recording advances at a measurable pace.
                for (int i = 0; i < n; i++) a[off + i] = (short) (12000 * Math.sin(i / 5.0));
                try { Thread.sleep(10); } catch (InterruptedException e) { }
                return n;
            }
        });
        // Every data source reports a 100000 ms duration and no preparation delay, so playback
        // stays in progress during the assertions.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        // Keeps every player created, so player() returns the latest one.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
    }

    @Test
    public void recordListenAgainAndUpload() throws Exception {
        List<String> bodies = new Vector<>();
        // A one-element array so the server lambda reads whichever reply the test swaps in later.
        String[] reply = {"{\"error\":\"1\"}"};
        HttpServer server = TestSupport.serve(x -> {
            if (!x.getRequestURI().getPath().equals("/fpUpload/uploadFile")) {
                x.sendResponseHeaders(404, -1);
                x.close();
                return;
            }
            // Read as ISO-8859-1 so the MP3 bytes can be matched as a string below.
            bodies.add(new String(x.getRequestBody().readAllBytes(), ISO));
            byte[] r = reply[0].getBytes();
            x.sendResponseHeaders(200, r.length);
            x.getResponseBody().write(r);
            x.close();
        });
        try {
            open();
            v(R.id.recorder_bt).performClick();
            File first = record();
            TextView listen = (TextView) v(R.id.listen_bt);
            listen.performClick();
            assertEquals("停止", listen.getText());
            assertTrue(player().isPlaying());
            assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(player()).getDataSource());
            listen.performClick();
            assertEquals("试听", listen.getText());
            assertFalse(player().isPlaying());

            v(R.id.again_bt).performClick();
            // Recording again deletes the first recording before making a new one.
            assertFalse(first.exists());
            File f = record();
            byte[] mp3 = Files.readAllBytes(f.toPath());

            v(R.id.update_bt).performClick(); // "error":"1": the recording stays, unlisted
            // Waits for the request and for no thread to be inside UploadUtil_MA, so failure
            // handling has finished before the checks.
            TestSupport.waitFor(() -> bodies.size() == 1 && Thread.getAllStackTraces().values().stream()
                    .noneMatch(t -> Arrays.toString(t).contains("UploadUtil_MA")));
            assertEquals(View.VISIBLE, v(R.id.lis_frame).getVisibility());
            assertTrue(f.exists());
            ListView list = (ListView) v(R.id.list);
            // With error 1 the recording stays, the listen frame stays visible and the list stays
            // empty.
            assertEquals(0, list.getCount());

            // With error 0, the message becomes the list entry, the local file is deleted and the
            // frame is hidden.
            reply[0] = "{\"error\":\"0\",\"message\":\"00_20261215093000_a.mp3\"}";
            v(R.id.update_bt).performClick();
            TestSupport.waitFor(() -> list.getCount() == 1);
            assertEquals("00_20261215093000_a.mp3", list.getItemAtPosition(0));
            assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, v(R.id.lis_frame).getVisibility());
            assertFalse(f.exists());
            // Both uploads send the same file name and bytes, plus a key field whose decrypted
            // text is JSON with Id 00 and a 14-digit Time.
            for (String b : bodies) {
                assertTrue(b.contains("filename=\"" + f.getName() + "\"") && b.contains(new String(mp3, ISO)));
                // Non-greedy match up to the first CRLF: the value line after the blank line of
                // the key part.
                Matcher m = Pattern.compile("name=\"key\"\r\n\r\n(.*?)\r\n").matcher(b);
                assertTrue(m.find());
                assertTrue(decrypt(m.group(1), "AES_KEY_PLACEHOLDER").matches("\\{\"Id\":\"00\",\"Time\":\"\\d{14}\"\\}"));
            }
        } finally {
            TestSupport.stop(server);
        }
    }

    @Test
    public void listShowsUsersMp3NewestFirstAndPlaysTapped() throws Exception {
        File d = new File(Environment.getExternalStorageDirectory(), "krtjzfpcgtest/Recorder");
        d.mkdirs();
        // Only 00-prefixed .mp3 names count; the 01 file and the .txt file are not listed.
        for (String n : new String[] {"00_20261214080000_a.mp3", "00_20261215093000_b.mp3", "01_20261215100000_c.mp3", "00_x.txt"}) {
            new File(d, n).createNewFile();
        }
        open();
        ListView list = (ListView) v(R.id.list);
        assertEquals(2, list.getCount());
        // Newest first by the time part of the name.
        assertEquals("00_20261215093000_b.mp3", list.getItemAtPosition(0));
        assertEquals("00_20261214080000_a.mp3", list.getItemAtPosition(1));
        // Opening the screen removes the two files it does not list, leaving only the 00
        // recordings.
        assertEquals(2, d.list().length);
        list.performItemClick(null, 1, 1);
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(d + "/00_20261214080000_a.mp3"), shadowOf(player()).getDataSource());

        v(R.id.recorder_bt).performClick(); // leaving while playing and recording frees both
        screen.destroy();
        // Destroy must release the player (state END) and leave no MP3Recorder thread running.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        assertTrue(Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.toString(t).contains("MP3Recorder")));
    }

    @Test
    public void comparatorOrderAndEncryption() throws Exception {
        ComparatorTime c = new ComparatorTime();
        // A larger time sorts first and ids are ignored, so equal times give 0; names without the
        // pattern sort after the others.
        assertTrue(c.compare("00_2_a.mp3", "00_1_b.mp3") < 0);
        assertTrue(c.compare("00_1_a.mp3", "00_2_b.mp3") > 0);
        assertEquals(0, c.compare("00_1_a.mp3", "01_1_b.mp3"));
        assertTrue(c.compare("x.mp3", "00_1_a.mp3") > 0);
        assertTrue(c.compare("00_1_a.mp3", "x.mp3") < 0);
        for (String key : new String[] {"k", "AES_KEY_PLACEHOLDER"}) { // key padded, key cut to 16 bytes
            String out = AESvbjavajs.getAESAndBase64Encrypt("上传", key);
            // The short UTF-8 plaintext fits one AES block, so the output is 16 bytes.
            assertEquals(16, Base64.getDecoder().decode(out).length);
            assertEquals("上传", decrypt(out, key));
        }
    }

    /**
     * Uses getAudio with id 00, then keeps the started RecorderActivity under a controller so
     * tests can destroy it.
     */
    private void open() throws Exception {
        com.syretro.webapp.activity.MainActivity main = TestSupport.launch();
        TestSupport.page(main, "getAudio", "00");
        screen = TestSupport.screen(main, RecorderActivity.class);
        rec = screen.get();
    }

    private View v(int id) {
        return rec.findViewById(id);
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** Once the tone lights the volume bars, stops recording: the MP3 file left */
    private File record() throws Exception {
        // Polls, advancing the main looper 100 ms per round, until both imageView1 and imageView7
        // show the voice_on colour.
        int on = rec.getColor(R.color.voice_on);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ColorDrawable) v(R.id.imageView1).getBackground()).getColor() == on
                    && ((ColorDrawable) v(R.id.imageView7).getBackground()).getColor() == on;
        });
        // The second tap stops recording and shows the listen frame.
        v(R.id.recorder_bt).performClick();
        assertEquals(View.VISIBLE, v(R.id.lis_frame).getVisibility());
        File[] files = new File(Environment.getExternalStorageDirectory(), "krtjzfpcgtest/Recorder").listFiles();
        assertEquals(1, files.length);
        byte[] b = Files.readAllBytes(files[0].toPath());
        // MP3 frame sync: the first byte is 0xFF and the top three bits of the second are set.
        assertTrue(b.length > 0 && b[0] == (byte) 0xFF && (b[1] & 0xE0) == 0xE0);
        return files[0];
    }

    private static String decrypt(String s, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The UTF-8 key bytes are zero-padded or cut to 16 for AES-128, and the input is Base64
        // text.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
        return new String(c.doFinal(Base64.getDecoder().decode(s)), "UTF-8");
    }
}

/*
 * Stand-in for the MP3 recorder library that RecorderActivity imports, which no registry serves:
 * reads 16-bit mono PCM from the microphone (AudioRecord) on its own thread, keeps the current
 * volume, and encodes MP3 into the file with the served jump3r encoder.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64;
    private static final int MAX_VOLUME = 2000;

    private final File file;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;
    private volatile int volume;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minSize, SAMPLE_RATE / 10 * 2);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("microphone not available");
        }
        final FileOutputStream out = new FileOutputStream(file);
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true,
                false), BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] pcm = new short[bufferSize / 2];
                byte[] bytes = new byte[pcm.length * 2];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try {
                    while (recording) {
                        int n = audioRecord.read(pcm, 0, pcm.length);
                        if (n <= 0) {
                            continue;
                        }
                        long sum = 0;
                        for (int i = 0; i < n; i++) {
                            sum += pcm[i] * pcm[i];
                            bytes[2 * i] = (byte) pcm[i];
                            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                        }
                        volume = (int) Math.min(MAX_VOLUME, Math.sqrt(sum / n));
                        int done = 0;
                        while (done < n * 2) {
                            int len = Math.min(encoder.getPCMBufferSize(), n * 2 - done);
                            out.write(mp3, 0, encoder.encodeBuffer(bytes, done, len, mp3));
                            done += len;
                        }
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    encoder.close();
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        volume = 0;
    }

    public int getVolume() {
        return volume;
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }
}

/*
 * Records MP3 voice clips into a Recorder folder under external storage, plays them back and
 * uploads the current one. The record button alternates between startRecorder and stopRecorder,
 * and its tag tracks which one comes next. While recording, mHandler polls the microphone level
 * every SPACE ms to light up to seven bars, and Stoprun ends the take after MAX_TIME. pathString
 * holds the clip in progress and is shared by the listen, re-record and upload actions, while
 * loadVoice rebuilds one MediaPlayer for every clip played. Upload results arrive through
 * FileUploadUtil callbacks, which pass UI work to uiHandler as message codes.
 */
package com.syretro.webapp.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.syretro.webapp.R;
import com.syretro.webapp.until.AESvbjavajs;
import com.syretro.webapp.until.AppInfo;
import com.syretro.webapp.until.BaseUtil;
import com.syretro.webapp.until.ComparatorTime;
import com.syretro.webapp.until.FileUploadUtil;
import com.syretro.webapp.until.MyApplication;
import com.garlezo.myalbumlib.ToolFile_MA;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderActivity extends Activity implements FileUploadUtil.OnUploadProcessListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener {

    private MP3Recorder mp3Recorder;
    private Button update_bt, again_bt, listen_bt, recorder_bt;
    private TextView info_tv;
    private ListView list;

    private Drawable stopDraw, playDraw;
    private LinearLayout voice_hint;
    private ImageView[] volumeImgs;

    private ArrayAdapter<String> adapter;
    private LinearLayout lis_frame;

    private FileUploadUtil uploadUtil;
    private MediaPlayer player = new MediaPlayer();
    private ArrayList<String> paths;
    private String filePath, pathString;
    /**
     * True once the clip at pathString is loaded into player, so listenRecorder loads it only when
     * this is false.
     */
    private boolean hasLoadVoice = false;

    private ComparatorTime ct = new ComparatorTime();
    private String userid = "00";
    private AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reset because a different file is loaded here, so a later listen press reloads
            // pathString instead of replaying the list entry.
            hasLoadVoice = false;
            loadVoice(filePath + paths.get(position));
            startVoice();
        }
    };

    private long startTime;
    private AppInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        appInfo = ((MyApplication) getApplicationContext()).getAppInfo();
        initWidget();
        stopDraw = getResources().getDrawable(R.drawable.ic_stop);
        stopDraw.setBounds(0, 0, stopDraw.getMinimumWidth(), stopDraw.getMinimumHeight());
        playDraw = getResources().getDrawable(R.drawable.ic_play_arrow);
        playDraw.setBounds(0, 0, playDraw.getMinimumWidth(), playDraw.getMinimumHeight());
        userid = getIntent().getStringExtra("id");

        // filePath ends with a separator, so bare file names from paths and the timestamp name in
        // startRecorder are appended directly.
        filePath = Environment.getExternalStorageDirectory() + "/" + appInfo.getPath() + "/Recorder/";
        BaseUtil.makeRootDirectory(appInfo.getPath() + "/Recorder");
        updatePaths();
    }

    @Override
    protected void onDestroy() {
        // Pending volume polls, the Stoprun timeout and queued UI messages are dropped, so none of
        // them can touch views or the recorder after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
        player.release();
        super.onDestroy();
    }

    private void initWidget() {
        info_tv = (TextView) findViewById(R.id.info_tv);
        list = (ListView) findViewById(R.id.list);
        paths = new ArrayList<>();
        adapter = new ArrayAdapter<>(RecorderActivity.this, android.R.layout.simple_expandable_list_item_1, paths);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listlistener);

        recorder_bt = (Button) findViewById(R.id.recorder_bt);
        // Tag "1" means the next click starts recording and "2" means it stops; startRecorder and
        // stopRecorder flip it.
        recorder_bt.setTag("1");
        recorder_bt.setOnClickListener(this);
        listen_bt = (Button) findViewById(R.id.listen_bt);
        listen_bt.setOnClickListener(this);
        again_bt = (Button) findViewById(R.id.again_bt);
        again_bt.setOnClickListener(this);
        update_bt = (Button) findViewById(R.id.update_bt);
        update_bt.setOnClickListener(this);

        voice_hint = (LinearLayout) findViewById(R.id.voicehint_fl);
        lis_frame = (LinearLayout) findViewById(R.id.lis_frame);
        // Bar count must stay at 7, because updateMicStatus scales the level to 0..7.
        volumeImgs = new ImageView[7];
        volumeImgs[0] = (ImageView) findViewById(R.id.imageView1);
        volumeImgs[1] = (ImageView) findViewById(R.id.imageView2);
        volumeImgs[2] = (ImageView) findViewById(R.id.imageView3);
        volumeImgs[3] = (ImageView) findViewById(R.id.imageView4);
        volumeImgs[4] = (ImageView) findViewById(R.id.imageView5);
        volumeImgs[5] = (ImageView) findViewById(R.id.imageView6);
        volumeImgs[6] = (ImageView) findViewById(R.id.imageView7);
        changeVolume(0);

        uploadUtil = FileUploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);
    }

    private void updatePaths() {
        // The list is rebuilt in place because the adapter holds this same ArrayList.
        paths.clear();
        File filepath = new File(filePath);
        File[] files = filepath.listFiles();
        if (files != null) {
            for (File file : files) {
                String filename = file.getName();
                // Kept only if the name is an .mp3 that begins with userid; every other file in
                // the folder is deleted. A take still named by its timestamp is therefore removed
                // unless that name happens to start with userid.
                if (filename.endsWith(".mp3") && filename.startsWith(userid)) {
                    paths.add(filename);
                } else {
                    ToolFile_MA.deleteFile(file);
                }
            }
            Collections.sort(paths, ct);
            // The adapter is refreshed through uiHandler; if the folder cannot be listed, the list
            // is left empty without a refresh.
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recorder_bt:
                if (v.getTag().toString().equals("1")) {
                    startRecorder();
                } else {
                    stopRecorder();
                }
                break;
            case R.id.listen_bt:
                listenRecorder();
                break;
            case R.id.again_bt:
                // Playback is stopped through listenRecorder when the listen button shows its
                // playing label, before the clip is deleted.
                if (listen_bt.getText().equals("停止")) {
                    listenRecorder();
                }
                // The current take is discarded before a fresh one is started, so only one unsent
                // clip is kept at a time.
                ToolFile_MA.deleteFile(new File(pathString));
                lis_frame.setVisibility(View.GONE);
                recorder_bt.setVisibility(View.VISIBLE);
                startRecorder();
                break;
            case R.id.update_bt:
                if (listen_bt.getText().equals("停止")) {
                    listenRecorder();
                }
                updateRecorder();
                break;

            default:
                break;
        }
    }

    /**
     * Lights the first volNum bars and dims the rest; with volNum 3, bars 0 to 2 turn on and bars
     * 3 to 6 turn off.
     */
    private void changeVolume(int volNum) {
        for (int i = 0; i < volumeImgs.length; i++) {
            if (i < volNum) {
                volumeImgs[i].setBackgroundResource(R.color.voice_on);
            } else {
                volumeImgs[i].setBackgroundResource(R.color.voice_off);
            }
        }
    }

    /**
     * Receives the bar count as msg.what from updateMicStatus.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            changeVolume(msg.what);
        }

    };

    private Runnable updateVolume = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    private int BASE = 1;
    private int SPACE = 100;//间隔取样时间

    /**
     * Scales the level to 0..7 by integer division: a volume of 1000 against a maximum of 2000
     * gives 1000*7/2000 = 3 bars. The method posts itself again every SPACE ms until stopRecorder
     * clears mHandler.
     */
    private void updateMicStatus() {
        if (mp3Recorder != null) {
            int vonum = (mp3Recorder.getVolume() * 7 / mp3Recorder.getMaxVolume());
            mHandler.sendEmptyMessage(vonum);
            mHandler.postDelayed(updateVolume, SPACE);
        }
    }

    private void startRecorder() {
        // The file is named by the current time in milliseconds and stays the current clip until
        // an upload renames it or re-record deletes it.
        pathString = filePath + System.currentTimeMillis() + ".mp3";
        mp3Recorder = new MP3Recorder(new File(pathString));
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(RecorderActivity.this, "录音失败，请重试", Toast.LENGTH_SHORT).show();
            // On failure the button, hint and timers are left untouched, so the UI stays in its
            // ready-to-record state.
            return;
        }
        startTime = System.currentTimeMillis();
        recorder_bt.setText("录音结束");
        recorder_bt.setCompoundDrawables(stopDraw, null, null, null);
        recorder_bt.setTag("2");
        voice_hint.setVisibility(View.VISIBLE);
        mHandler.postDelayed(updateVolume, SPACE);
        // Schedules the automatic stop after MAX_TIME; stopRecorder cancels it along with the
        // volume polling.
        mHandler.postDelayed(Stoprun, MAX_TIME);
    }

    private void stopRecorder() {
        // Clears every pending volume poll and the Stoprun timeout in one call, since all of them
        // are posted to mHandler.
        mHandler.removeCallbacksAndMessages(null);
        mp3Recorder.stop();
        Log.w("time", (System.currentTimeMillis() - startTime) + "");
        recorder_bt.setText("开始录音");
        recorder_bt.setCompoundDrawables(playDraw, null, null, null);
        recorder_bt.setTag("1");
        changeVolume(0);
        voice_hint.setVisibility(View.GONE);
        // The new take is loaded at once, so the listen button can play it without another load.
        loadVoice(pathString);
        showRecorderInfo();
        recorder_bt.setVisibility(View.GONE);
        lis_frame.setVisibility(View.VISIBLE);
    }

    private void showRecorderInfo() {
        File file = new File(pathString);
        String filename = file.getName();
        long l = file.length() / 1024;
        long delta = (System.currentTimeMillis() - startTime) / 1000;
    }

    private void listenRecorder() {
        // pathString is empty after a successful upload, which leaves the listen button with
        // nothing to play.
        if (pathString.equals("")) {
            return;
        }
        try {
            if (player.isPlaying()) {
                stopVoice();
                listen_bt.setText("试听");
            } else {
                // Only the first press after a take or a list tap loads the file; later presses
                // restart the already prepared player.
                if (!hasLoadVoice) {
                    loadVoice(pathString);
                    hasLoadVoice = true;
                }
                startVoice();
                listen_bt.setText("停止");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current clip together with a "key" form field that holds the encrypted JSON of
     * userid and the current time in yyyyMMddHHmmss form.
     */
    private void updateRecorder() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = format.format(new Date(System.currentTimeMillis()));

        JSONObject send = new JSONObject();
        try {
            send.put("Id", userid);
            send.put("Time", dateString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendkey = "";
        try {
            sendkey = AESvbjavajs.getAESAndBase64Encrypt(send.toString(), "AES_KEY_PLACEHOLDER");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("key", sendkey);
        File file = new File(pathString);
        // The file is posted under the form field "file" with its own name; the result comes back
        // through onUploadDone.
        uploadUtil.uploadFile(file, "file", "http://203.0.113.1:9004/fpUpload/uploadFile", paraMap, file.getName());

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.w("onCompletion", "onCompletion");
        // Resets the listen label when playback reaches the end, so the next press starts playback
        // instead of trying to stop it.
        listen_bt.setText("试听");
    }

    //音频上传回调
    @Override
    public void initUpload(int fileSize) {

    }

    @Override
    public void onUploadProcess(int uploadSize) {

    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        Log.w("onUploadDone", responseCode + ";" + message);
        try {
            JSONObject result = new JSONObject(message);
            if (result.getString("error").equals("0")) {
                String newName = result.getString("message");
                String newpath = filePath + newName;
                File file = new File(pathString);
                File newFile = new File(newpath);
                // The rename happens only when the name from the reply resolves to a file inside
                // filePath.
                if (isInsideFolder(new File(filePath), newFile)) {
                    file.renameTo(newFile);
                }
                pathString = "";
                // UI changes go through uiHandler rather than being made here.
                uiHandler.sendEmptyMessage(1);
            } else {
                uiHandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator keeps "/x/Recorder2/a.mp3" from matching the folder "/x/Recorder", because the
     * prefix checked is "/x/Recorder/".
     */
    private boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /***************
     * uiHandler
     *************/

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 stops recording at the time limit, 1 finishes a successful upload, 2
            // refreshes the list and 3 reports an upload failure.
            switch (msg.what) {
                case 0:
                    stopRecorder();
                    break;
                case 1:
                    lis_frame.setVisibility(View.GONE);
                    recorder_bt.setVisibility(View.VISIBLE);
                    Toast.makeText(RecorderActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    // Rescanning picks up the renamed file and applies the deletion rule of
                    // updatePaths again.
                    updatePaths();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    Toast.makeText(RecorderActivity.this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * 1000 * 60 gives 60000 ms, so one take is limited to a minute.
     */
    private int MAX_TIME = 1000 * 60; // 最长录制时间，单位毫秒
    private Runnable Stoprun = new Runnable() {
        @Override
        public void run() {
            // Goes through uiHandler so stopRecorder runs as a handled message.
            uiHandler.sendEmptyMessage(0);
        }
    };

    private void loadVoice(String fileName) {
        // Playing audio is stopped first, so the listen label does not stay in its playing state
        // while the player is replaced.
        if (listen_bt.getText().equals("停止")) {
            listenRecorder();
        }
        try {
            // The old player is released and a new one is built for each file, and the completion
            // listener is attached again. prepare runs synchronously, and any failure is only
            // logged, which leaves an unprepared player.
            player.release();
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(fileName);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startVoice() {
        player.start();
    }

    private void stopVoice() {
        // Rewinding after the pause makes the next startVoice play from the beginning.
        player.pause();
        player.seekTo(0);
    }
}

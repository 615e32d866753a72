/*
 * Shows the app's web page in a MyWeb view and exposes a JavaScript bridge named "MyJS". Through
 * it the page opens native screens, stores strings, plays a sound, shares, dials, sends SMS,
 * downloads files and starts update checks. Screens started for a result (picture selection and
 * scanning) report back in onActivityResult, which pushes the data into the page by running
 * JavaScript functions. Page state comes in through the web listener: a load failure or network
 * status 1 hides the web view, and the refresh button shows it again and reloads. StaBack decides
 * whether the Back key goes to the page.
 */
package com.syretro.webapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.Toast;

import com.syretro.webapp.R;
import com.syretro.webapp.until.AppInfo;
import com.syretro.webapp.until.BaseUtil;
import com.syretro.webapp.until.MyApplication;
import com.syretro.webapp.until.SendMsg;

import java.util.ArrayList;
import java.util.Map;

import lx.lib.mywidgetlib.MWDownloadTask;
import lx.lib.mywidgetlib.MyWeb;
import lx.lib.update_lib.ToolUpdate_base;
import lx.lib.update_lib.UpdateTask;

import org.json.JSONObject;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
	private String MAIN_URL;
	private static final int GET_PIC = 1;
	private static final int GET_SCAN = 2;
	private String DL_path;
	private BaseUtil baseUtil;
	private AppInfo appInfo;
	private ToolUpdate_base tUpdate_base;
	private MyWeb myWeb;
	/**
	 * A value of 1 sends Back to the page's lcp_baseBack(); StaBack sets it and it starts at 1.
	 */
	private int IN_BACK = 1;
	/**
	 * Holds uploaded pictures as maps with "picpath" and "upname" keys. The picture screen's
	 * result replaces it and initpic clears it.
	 */
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private MyApplication myApplication;
	private String XG_TOKEN;
	private SharedPreferences sp;
	private Button button1;
	private Button refresh;
	private SoundPool pool;
	private int soundid;

	@SuppressLint({ "SetJavaScriptEnabled", "ShowToast" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		baseUtil = new BaseUtil(this);
		dataList = new ArrayList<Map<String, String>>();
		myApplication = (MyApplication) getApplication();
		// Allows up to 10 streams at once on the ring stream; the clip loaded below is played by
		// the bridge's sound().
		pool = new SoundPool(10, AudioManager.STREAM_RING, 5);
        soundid = pool.load(this, R.raw.yx, 0);
		appInfo = ((MyApplication) getApplicationContext()).getAppInfo();
		BaseUtil.makeRootDirectory(appInfo.getPath() + "/DownLoad");
		refresh = (Button) findViewById(R.id.refresh_bt_web);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myWeb.setVisibility(View.VISIBLE);
				myWeb.mreload();
			}
		});
		MAIN_URL = appInfo.getMain_url();
		myWeb = (MyWeb) findViewById(R.id.myWeb1);
		myWeb.maddJS(new MyjavaScript(), "MyJS");
		myWeb.SetOnWebStaChangeListener(mChangeListener);
		myWeb.setStartInNew(false);
		myWeb.setMAIN_URL(MAIN_URL);
		myWeb.mloadurl(MAIN_URL);
		// The same folder under external storage receives MyWeb downloads, bridge downloads and
		// update packages; checkUpdate builds this path again.
		DL_path = Environment.getExternalStorageDirectory() + "/"
				+ appInfo.getPath() + "/DownLoad/";
		myWeb.setDL_path(DL_path);
		// The helper starts in AUTO mode for the launch check below. The bridge's update calls
		// switch it to MANUAL, and nothing here switches it back.
		tUpdate_base = new ToolUpdate_base(this, ToolUpdate_base.AUTO, DL_path,
				appInfo.getUp_url(), 1, R.drawable.ic_launcher);
		checkUpdate(appInfo.getUp_url());
	}

	@Override
	protected void onDestroy() {
		pool.release();
		super.onDestroy();
	}

	private MyWeb.OnWebStaChangeListener mChangeListener = new MyWeb.OnWebStaChangeListener() {

		@Override
		public void StaLoad(int sta) {
			Log.w(TAG, "StaLoad:" + sta);
			switch (sta) {
			// page failed to load
			case 2:
				// While the view is hidden, onKeyDown offers the exit dialog instead of passing
				// Back to the page.
				myWeb.setVisibility(View.GONE);
				break;
			}
		}

		@Override
		public void StaBack(int sta) {
			IN_BACK = sta;
		}

		@Override
		public void FullScreen(int sta) {
			// sta is passed straight through as the orientation constant.
			setRequestedOrientation(sta);
		}

		@Override
		public void StaChange(int sta) {
			Log.w(TAG, "StaChange:" + sta);
			switch (sta) {
			case 0:
				baseUtil.showToast("网络异常,请检查网络链接");
				break;
			case 1:
				// Posts to upHandler instead of hiding the view here. The handler was created on
				// the main thread, so message 5 is handled there.
				upHandler.sendEmptyMessage(5);
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The checks run in order: a playing video is closed first; a hidden web view cannot
		// handle Back, so the exit dialog appears; otherwise the page's lcp_baseBack() runs when
		// IN_BACK is 1. If no branch applies, the key is still consumed and Back does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myWeb.isShowVideo()) {
				myWeb.mHideVideo();
			} else if (myWeb.getVisibility() == View.GONE) {
				showOutDialog();
			} else if (IN_BACK == 1) {
				try {
					myWeb.mloadjs("javascript:lcp_baseBack()");
				} catch (Exception e) {
					showOutDialog();
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void showOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出程序？");
		builder.setTitle("退出");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Page JavaScript calls these methods as MyJS.name(...). WebView runs them on its own bridge
	 * thread, not the main thread.
	 */
	private class MyjavaScript {
		@JavascriptInterface
		public void loadurl(String url) {
			myWeb.mloadurl(url);
		}

		@JavascriptInterface
		public void setinfo(String keys, String info) {
			// setinfo and getinfo share the preferences file named by AppInfo. A missing key reads
			// as "".
			SharedPreferences sp = getSharedPreferences(appInfo.getSp_name(),
					MODE_PRIVATE);
			sp.edit().putString(keys, info).commit();
		}

		@JavascriptInterface
		public String getinfo(String keys) {
			SharedPreferences sp = getSharedPreferences(appInfo.getSp_name(),
					MODE_PRIVATE);
			return sp.getString(keys, "");
		}

		@JavascriptInterface
		public void jsPhoneCall(String PhoneNo) {
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ PhoneNo)));
		}

		@JavascriptInterface
		public void sound() {
			// Plays at full volume on both channels, priority 0, no loop and normal rate.
			pool.play(soundid, 1, 1, 0, 0, 1.0f);
		}

		@JavascriptInterface
		public void FinishApp() {
			showOutDialog();
		}

		@JavascriptInterface
		public void CheckUpdate() {
			// Sets MANUAL mode before the check, so this and every later check run in manual mode.
			tUpdate_base.setUMODE(ToolUpdate_base.MANUAL);
			checkUpdate(appInfo.getUp_url());
		}

		@JavascriptInterface
		public void CheckUpdate2(String url) {
			// only the update server's own host may be asked
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(appInfo.getUp_url()).getHost())) {
				return;
			}
			tUpdate_base.setUMODE(ToolUpdate_base.MANUAL);
			checkUpdate(url);
		}

		@JavascriptInterface
		public void showout() {
			showOutDialog();
		}

		@JavascriptInterface
		public void initpic() {
			// Clears the selection list and also resets the application's update flag to an empty
			// JSON object.
			dataList = new ArrayList<Map<String, String>>();
			JSONObject jsonObject = new JSONObject();
			myApplication.setUpdateflag(jsonObject);
			Log.w("init", "init");
		}

		/**
		 * 获取图像
		 */
		@JavascriptInterface
		public void getpic(int picno, String url) {
			// These values go through MyApplication because PicSelectActivity reads them in its
			// onCreate.
			myApplication.setPicno(picno);
			myApplication.setPIC_URL(url);
			Intent intent = new Intent(MainActivity.this,
					PicSelectActivity.class);
			// The current selections are passed along so the picture screen starts with them
			// already shown.
			intent.putExtra("dataList", dataList);
			startActivityForResult(intent, GET_PIC);
		}

		@JavascriptInterface
		public void getAudio(String userid) {
			Intent i = new Intent(MainActivity.this, RecorderActivity.class);
			i.putExtra("id", userid);
			startActivity(i);
			overridePendingTransition(R.anim.in, R.anim.out);
		};

		@JavascriptInterface
		public void scan() {
			Intent i = new Intent(MainActivity.this, MCaptureActivity.class);
			startActivityForResult(i, GET_SCAN);
			overridePendingTransition(R.anim.in, R.anim.out);
		};

		@JavascriptInterface
		public void ShareLink(String Link) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT, Link);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));

		};

		@JavascriptInterface
		public void SendSMS(String tel, String msg) {
			SendMsg sendMsg = new SendMsg(MainActivity.this);
			try {
				sendMsg.sendSMS(tel, msg);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MainActivity.this, "短信发送失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void DownLoadFile(String url) {
			// Each call starts a new download task that saves into DL_path.
			MWDownloadTask task = new MWDownloadTask(DL_path, MainActivity.this);
			task.execute(new String[] { url });
		}

		@JavascriptInterface
		public void ChangeUserType(int utype) {
			tUpdate_base.setUserType(utype);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so dataList keeps its previous contents.
		if (resultCode == RESULT_OK) {
			if (requestCode == GET_PIC) {
				dataList = (ArrayList<Map<String, String>>) data
						.getSerializableExtra("dataList");
				Log.d("webdata", dataList.toString());
				// Message 3 makes the handler send the new upload names to the page.
				upHandler.sendEmptyMessage(3);
			} else if (requestCode == GET_SCAN) {
				String info = data.getStringExtra("scan");
				// pass the scanned text as an escaped JS string literal
				myWeb.mloadjs("javascript:getEwm(" + JSONObject.quote(info) + ")");
			}
		}
	}

	private Handler upHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				myWeb.setVisibility(View.GONE);
				break;
			case 3:
				// Builds one quoted, comma-separated list of "upname" values. For names a.jpg and
				// b.jpg it produces lcp_setImg('a.jpg,b.jpg'), and an empty list produces
				// lcp_setImg('').
				StringBuffer info = new StringBuffer();
				info.append("'");
				for (int i = 0; i < dataList.size(); i++) {
					info.append(dataList.get(i).get("upname"));
					if (i != dataList.size() - 1) {
						info.append(",");
					}
				}
				info.append("'");
				myWeb.mloadjs("javascript:lcp_setImg(" + info + ")");
				break;
			}
		};
	};

	private void checkUpdate(String upurl) {
		// Upmode 1 runs an UpdateTask with the download folder, the URL and the current version.
		// Any other mode passes the URL to the update helper, which checks in whatever mode was
		// last set.
		if (appInfo.getUpmode() == 1) {
			UpdateTask upTask = new UpdateTask(
					Environment.getExternalStorageDirectory() + "/"
							+ appInfo.getPath() + "/DownLoad/", this);
			upTask.execute(new String[] { upurl, baseUtil.getVersion() });
		} else {
			tUpdate_base.setD_path(upurl);
			tUpdate_base.checkVer();
		}
	}

}

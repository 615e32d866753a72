/*
 * Checks for an app update on a background thread. It fetches JSON from D_path with a usertype
 * query parameter, parses version, description and apkurl, and posts the result to the main
 * thread. There, checked compares the version with the installed versionName and, when they
 * differ, shows a dialog whose confirm button starts DownloadService. mode and URL are captured
 * when checkVer is called, so later setter calls affect only the next check.
 */
package lx.lib.update_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查 json 更新信息（version, description, apkurl），版本与已安装的不同时提示下载。
 * AUTO 只在有新版本时提示；MANUAL 还提示已是最新和检查失败。
 */
public class ToolUpdate_base {
	/**
	 * AUTO stays silent unless an update is found; MANUAL also shows toasts for "up to date" and
	 * for failure.
	 */
	public static final int AUTO = 0;
	public static final int MANUAL = 1;

	private Context context;
	private int UMODE;
	private String savePath;//apk 下载目录
	private String D_path;//更新信息地址
	private int userType;
	private int icon;
	/**
	 * Bound to the main looper, so checked can show toasts and dialogs even though the check runs
	 * on a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ToolUpdate_base(Context context, int mode, String savePath, String d_path, int userType, int icon) {
		this.context = context;
		this.UMODE = mode;
		this.savePath = savePath;
		this.D_path = d_path;
		this.userType = userType;
		this.icon = icon;
	}

	public void setUMODE(int mode) {
		UMODE = mode;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setD_path(String d_path) {
		D_path = d_path;
	}

	public void checkVer() {
		final String url = D_path + (D_path.contains("?") ? "&" : "?") + "usertype=" + userType;
		final int mode = UMODE;
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpdateInfo info = null;
				try {
					InputStream is = openStream(url);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					is.close();
					JSONObject jo = new JSONObject(bos.toString("UTF-8"));
					// version is required and getString throws when it is missing; description and
					// apkurl fall back to "" through optString.
					String version = jo.getString("version");
					info = new UpdateInfo();
					info.setVersion(version);
					info.setUpdateinfo(jo.optString("description"));
					info.setUrl(jo.optString("apkurl"));
				} catch (Exception e) {
					// Any failure (network, non-200 status, bad JSON) leaves info null, which
					// checked treats as a failed check.
					e.printStackTrace();
				}
				final UpdateInfo result = info;
				handler.post(new Runnable() {
					@Override
					public void run() {
						checked(result, mode);
					}
				});
			}
		}).start();
	}

	private void checked(UpdateInfo info, int mode) {
		if (info == null) {
			if (mode == MANUAL) {
				Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		} else if (!info.getVersion().equals(getVersion())) {
			showUpdateDialog(context, info, savePath, icon);
		} else if (mode == MANUAL) {
			Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	private String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Throws an IOException carrying the status for anything other than 200, so callers see only
	 * successful bodies.
	 */
	static InputStream openStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		return conn.getInputStream();
	}

	/**
	 * Shows the version, with the description as the message. The confirm button passes url, save
	 * path, version and icon to DownloadService as extras; the other button just closes the
	 * dialog.
	 */
	static void showUpdateDialog(final Context context, final UpdateInfo info, final String savePath,
			final int icon) {
		new AlertDialog.Builder(context).setTitle("发现新版本" + info.getVersion())
				.setMessage(info.getUpdateinfo())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, DownloadService.class);
						intent.putExtra("url", info.getUrl());
						intent.putExtra("savepath", savePath);
						intent.putExtra("version", info.getVersion());
						intent.putExtra("icon", icon);
						context.startService(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}

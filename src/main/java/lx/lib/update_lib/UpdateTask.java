/*
 * Checks for an update off the main thread. doInBackground opens the URL in params[0] and parses
 * it into an UpdateInfo; onPostExecute then runs on the main thread and shows the download dialog
 * when the parsed version differs from params[1]. currentVersion is written in the background step
 * and read afterwards, so execute needs both strings.
 */
package lx.lib.update_lib;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 检查 xml 更新信息：execute(url, 当前版本)，版本不同时提示下载
 */
public class UpdateTask extends AsyncTask<String, Void, UpdateInfo> {
	private String savePath;
	private Context context;
	private String currentVersion;

	public UpdateTask(String savePath, Context context) {
		this.savePath = savePath;
		this.context = context;
	}

	@Override
	protected UpdateInfo doInBackground(String... params) {
		currentVersion = params[1];
		try {
			return UpdateInfoParser.getUpdateInfo(ToolUpdate_base.openStream(params[0]));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(UpdateInfo info) {
		// The strings are compared exactly, so "1.0" and "1.0.0" count as different and prompt.
		if (info != null && info.getVersion() != null && !info.getVersion().equals(currentVersion)) {
			ToolUpdate_base.showUpdateDialog(context, info, savePath, R.drawable.ic_launcher);
		}
	}
}

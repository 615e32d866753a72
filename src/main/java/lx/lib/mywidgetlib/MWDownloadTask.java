/*
 * Downloads a URL on an AsyncTask worker thread into the given folder, then shows a toast on the
 * UI thread with the saved path or a failure note.
 */
package lx.lib.mywidgetlib;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 execute(url) 的文件下载到指定目录，文件名取自 url
 */
public class MWDownloadTask extends AsyncTask<String, Integer, File> {
	private String folder;
	private Context context;

	public MWDownloadTask(String folder, Context context) {
		this.folder = folder;
		this.context = context;
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure, and no file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String name = new File(url.getPath()).getName();
			File file = new File(folder, name.equals("") ? "download" : name);
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// IOExceptions end in null, which onPostExecute reports as a failed download.
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		Toast.makeText(context, file == null ? "下载失败" : "下载完成：" + file.getPath(), Toast.LENGTH_LONG).show();
	}
}

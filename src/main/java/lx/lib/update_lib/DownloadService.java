/*
 * Downloads an APK named in the start intent and passes it to the system installer. onStartCommand
 * reads the icon, url, savepath and version extras into fields. startDownload then either installs
 * an existing finished file at once, or shows a foreground progress notification and runs
 * UpdateRun on a new thread. That thread streams the response into a temporary file, renames it to
 * the final name and calls install, which stops the service and opens the installer. Any failure
 * posts a separate notice and stops the service.
 */
package lx.lib.update_lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 下载更新服务
 */
public class DownloadService extends Service {
	private String TAG = "DownloadService";
	private int micon = R.drawable.ic_launcher;
	private String urlpath = "";
	private String savepath = "";
	private String version = "";
	private Notification dowloadNotification;
	/**
	 * Shared by startForeground in startDownload and updateNoti, so each progress update replaces
	 * the same notification; ShowNf posts under its own id 12.
	 */
	private int NOID = 12312;//唯一的。
	private DecimalFormat df;
	@Override
	public IBinder onBind(Intent intent) {// 必须实现的方法
		return null;
	}
	@Override
	public void onCreate() {// 创建服务时调用
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		micon = intent.getIntExtra("icon", R.drawable.ic_launcher);
		urlpath = intent.getStringExtra("url");
		// savepath is joined to "new" with no separator added, so the caller must supply any
		// trailing slash.
		savepath = intent.getStringExtra("savepath");
		version = intent.getStringExtra("version");
		// A missing or empty url skips downloading entirely and only reports failure.
		if (urlpath == null || urlpath.equals("")) {
			ShowNf("升级失败");
			stopSelf();
		}else {
			startDownload();
		}
		return START_NOT_STICKY;// 被杀后不以空 intent 重启
	}
	/**
	 * 从服务器下载更新
	 */
	private void startDownload() {
		// For example, savepath "/sdcard/up/" and version "2.1" give "/sdcard/up/new2.1.temp"
		// while downloading and "/sdcard/up/new2.1.apk" when finished. The .apk name appears only
		// after the rename, so an existing one counts as an earlier finished download.
		String apkPath = savepath+"new"+ version + ".temp";
		File file = new File(savepath+"new" + version + ".apk");
		// df must be set before the worker thread starts, because getFile and updateNoti both
		// format with it. For example, 1572864 bytes shown in megabytes gives "1.50".
		df = new DecimalFormat("######0.00");
		if (file.exists()) {
			// 如果文件已经存在，就直接执行，不用重新下载
			install(file);
		} else {
			dowloadNotification = MyNoti();
			// updateNoti depends on dowloadNotification having been set here.
			startForeground(NOID, dowloadNotification);
			UpdateRun task = new UpdateRun(urlpath, apkPath);
			new Thread(task).start();
		}
	}

	// 开启一个线程用于联网
	class UpdateRun implements Runnable {
		private String path;//下载地址
		private String filePath;//本地存储路径

		public UpdateRun(String path, String filePath) {
			this.path = path;
			this.filePath = filePath;
		}
		@Override
		public void run() {
			try {
				getFile(path, filePath);
				File file = new File(savepath + "new" + version+ ".apk");

				install(file);
			} catch (Exception e) {
				e.printStackTrace();
				ShowNf("升级失败");
				stopSelf();
			}
		}
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 如果不是在Activity中执行startActivity
														// 必须加上
		stopSelf();// 结束服务
		startActivity(intent);
	}

	/**
	 * 下載文件
	 * 
	 * @param path
	 * @param filePath
	 * @throws Exception
	 */
	private void getFile(String path, String filePath) throws Exception {
		URL url = new URL(path);// 新建一个网络资源标识定位器
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(2000);
		httpURLConnection.setRequestMethod("GET");
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// Total size in megabytes, computed once and reused in every progress text.
			String maxd = df.format(new Double(httpURLConnection
					.getContentLength()) / 1024 / 1024);
			int totalLength = httpURLConnection.getContentLength();
			InputStream is = httpURLConnection.getInputStream();
			File file = new File(filePath);
			FileOutputStream fos = new FileOutputStream(file);// 文件输出流
			byte[] buffer = new byte[1024];
			int len, process = 0;
			int pb = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				process += len;
				// The long cast keeps process*100 from overflowing int for files larger than about
				// 21 MB. An unknown length of 0 or -1 keeps the percent at 0. For example, 512000
				// of 2048000 bytes gives 25.
				int newpb = totalLength > 0 ? (int) ((long) process * 100 / totalLength) : 0;
				// The notification is refreshed only when the whole percent changes, so there are
				// at most about 100 updates instead of one per 1 KB read.
				if (pb != newpb) {
					pb = newpb;
					updateNoti(pb,
							df.format(new Double(process) / 1024 / 1024), maxd);
				}
			}
			fos.flush();// 刷新缓冲区
			fos.close();
			is.close();
			File file1 = new File(savepath + "new" + version+ ".apk");//重命名
			// The rename marks the download complete for the exists check in startDownload.
			file.renameTo(file1);
		}
	}
	/**
	 * 构建下载进度通知
	 */
	private Notification MyNoti() {
		Notification dn = new Notification(micon,"下载新版本" + version,System.currentTimeMillis());
		dn.contentView = new RemoteViews(getPackageName(),R.layout.downloadlayout);
		dn.contentView.setTextViewText(R.id.textView1, "下载新版本" + version);
		dn.contentView.setImageViewResource(R.id.imageView1, micon);
		// The bar starts as indeterminate; updateNoti switches it to a determinate 0–100 bar.
		dn.contentView.setProgressBar(R.id.progressBar1, 100, 0, true);
		// Keeps the user from dismissing the notification while the download runs.
		dn.flags = Notification.FLAG_NO_CLEAR;
		return dn;
	}
	/**
	 * 更新下载进度通知
	 * @param pb
	 * @param ns
	 * @param ms
	 */
	private void updateNoti(int pb, String ns, String ms) {
		dowloadNotification.contentView.setTextViewText(R.id.size_tv, ns + "M/"
				+ ms + "M");
		dowloadNotification.contentView.setProgressBar(R.id.progressBar1, 100,
				pb, false);
		startForeground(NOID,dowloadNotification);
	}
	private void ShowNf(String Message){//直接显示，非阻塞
	        NotificationManager nManager=(NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	        Notification nf=new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher).setTicker(Message)
	                .setContentTitle("提示").setContentText(Message).build();
	        nf.flags = Notification.FLAG_AUTO_CANCEL;  //点击后自动清除
	        nf.defaults = Notification.DEFAULT_ALL;
	        nManager.notify(12,nf);  
	}
}

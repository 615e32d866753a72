/*
 * Uploads one file, plus optional text fields, as a multipart/form-data POST on a new background
 * thread. uploadFile captures the current listener and starts the thread. toUploadFile writes the
 * form fields, then the file part header, then the file bytes in 1 KB chunks, then the closing
 * boundary. It reports the file size, each chunk, and a final result code with the server's reply
 * or an error message. Every listener call happens on that background thread, not the UI thread.
 */
package com.garlezo.myalbumlib;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 在后台线程以 multipart/form-data 上传参数和文件，进度与结果交给 OnUploadProcessListener
 */
public class UploadUtil_MA {
	public interface OnUploadProcessListener {
		/** responseCode 为 UPLOAD_SUCCESS_CODE 时 message 是服务器返回的内容 */
		public void onUploadDone(int responseCode, String message);

		/** 刚发出的字节数 */
		public void onUploadProcess(int uploadSize);

		/** 文件大小 */
		public void initUpload(int fileSize);
	}

	/**
	 * Result codes passed to onUploadDone: SUCCESS after HTTP 200, SERVER_ERROR for any other
	 * status or an IOException.
	 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;
	private static final String LINE_END = "\r\n";
	/**
	 * Lazily created shared instance; getInstance is synchronized, so only one is ever made.
	 */
	private static UploadUtil_MA uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;

	protected UploadUtil_MA() {
	}

	public static synchronized UploadUtil_MA getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil_MA();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * Uses the file's own name as the filename in the part header.
	 */
	public void uploadFile(String filePath, String fileKey, String RequestURL, Map<String, String> param) {
		File file = new File(filePath);
		uploadFile(file, fileKey, RequestURL, param, file.getName());
	}

	public void uploadFile(final File file, final String fileKey, final String RequestURL,
			final Map<String, String> param, final String fileName) {
		// The listener is read at call time, so setting another listener later does not affect an
		// upload already started. It is called without a null check, so one must be set before
		// uploading.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(listener, file, fileKey, RequestURL, param, fileName);
			}
		}).start();
	}

	private void toUploadFile(OnUploadProcessListener listener, File file, String fileKey, String RequestURL,
			Map<String, String> param, String fileName) {
		// A random UUID as the boundary makes it unlikely to appear inside the field values or
		// file bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RequestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			// Each entry becomes its own part: delimiter line, Content-Disposition with the key, a
			// blank line, then the value.
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END).append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
				}
			}
			sb.append("--").append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(fileName).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Everything before the file bytes is encoded as UTF-8, so non-ASCII field values and
			// file names are sent as UTF-8.
			dos.write(sb.toString().getBytes("UTF-8"));
			listener.initUpload((int) file.length());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
				// Reports the size of this chunk only (at most 1024), not a running total; the
				// listener adds them up against initUpload's size.
				listener.onUploadProcess(len);
			}
			is.close();
			// The CRLF ends the file data, and "--boundary--" closes the body.
			dos.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			dos.flush();
			// Waits for the server's status after the body has been flushed.
			int res = conn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = input.read(bytes)) != -1) {
					bos.write(bytes, 0, len);
				}
				input.close();
				listener.onUploadDone(UPLOAD_SUCCESS_CODE, bos.toString("UTF-8"));
			} else {
				// Non-200 statuses produce the error code and a message carrying the status, for
				// example 500.
				listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
			}
		} catch (IOException e) {
			e.printStackTrace();
			listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
		}
	}
}

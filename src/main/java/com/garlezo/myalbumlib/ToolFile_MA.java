/*
 * Small file helpers: one creates a directory path under external storage, and one deletes a file
 * or a whole directory tree.
 */
package com.garlezo.myalbumlib;

import android.os.Environment;

import java.io.File;

public class ToolFile_MA {

	/**
	 * 在外部存储下创建目录
	 */
	public static void makeRootDirectory(String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 删除文件或目录
	 */
	public static void deleteFile(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first because a directory can only be deleted once it is empty.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}
}

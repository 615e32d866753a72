/*
 * Holds static settings that the album classes read directly: the last opened folder, the
 * placeholder image and theme color resources, the app directory and the upload address.
 */
package com.garlezo.myalbumlib;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AlbumConstant {
	public static String LAST_PPATH = "";//上次打开的相册目录
	public static int DEFAULT_PHOTO;//默认图片
	public static int MAIN_COLOR;//主题色
	public static String PATH = "";//外部存储下的应用目录
	public static String UPDATA_URL = "";//图片上传地址

	/**
	 * Builds new options on each call; DEFAULT_PHOTO is shown while an image loads, for an empty
	 * URI and when loading fails, and loaded bitmaps are cached in memory.
	 */
	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(DEFAULT_PHOTO)
				.showImageForEmptyUri(DEFAULT_PHOTO).showImageOnFail(DEFAULT_PHOTO)
				.cacheInMemory(true).considerExifParams(true).build();
	}
}

/*
 * Downsamples an image while decoding it and saves a JPEG copy for upload, falling back to the
 * source path whenever decoding or writing fails.
 */
package com.garlezo.myalbumlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ToolPic_MA {
	private static final int MAX_SIDE = 1280;

	/**
	 * 把 src 缩小到长边不超过 MAX_SIDE 并存为 JPEG 到 dest，返回要上传的路径；无法解码时返回 src
	 */
	public static String compress(Context context, String src, String dest) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions; no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// Doubles the sample size until the long side fits. For 4000x3000: 4000/1 and 4000/2=2000
		// are over 1280, while 4000/4=1000 is not, so inSampleSize becomes 4 and the result is
		// about 1000x750. If the bounds could not be read, the sides are -1 and the loop does not
		// run.
		while (side / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (bitmap == null) {
			return src;
		}
		try {
			FileOutputStream fos = new FileOutputStream(dest);
			// Quality 80. The output is always JPEG, even if the source is a PNG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return dest;
		} catch (IOException e) {
			e.printStackTrace();
			return src;
		} finally {
			// Runs after the return value is chosen, so the bitmap is freed on both the success
			// path and the failure path.
			bitmap.recycle();
		}
	}
}

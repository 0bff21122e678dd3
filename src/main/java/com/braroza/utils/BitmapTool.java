/*
 * Image helpers: save a bitmap as a JPEG file, pick a mime type from a path, encode a bitmap to
 * bytes, and pass resized loading on to SystemUtils. getTypeFromPath and compressImage fit
 * together, because the mime type picked from a file name decides between PNG and JPEG encoding.
 */
package com.braroza.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapTool {

	/**
	 * Writes the bitmap to path as a JPEG, replacing any file there.
	 */
	public static void creatJPGFromBitmap(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 90 of 100, the same setting compressImage uses for JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The mime type by the file's extension: image/jpeg, image/png, image/gif, or "" for others.
	 */
	public static String getTypeFromPath(String path) {
		// Lowercasing makes the check case-insensitive, so PHOTO.JPG gives image/jpeg.
		String name = path == null ? "" : path.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		}
		return "";
	}

	/**
	 * See SystemUtils.loadResizedBitmap.
	 */
	public static Bitmap loadResizedBitmap(String filename, int width, int height, boolean exact) {
		return SystemUtils.loadResizedBitmap(filename, width, height, exact);
	}

	/**
	 * The bitmap encoded as PNG for "image/png", as JPEG otherwise; null without a bitmap.
	 */
	public static byte[] compressImage(Bitmap bitmap, String mimeType) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ("image/png".equals(mimeType)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the result.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return out.toByteArray();
	}
}

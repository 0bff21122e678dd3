/*
 * Static helpers for the SDK's screens. The main one is a reflective message bridge: sendMessage
 * packs a method name and its arguments, and the handler from getHandler calls that method on its
 * looper's thread. The rest convert dip to pixels, read the page name from a web view's url, and
 * start the picture-pick and camera screens with NormalActivity's request codes.
 */
package com.braroza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.braroza.KLClient;
import com.braroza.webview.ui.NormalActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tool {

	/**
	 * A handler on the calling thread's looper that runs sendMessage's messages as calls of the
	 * target's public method of that name (a method of cls) with the message's arguments.
	 */
	public static Handler getHandler(final Class<?> cls, final Object target) {
		// The no-argument Handler binds to the looper of the thread that calls getHandler, so it
		// must be called on the thread that is to run the methods.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object[] call = (Object[]) msg.obj;
				String name = (String) call[0];
				Object[] args = (Object[]) call[1];
				for (Method method : cls.getMethods()) {
					// The first public method, inherited ones included, with that name and
					// argument count is called. Overloads with the same count are not told apart,
					// and an argument of the wrong type fails inside invoke, where it is only
					// printed.
					if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
						try {
							method.invoke(target, args);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}
				KLLog.e("Tool: no method " + name + " on " + cls.getName());
			}
		};
	}

	/**
	 * Asks the handler's target to call its method name with args. Does nothing without a
	 * handler.
	 */
	public static void sendMessage(Handler handler, String name, Object... args) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		// For example, sendMessage(h, "close") packs the name with an empty array, which matches a
		// method with no parameters.
		msg.obj = new Object[] { name, args };
		handler.sendMessage(msg);
	}

	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * The page a web view shows: the "page" setting in its URL, or the URL itself when it has
	 * none ("" before any page is loaded).
	 */
	public static String getPageByWebview(WebView webView) {
		String url = webView.getUrl();
		if (url == null) {
			return "";
		}
		// The page setting may follow #, !, & or ?, and ends at the next &. A url ending in
		// #!page=home&x=1 gives home.
		Matcher matcher = Pattern.compile("[#!&?]page=([^&]*)").matcher(url);
		return matcher.find() ? matcher.group(1) : url;
	}

	/**
	 * Lets the user pick a picture. needCrop "true": the result (request 10) goes to cropping;
	 * otherwise it is used as picked (request 12).
	 */
	public static void openPhotoAlbum(Activity activity, String needCrop) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, "true".equalsIgnoreCase(needCrop) ? NormalActivity.SELECT_IMAGE_ALBUM : NormalActivity.SELECT_IMAGE_FORUM);
	}

	/**
	 * Takes a photo into the download folder's tmep.jpg (request 11).
	 */
	public static void openCamera(Activity activity) {
		// The camera always writes to this one file, so each photo replaces the last.
		// getDownloadDir creates the folder first.
		File file = new File(KLClient.getInstance().getDataHandler().getDownloadDir() + "tmep.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, NormalActivity.SELECT_IMAGE_CAMERA);
	}
}

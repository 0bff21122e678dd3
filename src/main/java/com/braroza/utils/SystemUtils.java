/*
 * Static helpers that reach the system through KLClient's application context. They classify the
 * active network, check external storage, decode a downscaled bitmap, build an Intent from a JSON
 * string, test whether a package is installed, and store objects with Java serialization. readData
 * and saveData are synchronized on the class, so within one process a read never overlaps a write.
 */
package com.braroza.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.braroza.KLClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
	public static final String TYPE_NONE = "none";
	public static final String TYPE_UNKNOWN = "UNKNOWN";
	public static final String TYPE_WIFI = "wifi";
	public static final String TYPE_2G = "2g";
	public static final String TYPE_3G = "3g";

	public static String getNetworkSubType() {
		String typeName = TYPE_NONE;

		// Reports "none" when there is no active network or it is not connected; otherwise it
		// returns the label from getTypeName.
		NetworkInfo info = getNetworkInfo();
		if (info != null) {
			if (networkAvailable()) {
				typeName = SystemUtils.getTypeName(info);
			}

		}
		return typeName;
	}

	private static NetworkInfo getNetworkInfo() {
		Context context = KLClient.getInstance().getDataHandler()
				.getApplication();
		if (context == null)
			context = KLClient.getInstance().getDataHandler().getApplication();

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity.getActiveNetworkInfo();
	}

	public static boolean networkAvailable() {
		NetworkInfo info = getNetworkInfo();
		if (info != null)
			if (!info.isConnected()) {
				return false;
			} else {
				return true;
			}
		return false;
	}

	public static boolean isSdCardAvailable() {
		String state = Environment.getExternalStorageState();
		if (state != null) {
			return state.equals(Environment.MEDIA_MOUNTED);
		} else {
			return false;
		}
	}

	private static String getTypeName(NetworkInfo info) {
		String typeName = TYPE_UNKNOWN;

		int subtype = info.getSubtype();
		int type = info.getType();

		// Every non-mobile type (Wi-Fi, Ethernet and the like) is labelled "wifi"; mobile subtypes
		// not listed here, such as LTE, stay "UNKNOWN".
		if (type == ConnectivityManager.TYPE_MOBILE) {
			if (android.telephony.TelephonyManager.NETWORK_TYPE_CDMA == subtype) {
				// 电信2g
				typeName = TYPE_2G;
			} else if (android.telephony.TelephonyManager.NETWORK_TYPE_EDGE == subtype) {
				// 移动2g
				typeName = TYPE_2G;
			} else if (android.telephony.TelephonyManager.NETWORK_TYPE_GPRS == subtype
					|| android.telephony.TelephonyManager.NETWORK_TYPE_IDEN == subtype) {
				// 联通2g; iDEN 2g
				typeName = TYPE_2G;
			} else if (android.telephony.TelephonyManager.NETWORK_TYPE_UMTS == subtype
					|| android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA == subtype) {
				// 联通3g
				// 移动3g
				typeName = TYPE_3G;
			} else if (android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0 == subtype
					|| android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A == subtype
					|| android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B == subtype) {
				// 电信3g
				typeName = TYPE_3G;
			} else if (android.telephony.TelephonyManager.NETWORK_TYPE_HSPA == subtype
					|| android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA == subtype) {

				typeName = TYPE_3G;
			}
		} else {
			typeName = TYPE_WIFI;

		}

		return typeName;
	}

	public static Bitmap loadResizedBitmap(String filename, int width,
			int height, boolean exact) {

		Bitmap resizedBitmap = null;

		// Target and source are compared as short side and long side, so orientation does not
		// matter.
		int minWidth = Math.min(width, height);
		int maxWidth = Math.max(width, height);

		BitmapFactory.Options options = new BitmapFactory.Options();

		// This first decode only fills outWidth and outHeight; no pixels are loaded.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filename, options);

		int minOriWidth = Math.min(options.outHeight, options.outWidth);
		int maxOriWidth = Math.max(options.outHeight, options.outWidth);

		// 原图的短边和长边都不超过目标时，就不处理了
		boolean useMaxScale = false;

		// 计算出图片的缩放比
		int scale = 1;
		options.inSampleSize = 1;
		boolean compute = false;

		// Scaling happens only if a source side exceeds its target; smaller images decode at full
		// size.
		if (minOriWidth > minWidth || maxOriWidth > maxWidth) {
			compute = true;

			// If the source is squarer than the target, the long side governs; otherwise the short
			// side does. E.g. target 400x800 and source 900x1800 have equal ratios of 0.5, so the
			// short side governs and scale = (int)(900/400) = 2.
			if ((float) minOriWidth / maxOriWidth > (float) minWidth
					/ maxWidth) {
				useMaxScale = true;
			} else {
				useMaxScale = false;
			}

			if (useMaxScale) {
				// The cast truncates the divisor, so the decoded governing side stays at or above
				// its target. The decoder also rounds inSampleSize down to a power of two.
				scale = (int) ((float) maxOriWidth / maxWidth);
			} else {
				scale = (int) ((float) minOriWidth / minWidth);
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;

		try {
			FileInputStream in = new FileInputStream(filename);
			// After this decode, outWidth and outHeight hold the sampled size that the exact step
			// uses. On IOException the result stays null.
			resizedBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 看看和预期的是否一样
		if (exact && compute) {
			int minNewWidth = Math.min(options.outWidth, options.outHeight);
			int maxNewWidth = Math.max(options.outWidth, options.outHeight);

			float exactScale = 1;
			if (useMaxScale) {
				exactScale = (float) maxWidth / maxNewWidth;
			} else {
				exactScale = (float) minWidth / minNewWidth;
			}

			int newHeight = (int) (options.outHeight * exactScale);
			int newWidth = (int) (options.outWidth * exactScale);

			resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, newWidth, newHeight,
					false);
		}

		return resizedBitmap;
	}

	public static Intent getTargetIntent(String pkgName, String className,
			String jsonParams) {

		Intent intent = new Intent();
		// Without a class name the intent gets no component; the package name alone is not
		// applied.
		if (!TextUtils.isEmpty(className)) {
			intent.setClassName(pkgName, className);
		}

		if (!TextUtils.isEmpty(jsonParams)) {
			try {
				JSONObject json = new JSONObject(jsonParams);
				// Strings, integers, longs and booleans become typed extras; anything else, such
				// as doubles, nested objects or JSON null, is stored as its toString text.
				// Malformed JSON throws before any key is read, leaving the intent with no extras.
				Iterator<String> iterator = json.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Object value = json.opt(key);

					if (value instanceof String) {
						intent.putExtra(key, (String) value);
					} else if (value instanceof Integer) {
						intent.putExtra(key, (Integer) value);
					} else if (value instanceof Long) {
						intent.putExtra(key, (Long) value);
					} else if (value instanceof Boolean) {
						intent.putExtra(key, (Boolean) value);

					} else {
						intent.putExtra(key, value.toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return intent;
	}

	public static boolean isInstalled(String packageName) {
		boolean isInstalled = false;
		if (packageName == null || "".equals(packageName)) {
			return isInstalled;
		}
		try {
			ApplicationInfo info = KLClient
					.getInstance()
					.getDataHandler()
					.getApplication()
					.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info != null) {
				isInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	public synchronized static Object readData(String path, String fileName) {
		Object obj = null;
		if (path == null || fileName == null) {
			return obj;
		}
		File fileFolder = new File(path);
		// The folder is created even on a read. A missing file gives null, as does any read or
		// deserialization failure.
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		File file = new File(fileFolder, fileName);
		if (!file.exists()) {
			KLLog.d("文件不存在");
			return obj;
		}

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream beneath it; fis is closed
			// directly only when the object stream was never built.
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	public synchronized static boolean saveData(Object object, String path,
			String fileName) {
		boolean isSucceed = false;
		// A null object, path or name returns false without touching disk; an existing file is
		// overwritten.
		if (object == null || path == null || fileName == null) {
			return isSucceed;
		}

		File file = null;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			File fileFolder = new File(path);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			file = new File(fileFolder, fileName);
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(object);
			// Success is set once writeObject returns. On any exception the partly written file is
			// deleted and false is returned.
			isSucceed = true;
		} catch (Exception e) {
			if (file != null) {
				file.delete();
			}
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSucceed;
	}
}

/*
 * Keeps the Activity passed to init in a static field and serves app details and storage paths
 * from it. Init must run before any method that reads activity, and the version and app name are
 * read once there. Path helpers prefer external storage when it is mounted and fall back to the
 * app's internal directories, creating folders as needed. The expansion file name and path are
 * plain values kept by their setters.
 */
package com.prinorio.fancy.applications;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class Applications {

	/**
	 * Fixed mount points probed below API 19; any that do not exist are skipped.
	 */
	private static final String[] DEFAULT_EXTERNAL_STORAGE_PATHS ={
			"/storage/sdcard0",
			"/storage/sdcard1",
			"/storage/sdcard2",
			"/storage/sdcard3",
			"/storage/sdcard4",
	};
	private static final String DEFAULT_ASSETS_PATH = "/files/assets";
	private static final String DEFAULT_EXTERNAL_DATA_PATH = "/Android/data/";
	private static Activity activity;
	private static String versionName = "";
	private static String appName = "";
	private static String obbFileName = "";
	private static String obbFileSearchPath = "";
	
	public static void init(Activity activity) {
		// A null activity is only logged; any earlier activity stays and package info is not
		// reloaded.
		if (activity == null) {
			Log.e("", "video controller activity is null ");
		} else {
			Applications.activity = activity;
			initPackageInfo();
		}
	}
	
	private static void initPackageInfo() {
		try {
			
			 PackageManager pm = Applications.activity.getPackageManager();  
             PackageInfo pi = pm.getPackageInfo(Applications.activity.getPackageName(), 0);  
             versionName = pi.versionName;
             appName = pi.applicationInfo.loadLabel(pm).toString();
             
		} catch (Exception e) {
			// A failure is only printed, leaving versionName and appName at their previous values.
			e.printStackTrace();
		}	
	}
	

	public static String getAppName() {
		return Applications.appName == null ?"" : Applications.appName ;
	}

	/** 返回应用的包名 **/
	public static String getPackageName() {
		return Applications.activity.getPackageName();
	}


	/** 返回版本名 **/
	public static String getVersion() {
		// PackageInfo.versionName can be null, so null is turned into an empty string.
		return Applications.versionName == null ?"" : Applications.versionName ;
	}

	/**
	 * 返回临时文件夹的路径,优先返回外部存储,如果没有则返回安装目录下的tmp
	 */
	public static String getTmpDir() {
		String path = null;
		if (existSDCard()) {
			path = Applications.activity.getExternalFilesDir("tmp").getPath();
		} else {
			// Without mounted external storage, tmp is made under the internal files dir; the
			// result of mkdir is not checked.
			File file = new File(Applications.activity.getFilesDir(), "tmp");
			if (!file.exists())
				file.mkdir();
			path = file.getPath();
		}
		return path;
	}

	/*
	 * apk 内部assets dir
	 */
	public static String getInternalAssetsDir() {
		
		final File file = new File(Applications.activity.getFilesDir().getPath(),"assets");
		if(!file.exists()){
			file.mkdir();
		}
		return file.getPath();
	}
	
	/*
	 * 添加默认的外部路径
	 */
	private static void addDefaultExternalAssetsPath(final ArrayList<String> outDirs){

		// Each existing root yields root + /Android/data/ + package + /files/assets, for example
		// /storage/sdcard0/Android/data/<package>/files/assets. The path is added even if mkdir
		// fails, and mkdir makes only the last folder.
		final int length = DEFAULT_EXTERNAL_STORAGE_PATHS.length;
		
		String path;
		for (int i = 0; i < length; ++i) {
		
			path = DEFAULT_EXTERNAL_STORAGE_PATHS[i];
			final File file = new File(path);
	        if (false == file.exists()){
	            continue;  
	        }
	        
	        final StringBuffer assetsPathBuf = new StringBuffer(path);
	        assetsPathBuf.append(DEFAULT_EXTERNAL_DATA_PATH);
	        assetsPathBuf.append(getPackageName());
	        assetsPathBuf.append(DEFAULT_ASSETS_PATH);
	        
	        final String assetsPath = assetsPathBuf.toString();
	        final File assetFile = new File(assetsPath);
	        if(!assetFile.exists()){
	        	assetFile.mkdir();
	        }
	        
	        outDirs.add(assetsPath);
		}
		
		return;
	}
	
	/* 返回所有的外部存储(扩展卡等)存储路径.
	 */
	public static String[] getExternalAssetsDirs() {
		
		final ArrayList<String> dirs = new ArrayList<String>();
		
		// With no mounted external storage the result is an empty array.
		if(existSDCard()){
			
			// Below API 19 the primary external dir is listed first, then the probed roots, so the
			// same folder may appear twice.
			if(Build.VERSION.SDK_INT<19){
				final File file = Applications.activity.getExternalFilesDir("assets");
				if(file!=null){
					final String assetsPath = file.toString();
					dirs.add(assetsPath);
				}

				addDefaultExternalAssetsPath(dirs);
			} else {
				//kitkat 以上才有
		        final File[] files=Applications.activity.getExternalFilesDirs("assets");
		    	// Array entries can be null for unavailable volumes, so only non-null folders that
		    	// exist are kept.
		    	if(files!=null) {
		    		for (int i = 0; i < files.length; i++) {
		    			File file = files[i];
		    			if(file!=null && file.exists())
		    				dirs.add(file.getAbsolutePath());
					}
		    	}
			}
		}
		
		final String[] retDirs = new String[dirs.size()];
		return dirs.toArray(retDirs);
	}
	
	public static String getCachesDir() {
		return Applications.activity.getCacheDir().getPath();
	}

	/** 返回外部cache 目录 **/
	public static String getExtCachesDir() {
		return existSDCard() ? Applications.activity.getExternalCacheDir()
				.getPath() : Applications.activity.getCacheDir().getPath();
	}

	/** 外部存储实否存在 **/
	private static boolean existSDCard() {
		// Only the MEDIA_MOUNTED state counts, so read-only storage is treated as absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	public static String getExpansionAPKFileName() {
		return Applications.obbFileName;
	}
	
	public static void setExpansionAPKFileName(String fileName) {
		Applications.obbFileName = fileName;
	}
	
	public static String getExpansionApkFilePath() {
		return Applications.obbFileSearchPath;
	}
	
	public static void setExpansionApkFilePath(String filePath) {
		Applications.obbFileSearchPath = filePath;
	}
}

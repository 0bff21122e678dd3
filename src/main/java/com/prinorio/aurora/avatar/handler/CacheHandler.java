/*
 * Keeps an in-memory index from key to ImageInfo and mirrors it to a serialized file, cache.dt.
 * Each cached image is saved as a JPEG named after its key in the cache folder. init or
 * readFromFile must run before any put or get, because they build the map. putImageInfoToCache
 * writes the image, records its path and rewrites the whole index file.
 */
package com.prinorio.aurora.avatar.handler;

import android.graphics.Bitmap;

import com.prinorio.aurora.avatar.ImageInfo;
import com.prinorio.aurora.avatar.data.AvtData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 用于管理缓存的Handler
 */

public class CacheHandler {
    /**
     * Computed once when the class initializes, so setCacheFolderPath must run first; the folder
     * path and "cache.dt" are joined with no separator.
     */
    protected static final String CACHE_INFO_FILE_NAME = AvtData.getCacheFolderPath() + "cache.dt";

    /**
     * Key to ImageInfo. Null until init() or readFromFile() runs, and put and get depend on it.
     * Pool tasks and the caller's thread share it, so every method that uses it is synchronized.
     */
    HashMap<String, ImageInfo> mMapCache;

    public void init(){
        readFromFile();
    }

    public synchronized void putImageInfoToCache(ImageInfo imageInfo, Bitmap image){
        try {
            if(image != null) {
                // The same key always maps to the same file, so a newer image replaces the older
                // one.
                FileOutputStream fOut = new FileOutputStream(getCacheFilePathName(imageInfo.getKey()));
                image.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.close();
                // Set only when an image was written; with a null image, the entry keeps whatever
                // path it already had.
                imageInfo.setImagePathName(getCacheFilePathName(imageInfo.getKey()));
            }
            mMapCache.put(imageInfo.getKey(), imageInfo);
            //save in file
            saveToFile();
        } catch (Exception ex) {
            // Errors are printed and swallowed, so callers get no signal that caching failed.
            ex.printStackTrace();
        }
    }

    public synchronized ImageInfo getImageInfoFromCache(String key){
        return mMapCache.get(key);
    }

    public synchronized void readFromFile() {
        File file = new File(CACHE_INFO_FILE_NAME);
        try {
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file);
                        ObjectInputStream ois = new ObjectInputStream(fis)) {
                    // Unchecked cast; the file must hold a HashMap written by saveToFile.
                    mMapCache = (HashMap<String, ImageInfo>) ois.readObject();
                }

            } else {
                mMapCache = new HashMap<String, ImageInfo>();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            File cacheFolder = new File(AvtData.getCacheFolderPath());
            if (cacheFolder.exists()) {
                // Marks the unreadable index for deletion at JVM exit; until then, the next
                // saveToFile overwrites it.
                file.deleteOnExit();
            }
            mMapCache = new HashMap<String, ImageInfo>();

        }
    }

    public synchronized void saveToFile() {
        try {
            File file = new File(CACHE_INFO_FILE_NAME);
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file);
                    ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                // Writes the whole map every time, so the cost grows with the number of cached
                // entries.
                oos.writeObject(mMapCache);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    private String getCacheFilePathName(String key){
       // No separator is added: "dir/" + "k" + ".jpg" gives "dir/k.jpg".
       return AvtData.getCacheFolderPath() + key + ".jpg";
    }
}

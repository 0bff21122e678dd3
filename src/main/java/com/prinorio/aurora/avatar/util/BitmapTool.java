package com.prinorio.aurora.avatar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * 图片工具类
 */
public class BitmapTool {

    /**
     * Decodes the whole image behind a file:// or content:// Uri at full size. Returns null when
     * the Uri cannot be opened, the data does not decode, or memory runs out. A file:// Uri is read
     * straight from its path; other schemes go through the context's ContentResolver.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream is = null;
        try {
            if ("file".equals(uri.getScheme())) {
                return BitmapFactory.decodeFile(uri.getPath());
            }
            is = context.getContentResolver().openInputStream(uri);
            // openInputStream can yield null for some providers, and decodeStream answers a null
            // stream with null, so that case also ends as a null result.
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}

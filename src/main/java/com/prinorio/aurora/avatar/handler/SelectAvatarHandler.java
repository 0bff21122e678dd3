/*
 * Runs the avatar pick as two calls joined by mListener: selectAvatar shows the chooser and starts
 * the album or camera activity with its request code, and the host's forwarded onActivityResult
 * takes the listener and moves to a ThreadPool thread. There decodeSampledBitmap reads the image
 * at a reduced size and saveCroppedAvatar writes the centred crop over AvtData's temp image file,
 * whose Uri the listener receives. The camera uses that same file as its output, and every failure
 * ends with a log line and no callback.
 */
package com.prinorio.aurora.avatar.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.prinorio.aurora.avatar.data.AvtData;
import com.prinorio.aurora.avatar.util.ThreadPool;
import com.prinorio.aurora.avatar.util.log.AvtLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择头像
 * <p>
 *     Lets the user take the image from the album or the camera, crops it to the avatar size and
 *     hands back a file:// Uri of the JPEG written to AvtData's temp image file.
 * </p>
 */
public class SelectAvatarHandler {
    /** Request codes of the album and camera activities. Any other code is not ours. */
    private static final int REQUEST_CODE_ALBUM = 0x7A71;
    private static final int REQUEST_CODE_CAMERA = 0x7A72;

    /** Listener of the selection in progress; a newer selectAvatar replaces it. */
    private OnSelectAvatarListener mListener;

    /**
     * 头像选择完成回调. Not called when the user cancels or the image cannot be read.
     */
    public interface OnSelectAvatarListener {
        /**
         * @param imageUri file:// Uri of the cropped JPEG. Called on a ThreadPool thread.
         */
        void onFinished(Uri imageUri);
    }

    /**
     * Shows the "Setting Avatar" dialog with Album and Camera items and a Cancel button. The result
     * arrives through onActivityResult, which the host activity must forward.
     */
    public void selectAvatar(final Activity activity, OnSelectAvatarListener listener) {
        // Stored before the dialog opens; a second call before the result arrives replaces the
        // first listener, which is then never called.
        mListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiLangHandler lang = AvtClient.getInstance().getMultiLangHandler();
                String[] items = new String[] {
                        lang.getString(MultiLangHandler.ID_STRING_ALBUM),
                        lang.getString(MultiLangHandler.ID_STRING_CAMERA) };
                new AlertDialog.Builder(activity)
                        .setTitle(lang.getString(MultiLangHandler.ID_STRING_SETTING_AVATAR))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    startAlbum(activity);
                                } else {
                                    startCamera(activity);
                                }
                            }
                        })
                        .setNegativeButton(lang.getString(MultiLangHandler.ID_STRING_CANCEL), null)
                        .show();
            }
        });
    }

    /**
     * Handles only the two request codes started here; every other result is ignored. A cancelled
     * or empty result gives no callback. Otherwise the image is decoded, cropped and written on a
     * ThreadPool thread, and the listener is called there.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, final Intent data) {
        // Other request codes belong to the host and are left untouched, listener included.
        if (requestCode != REQUEST_CODE_ALBUM && requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        final OnSelectAvatarListener listener = mListener;
        // Taken and cleared before the result check, so one result, even a cancel, ends the
        // selection and a repeated result calls nobody.
        mListener = null;
        if (resultCode != Activity.RESULT_OK || listener == null) {
            AvtLog.d("select avatar cancelled, resultCode=" + resultCode);
            return;
        }

        final boolean fromAlbum = (requestCode == REQUEST_CODE_ALBUM);
        // Decoding and writing a photo can be slow, so they run off the UI thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The same file is the camera's output and the cropped result, so the avatar
                // overwrites the photo it came from.
                Uri tempUri = AvtData.getTempImageFileUri();
                Bitmap source = null;
                if (fromAlbum) {
                    if (data != null && data.getData() != null) {
                        source = decodeSampledBitmap(activity, data.getData());
                    }
                } else if (new File(tempUri.getPath()).length() > 0) {
                    // The camera wrote the full photo to the temp file.
                    source = decodeSampledBitmap(activity, tempUri);
                }

                if (source == null) {
                    AvtLog.e("select avatar, image not readable.");
                    return;
                }
                // A failed crop or write gives no callback, like an unreadable image.
                if (saveCroppedAvatar(source, tempUri.getPath())) {
                    listener.onFinished(tempUri);
                }
            }
        });
    }

    private void startAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } catch (ActivityNotFoundException e) {
            // With no app started no result comes back, and mListener stays set until the next
            // result or selectAvatar.
            AvtLog.e("select avatar, no album app.");
        }
    }

    private void startCamera(Activity activity) {
        // Removed first, so an old file is not taken for the new photo.
        new File(AvtData.getTempImageFileUri().getPath()).delete();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full photo to this Uri; the empty-file check on return tells
        // whether it did.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AvtData.getTempImageFileUri());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            AvtLog.e("select avatar, no camera app.");
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the image at least the avatar
     * size, so big photos do not run out of memory. Returns null on any failure.
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeBitmap(context, uri, options);
            // An unreadable image leaves the size non-positive and gives null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            int sampleSize = 1;
            // Doubles while the next size would still reach the avatar size; e.g. 4000x3000 at
            // 640x640 stops at 4, since 4000/8 = 500 is too small, decoding about 1000x750.
            while (options.outWidth / (sampleSize * 2) >= AvtData.getAvatarWidth()
                    && options.outHeight / (sampleSize * 2) >= AvtData.getAvatarHeight()) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return decodeBitmap(context, uri, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream is = context.getContentResolver().openInputStream(uri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    /**
     * Crops the centre to the avatar's aspect ratio, scales it down (never up) to the avatar width,
     * and writes a quality 90 JPEG to path. E.g. with 640x640, 3000x2000 becomes the middle
     * 2000x2000 scaled to 640x640. Recycles source.
     */
    private static boolean saveCroppedAvatar(Bitmap source, String path) {
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            // A size of 0 or less keeps the source's own size on that axis.
            int destWidth = AvtData.getAvatarWidth() > 0 ? AvtData.getAvatarWidth() : width;
            int destHeight = AvtData.getAvatarHeight() > 0 ? AvtData.getAvatarHeight() : height;

            int cropWidth = width;
            int cropHeight = height;
            // Compares width/height with destWidth/destHeight by cross-multiplying in long, so
            // large sizes cannot overflow int; e.g. 800x1200 at 640x640 gives 512000 against
            // 768000, so the height is cut to 800.
            if ((long) width * destHeight > (long) height * destWidth) {
                // At least 1 pixel, so a very thin image still gives a valid crop.
                cropWidth = Math.max(1, (int) ((long) height * destWidth / destHeight));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * destHeight / destWidth));
            }
            // The crop already has the target's proportions, so the width ratio sizes both axes;
            // e.g. 800 wide to 640 is 0.8.
            float scale = Math.min(1f, (float) destWidth / cropWidth);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // The offsets centre the crop, e.g. (1200 - 800) / 2 = 200 from the top.
            Bitmap avatar = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    cropWidth, cropHeight, matrix, true);

            // Overwrites path, which may be the file source was decoded from; source is already in
            // memory by then.
            FileOutputStream output = new FileOutputStream(path);
            try {
                avatar.compress(Bitmap.CompressFormat.JPEG, 90, output);
                output.flush();
            } finally {
                output.close();
            }
            // createBitmap can return source itself when nothing is cut or scaled, so that bitmap
            // is recycled only once.
            if (avatar != source) {
                avatar.recycle();
            }
            source.recycle();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return false;
    }
}

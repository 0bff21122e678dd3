/*
 * Two first-run steps, each guarded by its own SharedPreferences flag. Start unpacks a zip asset
 * into the shared obb folder, and ShowOnce shows a non-cancelable image dialog. Start writes its
 * flag only after a full unpack. ShowOnce writes its flag right after building the dialog, whether
 * or not the image loaded. The dialog's close button is handled by CloseButtonListener.
 */
package telnetec.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Message {
	public static void Start(Context c) {
	        SharedPreferences sharedPreferences = c.getSharedPreferences("OrlenExternalDataRestore", Context.MODE_PRIVATE);
	        // A missing key reads as true, so a fresh install counts as first use.
	        Boolean isFirstUse = sharedPreferences.getBoolean("OrlenExternalDataRestore", true);

	        if(isFirstUse){
	            // The flag is written only when the restore succeeds, so a failed unpack runs again
	            // on the next start.
	        	if (TelnetecCustomExternalDataRestore(c))
	        		sharedPreferences.edit().putBoolean("OrlenExternalDataRestore", false).commit();
	        }
	}
	
	public static void ShowOnce(Context c) {  
        SharedPreferences sharedPreferences = c.getSharedPreferences("OrlenCustomMessage", Context.MODE_PRIVATE);  
        Boolean isFirstUse = sharedPreferences.getBoolean("OrlenCustomMessage", true);  
  
        if(isFirstUse){  
            TelnetecCustomMessage(c);  
            // only show the message once
            sharedPreferences.edit().putBoolean("OrlenCustomMessage",false).commit();  
        }   
	}
	
	public static boolean TelnetecCustomExternalDataRestore(Context ctx) {
		final String TELNETEC_CUSTOM_EXTERNAL_DATA_RESTORE = "resources.dat";
	    // Chunk size for both the read buffer and the output stream's buffer.
	    final int BUFFER = 2048;
	    String destPath = null;
	    AssetManager assetManager = ctx.getAssets();
	    // Entry names are appended to this path as given, so an entry "a/b.obb" is written to
	    // /sdcard/Android/obb/a/b.obb.
	    destPath = "/" + "sdcard" + "/" + "Android" + "/" + "obb" + "/";
	    try {
	        // unpack the bundled zip into the obb folder, keeping files that already exist
	        InputStream inputStream = assetManager.open(TELNETEC_CUSTOM_EXTERNAL_DATA_RESTORE);
	        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
	        ZipEntry zipEntry = null;
	        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
	            File unzipFile = new File(destPath + zipEntry.getName());
	            // Existing files and folders are skipped, so a later run never overwrites earlier
	            // output; getNextEntry moves past the unread bytes.
	            if (unzipFile.exists()) 
	                continue;
	            // Only folder entries create folders, so a file entry whose folder does not yet
	            // exist makes FileOutputStream throw and the whole restore returns false.
	            if (zipEntry.isDirectory()) {
	                if (!unzipFile.exists())
	                	unzipFile.mkdirs();
	                continue;
	            }
	            int count;
	            byte[] data = new byte[BUFFER];
	            FileOutputStream fileOutputStream = new FileOutputStream(unzipFile);
	            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER);
	            // read returns -1 at the end of the current entry, not of the whole zip, so each
	            // file gets only its own bytes.
	            while ((count = zipInputStream.read(data, 0, BUFFER)) != -1) {
	            	bufferedOutputStream.write(data, 0, count);
	            }
	            bufferedOutputStream.flush();
	            bufferedOutputStream.close();
	        }

	        zipInputStream.close();
	        // Returned only after every entry was handled; any exception, including a missing
	        // asset, returns false, and Start then keeps its flag.
	        return true;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return false;
	    }
	}
	
	public static void TelnetecCustomMessage(Context ctx) {
		RelativeLayout mRelativeLayout = new RelativeLayout(ctx);
		ImageView mImageView = new ImageView(ctx);
        try {
			// If the image cannot be read or decoded, the dialog still shows with an empty image
			// view.
			InputStream image = ctx.getAssets().open("properties.dat");
			mImageView.setImageDrawable(Drawable.createFromStream(image,null));
			image.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // The width fills the layout and the height follows the image.
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));  
        mRelativeLayout.addView(mImageView);
        mRelativeLayout.setBackgroundColor(Color.parseColor("#320069"));
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setView(mRelativeLayout);
        // Back presses and outside taps do not close the dialog, so only its button does.
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u2663 Patched/Modded By Orlen \u2663\nClose", new CloseButtonListener(ctx));
        // ctx must be an activity context, since an AlertDialog needs a window to attach to.
        alertDialog.show();
	}
}

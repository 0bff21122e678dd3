/*
 * A dialog click listener that ignores which button was pressed and shows four long toasts. It
 * uses the context kept from its constructor.
 */
package telnetec.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Click handler for the dialog button. It keeps the context so it can show toasts.
 */
class CloseButtonListener implements android.content.DialogInterface.OnClickListener{
    /**
     * Kept so that the toasts can be shown from onClick, which gets no context of its own.
     */
    private final Context context;  
    public static void TelnetecToastMessage(Context ctx) {
    	// Each message is shown twice, and long toasts queue one after another.
    	Toast.makeText(ctx, "Released By Tamsin", Toast.LENGTH_LONG).show();
    	Toast.makeText(ctx, "Released By Tamsin", Toast.LENGTH_LONG).show();
    	Toast.makeText(ctx, "\u2663 Patch/Mod By Orlen \u2663", Toast.LENGTH_LONG).show();
    	Toast.makeText(ctx, "\u2663 Patch/Mod By Orlen \u2663", Toast.LENGTH_LONG).show();
    }
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dialog and which are never read, so every button that shares this listener gives the
        // same toasts.
        TelnetecToastMessage(context);  
    }
    
    CloseButtonListener(Context context){  
        this.context = context;  
    }
}

/*
 * Base startup screen that measures time from receiver registration. A page-ready broadcast
 * reveals the web view, and a session broadcast finishes the screen. An early page-ready is
 * delayed in every subclass, and an early session only in LoadingActivity. onDestroy unregisters
 * the receiver and removes the pending task. Back asks to confirm exit, and a confirmed exit
 * finishes the screen and notifies the platform listener.
 */
package com.braroza.webview.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.data.KLDataHandler;
import com.braroza.utils.KLLog;

import java.util.Date;

/**
 * Startup screen that keeps the web view waiting until at least minTimeSpan after receiver
 * registration, and closes itself on a session broadcast.
 */
public class BootupActivity extends NormalActivity{
    /**
     * In milliseconds, matching the Date.getTime values it is compared with.
     */
    private final long minTimeSpan = 2500;
    private long oldTime;
    private BroadcastReceiver mReceiver;
    @Override
    public void onCreate( Bundle savedInstanceState, boolean init ){
        super.onCreate(savedInstanceState, init);
        mHandler = new Handler();
        // The handler must exist before the receiver is registered, since received broadcasts may
        // post to it.
        initReceiver();
    }

    Handler mHandler;
    Runnable mRunnable;

    private void loadPageReady(){
        mWebview.setVisibility(View.VISIBLE);
    }

    /**
     * Traced: page ready after 1000 ms waits another 1500 ms; after 3000 ms it shows at once.
     */
    private void onLoadPageReady(long span){
        if(span < minTimeSpan ){
            long delay = minTimeSpan - span;
            KLLog.d("onLoadPageReady span:" + span + ", delay:" + delay);
            mRunnable = new Runnable() {
                public void run() {
                    loadPageReady();
                }
            };
            // mRunnable keeps only the most recently posted task, and that task is the one
            // onDestroy removes.
            mHandler.postDelayed(mRunnable, delay);
        }
        else{
            KLLog.d("onLoadPageReady span:" + span + " > " + minTimeSpan);
        	loadPageReady(); 
        }
    }
    
    private void onSession(long span,final Intent intent){
        // Only LoadingActivity waits out the minimum span; other subclasses finish immediately.
        if(span < minTimeSpan && this instanceof LoadingActivity )
        {
            long delay = minTimeSpan - span;
            KLLog.d("onSession span:" + span + ", delay:" + delay);
            mRunnable = new Runnable() {
                public void run() {
                    session(intent);
                }
            };
            mHandler.postDelayed(mRunnable, delay);
        }
        else
        {
            KLLog.d("onSession span:" + span + ", " +  minTimeSpan);
        	session(intent);
        }
    }

    private void session(Intent intent){
    	finish();
    }

    private void initReceiver(){

        // The start time is the moment of registration, so both spans count from here.
        oldTime = new Date().getTime();
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive( Context context, Intent intent ){

                long curTime = new Date().getTime();
                long span = (curTime - oldTime);

                String action = intent.getAction();
                if ("action_braroza_session".equals(action)) {
                	onSession(span,intent);
                }
                else if("action_braroza_load_page_ready".equals(action)){
                    onLoadPageReady(span);
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_braroza_session");
        filter.addAction("action_braroza_load_page_ready");
        registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The receiver and pending task are cleared so neither outlives the activity.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if(mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ){
        boolean success = false;
        // Back is always consumed here and turned into the exit prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmExit();
            success = true;
        }
        else{
            success =  super.onKeyUp(keyCode, event);
        }
        return success;
    }

    public void showConfirmExit(){
        String msg  = getResources().getString(R.string.userguide_tip_comfirm);
        KLClient.getInstance().getCommonUiHandler().showConfirm(this, msg,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button exits. The platform listener is notified after finish
                // and only if one is set.
                if(which == DialogInterface.BUTTON_POSITIVE){
                    dialog.dismiss();
                    finish();
                    KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
                    if(null!=dataHandler.getPlatformListener()){
                        dataHandler.getPlatformListener().onExit();
                    }
                }
            }
        });
    }

}

/*
 * First startup screen. It sets the stored language, builds the loading layout, paints the
 * background and logo from assets, and loads the login page into the web view. In login mode, back
 * closes the screen directly; otherwise the inherited exit prompt applies.
 */
package com.braroza.webview.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.data.KLDataHandler;
import com.braroza.webview.BraroZaWebView;

import java.io.IOException;
import java.io.InputStream;

public class LoadingActivity  extends BootupActivity{
    boolean mLoginMode = false;
    @Override
    public void onCreate( Bundle savedInstanceState ){
        KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
        // language
        KLClient.getInstance().getAppHandler().switchLanguage(LoadingActivity.this, dataHandler.getLanguage());

        // This two-argument overload creates the handler and registers the broadcast receiver.
        super.onCreate(savedInstanceState,false);
        setContentView(R.layout.braroza_loading_activity);
        initLogo();
        openLogin();
    }

    private void initLogo(){
        try {
            String filePath = "BraroZa/www/style/global/img/mainbg.png";
            InputStream is = getAssets().open(filePath);
            Drawable bg = Drawable.createFromStream(is, null);
            is.close();
            findViewById(R.id.braroza_webview_layout).setBackgroundDrawable(bg);

            // A fixed language of zh_CN picks kalalogo.png; any other value, including null, picks
            // the English logo.
            if("zh_CN".equals( KLClient.getInstance().getDataHandler().getFixedLanguage() ) ){
                filePath = "BraroZa/www/style/global/img/kalalogo.png";
                is = getAssets().open(filePath);
                Drawable logo = Drawable.createFromStream(is, null);
                is.close();
                findViewById(R.id.braroza_logo).setBackgroundDrawable(logo);
            }
            else{
                String logoEnPath = "BraroZa/www/style/global/img/kalalogo_en.png";
                is = getAssets().open(logoEnPath);
                Drawable logoEn = Drawable.createFromStream(is, null);
                is.close();
                findViewById(R.id.braroza_logo).setBackgroundDrawable(logoEn);
            }

        } catch (IOException e1) {
            // An IOException on any asset skips every step after it, so a missing background also
            // leaves the logo unset.
            e1.printStackTrace();
        }
    }

    private void openLogin(){
    	// initIntent runs before mPage and mParam are used to build the URL.
    	initIntent();
        mLoginMode = getIntent().getBooleanExtra("loginMode", false);
        String url = getUrl(mPage, mParam);
        if(!mNeedAndroidTopBar){

            // Without the Android top bar, the first androidIndex.html in the URL becomes
            // androidIndex2.html.
            url = url.replaceFirst("androidIndex.html", "androidIndex2.html");
        }
        url = url + "&noLoading=true";
        // The web view is looked up only after setContentView has inflated the layout that holds
        // it.
        mWebview = (BraroZaWebView) findViewById(R.id.braroza_webview);
        mWebview.loadUrl(url);
    }


    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ){
        boolean success = false;
        // In login mode, back finishes without the exit prompt or the platform onExit call.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLoginMode) {
            finish();
            success = true;
        }
        else{
            success =  super.onKeyUp(keyCode, event);
        }
        return success;
    }

}

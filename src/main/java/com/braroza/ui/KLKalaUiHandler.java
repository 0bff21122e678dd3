/*
 * Launches the SDK's page activities and steers a loaded WebView. Every page opener routed through
 * openActivity sends a page route in "page", a query fragment starting with "&" in "param", and a
 * "needAndroidTopBar" flag. The default target is NormalActivity, and FLAG_ACTIVITY_NEW_TASK is
 * always set. The loading and guide entry points build their own Intents without that flag.
 * onWebpageOpenCharge redirects an already loaded page through JavaScript, and the menu methods
 * delegate to MenuHelper.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.braroza.KLClient;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.webview.ui.BbsListActivity;
import com.braroza.webview.ui.FaqListActivity;
import com.braroza.webview.ui.LoadingActivity;
import com.braroza.webview.ui.NormalActivity;
import com.braroza.webview.ui.UserGuideActivity;

public class KLKalaUiHandler {

    protected MenuHelper mMenuHelper = new MenuHelper();

    public void openActivity(Context ctx, String page, String param) {
        // Pages opened through this public form always request the Android top bar.
        openActivity(ctx, page, param, true);
    }

    protected void openActivity(Context ctx, String page, String param, boolean needAndroidTopBar) {
        openActivity(NormalActivity.class, ctx, page, param, needAndroidTopBar);
    }

    protected void openActivity(Class<?> activityClass, Context ctx, String page, String param, boolean needAndroidTopBar) {
        Intent intent = new Intent(ctx, activityClass);
        intent.putExtra("page", page);
        intent.putExtra("param", param);
        intent.putExtra("needAndroidTopBar", needAndroidTopBar);
        // NEW_TASK allows ctx to be an Application or Service context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public void openBraroZa(Context ctx) {
        // Unlike openActivity, the three entry points below set no task flag, and only login mode
        // passes a param.
        Intent intent = new Intent(ctx, LoadingActivity.class);
        intent.putExtra("page", "user-guide");
        intent.putExtra("needAndroidTopBar", false);
        ctx.startActivity(intent);
    }

    public void openGuide(Context ctx) {
        Intent intent = new Intent(ctx, UserGuideActivity.class);
        intent.putExtra("page", "user-guide");
        intent.putExtra("needAndroidTopBar", false);
        ctx.startActivity(intent);

    }

    public void openBraroZaInLoginMode(Context ctx) {
        Intent intent = new Intent(ctx, LoadingActivity.class);
        intent.putExtra("page", "user-guide");
        intent.putExtra("loginMode", true);
        // Login mode is passed both as a boolean extra and as a query fragment for the page.
        intent.putExtra("param", "&loginMode=true");
        intent.putExtra("needAndroidTopBar", false);
        ctx.startActivity(intent);

    }

    public void onWebpageOpenCharge(final WebView webView) {
        // Builds a javascript: URL that loads the page's library module through seajs and asks it
        // to redirect to the pay-recharge route.
        final String js = String.format("javascript:seajs.use('js/library.js', function(page){ page.redirect('%s'); });", "pay-recharge");

        // Posting runs loadUrl on the WebView's own thread, whatever thread called this.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    public void openBbs(Context ctx) {
        // The game id comes from the data handler and is appended to the page's query fragment.
        openActivity(BbsListActivity.class, ctx, "game-bbslist", "&noCheckLogin=true&gameId=" + KLClient.getInstance().getDataHandler().getAppId(), true);
    }

    public void openPay(Context ctx, String params) {
        openPay(ctx, params, null);
    }

    public void openPay(Context ctx, String params, OnPayListener listener) {
        // params must contain "#!": element 1 of the split, the text between the first and second
        // "#!", becomes the query, e.g. "x#!a=1" gives "&a=1"; without it the index throws
        // ArrayIndexOutOfBoundsException.
        String[] paramParts = params.split("#!");
        openActivity(ctx, "pay-purchase", "&" + paramParts[1]);

    }

    public void openAccount(Context ctx) {
        openActivity(ctx, "pay-myaccount", "&noCheckLogin=true");

    }

    public void openBindAccount(Context ctx) {
        openActivity(ctx, "user-complete_moreinfo", "&noCheckLogin=true");

    }

    public String openFAQ(Context ctx) {
        openActivity(FaqListActivity.class, ctx, "game-faq_list", "&noCheckLogin=true&gameId=" + KLClient.getInstance().getDataHandler().getAppId(), true);
        // Returns the route it opened so the caller knows the page name.
        return "game-faq_list";
    }

    public void openCharge(Context ctx) {
        openActivity(ctx, "pay-recharge", "&noCheckLogin=true");

    }

    public void openEditInfo(Context ctx) {
        openActivity(ctx, "user-edit_info", "&noCheckLogin=true");

    }

    public void showMenu(Activity ac) {
        mMenuHelper.showMenu(ac);
    }

    public void hideMenu(Activity ac) {
        mMenuHelper.hideMenu(ac);

    }

    public void updateMenu(Activity ac, int xMargin, int yMargin, int gravity) {
        mMenuHelper.updateMenu(ac, xMargin, yMargin, gravity);
    }

}

/*
 * Variant of KLKalaUiHandler whose two charge entry points, the activity launch and the in-WebView
 * redirect, use the pay-recharge_oversea route; every other opener is inherited unchanged.
 */
package com.braroza.ui;

import android.content.Context;
import android.webkit.WebView;

public class KLOverseaKalaUiHandler extends KLKalaUiHandler {

    @Override
    public void openCharge(Context ctx) {
        openActivity(ctx, "pay-recharge_oversea", "&noCheckLogin=true");

    }

    @Override
    public void onWebpageOpenCharge(final WebView webView) {
        final String js = String.format("javascript:seajs.use('js/library.js', function(page){ page.redirect('%s'); });", "pay-recharge_oversea");

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

}

/*
 * Starts a carrier-billing purchase from a page request and shows the user its outcome as a tip.
 * pay stores the request's activity and registers this object as the purchase listener before
 * starting the purchase. The four callbacks can then show a localized message on that activity.
 * Only success also reports the sale through two tracking calls on the app handler.
 */
package com.braroza.webview.plugins;

import android.app.Activity;
import android.content.res.Resources;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseManager;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;

import com.braroza.KLClient;
import com.braroza.KLOverseaAppHandler;
import com.braroza.R;
import com.braroza.data.KLDataHandler;

public class KLCentiliJsReqExecutor extends KLJsReqExecutor implements
        PurchaseListener {
    /**
     * Only pay sets this field, and every callback reads it, so a callback arriving before any pay
     * call would show its tip with a null activity.
     */
    Activity mActivity = null;

    public void pay(final KLJsRequest jsRequest) {
        KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
        mActivity = jsRequest.getActivity();
        PurchaseManager.attachPurchaseListener(this);

        final PurchaseRequest purchaseRequest = new PurchaseRequest(
                "YOUR_CENTILI_API_KEY");
        // The client id joins app id, open id and token with underscores; app id 12, open id abc
        // and token t9 give "12_abc_t9".
        final String clientId = dataHandler.getAppId() + "_"
                + dataHandler.getOpenId() + "_" + dataHandler.getToken();
        purchaseRequest.setClientId(clientId);
        // Any language other than exactly "en", including other English variants, falls back to
        // ZH.
        if (dataHandler.getLanguage().equals("en")) {
            purchaseRequest.setLanguageCode("EN");
        } else {
            purchaseRequest.setLanguageCode("ZH");
        }
        PurchaseManager.startPurchase(purchaseRequest, jsRequest.getActivity());
    }

    @Override
    public void onPurchaseCanceled(PurchaseResponse arg0) {
        final Resources res = KLClient.getInstance().getAppHandler().getResources();
        String title = res.getString(R.string.infobip_cancel);
        KLClient.getInstance().getCommonUiHandler().showTip(mActivity, title);
    }

    @Override
    public void onPurchaseFailed(PurchaseResponse arg0) {
        final Resources res = KLClient.getInstance().getAppHandler().getResources();
        String title = res.getString(R.string.infobip_fail);
        KLClient.getInstance().getCommonUiHandler().showTip(mActivity, title);
    }

    @Override
    public void onPurchasePending(PurchaseResponse arg0) {
        final Resources res = KLClient.getInstance().getAppHandler().getResources();
        String title = res.getString(R.string.infobip_pending);
        KLClient.getInstance().getCommonUiHandler().showTip(mActivity, title);
    }

    @Override
    public void onPurchaseSuccess(PurchaseResponse arg0) {
        // The tip is shown first, then both tracking calls; their casts need the app handler to be
        // a KLOverseaAppHandler.
        final Resources res = KLClient.getInstance().getAppHandler().getResources();
        String title = res.getString(R.string.infobip_success);
        KLClient.getInstance().getCommonUiHandler().showTip(mActivity, title);

        //lithium
        ((KLOverseaAppHandler) KLClient.getInstance().getAppHandler())
                .lithientTrackSale();

        //appsflyer
        ((KLOverseaAppHandler) KLClient.getInstance().getAppHandler())
                .appsFlyerPurchase(mActivity);
    }

}

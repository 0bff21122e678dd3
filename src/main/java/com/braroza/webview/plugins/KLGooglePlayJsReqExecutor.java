/*
 * Passes page requests to set up Google Play billing or buy an item to the app handler's Google
 * Play manager, along with the request itself and the setup JSON, or the order id and sku.
 */
package com.braroza.webview.plugins;

import com.braroza.KLClient;
import com.braroza.KLOverseaAppHandler;

public class KLGooglePlayJsReqExecutor extends KLJsReqExecutor {

    public void init(KLJsRequest jsRequest, String json) {
        KLOverseaAppHandler appHandler = (KLOverseaAppHandler) KLClient.getInstance()
                .getAppHandler();
        appHandler.getGooglePlayMgr().init(jsRequest, json);

    }

    public void buy(KLJsRequest jsRequest, String orderId, String sku) {
        KLOverseaAppHandler appHandler = (KLOverseaAppHandler) KLClient.getInstance()
                .getAppHandler();
        appHandler.getGooglePlayMgr().buy(jsRequest, orderId, sku);
    }

}

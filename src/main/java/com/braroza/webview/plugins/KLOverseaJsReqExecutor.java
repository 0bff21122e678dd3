/*
 * Overseas JS request executor that adds sign-up tracking after a registration success or an
 * account bind. The bind path runs the inherited bind first. Both paths cast the client's app
 * handler to KLOverseaAppHandler and fire two tracking calls with the request's activity.
 */
package com.braroza.webview.plugins;

import com.braroza.KLClient;
import com.braroza.KLOverseaAppHandler;

public class KLOverseaJsReqExecutor extends KLJsReqExecutor {
    @Override
    public void onRegisterSuccess( KLJsRequest jsRequest, String strJson ){

        // The cast throws ClassCastException unless the client was set up with a
        // KLOverseaAppHandler.
        KLOverseaAppHandler appHandler = (KLOverseaAppHandler)KLClient.getInstance().getAppHandler();
        appHandler.lithitentTrackSignUp();
        appHandler.appsFlyerRegist(jsRequest.getActivity());

    }
    @Override
    public void bindAccount(KLJsRequest jsRequest, String strJson){
        // The inherited bind runs before tracking, so the tracking calls happen only if it returns
        // normally.
        super.bindAccount(jsRequest,strJson);
        // register in apps flyer
        KLOverseaAppHandler appHandler = (KLOverseaAppHandler)KLClient.getInstance().getAppHandler();
        appHandler.lithitentTrackSignUp();
        appHandler.appsFlyerRegist(jsRequest.getActivity());

    }
}

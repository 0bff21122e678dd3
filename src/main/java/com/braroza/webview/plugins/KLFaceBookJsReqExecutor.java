/*
 * Passes page requests for Facebook app activation and login to the app handler's Facebook
 * manager, using the request's activity. The app handler must be a KLOverseaAppHandler for the
 * cast.
 */
package com.braroza.webview.plugins;

import com.braroza.KLClient;
import com.braroza.KLOverseaAppHandler;

public class KLFaceBookJsReqExecutor extends KLJsReqExecutor {

    public void activateApp(KLJsRequest jsRequest) {
        KLOverseaAppHandler appHandler = (KLOverseaAppHandler) KLClient.getInstance()
                .getAppHandler();
        appHandler.getFaceBookMgr().activateApp(jsRequest.getActivity());
    }

    public void facebookLogin(KLJsRequest jsRequest) {
        KLOverseaAppHandler appHandler = (KLOverseaAppHandler) KLClient.getInstance()
                .getAppHandler();
        appHandler.getFaceBookMgr().facebookLogin(jsRequest.getActivity());
    }

}

/*
 * Starts BraroZaApi login and logout and remembers the Activity and listener of the latest call.
 * The results arrive later through the adapter's platform listener and are routed to those
 * listeners. A platform login is then exchanged for an Aurora session by the inherited
 * auroraLogin.
 */
package com.prinorio.aurora.adapters.kala.overseas;

import android.app.Activity;

import com.braroza.openapi.BraroZaApi;
import com.prinorio.aurora.adapters.DefaultUserHandler;
import com.prinorio.aurora.common.AuroraCallbackHelper;
import com.prinorio.aurora.constant.AuroraErrorCode;
import com.prinorio.aurora.openapi.listener.OnLoginListener;
import com.prinorio.aurora.openapi.listener.OnLogoutListener;
import com.prinorio.aurora.util.log.AuroraLog;

public class KalaOverseasUserHandler extends DefaultUserHandler {

    /**
     * Only the most recent listener of each kind is kept, so a second login before the first
     * completes replaces the first listener.
     */
    OnLoginListener mOnLoginListener;
    OnLogoutListener mOnLogoutListener;

    Activity mActivity;

    public void login(Activity activity, OnLoginListener listener) {
        mActivity = activity;
        mOnLoginListener = listener;

        BraroZaApi.getInstance().kalaLogin(activity);
    }

    public void logout(Activity activity, OnLogoutListener listener) {
        mActivity = activity;
        mOnLogoutListener = listener;

        BraroZaApi.getInstance().logout(activity);
    }

    public void onKalaLoginSuccess(String openId, String openToken) {
        AuroraLog.d("onKalaLoginSuccess call.");
        auroraLogin(mActivity, openId, openToken, mOnLoginListener);
    }

    public void onKalaLogoutSuccess() {
        // Uses the listener from the last logout call; a platform-started logout before any logout
        // call passes null.
        AuroraCallbackHelper.callbackLogout(mOnLogoutListener, AuroraErrorCode.LOGOUT_SUCCESS);
    }

    public boolean needBindAccount() {
        return BraroZaApi.getInstance().needBindAccount();
    }

    public void bindAccount(Activity activity) {
        BraroZaApi.getInstance().bindAccount(activity);
    }
}

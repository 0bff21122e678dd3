/*
 * Adapts the Aurora adapter interface to BraroZaApi. App start-up, ext data, login, logout,
 * payment and account binding each go to one of three handler objects. Every Activity lifecycle
 * call runs the base version and then the matching BraroZaApi call. BraroZaApi reports login,
 * logout and binding results through one PlatformListener, which this class registers in onStart.
 * That listener forwards them to the user handler or the callback helper, so login and logout
 * complete only through it, after an Activity has started.
 */
package com.prinorio.aurora.adapters.kala.overseas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.listener.PlatformListener;
import com.prinorio.aurora.adapters.BaseAdapter;
import com.prinorio.aurora.common.AuroraCallbackHelper;
import com.prinorio.aurora.constant.AuroraErrorCode;
import com.prinorio.aurora.openapi.AuroraPayInfo;
import com.prinorio.aurora.openapi.listener.OnLoginListener;
import com.prinorio.aurora.openapi.listener.OnLogoutListener;
import com.prinorio.aurora.openapi.listener.OnPayListener;

public class KalaOverseasAdapter extends BaseAdapter {

    /**
     * Each handler is created with the adapter and shared by all its calls; the user handler keeps
     * the pending listeners that the platform listener later completes.
     */
    KalaOverseasAppHandler mAppHandler = new KalaOverseasAppHandler();
    KalaOverseasUserHandler mUserHandler = new KalaOverseasUserHandler();
    KalaOverseasPayHandler mPayHandler = new KalaOverseasPayHandler();
    /**
     * Only login, logout and binding results are forwarded; avatar, exit and charge events just
     * run the default PlatformListener behaviour.
     */
    PlatformListener mPlatformListener = new PlatformListener() {

        @Override
        public void onBindAccountSuccess(String openId, String openToken) {
            // Binding reports only BIND_ACCOUNT_SUCCESS; the openId and openToken are not
            // forwarded.
            AuroraCallbackHelper.callbackBindAccount(AuroraErrorCode.BIND_ACCOUNT_SUCCESS);
        }

        @Override
        public void onAvatarChanged() {
            super.onAvatarChanged();
        }

        @Override
        public void onLogout() {
            mUserHandler.onKalaLogoutSuccess();
        }

        @Override
        public void onLogin(String openId, String openToken) {
            // Starts the server login that turns the platform ids into an Aurora session and
            // completes the listener given to login.
            mUserHandler.onKalaLoginSuccess(openId, openToken);
        }

        @Override
        public void onExit() {
            super.onExit();
        }

        @Override
        public void onChargeSuccess() {
            super.onChargeSuccess();
        }
    };

    @Override
    public void appInit(Context context) {
        // Calls super first, so AuroraData.initAppData and the callback helper run before the app
        // handler reads AuroraData for its BraroZaApi setup.
        super.appInit(context);
        mAppHandler.appInit(context);
    }

    @Override
    public void login(Activity activity, OnLoginListener listener) {
        mUserHandler.login(activity, listener);
    }

    @Override
    public void logout(Activity activity, OnLogoutListener listener) {
        mUserHandler.logout(activity, listener);
    }

    @Override
    public void pay(Activity activity, AuroraPayInfo info, OnPayListener listener) {
        mPayHandler.pay(activity, info, listener);
    }

    @Override
    public void setExtData(Activity activity, String extData) {
        mAppHandler.setExtData(activity, extData);
    }

    @Override
    public boolean needBindAccount() {
        return mUserHandler.needBindAccount();
    }

    @Override
    public void bindAccount(Activity activity) {
        mUserHandler.bindAccount(activity);
    }

    // ////Activity 生命周期////
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        BraroZaApi.getInstance().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        BraroZaApi.getInstance().onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        BraroZaApi.getInstance().onStart(activity);
        // The platform listener is set here, after BraroZaApi.onStart, on every start. Login,
        // logout and binding results can therefore be routed only once some Activity has reached
        // onStart.
        BraroZaApi.getInstance().setPlatformListener(mPlatformListener);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        BraroZaApi.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        BraroZaApi.getInstance().onRestart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        BraroZaApi.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        BraroZaApi.getInstance().onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        BraroZaApi.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        super.onSaveInstanceState(activity, outState);
        BraroZaApi.getInstance().onSaveInstanceState(activity, outState);
    }
    
    @Override
    public String toString() {
        return "This is KalaOverseasAdapter.";
    }
}

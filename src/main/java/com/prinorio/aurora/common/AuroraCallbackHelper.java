/*
 * Delivers SDK results to the app's listeners on the thread that ran init, by posting each
 * callback to one shared Handler. Login, logout and pay callbacks take their listener as a
 * parameter, while the bind-account callback uses the listener stored in AuroraData. If the
 * listener is null, the call logs and returns without posting anything. init must run before any
 * callback, because sHandler is assigned only there and is null until then.
 */
package com.prinorio.aurora.common;

import android.os.Handler;

import com.prinorio.aurora.data.AuroraData;
import com.prinorio.aurora.openapi.AuroraUser;
import com.prinorio.aurora.openapi.listener.OnLoginListener;
import com.prinorio.aurora.openapi.listener.OnLogoutListener;
import com.prinorio.aurora.openapi.listener.OnPayListener;
import com.prinorio.aurora.util.log.AuroraLog;

/**
 * 回调助手 <br/>
 */
public class AuroraCallbackHelper {

    private static Handler sHandler = null;

    /**
     * 初始化，需要在主线程中调用
     */
    public static void init() {
        // A no-argument Handler binds to the calling thread's Looper, which is why init must run
        // on the main thread.
        sHandler = new Handler();
    }

    /**
     * 登录回调，保持在主线程上回调。
     */
    public static void callbackLogin(final OnLoginListener listener, final int errorCode, final AuroraUser user) {
        AuroraLog.d("callbackLogin call, listener=" + listener + ", errorCode=" + errorCode);
        if (listener == null) {
            return;
        }
        // Posting instead of calling directly lets worker threads report results; the listener
        // runs later on the Handler's thread.
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onFinished(errorCode, user);
            }
        });
    }

    /**
     * 注销回调，保持在主线程上回调。
     */
    public static void callbackLogout(final OnLogoutListener listener, final int errorCode) {
        AuroraLog.d("callbackLogout call, listener=" + listener + ", errorCode=" + errorCode);
        if (listener == null) {
            return;
        }
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onFinished(errorCode);
            }
        });
    }

    /**
     * 支付回调，保持在主线程上回调。
     */
    public static void callbackPay(final OnPayListener listener, final int errorCode) {
        AuroraLog.d("callbackPay call, listener=" + listener + ", errorCode=" + errorCode);
        if (listener == null) {
            return;
        }
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onFinished(errorCode);
            }
        });
    }

    public static void callbackBindAccount(final int errorCode) {
        AuroraLog.d("callbackBindAccount call, listener=" + AuroraData.getListener() + ", errorCode=" + errorCode);
        if (AuroraData.getListener() == null) {
            return;
        }
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                AuroraData.getListener().onBindAccount(errorCode);
            }
        });
    }
}

/*
 * Declares static native methods through which Java reports login, account binding, charge and
 * logout events to native code.
 */
package com.prinorio.fancy.braroza;

public class BrarozaNotification {
    public static native void onLoginSuccess(String uin, String sessionId, String nick);

    public static native void onBindAccountSuccess();

    public static native void onChargeSuccess();

    public static native void onLogout();
}

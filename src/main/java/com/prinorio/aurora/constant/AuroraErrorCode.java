/*
 * SDK-level result codes passed to app listeners; each operation uses its own thousand, with
 * success positive and failure negative, unlike the server codes in AuroraSrvErrorCode.
 */
package com.prinorio.aurora.constant;

/**
 * sdk错误码 <br/>
 *
 */
public class AuroraErrorCode {

    public static final int LOGIN_SUCCESS = 1000;

    public static final int LOGIN_FAILURE = -1001;

    public static final int LOGOUT_SUCCESS = 2000;

    public static final int LOGOUT_FAILURE = -2001;

    public static final int PAY_SUCCESS = 3000;

    public static final int PAY_CANCEL = -3001;

    public static final int PAY_FAILURE = -3002;

    public static final int BIND_ACCOUNT_SUCCESS = 4000;

}

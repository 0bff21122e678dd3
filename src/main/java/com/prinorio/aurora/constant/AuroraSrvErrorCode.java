/*
 * Result codes returned in the server's ret field, where 0 is success. ERROR (-1) is also
 * HttpResult's default ret, so a reply without ret reads as a generic failure.
 */
package com.prinorio.aurora.constant;

/**
 * 服务器错误码 <br/>
 *
 */
public class AuroraSrvErrorCode {

    public static final int SUCCESS = 0;

    public static final int ERROR = -1;

    public static final int ERROR_INCORRECT_USERNAME_OR_PASSWORD = -1000;

    public static final int ERROR_NO_LOGINED = -1001;

    public static final int ERROR_PALTFORM_ID_NOT_EXIST = -1002;

    public static final int ERROR_AURORA_APP_ID_NOT_EXIST = -1003;

    public static final int ERROR_SIGNATURE_ERROR = -1004;

    public static final int ERROR_AURORA_ID_NOT_EXIST = -1005;

}

package com.prinorio.aurora.util.log;

import android.util.Log;

import com.prinorio.aurora.constant.AuroraConstant;

/**
 * sdk日志输出类
 */
public class AuroraLog {
    /** 调试级别 */
    public static final int LEVEL_VERBOSE = Log.VERBOSE;
    
    /** 调试级别 */
    public static final int LEVEL_DEBUG = Log.DEBUG;
    
    /** 普通日志级别 */
    public static final int LEVEL_INFO = Log.INFO;
    
    /** 错误级别 */
    public static final int LEVEL_ERROR = Log.ERROR;
    
    /** 断言级别 */
    public static final int LEVEL_ASSERT = Log.ASSERT;
    
    /** 实际的日志，默认为Verbose级别 */
    private static int sLevel = LEVEL_VERBOSE;
    
    
    /**
     * 获取日志输出等级
     * @return
     */
    public static int getLevel() {
        // Messages below this level are dropped. The default Verbose lets every level through.
        return sLevel;
    }
    
    
    /**
     * 设置日志输出等级
     * @param level
     */
    public static void setLevel(final int level) {
        // The Log priority constants rise from VERBOSE to ASSERT. For example, setting LEVEL_ERROR
        // drops v, d and i output.
        sLevel = level;
    }
    
    
    /**
     * 普通级别日志输出
     * @param msg
     */
    public static void i(final String msg) {
        println(LEVEL_INFO, msg);
    }
    
    
    /**
     * 普通级别日志输出
     * @param msg
     * @param params
     */
    public static void i(String msg, final Object... params) {
        println(LEVEL_INFO, msg, params);
    }
    
    
    /**
     * Verbose级别日志输出
     * @param msg
     */
    public static void v(final String msg) {
        println(LEVEL_VERBOSE, msg);
    }
    
    
    /**
     * Verbose级别日志输出
     * @param msg
     * @param params
     */
    public static void v(String msg, final Object... params) {
        println(LEVEL_VERBOSE, msg, params);
    }
    
    
    /**
     * debug级别日志输出
     * @param msg
     */
    public static void d(final String msg) {
        println(LEVEL_DEBUG, msg);
    }
    
    
    /**
     * debug级别日志输出
     * @param msg
     * @param params
     */
    public static void d(String msg, final Object... params) {
        println(LEVEL_DEBUG, msg, params);
    }
    
    
    /**
     * error级别日志输出
     * @param msg
     */
    public static void e(final String msg) {
        println(LEVEL_ERROR, msg);
    }
    
    
    /**
     * error级别日志输出
     * @param msg
     * @param params
     */
    public static void e(String msg, final Object... params) {
        println(LEVEL_ERROR, msg, params);
    }
    
    
    /**
     * assert级别日志输出
     * @param msg
     */
    public static void a(final String msg) {
        println(LEVEL_ASSERT, msg);
    }
    
    
    /**
     * assert级别日志输出
     * @param msg
     * @param params
     */
    public static void a(String msg, final Object... params) {
        println(LEVEL_ASSERT, msg, params);
    }
    
    
    /**
     * 普通日志输出
     * @param priority                     优先级
     * @param msg                          匹配的字符串
     * @param params                       匹配的参数
     */
    public static void println(final int priority, String msg, final Object... params) {
        // Index 4 assumes exactly one wrapper (v, d, i, e or a) sits between the caller and
        // println. Calling println directly reports the wrong frame.
        StackTraceElement elem = Thread.currentThread().getStackTrace()[4];
        
        // Format only when arguments are given, so a message with a literal '%' and no params is
        // printed as is.
        if (params.length > 0) {
            msg = String.format(msg, params);
        }
        
        msg = msg + "  Log At:" + elem.getClassName() + ", " + elem.getMethodName();
        msg = msg + ", Line:" + elem.getLineNumber();
        
        // The caller location is computed even for messages the level then discards.
        if (priority >= sLevel) {
            Log.println(priority, AuroraConstant.TAG, msg);
        }
    }
}

/*
 * Static logging facade writing under one fixed tag. Each level method forwards to println, which
 * formats the message when arguments are given and appends the calling class, method and line read
 * from the current thread's stack. It writes to Android Log only when the priority reaches the
 * global threshold sLevel, which setLevel changes for every caller at once.
 */
package com.prinorio.aurora.avatar.util.log;

import android.util.Log;

/**
 * 日志工具
 */
public class AvtLog {

    private static final String TAG = "AuroraAvatarSDK";
    
    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int LEVEL_VERBOSE = Log.VERBOSE;

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int LEVEL_DEBUG = Log.DEBUG;

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int LEVEL_INFO = Log.INFO;

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int LEVEL_ERROR = Log.ERROR;

    /**
     * Priority constant for the println method; use Log.wtf.
     */
    public static final int LEVEL_ASSERT = Log.ASSERT;

    /**
     * 日志输出级别
     */
     private static int sLevel = LEVEL_VERBOSE;

    public static int getLevel() {
        return sLevel;
    }
    
    /**
     * Raising the threshold hides lower priorities; e.g. setLevel(LEVEL_ERROR) suppresses i, v and
     * d output but keeps e and a.
     */
    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void i(String msg) {
        println(LEVEL_INFO, TAG, msg);
    }

    public static void i(String msg, Object... args) {
        println(LEVEL_INFO, TAG, msg, args);
    }

    public static void v(String msg) {
        println(LEVEL_VERBOSE, TAG, msg);
    }

    public static void v(String msg, Object... args) {
        println(LEVEL_VERBOSE, TAG, msg, args);
    }

    public static void d(String msg) {
        println(LEVEL_DEBUG, TAG, msg);
    }

    public static void d(String msg, Object... args) {
        println(LEVEL_DEBUG, TAG, msg, args);
    }
    
    public static void e(String msg) {
        println(LEVEL_ERROR, TAG, msg);
    }
    
    public static void e(String msg, Object... args) {
        println(LEVEL_ERROR, TAG, msg, args);
    }

    public static void a(String msg) {
        println(LEVEL_ASSERT, TAG, msg);
    }
    
    public static void a(String msg, Object... args) {
        println(LEVEL_ASSERT, TAG, msg, args);
    }

    /**
     * The fixed stack index assumes exactly one wrapper method between the real caller and this
     * method, as with the i/v/d/e/a methods above.
     */
    public static void println(int priority, String tag, String msg, Object... args) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // caller of i/v/d/e/a
        StackTraceElement targetElement = elements[4];
        
        // Formatting only happens with arguments, so a message containing % logged without args is
        // printed as is rather than parsed as a format string.
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        
        StringBuilder builder = new StringBuilder();
        builder.append(msg);
        builder.append("  Log At:");
        builder.append(targetElement.getClassName());
        builder.append(", ");
        builder.append(targetElement.getMethodName());
        builder.append(", Line:");
        builder.append(targetElement.getLineNumber());
        
        // Filtering happens after the text is built; e.g. with sLevel at DEBUG (3) a VERBOSE (2)
        // call is dropped, while ERROR (6) passes.
        if (priority >= sLevel) {
            Log.println(priority, tag, builder.toString());
        }
    }
}

// Stand-in for the UMeng SDK class com.umeng.common.Log: only its log switch.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}

/*
 * Holds the custom push-receive permission name as a string constant.
 */
package com.prinorio.fancy;

public final class Manifest {
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.prinorio.fancy.malaysia.permission.MIPUSH_RECEIVE";
	}
}

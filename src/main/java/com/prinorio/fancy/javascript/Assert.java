/*
 * Provides one null check that throws IllegalStateException carrying the caller's message.
 */
package com.prinorio.fancy.javascript;

/**
 * Precondition checks for JavaScriptHelper. Failures are RuntimeExceptions, so a caller's
 * catch (Exception) still handles them.
 */
public class Assert {
	public static void notNull(Object o, String message) {
		if (o == null) {
			throw new IllegalStateException(message);
		}
	}
}

/*
 * Static helpers that pad strings to a fixed width, plus logging and stack-trace methods with
 * empty bodies.
 */
package com.velnedor.aclassonemobile.util;

public class LogHelper {

	public static String padStrinToFixedLength(String strSource, int fixedLength) {
		// The width is a minimum: "ab" at 5 gives "   ab" here and "ab   " below, and longer
		// strings come back uncut.
		return String.format("%1$" + fixedLength + "s", strSource);
	}

	public static String padStringRightToFixedLength(String strSource, int fixedLength) {
		return String.format("%1$-" + fixedLength + "s", strSource);
	}

	// Debug logging is disabled; the logging methods below do nothing.
	public static void debugLog(String message, String tag) {
	}

	public static void debugLog(String tag, String message, Error er) {
	}

	public static void debugLog(String tag, String message, Exception ex) {
	}

	public static void debugLog(String tag, String message, String debugLevel) {
	}

	public static void printStackTrace(Exception ex) {
	}

}

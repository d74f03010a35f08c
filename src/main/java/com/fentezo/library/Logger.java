/*
 * A static logging front for the library, switched by one shared flag that Fentezo.setDebug sets;
 * each call checks the flag when it runs.
 */
package com.fentezo.library;

import android.util.Log;

/**
 * Logs under tag "Fentezo" only after setDebug(true); null text logs as "".
 */
public class Logger {
	private static boolean DEBUG = false;
	private static final String TAG = "Fentezo";

	public static void info(String text) {
		if (DEBUG)
			Log.i(TAG, text == null ? "" : text);
	}

	public static void error(String text) {
		if (DEBUG)
			Log.e(TAG, text == null ? "" : text);
	}

	public static void error(Exception e) {
		if (DEBUG)
			Log.e(TAG, e != null ? e.toString() : "");
	}

	static void setDebug(boolean debug) {
		Logger.DEBUG = debug;
	}
}

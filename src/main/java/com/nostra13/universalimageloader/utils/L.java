/*
 * Sends the loader's log lines to Android's Log under the ImageLoader tag. d, i, w and e each pass
 * a priority to log, which formats the message, adds any exception's stack trace and prints it.
 * Debug lines print only after writeDebugLogs(true).
 */
package com.nostra13.universalimageloader.utils;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class L {

	/**
	 * Volatile, so a switch made on one thread is seen by the loader's other threads.
	 */
	private static volatile boolean writeDebugLogs = false;

	private static volatile boolean writeLogs = true;

	public static void writeDebugLogs(boolean isDebugEnabled) {
		writeDebugLogs = isDebugEnabled;
	}


	public static void d(String msg, Object... args) {
		if (writeDebugLogs) log(Log.DEBUG, null, msg, args);
	}

	public static void i(String msg, Object... args) {
		log(Log.INFO, null, msg, args);
	}

	public static void w(String msg, Object... args) {
		log(Log.WARN, null, msg, args);
	}

	public static void e(Throwable e) {
		log(Log.ERROR, e, null);
	}

	public static void e(String msg, Object... args) {
		log(Log.ERROR, null, msg, args);
	}

	private static void log(int priority, Throwable ex, String message, Object... args) {
		if (writeLogs) {
			// Only formats when args are given, so a message with a stray % prints as is;
			// e(Throwable) passes none and keeps message null.
			if (args.length > 0) message = String.format(message, args);

			String log = message;
			if (ex != null) {
				// With no message, as from e(Throwable), the exception's own message leads the
				// stack trace.
				String logMsg = message == null ? ex.getMessage() : message;
				String logStackTrace = Log.getStackTraceString(ex);
				log = String.format("%1$s\n%2$s", logMsg, logStackTrace);
			}
			Log.println(priority, ImageLoader.TAG, log);
		}
	}
}

package com.nostra13.universalimageloader.c;

import android.util.Log;

import com.nostra13.universalimageloader.b.d_2;

public final class c {

	/**
	 * Only debug messages depend on this flag; info, warn and error log regardless.
	 */
	private static volatile boolean a = false;

	private static volatile boolean b = true;

	public static void a(boolean isDebugEnabled) {
		a = isDebugEnabled;
	}


	public static void a(String msg, Object... args) {
		if (a) a(Log.DEBUG, null, msg, args);
	}

	public static void b(String msg, Object... args) {
		a(Log.INFO, null, msg, args);
	}

	public static void c(String msg, Object... args) {
		a(Log.WARN, null, msg, args);
	}

	public static void a(Throwable e) {
		a(Log.ERROR, e, null);
	}

	public static void d(String msg, Object... args) {
		a(Log.ERROR, null, msg, args);
	}

	private static void a(int priority, Throwable ex, String message, Object... args) {
		if (b) {
			// Formats only when args are given, so a message with a literal % and no args is
			// logged as is.
			if (args.length > 0) message = String.format(message, args);

			String log = message;
			if (ex != null) {
				// With no message, as from a(Throwable), the exception's own message leads the
				// stack trace.
				String logMsg = message == null ? ex.getMessage() : message;
				String logStackTrace = Log.getStackTraceString(ex);
				log = String.format("%1$s\n%2$s", logMsg, logStackTrace);
			}
			Log.println(priority, d_2.a, log);
		}
	}
}

/*
 * Every public method ends in write, which prints only when the enabled argument is true; the
 * forms differ only in the priority they pass. Boolean flag arguments are accepted but never read,
 * and logObject is the only form that changes the message text.
 */
package fi.elratix.plugin;

import android.util.Log;

/**
 * Log calls of the app. Every form writes through android.util.Log, and only when its first
 * argument (the caller's DEBUG or LOG_ENABLED flag) is true.
 */
public class Logger {

	/**
	 * String.valueOf turns a null msg into the text "null", so a null message is printed instead
	 * of being passed on as null.
	 */
	private static void write(boolean enabled, int priority, String tag, String msg) {
		if (enabled) {
			// Log.println takes the priority and tag as given; with enabled false nothing is
			// formatted or written.
			Log.println(priority, tag, String.valueOf(msg));
		}
	}

	/**
	 * log, debug and d with three arguments are the same call at Log.DEBUG.
	 */
	public static void log(boolean enabled, String tag, String msg) {
		write(enabled, Log.DEBUG, tag, msg);
	}

	public static void debug(boolean enabled, String tag, String msg) {
		write(enabled, Log.DEBUG, tag, msg);
	}

	public static void d(boolean enabled, String tag, String msg) {
		write(enabled, Log.DEBUG, tag, msg);
	}

	/**
	 * info is the only three-argument form that writes at Log.INFO.
	 */
	public static void info(boolean enabled, String tag, String msg) {
		write(enabled, Log.INFO, tag, msg);
	}

	/**
	 * verbose and trace both write at Log.VERBOSE.
	 */
	public static void verbose(boolean enabled, String tag, String msg) {
		write(enabled, Log.VERBOSE, tag, msg);
	}

	public static void trace(boolean enabled, String tag, String msg) {
		write(enabled, Log.VERBOSE, tag, msg);
	}

	// with a priority (Log.ERROR and the like)

	public static void log(boolean enabled, String tag, String msg, int priority) {
		// The priority goes straight to Log.println; every form in this group does the same, and
		// callers pass constants such as Log.ERROR, whose value is 6.
		write(enabled, priority, tag, msg);
	}

	public static void e(boolean enabled, String tag, String msg, int priority) {
		write(enabled, priority, tag, msg);
	}

	public static void error(boolean enabled, String tag, String msg, int priority) {
		write(enabled, priority, tag, msg);
	}

	public static void logLevel(boolean enabled, String tag, String msg, int priority) {
		write(enabled, priority, tag, msg);
	}

	public static void logWithLevel(boolean enabled, String tag, String msg, int priority) {
		write(enabled, priority, tag, msg);
	}

	public static void logWithPriority(boolean enabled, String tag, String msg, int priority) {
		write(enabled, priority, tag, msg);
	}

	public static void logPriority(boolean enabled, String tag, String msg, int priority) {
		write(enabled, priority, tag, msg);
	}

	public static void logError(boolean enabled, String tag, String msg, int priority) {
		write(enabled, priority, tag, msg);
	}

	// with a flag

	public static void debug(boolean enabled, String tag, String msg, boolean flag) {
		// In this group the flag is ignored; trace and logVerbose use Log.VERBOSE and the others
		// Log.DEBUG.
		write(enabled, Log.DEBUG, tag, msg);
	}

	public static void trace(boolean enabled, String tag, String msg, boolean flag) {
		write(enabled, Log.VERBOSE, tag, msg);
	}

	public static void logDetailed(boolean enabled, String tag, String msg, boolean flag) {
		write(enabled, Log.DEBUG, tag, msg);
	}

	public static void logUser(boolean enabled, String tag, String msg, boolean flag) {
		write(enabled, Log.DEBUG, tag, msg);
	}

	public static void logVerbose(boolean enabled, String tag, String msg, boolean flag) {
		write(enabled, Log.VERBOSE, tag, msg);
	}

	public static void logWithFlag(boolean enabled, String tag, String msg, boolean flag) {
		write(enabled, Log.DEBUG, tag, msg);
	}

	// with a priority and a flag

	public static void log(boolean enabled, String tag, String msg, int priority, boolean flag) {
		// The flag is ignored here too, so these three behave exactly like the four-argument
		// priority forms.
		write(enabled, priority, tag, msg);
	}

	public static void logFull(boolean enabled, String tag, String msg, int priority, boolean flag) {
		write(enabled, priority, tag, msg);
	}

	public static void report(boolean enabled, String tag, String msg, int priority, boolean flag) {
		write(enabled, priority, tag, msg);
	}

	public static void logObject(boolean enabled, String tag, String msg, Object value) {
		// The value is joined by string conversion after a space, so a null value prints as
		// "null"; for example "count" and 3 give "count 3".
		write(enabled, Log.DEBUG, tag, msg + " " + value);
	}
}

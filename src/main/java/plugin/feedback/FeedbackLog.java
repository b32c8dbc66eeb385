/*
 * Thin wrappers over android.util.Log. d and debug both log at debug level, and info and warn log
 * at their own levels.
 */
package plugin.feedback;

import android.util.Log;

public class FeedbackLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}

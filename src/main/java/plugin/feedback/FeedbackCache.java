/*
 * Reads the device's ANDROID_ID on the first call and keeps it for later calls, which ignore the
 * context they are given. A null from the settings provider is not kept, so the next call queries
 * again.
 */
package plugin.feedback;

import android.content.Context;
import android.provider.Settings;

public class FeedbackCache {

	private static FeedbackCache instance;

	private String deviceId;

	public static synchronized FeedbackCache getInstance() {
		if (instance == null) {
			instance = new FeedbackCache();
		}
		return instance;
	}

	public String getDeviceId(Context context) {
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}
}

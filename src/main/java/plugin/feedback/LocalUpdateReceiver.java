/*
 * Reloads the feedback configuration on a local broadcast: the intent's "path" extra names a file
 * in the core's files directory, and any failure is silently dropped.
 */
package plugin.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocalUpdateReceiver extends BroadcastReceiver {

    final FeedbackCore core;

    LocalUpdateReceiver(FeedbackCore core) {
        super();
        this.core = core;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String latestVersionFile = intent
                    .getStringExtra("path");
            core.loadConfigFile(latestVersionFile);
        } catch (Exception e) {
        }

    }

}

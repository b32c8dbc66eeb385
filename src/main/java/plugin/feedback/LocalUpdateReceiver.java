package plugin.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocalUpdateReceiver extends BroadcastReceiver {

    final FeedbackCore outer;

    LocalUpdateReceiver(FeedbackCore outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reloads config from the file named in the "path" extra, relative to the files directory.
        // Any exception is swallowed.
        try {
            String latestVersionFile = intent
                    .getStringExtra("path");
            outer.loadConfigFile(latestVersionFile);
        } catch (Exception e) {
        }

    }

}

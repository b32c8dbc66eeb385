package com.common.ntesfeedback.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.common.ntesfeedback.activities.ServiceActivity;
import com.netease.tech.uibus.UIRouter;

/**
 * Opens the chat screen for ntesfeedback://service. The extras (data_show_faq, feedback_tag) go
 * to ServiceActivity as they are.
 */
public class FeedbackUIRouter implements UIRouter {

    static final String SCHEME = "ntesfeedback";
    static final String HOST_SERVICE = "service";

    @Override
    public boolean openUri(Context context, Uri uri, Bundle extras) {
        if (uri == null || !SCHEME.equals(uri.getScheme()) || !HOST_SERVICE.equals(uri.getHost())) {
            return false;
        }
        Intent intent = new Intent(context, ServiceActivity.class);
        if (extras != null) {
            // putExtras copies the bundle's entries into the intent, so keys such as data_show_faq
            // reach ServiceActivity unchanged.
            intent.putExtras(extras);
        }
        // Starting an activity from a context that is not one needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // True tells the caller the URI was handled and the screen was started.
        return true;
    }
}

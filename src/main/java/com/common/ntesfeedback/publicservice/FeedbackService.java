/*
 * Declares the one call the host makes to set up the feedback plug-in.
 */
package com.common.ntesfeedback.publicservice;

import android.content.Context;

/**
 * What the plug-in offers the host through the bundle context.
 */
public interface FeedbackService {
    void init(Context context);
}

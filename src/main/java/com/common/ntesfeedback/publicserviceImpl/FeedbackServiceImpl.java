/*
 * One shared instance, created when the class loads, serves as the plug-in's FeedbackService, so
 * getInstance needs no locking. init passes the host's context straight to FeedbackManager.
 * setBundleContext only stores the bundle context, and nothing in this class reads it.
 */
package com.common.ntesfeedback.publicserviceImpl;

import android.content.Context;

import com.common.ntesfeedback.activities.FeedbackManager;
import com.common.ntesfeedback.publicservice.FeedbackService;

import org.osgi.framework.BundleContext;

public class FeedbackServiceImpl implements FeedbackService {

    private static final FeedbackServiceImpl INSTANCE = new FeedbackServiceImpl();

    private BundleContext bundleContext;

    private FeedbackServiceImpl() {
    }

    public static FeedbackServiceImpl getInstance() {
        return INSTANCE;
    }

    public void setBundleContext(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    @Override
    public void init(Context context) {
        FeedbackManager.getInstance().init(context);
    }
}

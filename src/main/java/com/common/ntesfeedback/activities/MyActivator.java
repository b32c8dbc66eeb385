/*
 * Starts and stops the feedback plugin inside a host app that provides a BundleContext. On start
 * it keeps the context in a static field and sets up the service object and FeedbackCore with the
 * host's application context. It then registers the service under the FeedbackService name and
 * passes the context to BundleContextFactory. Last, if a UI bus is available, it registers a
 * router. onStop undoes these steps in turn and relies on the registration and router saved in
 * onStart.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.plugin.BundleContextFactory;
import com.common.ntesfeedback.plugin.FeedbackUIRouter;
import com.common.ntesfeedback.publicservice.FeedbackService;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;
import com.netease.tech.uibus.UIBusService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import plugin.feedback.FeedbackCore;

public class MyActivator implements BundleActivator {

    /**
     * Static, so any code can reach the current bundle context; it stays set after onStop.
     */
    public static BundleContext context;

    ServiceRegistration serviceRegistration;

    FeedbackUIRouter mFeedbackUiRouter;

    @Override
    public void onStart(BundleContext context) {
        MyActivator.context = context;
        FeedbackServiceImpl myServiceImpl = FeedbackServiceImpl.getInstance();
        myServiceImpl.setBundleContext(context);
        FeedbackCore.getInstance().initialize(context.getAPKContext()
                .getApplicationContext());
        myServiceImpl.init(context.getAPKContext().getApplicationContext());
        serviceRegistration = MyActivator.context
                .registerService(FeedbackService.class.getName(),
                        myServiceImpl, null);

        // Set before getUIBusService is called below, and before any screen runs
        // applyEnterTransition, both of which read it from the factory.
        BundleContextFactory.getInstance().setBundleContext(MyActivator.context);

        UIBusService mUiBusService = BundleContextFactory.getInstance().getUIBusService();
        if (mUiBusService != null) {
            mFeedbackUiRouter = new FeedbackUIRouter();
            mUiBusService.register(mFeedbackUiRouter);
        }
    }

    @Override
    public void onStop(BundleContext context) {
        // Throws if onStart did not run first, because serviceRegistration would still be null.
        context.ungetService(serviceRegistration.getReference());
        //注销UIBus router
        UIBusService mUiBusService = BundleContextFactory.getInstance().getUIBusService();
        if (mUiBusService != null) {
            mUiBusService.unregister(mFeedbackUiRouter);
        }
        // Clearing this makes later screen transitions skip their custom animations.
        BundleContextFactory.getInstance().setBundleContext(null);
        FeedbackCore.getInstance().unregisterUpdateReceiver();
    }

}

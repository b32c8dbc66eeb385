/*
 * Process-wide singleton that holds the host's BundleContext and resolves the UIBusService through
 * it. Callers get null rather than an exception when either is missing.
 */
package com.common.ntesfeedback.plugin;

import com.netease.tech.uibus.UIBusService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Holds the host's bundle context while the plug-in is started, and looks up host services in it.
 */
public class BundleContextFactory {

    private static final BundleContextFactory INSTANCE = new BundleContextFactory();

    /**
     * Null until setBundleContext is called.
     */
    private BundleContext bundleContext;

    private BundleContextFactory() {
    }

    public static BundleContextFactory getInstance() {
        return INSTANCE;
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }

    public void setBundleContext(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    /**
     * The host's UI bus, or null when the plug-in is not started or the host offers none.
     */
    public UIBusService getUIBusService() {
        if (bundleContext == null) {
            return null;
        }
        // Looked up by the interface's class name, the same name HostExample registers the bus
        // under.
        ServiceReference reference = bundleContext.getServiceReference(UIBusService.class.getName());
        // getService is called only with a reference that was found.
        return reference == null ? null : (UIBusService) bundleContext.getService(reference);
    }
}

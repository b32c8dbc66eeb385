// Stands in for the host app's plug-in framework (OSGi-like), which is not available here.
// The host calls onStart when it loads the plug-in and onStop when it unloads it.
package org.osgi.framework;

public interface BundleActivator {

    void onStart(BundleContext context);

    void onStop(BundleContext context);
}

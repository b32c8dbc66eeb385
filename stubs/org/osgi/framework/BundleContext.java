// Stands in for the host app's plug-in framework (OSGi-like), which is not available here.
// A plain registry of services by name over the host's Android context; no framework behind it.
package org.osgi.framework;

import android.content.Context;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

public class BundleContext {

    private final Context apkContext;
    private final Map<String, ServiceReference> services = new HashMap<String, ServiceReference>();

    public BundleContext(Context apkContext) {
        this.apkContext = apkContext;
    }

    public Context getAPKContext() {
        return apkContext;
    }

    /**
     * A later registration under the same name replaces the earlier one. The properties are not
     * used.
     */
    public ServiceRegistration registerService(String name, Object service,
            Dictionary<String, ?> properties) {
        ServiceReference reference = new ServiceReference(name, service);
        services.put(name, reference);
        return new ServiceRegistration(reference);
    }

    /**
     * Null when nothing is registered under the name.
     */
    public ServiceReference getServiceReference(String name) {
        return services.get(name);
    }

    /**
     * Null once the reference has been released or replaced.
     */
    public Object getService(ServiceReference reference) {
        return services.get(reference.name) == reference ? reference.service : null;
    }

    /**
     * Drops the registration the reference belongs to. False when it was no longer registered.
     */
    public boolean ungetService(ServiceReference reference) {
        return services.remove(reference.name, reference);
    }
}

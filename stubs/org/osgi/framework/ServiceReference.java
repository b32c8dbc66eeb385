// Stands in for the host app's plug-in framework (OSGi-like), which is not available here.
// A handle on one service registered in a BundleContext.
package org.osgi.framework;

public class ServiceReference {

    final String name;
    final Object service;

    ServiceReference(String name, Object service) {
        this.name = name;
        this.service = service;
    }
}

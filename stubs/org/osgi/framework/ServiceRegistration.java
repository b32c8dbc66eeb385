// Stands in for the host app's plug-in framework (OSGi-like), which is not available here.
// What registerService returns; its reference releases the service through ungetService.
package org.osgi.framework;

public class ServiceRegistration {

    private final ServiceReference reference;

    ServiceRegistration(ServiceReference reference) {
        this.reference = reference;
    }

    public ServiceReference getReference() {
        return reference;
    }
}

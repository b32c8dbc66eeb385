// Stands in for the host app's UI bus, which is not available here.
// Plug-ins register routers; the host hands each screen request to them in turn.
package com.netease.tech.uibus;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UIBusService {

    private final List<UIRouter> routers = new ArrayList<UIRouter>();

    public void register(UIRouter router) {
        routers.add(router);
    }

    public void unregister(UIRouter router) {
        routers.remove(router);
    }

    /**
     * Hands the request to the registered routers, in registration order, until one takes it.
     * False when none does.
     */
    public boolean openUri(Context context, Uri uri, Bundle extras) {
        for (UIRouter router : routers) {
            if (router.openUri(context, uri, extras)) {
                return true;
            }
        }
        return false;
    }
}

// Stands in for the host app's UI bus, which is not available here.
// A plug-in's handler for the screen URIs the host opens through UIBusService.
package com.netease.tech.uibus;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public interface UIRouter {

    /**
     * True when this router took the request.
     */
    boolean openUri(Context context, Uri uri, Bundle extras);
}

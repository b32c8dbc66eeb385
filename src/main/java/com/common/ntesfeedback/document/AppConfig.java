/*
 * Reads the application's manifest meta-data into a static Bundle.
 */
package com.common.ntesfeedback.document;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Keeps the meta-data of the application's manifest.
 */
public class AppConfig {
    private static Bundle metaData;

    /**
     * Takes any context of the app. On NameNotFoundException the trace is printed and metaData
     * keeps its earlier value, null at first.
     */
    public static void initMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest declares no meta-data.
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds constant arrays for manifest checks: two core network permissions, the Wi-Fi state
 * permission kept separately, and two activity class names given as fully qualified strings.
 */
package com.tapjoy;

import android.Manifest;

public class ManifestRequirements {
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.INTERNET,
                                                          Manifest.permission.ACCESS_NETWORK_STATE};

    public static final String[] WIFI_PERMISSIONS = {Manifest.permission.ACCESS_WIFI_STATE};

    public static final String[] ACTIVITY_CLASSES = {"com.tapjoy.TJAdUnitActivity",
                                                     "com.tapjoy.TJContentActivity"};
}

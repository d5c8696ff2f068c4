/*
 * Reads facts about an installed package from PackageManager. Each method turns a missing package
 * (NameNotFoundException) into a fallback value: null for signatures, the source-dir digest and
 * the version name, and 0 for the version code and install time.
 */
package com.tapjoy.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import javax.annotation.Nullable;

public final class PackageUtils {
    @Nullable
    public static Signature[] getSignatures(PackageManager packageManager, String packageName) {
        try {
            // Without the flag the signatures field is not filled.
            return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Digests the APK path string through StringUtils.digest, not the file contents; returns null
     * if the package is absent.
     */
    public static String getSourceDirDigest(PackageManager packageManager, String packageName) {
        try {
            return StringUtils.digest(packageManager.getApplicationInfo(packageName, 0).sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressLint({"NewApi"})
    public static long getFirstInstallTime(PackageManager packageManager, String packageName) {
        // firstInstallTime exists only from API 9 on. An older device, a missing package or a
        // non-positive value all give 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                long firstInstallTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
                if (firstInstallTime > 0) {
                    return firstInstallTime;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return 0;
    }

    public static int getVersionCode(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Nullable
    public static String getVersionName(PackageManager packageManager, String packageName) {
        // versionName can itself be null for an installed package, so a null result does not prove
        // the package is absent.
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Convenience overload for the calling app's own package.
     */
    public static int getVersionCode(Context context) {
        return getVersionCode(context.getPackageManager(), context.getPackageName());
    }
}

package com.tapjoy.internal;

import android.app.Activity;
import android.app.Application;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;

public final class ActivityTracker2 {

    public static final WeakValue<Activity> currentActivity = new WeakValue<Activity>();
    public static final Set<Activity> createdActivities =
            Collections.synchronizedSet(new LinkedSet<Activity>());
    public static final WeakValue<Activity> pausedActivities = new WeakValue<Activity>();
    public static Application application;
    /**
     * Counts starts minus stops and is clamped at 0. It is not synchronized, unlike
     * setApplication.
     */
    public static int activityCount;

    public static synchronized void setApplication(Application a) {
        if (application != a) {
            application = a;
        }
    }

    @Nullable
    public static Activity getActivity() {
        Activity a = currentActivity.getReference();
        if (a != null) {
            return a;
        } else {
            synchronized (createdActivities) {
                // A synchronized set must be locked by hand while iterating. This fallback is used
                // only when no current activity is held.
                return (Activity) IteratorUtil.nextOrNull(createdActivities.iterator());
            }
        }
    }

    @Nullable
    public static Activity getTopActivity() {
        // A paused activity takes precedence over the current one.
        Activity a = pausedActivities.getReference();
        if (a != null) return a;

        return getActivity();
    }

    public static boolean isForeground() {
        return activityCount > 0;
    }

    public static void onActivityStarted(Activity a) {
        activityCount++;
        currentActivity.setReference(a);
        createdActivities.add(a);
    }

    public static void onActivityResumed(Activity a) {
        currentActivity.setReference(a);
    }

    public static void onActivityStopped(Activity a) {
        // Stop decrements the count raised by start, so stopped activities no longer count as
        // foreground.
        activityCount--;
        // Keeps a stop without a matching start from driving the count negative.
        if (activityCount < 0) {
            activityCount = 0;
        }
    }

    public static void onActivityDestroyed(Activity a) {
        // Unset the current Activity on destroy.
        currentActivity.reference = null;
        createdActivities.remove(a);
    }

}

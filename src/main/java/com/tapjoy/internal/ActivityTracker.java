/*
 * Tracks started activities so ConfigStore is started when the first tracked activity starts and
 * stopped when none remain, and keeps static references to the current, created and paused
 * activities. track first resolves the Application, either directly from the context or by
 * reflection inside a posted runnable while the caller waits on a latch. Then, under the tracker's
 * lock, it registers lifecycle callbacks once. Those callbacks update the startedActivities key
 * set and forward start, stop and destroy events to the static handlers. The static handlers
 * maintain activityCount, currentActivity and createdActivities, which getActivity, getTopActivity
 * and isForeground read.
 */
package com.tapjoy.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tapjoy.ParamUtil;
import com.tapjoy.TapjoyLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

public final class ActivityTracker {

    /**
     * Shared tracker whose fields track reads and fills; its lock guards callback registration.
     */
    public static final ActivityTracker instance = new ActivityTracker();

    public final HashSet<String> startedActivities = new HashSet<String>();
    public Application application;
    public Application.ActivityLifecycleCallbacks callbacks;

    /**
     * The key joins the class name and the identity hash, e.g. "com.example.MainActivity@12345",
     * so two live instances of one class count separately and an equals or hashCode override in an
     * activity has no effect.
     */
    public static String activityKey(Activity activity) {
        return activity.getClass().getName() + '@' + System.identityHashCode(activity);
    }

    // ActivityThread is not part of the Android public API, so it is looked up by reflection
    public static Application currentApplication() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // currentApplication is static, so the receiver is null and no arguments are passed; a
        // missing class or method throws instead of returning null.
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[])null);
    }

    // Registers lifecycle callbacks that start the ConfigStore when the first activity starts
    // and stop it when the last started activity stops
    public static void track(Context context) {
        // registerActivityLifecycleCallbacks exists only from API 14, so older platforms skip
        // tracking entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        if (context == null)
            return;

        final ActivityTracker tracker = instance;
        context = context.getApplicationContext();
        if (tracker.application == null) {
            try {
                if (context instanceof Application) {
                    tracker.application = (Application) context;
                }
                else {
                    // The latch blocks track until the posted runnable has tried
                    // currentApplication, so the null check below sees its outcome.
                    final CountDownLatch latch = new CountDownLatch(1);
                    ParamUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tracker.application = currentApplication();
                            } catch (Exception e) {
                                TapjoyLog.w("Tapjoy.ActivityTracker", Log.getStackTraceString(e));
                            } finally {
                                // Counting down in finally keeps await from hanging when
                                // currentApplication throws.
                                latch.countDown();
                            }
                        }
                    });
                    latch.await();
                }
            } catch (Exception e) {
                TapjoyLog.w("Tapjoy.ActivityTracker", Log.getStackTraceString(e));
            }
            // Without an Application there is nothing to register on, so tracking stops here and a
            // later call tries again.
            if (tracker.application == null) {
                return;
            }
        }

        // The lock plus the null check register the callbacks once, even if track runs on several
        // threads at the same time.
        synchronized(tracker) {
            if(tracker.callbacks == null) {
                // Count the current activity as already started
                Activity activity = getActivity();
                if (activity != null) {
                    tracker.startedActivities.add(activityKey(activity));
                }

                final HashSet<String> startedActivities = tracker.startedActivities;
                tracker.callbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity activity) {
                        String key = activityKey(activity);
                        startedActivities.add(key);
                        // A size of 1 right after adding means the set went from empty to one
                        // entry; re-adding a key already present leaves the size unchanged and
                        // does not restart ConfigStore.
                        if (startedActivities.size() == 1) {
                            ConfigStore.getInstance().start();
                        }
                        ActivityTracker.onActivityStarted(activity);
                    }

                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
                    public void onActivityResumed(Activity activity) {}
                    public void onActivityPaused(Activity activity) {}

                    @Override
                    public void onActivityStopped(Activity activity) {
                        String key = activityKey(activity);
                        startedActivities.remove(key);
                        // Removing a key that was never added leaves the size as it was;
                        // ConfigStore stops only when the set is empty.
                        if (startedActivities.size() <= 0) {
                            ConfigStore.getInstance().stop();
                        }
                        ActivityTracker.onActivityStopped(activity);
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                    public void onActivityDestroyed(Activity activity) {
                        ActivityTracker.onActivityDestroyed(activity);
                    }
                };

                tracker.application.registerActivityLifecycleCallbacks(tracker.callbacks);
                // ConfigStore starts at registration because an activity may already be running
                // when track is called.
                ConfigStore.getInstance().start();
            }
        }
    }

    public static final WeakValue<Activity> currentActivity = new WeakValue<Activity>();
    /**
     * Iterating a synchronizedSet requires holding its lock, as getActivity does.
     */
    public static final Set<Activity> createdActivities =
            Collections.synchronizedSet(new LinkedSet<Activity>());
    public static final WeakValue<Activity> pausedActivities = new WeakValue<Activity>();
    public static Application trackedApplication;
    /**
     * Counts starts minus stops and is clamped at 0. It is not synchronized, unlike
     * setApplication.
     */
    public static int activityCount;

    public static synchronized void setApplication(Application a) {
        if (trackedApplication != a) {
            trackedApplication = a;
        }
    }

    @Nullable
    public static Activity getActivity() {
        // When no current activity is set, for instance after it was destroyed, the first element
        // yielded by createdActivities' iterator is used instead.
        Activity a = currentActivity.getReference();
        if (a != null) {
            return a;
        } else {
            synchronized (createdActivities) {
                return (Activity) IteratorUtil.nextOrNull(createdActivities.iterator());
            }
        }
    }

    @Nullable
    public static Activity getTopActivity() {
        // A paused activity takes precedence; otherwise the result is the same as getActivity.
        Activity a = pausedActivities.getReference();
        if (a != null) return a;

        return getActivity();
    }

    public static boolean isForeground() {
        // True while counted starts outnumber stops.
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
        // Dropping the destroyed activity keeps getActivity from falling back to it.
        createdActivities.remove(a);
    }
}

/*
 * Requests the "AppLaunch" placement when the app is launched or its launcher activity resumes in
 * a new task. onActivityResumed records, for each launcher activity class, the task id it last ran
 * in, and a changed id counts as a fresh launch. The launched flag and launchTimer keep other
 * resumes from asking again.
 */
package com.tapjoy.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tapjoy.PlacementManager;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public final class AppLaunchTracker extends ActivityCallbacks implements Observer {

    public final Map<String, Integer> taskIds = new HashMap<String, Integer>();
    public final ElapsedTimer launchTimer = new ElapsedTimer();
    public boolean launched = false;

    static {
        // Builds the shared tracker when the class loads; the empty initialize() lets callers
        // force that load.
        instance = new AppLaunchTracker();
    }

    public final PlacementRequester<Void> launchPlacement = new PlacementRequester<Void>() {
        @Override
        public final boolean canRequest() {
            // Holds back while ContentHandler reports content available.
            return super.canRequest() && !ContentHandler.isContentAvailable();
        }

        @Override
        public final String getPlacementName(Void request) {
            return "AppLaunch";
        }

        @Override
        public final TJPlacement createPlacement(Context context,
                TJPlacementListener listener, Void request) {
            return PlacementManager.createPlacement(context, "AppLaunch", true, listener);
        }
    };

    @Override
    public final void update(Observable observable, Object data) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity != null) {
            boolean recreated = false;
            int taskId = activity.getTaskId();
            if (taskId != -1) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    Set<String> categories = intent.getCategories();
                    boolean mainLauncher = categories != null && categories.contains(Intent.CATEGORY_LAUNCHER) &&
                            Intent.ACTION_MAIN.equals(intent.getAction());
                    if (mainLauncher) {
                        ComponentName name = intent.getComponent();
                        if (name != null) {
                            String className = name.getClassName();
                            // put returns the previous id, so the first resume in task 12 gives
                            // null and counts as a launch, while a later resume in task 12 gives
                            // 12 and does not; the Integer is unboxed for the comparison.
                            Integer oldTaskId = taskIds.put(className, taskId);
                            if (oldTaskId == null || oldTaskId != taskId) {
                                recreated = true;
                            }
                        }
                    }
                }
            }

            if (recreated) {
                launchPlacement.request(null);
                launched = true;
                return;
            }
        }
        // Other resumes request only before any launch was recorded and once the timer has
        // expired.
        if (!launched && launchTimer.isExpired()) {
            launchPlacement.request(null);
        }
        launched = true;
    }

    public static void initialize() {
    }

}

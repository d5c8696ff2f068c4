/*
 * Holds one shared PlacementCache of configuration values, seeded from a JSON map saved in private
 * preferences. init adopts only the first non-null Context, parses the saved map into the cache,
 * then registers a ConfigObserver and runs it once so the loaded values apply right away.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Observer;

public final class ConfigManager {

    public static ConfigManager instance = new ConfigManager();

    public final PlacementCache observable = new PlacementCache();
    public Context context;

    public static PlacementCache getObservable() {
        return instance.observable;
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE);
    }

    public final synchronized void init(Context context) {
        // Null or repeat calls change nothing; getPreferences needs the context set by this first
        // successful call.
        if (context == null || this.context != null) {
            return;
        }
        this.context = context;
        SharedPreferences p = getPreferences();
        String jsonString = getPreferences().getString("configurations", null);
        if (jsonString != null) {
            try {
                JsonParser parser = JsonParser.parse(jsonString);
                Map<String, Object> map;
                try {
                    map = parser.readMap();
                } finally {
                    parser.close();
                }
                observable.setValues(map);
            } catch (Exception e) {
                // Unreadable saved JSON is deleted so later starts skip it.
                p.edit().remove("configurations").apply();
            }
        }
        Observer observer = new ConfigObserver(this);
        observable.addObserver(observer);
        observer.update(observable, null);
    }
}

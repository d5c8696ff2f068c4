/*
 * Wraps one boolean entry of a SharedPreferences file, stored under the key passed to the
 * constructor.
 */
package com.tapjoy.internal;

import android.content.SharedPreferences;

public final class BooleanPreference extends Preference<Boolean> {

    public final boolean defaultValue;

    public BooleanPreference(SharedPreferences preferences, String key) {
        super(preferences, key);
        this.defaultValue = false;
    }

    public final void setValue(boolean data) {
        preferences.edit().putBoolean(key, data).apply();
    }

    public final Boolean getValue() {
        // An absent key yields defaultValue, which is always false.
        return preferences.getBoolean(key, defaultValue);
    }
}

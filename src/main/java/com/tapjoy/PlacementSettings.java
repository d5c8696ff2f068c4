/*
 * Settings object built from an Android Context; the constructor stores no fields.
 */
package com.tapjoy;

import android.content.Context;

public class PlacementSettings {
	public PlacementSettings(Context mCtx) {
	}
}

/*
 * Reads the display metrics and resource configuration once, in the constructor, from the given
 * Context, and answers screen-size and density queries from those stored objects. The metrics are
 * filled at construction, so later display changes need a new instance.
 */
package com.tapjoy;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayInfo
{
	public Context context;

	public DisplayMetrics displayMetrics;
	public Configuration configuration;

	public DisplayInfo(Context context)
	{
		this.context = context;

		displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		// getMetrics fills the passed object in place, so displayMetrics must be allocated before
		// this call.
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		configuration = this.context.getResources().getConfiguration();
	}

	/**
	 * Screen Layout
	 * 
	 * 	SMALL
	 * 	NORMAL
	 * 	LARGE
	 * 	XLARGE
	 */
	public int getScreenLayoutSize()
	{
		// Masking keeps only the size bits of screenLayout, so callers compare the result against
		// constants such as Configuration.SCREENLAYOUT_SIZE_LARGE.
		return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}
	
	/**
	 * Logical density of the display
	 */
	public float getDensity()
	{
		return displayMetrics.density;
	}

	/**
	 * Screen density expressed as dots-per-inch
	 */
	public int getDensityDpi()
	{
		return displayMetrics.densityDpi;
	}
}

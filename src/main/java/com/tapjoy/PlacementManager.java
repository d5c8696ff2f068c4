/*
 * Tracks placement capacity with static counters and hands out TJPlacement wrappers around shared
 * CorePlacement objects. CorePlacements live in a static ReferenceMap, keyed by a string built
 * from the system flag, placement id, view ids and persistence flag, so the same inputs reuse one
 * instance. Free space moves between 0 and placementSpaceCapacity, and used space moves between 0
 * and maxPlacementSpace. hasFreeSpace and hasCacheSpace read these counters. Cache lookups and
 * inserts lock on placementCache.
 */
package com.tapjoy;

import android.content.Context;

import com.tapjoy.internal.PlacementContentCache;
import com.tapjoy.internal.PlacementDataCache;
import com.tapjoy.internal.ReferenceMap;
import com.tapjoy.internal.StringUtils;

public class PlacementManager{
	public static final ReferenceMap<String, CorePlacement> placementCache = ReferenceMap.create();

	/**
	 * Starts at 0, so hasFreeSpace stays false until releasePlacementSpace runs at least once.
	 */
	public static int		freePlacementSpace		= 0;
	public static int		usedPlacementSpace		= 0;
	public static int		placementSpaceCapacity	= 3;
	public static int		maxPlacementSpace		= 3;

	public static void logPlacementSpace(){
		TapjoyLog.info("TJPlacementManager", "Space available in placement cache: " + freePlacementSpace + " out of " + placementSpaceCapacity);
	}

	/**
	 * Clamps at zero, so consuming with 0 free leaves 0 rather than a negative count.
	 */
	public static void consumePlacementSpace(){
		freePlacementSpace--;
		if (freePlacementSpace < 0)
		{
			freePlacementSpace = 0;
		}

		logPlacementSpace();
	}

	/**
	 * Clamps at capacity: with capacity 3 and 3 free, a release still leaves 3.
	 */
	public static void releasePlacementSpace(){
		freePlacementSpace++;
		if (freePlacementSpace > placementSpaceCapacity)
		{
			freePlacementSpace = placementSpaceCapacity;
		}

		logPlacementSpace();
	}

	/**
	 * Capped at maxPlacementSpace: with the default 3, a fourth call leaves 3.
	 */
	public static void usePlacementSpace(){
		usedPlacementSpace++;
		if (usedPlacementSpace > maxPlacementSpace)
		{
			usedPlacementSpace = maxPlacementSpace;
		}
	}

	/**
	 * Clamps at zero, so unmatched calls cannot make the used count negative.
	 */
	public static void unusePlacementSpace(){
		usedPlacementSpace--;
		if (usedPlacementSpace < 0)
		{
			usedPlacementSpace = 0;
		}
	}

	/**
	 * Resets the placement caches; a forced reset also resets the ad unit activity.
	 */
	
	public static void resetPlacementCache(boolean isForcedReset){
		if (isForcedReset)
		{
			TJAdUnitActivity.reset();
		}
		PlacementContentCache.clear();
		PlacementDataCache.clear();
	}

	/**
	 * Reuses or creates the CorePlacement keyed with the system flag and no view ids. It then sets
	 * the type to "sdk" and initializes it with the context before wrapping it with the listener.
	 */
	public static TJPlacement createPlacement(Context context, String placementName, boolean systemPlacement, TJPlacementListener listener){
		CorePlacement corePlacement = getOrCreateCorePlacement(placementName, null, null, systemPlacement, false);

		corePlacement.systemPlacement = systemPlacement;
		corePlacement.placementSettings.setPlacementType("sdk");
		
		corePlacement.initialize(context);
		return new TJPlacement(corePlacement, listener);
	}

	public static int getMaxPlacementSpace(){
		return maxPlacementSpace;
	}

	public static int getUsedPlacementSpace(){
		return usedPlacementSpace;
	}

	public static int getPlacementSpaceCapacity(){
		return placementSpaceCapacity;
	}

	public static int getFreePlacementSpace(){
		return freePlacementSpace;
	}

	/**
	 * Stays true while used is below max. With the defaults, three usePlacementSpace calls make it
	 * false.
	 */
	public static boolean hasCacheSpace(){
		return getUsedPlacementSpace() < getMaxPlacementSpace();
	}

	public static boolean hasFreeSpace(){
		return getFreePlacementSpace() > 0;
	}

	public static TJPlacement createNamedPlacement(String placementId, String contentViewId, String uiViewIdString, TJPlacementListener listener){
		synchronized (placementCache) {
			CorePlacement corePlacement = getOrCreateCorePlacement(placementId, contentViewId, uiViewIdString, false, false);

			return new TJPlacement(corePlacement, listener);
		}  
	}

	public static CorePlacement getOrCreateCorePlacement(String tjcPlacementId, String viewId, String uiViewIdString, boolean systemPlacement, boolean persistentPlacement){

		// Null or empty parts add nothing. For example, id "abc", non-system and non-persistent
		// gives "abcfalse". The system form of that key is "!SYSTEM!abcfalse".
		StringBuilder key = new StringBuilder()
			.append(systemPlacement ? "!SYSTEM!" : "")
			.append(StringUtils.isNullOrEmpty(tjcPlacementId) ? "" : tjcPlacementId)
			.append(StringUtils.isNullOrEmpty(viewId) ? "" : viewId)
			.append(StringUtils.isNullOrEmpty(uiViewIdString) ? "" : uiViewIdString)
			.append(Boolean.toString(persistentPlacement));

		TapjoyLog.debug("TJPlacementManager", "TJCorePlacement key=" + key);
		// Lookup and insert share one lock, so concurrent callers with equal keys get the same
		// CorePlacement.
		synchronized (placementCache)
		{
			CorePlacement corePlacement = getCorePlacement(key.toString());
			if (null == corePlacement)
			{
				corePlacement = new CorePlacement(tjcPlacementId, key.toString(), persistentPlacement);
				
				placementCache.put(key.toString(), corePlacement);
				TapjoyLog.debug("TJPlacementManager", "Created TJCorePlacement with GUID: " + corePlacement.guid);
			}
			return corePlacement;
		}
	}

	public static CorePlacement getCorePlacement(String key){
		synchronized (placementCache)
		{
			return placementCache.get(key);
		}
	}
}

/*
 * Two no-argument callbacks signal success or failure without further detail.
 */
package com.tapjoy;

public interface ContentCallback {
	public void onSuccess();
	public void onFailure();
}

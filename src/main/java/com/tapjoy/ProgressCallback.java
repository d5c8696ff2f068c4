/*
 * Single-method callback that receives an integer progress value as work advances.
 */
package com.tapjoy;

public interface ProgressCallback
	{
		public void onProgress(
				int progress);
	}

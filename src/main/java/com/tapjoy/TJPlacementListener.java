/*
 * Receives placement events: request success or failure, action request failures with a code, and
 * content ready, failed, shown and dismissed. Each event passes the originating TJPlacement.
 */
package com.tapjoy;

public interface TJPlacementListener{
	
	public void onRequestSuccess(TJPlacement placement);
	
	public void onRequestFailure(TJPlacement placement, TJActionRequest actionRequest, String error);
	
	public void onActionRequestFailed(TJPlacement placement, TJActionRequest actionRequest, String error, int code);
	
	public void onContentReady(TJPlacement placement);
	
	public void onContentFailed(TJPlacement placement, ErrorInfo errorInfo);
	
	public void onContentDismissed(TJPlacement placement);
	
	public void onContentShown(TJPlacement placement);
	
}

/*
 * Lets a FullScreenAdListener implementer override only the callbacks it handles. Any callback
 * left alone does nothing, so its event is dropped without notice.
 */
package io.bidmachine.rendering.ad.fullscreen

import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.viewabilitytracker.model.ActionEvent

/**
 * Interface definition for a callbacks to be invoked by a [FullScreenAd].
 * All methods have default empty implementation.
 */
interface SimpleFullScreenAdListener : FullScreenAdListener {

    override fun onAdLoaded(ad: FullScreenAd) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd) {
        // no-op
    }

    /**
     * Two different Error types appear here. This callback and the one with the same parameters
     * take the rendering model's Error, while the ActionEvent callback takes the util package's
     * Error.
     */
    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd, adRenderingError: io.bidmachine.rendering.model.Error) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd) {
        // no-op
    }

    /**
     * error may be null, so an override must check it before use.
     */
    override fun Wwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd, actionEvent: ActionEvent, error: io.bidmachine.util.Error?) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd) {
        // no-op
    }

    override fun onAdExpired(ad: FullScreenAd) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd, event: BrokenCreativeEvent) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd, adRenderingError: io.bidmachine.rendering.model.Error) {
        // no-op
    }

    /**
     * component is nullable.
     */
    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd, component: SystemComponent?) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: FullScreenAd, params: PrivacySheetParams) {
        // no-op
    }
}

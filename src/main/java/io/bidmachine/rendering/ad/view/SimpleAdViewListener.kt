/*
 * Lets an AdViewListener implementer override only the callbacks it needs and ignore the rest. It
 * offers the same twelve callbacks as SimpleFullScreenAdListener, each taking an AdView instead of
 * a FullScreenAd.
 */
package io.bidmachine.rendering.ad.view

import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.viewabilitytracker.model.ActionEvent

/**
 * Interface definition for a callbacks to be invoked by a [AdView].
 * All methods have default empty implementation.
 */
interface SimpleAdViewListener : AdViewListener {

    override fun onAdLoaded(ad: AdView) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView) {
        // no-op
    }

    /**
     * This Error is the rendering model's type, unlike the util Error in the ActionEvent callback.
     */
    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView, adRenderingError: io.bidmachine.rendering.model.Error) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView) {
        // no-op
    }

    override fun onAdExpired(ad: AdView) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView) {
        // no-op
    }

    /**
     * error may be null, so an override must check it first.
     */
    override fun Wwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView, actionEvent: ActionEvent, error: io.bidmachine.util.Error?) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView, event: BrokenCreativeEvent) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView, params: PrivacySheetParams) {
        // no-op
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView, adRenderingError: io.bidmachine.rendering.model.Error) {
        // no-op
    }

    /**
     * This empty body lacks the no-op note but behaves like the others and ignores the event.
     */
    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwww(ad: AdView, component: SystemComponent?) {
    }
}

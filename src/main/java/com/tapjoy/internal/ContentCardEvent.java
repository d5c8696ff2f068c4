/*
 * A tracking event for a content card, carrying the card and a fixed content_card attribute.
 */
package com.tapjoy.internal;

final public class ContentCardEvent extends TrackingEvent {
    public final ContentCard content;

    public ContentCardEvent(String placementName, String placementType, ContentCard content) {
        super(placementName, placementType, "mm");
        setAttribute("content_card", "n2e");
        this.content = content;
    }

}

// Stand-in for gongwen's marquee library (com.gongwen.marqueen, not served by any registry here): only the members this app calls.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/** A flipper whose pages are the item views of its marquee factory, one item at a time. */
public class MarqueeView<T extends View, E> extends ViewFlipper {

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeFactory(MarqueeFactory<T, E> factory) {
        removeAllViews();
        for (E data : factory.getData()) {
            addView(factory.generateMarqueeItemView(data));
        }
    }
}

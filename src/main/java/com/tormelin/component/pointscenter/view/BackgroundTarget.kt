/*
 * Open so callers can extend it. When Glide clears the load, the background set earlier stays,
 * because onLoadCleared does nothing.
 */
package com.tormelin.component.pointscenter.view

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Sets a loaded drawable as the background of a view. */
open class BackgroundTarget(private val view: View) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        view.background = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}

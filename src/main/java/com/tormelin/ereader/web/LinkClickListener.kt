package com.tormelin.ereader.web

import android.view.View

/** Told which link of a text was tapped: the first <linked> is position 1. */
abstract class LinkClickListener {
    abstract fun onLinkClick(tv: View, clickPosition: Int)
}

package com.tormelin.ereader.ui.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.waitUntil
import com.tormelin.ereader3.pt.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The main screen, its bookstore page and the bookstore's tab pager. */
class Bookstore(private val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()) {
    val activity: MainActivity = controller.get()
    val host = activity.supportFragmentManager.fragments.filterIsInstance<BookstoreFragment>().single()
    val pager: ViewPager = host.requireView().findViewById(R.id.bookstoreViewPager)

    val index get() = host.childFragmentManager.fragments.filterIsInstance<BookstoreIndexFragment>().single()

    /** Draws a second of the screen's frames, as a device does and Robolectric does not: a pager's scroll ends. */
    fun settle() {
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.draw(canvas)
        }
    }

    /** The screen recreated, as after a rotation. */
    fun recreated() = Bookstore(controller.recreate())

    /** Selects the channel tab at [page] and waits until each of its sections is laid out. */
    fun openChannel(page: Int): BookstoreServerTabFragment {
        waitUntil { pager.adapter!!.count > page }
        pager.currentItem = page
        lateinit var tab: BookstoreServerTabFragment
        waitUntil {
            tab = host.childFragmentManager.fragments.filterIsInstance<BookstoreServerTabFragment>()
                .firstOrNull { it.isResumed } ?: return@waitUntil false
            val list = tab.list()
            list.adapter!!.itemCount > 0 && (0 until list.adapter!!.itemCount).all { list.findViewHolderForAdapterPosition(it) != null }
        }
        return tab
    }
}

/** The colour the bookstore's toolbar shows, as the tab pushed it. */
fun Fragment.toolbarColor(): Int =
    (requireParentFragment().requireView().findViewById<View>(R.id.bookstoreTabLayout).background as ColorDrawable).color

/** A bookstore tab's list of sections. */
fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.bookstoreRecyclerView)

/** The item view at [position] of a laid-out list. */
fun RecyclerView.item(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/** Every text shown under [view]. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

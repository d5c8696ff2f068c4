package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.viewmodel.BookstoreViewModel
import com.tormelin.ereader3.pt.R

/**
 * The bookstore page: a toolbar of tabs that takes the colour the shown tab pushes, over a pager holding the index
 * tab and one tab per channel that the server lists.
 */
class BookstoreFragment : BaseBusFragment() {

    /** The index tab's toolbar state: dark (light text) over its banner, and the colour to show. */
    interface Callback {
        fun onToolbarUpdate(isBlackActionbar: Boolean, color: Int)
    }

    /** A channel tab's toolbar state: immersive (light text) over its banner, and the colour to show. */
    interface PageListener {
        fun updateToolbar(immersive: Boolean, color: Int)
    }

    private val titles = ArrayList<String>()
    private val pages = ArrayList<Fragment>()

    private val toolbarCallback = object : Callback, PageListener {
        override fun onToolbarUpdate(isBlackActionbar: Boolean, color: Int) = paintToolbar(isBlackActionbar, color)
        override fun updateToolbar(immersive: Boolean, color: Int) = paintToolbar(immersive, color)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_bookstore

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        titles.clear()
        pages.clear()
        titles.add(getString(R.string.bookstore_index_tab))
        pages.add(BookstoreIndexFragment.newInstance())
        val pager = view.findViewById<ViewPager>(R.id.bookstoreViewPager)
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size
            override fun getItem(position: Int): Fragment = pages[position]
            override fun getPageTitle(position: Int): CharSequence = titles[position]

            // a recreated page keeps the restored tabs, not those of getItem: each one shown pushes its colour here
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also {
                    (it as? BookstoreIndexFragment)?.setCallback(toolbarCallback)
                    (it as? BookstoreServerTabFragment)?.setPageListener(toolbarCallback)
                }
        }
        view.findViewById<TabLayout>(R.id.bookstoreTabLayout).setupWithViewPager(pager)
        // the pager restores its page while it holds the index tab alone: the tab shown before a recreation is
        // selected again once the channel tabs are back
        var restoredTab = savedInstanceState?.getInt(KEY_TAB) ?: 0
        val viewModel = getViewModel(BookstoreViewModel::class.java)
        viewModel.channels.observe(viewLifecycleOwner) { channels ->
            titles.subList(1, titles.size).clear()
            pages.subList(1, pages.size).clear()
            channels.forEach {
                titles.add(it.name.orEmpty())
                pages.add(BookstoreServerTabFragment.newInstance(it.cid))
            }
            pager.adapter?.notifyDataSetChanged()
            if (restoredTab > 0) pager.setCurrentItem(restoredTab, false)
            restoredTab = 0
        }
        viewModel.loadChannels()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<ViewPager>(R.id.bookstoreViewPager)?.let { outState.putInt(KEY_TAB, it.currentItem) }
    }

    private fun paintToolbar(dark: Boolean, color: Int) {
        val tabLayout = view?.findViewById<TabLayout>(R.id.bookstoreTabLayout) ?: return
        tabLayout.setBackgroundColor(color)
        val text = if (dark) Color.WHITE else Color.DKGRAY
        tabLayout.setTabTextColors(text and 0xB3FFFFFF.toInt(), text)
        tabLayout.setSelectedTabIndicatorColor(text)
    }

    private companion object {
        const val KEY_TAB = "bookstore_tab"
    }
}

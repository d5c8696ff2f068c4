/*
 * Supplies a tab layout with one text-only tab per title, with no icon or badge, a shared
 * background drawable, two fixed background colours and a text size of 12.
 */
package com.tormelin.ereader.ui.adapter

import tablayout.TabAdapter
import com.tormelin.ereader.widget.verticaltablayout.BadgeView
import com.tormelin.ereader.widget.verticaltablayout.TabIcon
import com.tormelin.ereader.widget.verticaltablayout.TabView
import com.tormelin.ereader3.pt.R

class TitleTabAdapter(val titles: List<String>) : TabAdapter {
    override fun getCount(): Int {
        return titles.size
    }

    override fun getIcon(position: Int): TabIcon? {
        return null
    }

    override fun getBadge(position: Int): BadgeView? {
        return null
    }

    override fun getBackgroundResId(position: Int): Int {
        return R.drawable.bookstore_rank_tab_item_bg
    }

    /**
     * Position indexes titles directly, so it must lie in the range 0 until getCount().
     */
    override fun createTabItem(position: Int): TabView {
        return TabView.Builder()
            .setTitle(titles[position])
            .setBackground(-1428851, -6710887)
            .setTextSize(12)
            .build()
    }
}

/*
 * Lists medals through RowAdapter. Each row shows the medal's icon and name, dimmed to 40% opacity
 * when not obtained, and a tap on a row passes the medal and its position to medalClickListener.
 */
package com.tormelin.component.pointscenter.view

import android.view.View
import android.widget.TextView
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.model.Medal

class MedalListAdapter : RowAdapter<Medal>(R.layout.cdc_pc_list_item_medal) {

    /**
     * medals is a second name for the base class's rows, so reading or assigning it reads or
     * replaces the same list.
     */
    var medals: ArrayList<Medal> by this::rows
    var medalClickListener: OnMedalClickListener? = null

    override fun onRowClick(item: Medal, position: Int) {
        medalClickListener?.onMedalClick(item, position)
    }

    override fun bindRow(view: View, item: Medal, position: Int) {
        loadImage(view.findViewById(R.id.medalIconView), item.iconUrl)
        view.findViewById<TextView>(R.id.medalNameView).text = item.name
        // Alpha is set in both branches because a recycled row view may still carry the dimmed
        // value from another medal.
        view.alpha = if (item.obtained) 1f else 0.4f
    }

    interface OnMedalClickListener {
        fun onMedalClick(medal: Medal, position: Int)
    }
}

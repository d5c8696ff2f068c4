/*
 * Binds each event's content and time; rows may be null, and a null row shows both texts empty.
 */
package com.tormelin.component.pointscenter.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.model.Event

class EventsAdapter(context: Context) : LoadMoreAdapter<Event?>(R.layout.cdc_pc_list_item_event) {

    override fun bindRow(view: View, item: Event?, position: Int) {
        view.findViewById<TextView>(R.id.eventContentView).text = item?.content
        view.findViewById<TextView>(R.id.eventTimeView).text = item?.time
    }
}

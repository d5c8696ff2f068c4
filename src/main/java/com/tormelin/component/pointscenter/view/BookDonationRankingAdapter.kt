package com.tormelin.component.pointscenter.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.model.RankItem

class BookDonationRankingAdapter(context: Context) :
    LoadMoreAdapter<RankItem>(R.layout.cdc_pc_list_item_book_donation_ranking) {

    /** The rows come as the whole list loaded so far: a list that did not grow means the last page was passed. */
    override fun setData(list: List<RankItem>) {
        val grown = list.size > dataList.size
        super.setData(list)
        if (!grown) showNoMore()
    }

    override fun bindRow(view: View, item: RankItem, position: Int) {
        view.findViewById<TextView>(R.id.rowRankView).text = item.rankNum
        loadImage(view.findViewById(R.id.rowHeadView), item.userIcon)
        view.findViewById<TextView>(R.id.rowNameView).text = item.nickname
        view.findViewById<TextView>(R.id.rowDescView).text = item.donateCount
        view.findViewById<TextView>(R.id.rowEnergyView).text = item.energy
    }
}

/*
 * Lists payment types as icons loaded with Coil, and marks one row as selected by comparing each
 * row's adapter position against selectedPosition.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader3.pt.R

class DailyCoinsBundleBPaymentListAdapter : BaseQuickAdapter<PaymentTypeInfo,BaseViewHolder>(
    R.layout.daily_coins_bundle_b_payment_list_item) {

    @JvmField
    var selectedPosition = 0

    // Out-of-range positions fall back to the first item
    fun setSelectedPosition(position:Int){
        selectedPosition = position
        if(position < 0 || position >= itemCount){
            selectedPosition = 0
        }
        // Rebinds every row, so the previously selected row loses its selected state and the new
        // one gains it.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            val iconView = holder.getView<ImageView>(R.id.iconView)
            // For example, after setSelectedPosition(5) on a three-item list, the position resets
            // to 0, so only the first row shows as selected.
            iconView.isSelected = holder.adapterPosition == selectedPosition
            Coil.imageLoader(iconView.context).enqueue(
                ImageRequest.Builder(iconView.context).data(item.imgUrl).target(iconView).build()
            )
        }catch (e:Exception){}
    }

}

/*
 * Lists the user's coupons. On creation the page requests them from the server in its lifecycle
 * scope, shows the empty view when there are none and binds an adapter whose rows each show a
 * coupon's title and remark. A tapped row sets RESULT_OK with the coupon under the extra "result"
 * and closes the page; the back button closes it without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.CouponItem
import com.tormelin.ereader3.pt.R
import kotlinx.coroutines.launch

/** The user's coupons from the server; the one tapped goes back to the caller as the result "result". */
class CouponActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_coupon

    override fun doOnCreated(savedInstanceState: android.os.Bundle?) {
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        lifecycleScope.launch {
            // On error the description is shown as a toast, an empty text when there is none, and
            // no adapter is set, so the empty view keeps the visibility of its layout.
            when (val result = CDHttpClient.get<ArrayList<CouponItem>>("coinshop/coupons")) {
                is RequestResult.Success -> {
                    // A null list from the server counts as empty.
                    val coupons = result.value.orEmpty()
                    findViewById<View>(R.id.emptyView).visibility = if (coupons.isEmpty()) View.VISIBLE else View.GONE
                    recyclerView.adapter = CouponAdapter(coupons)
                }
                is RequestResult.Error -> ToastUtil.showToast(this@CouponActivity, result.description ?: "")
            }
        }
    }

    private inner class CouponAdapter(val coupons: List<CouponItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = coupons.size

        /**
         * The row layout's root view must be a TextView, since onBindViewHolder casts itemView to
         * one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.coupon_list_item, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A null title or remark is dropped; with both present they show on two lines, and
            // with neither the row is blank.
            val coupon = coupons[position]
            (holder.itemView as TextView).text = listOfNotNull(coupon.title, coupon.couponRemark).joinToString("\n")
            holder.itemView.setOnClickListener {
                setResult(RESULT_OK, Intent().putExtra("result", coupon))
                finish()
            }
        }
    }
}

/*
 * Turns each DailyCoinsBundleRaceInfo into one marquee row: createItemView inflates a fresh
 * LinearLayout, starts an asynchronous Coil load of the avatar into its head image, and fills the
 * content and time text from the data.
 */
package com.tormelin.ereader.ui.activity

import marquee.BaseMarqueeItemFactory

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import coil.ImageLoader
import coil.imageLoader
import coil.request.ImageRequest

import com.tormelin.ereader.model.DailyCoinsBundleRaceInfo
import com.tormelin.ereader3.pt.R

class DailyCoinsRaceMarqueeAdapter(context: Context) :
    BaseMarqueeItemFactory<LinearLayout, DailyCoinsBundleRaceInfo>(context) {

    var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createItemView(data: DailyCoinsBundleRaceInfo): LinearLayout {
        // Inflating with a null parent means the root's XML layout params are not applied here.
        val view = inflater.inflate(R.layout.daily_coins_bundle_marquee_item, null) as LinearLayout
        val headView = view.findViewById<ImageView>(R.id.headView)
        val imageLoader: ImageLoader = headView.context.imageLoader
        // 头像加载中、失败及为空时都显示默认头像
        val request = ImageRequest.Builder(headView.context)
            .data(data.headImgUrl)
            .target(headView)
        request.placeholder(R.drawable.default_user_head)
        request.error(R.drawable.default_user_head)
        request.fallback(R.drawable.default_user_head)
        // The enqueue call returns at once, so the placeholder shows until the image arrives while
        // the text below is set right away.
        imageLoader.enqueue(request.build())
        val contentView = view.findViewById<TextView>(R.id.contentView)
        // Four spaces separate the two parts, so nick and remark give "nick    remark".
        contentView.text = data.nickname + "    " + data.remark
        val timeView = view.findViewById<TextView>(R.id.timeView)
        timeView.text = data.time
        return view
    }
}

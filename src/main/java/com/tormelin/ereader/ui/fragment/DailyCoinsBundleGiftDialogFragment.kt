/*
 * Builds a dialog from a card and a night-mode flag kept in its arguments, lists each reward of
 * the card on its own line and closes on the close button. Everything is read back from the
 * arguments in onCreateView, so the dialog still gets them when the fragment is recreated.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader3.pt.R

/** The gifts that a daily coins bundle brings, one a line. */
class DailyCoinsBundleGiftDialogFragment : DialogFragment() {

    companion object {
        /**
         * Use this factory, not the constructor: onCreateView reads the same two keys back, and
         * the card has to be Serializable to be stored.
         */
        fun newInstance(isNightMode: Boolean, card: DailyCoinsBundleBCardInfo) = DailyCoinsBundleGiftDialogFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isNightMode", isNightMode)
                putSerializable("card", card)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.daily_coins_bundle_gift_dialog, container, false)
        // A missing card, or one of another type, becomes null, and the rewards text is then
        // empty.
        val card = arguments?.getSerializable("card") as? DailyCoinsBundleBCardInfo
        // Rewards A with num 2 and B with num 1 give "A  ×2" and "B  ×1" on two lines.
        view.findViewById<TextView>(R.id.rewardsView).text =
            card?.extCardRewards.orEmpty().joinToString("\n") { "${it.name}  ×${it.num}" }
        // Comparing with true treats missing arguments as day mode.
        if (arguments?.getBoolean("isNightMode") == true) {
            view.findViewById<View>(R.id.contentRootView).setBackgroundColor(Color.parseColor("#2b2b2b"))
        }
        view.findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
        return view
    }
}

/*
 * Shows one medal in a dialog. onViewCreated reads the medalId argument and hands
 * bindFromAchievements two lambdas: a lookup that picks that medal out of an achievements page,
 * and a binder that fills the icon, name and description views from the medal found.
 */
package com.tormelin.component.pointscenter.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.tormelin.component.pointscenter.R

/** A medal's name, description and whether the user has it; arguments medalId and userId. */
class MedalDetailDialogFragment : DialogFragment(R.layout.cdc_pc_dialog_medal_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws when the dialog was created without arguments, and a missing
        // medalId key reads as 0.
        val medalId = requireArguments().getLong("medalId")
        // The lookup yields null when the page has no medal list or no medal with this id. A medal
        // not yet obtained shows its description wrapped in the not-obtained string.
        bindFromAchievements({ page -> page.medalList?.firstOrNull { it.id == medalId } }) { v, medal ->
            Glide.with(v).load(medal.iconUrl).into(v.findViewById<ImageView>(R.id.medalDetailIconView))
            v.findViewById<TextView>(R.id.medalDetailNameView).text = medal.name
            v.findViewById<TextView>(R.id.medalDetailDescView).text =
                if (medal.obtained) medal.desc else getString(R.string.cdc_pc_medal_not_obtained, medal.desc)
        }
    }
}

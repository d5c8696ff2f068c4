package com.tormelin.component.pointscenter.view

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.tormelin.component.pointscenter.model.AchievementsPage
import kotlinx.coroutines.launch

/** Loads the user of the arguments' achievements and binds what pick finds in them. */
internal fun <T> Fragment.bindFromAchievements(pick: (AchievementsPage) -> T?, bind: (View, T) -> Unit) =
    viewLifecycleOwner.lifecycleScope.launch {
        fetchAchievements(requireArguments().getLong("userId"))?.let(pick)?.let { bind(requireView(), it) }
    }

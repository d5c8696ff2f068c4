package com.tormelin.component.pointscenter.view

import com.tormelin.component.pointscenter.databinding.OthersIndexBinding

/** The night background of the tip bubble. */
class TipDialogNightBgTarget(binding: OthersIndexBinding) : BackgroundTarget(binding.tipDialogView)

package com.tormelin.component.pointscenter.view

import com.tormelin.component.pointscenter.databinding.OthersIndexBinding

/** The night background of the person area. */
class PersonGroupNightBgTarget(binding: OthersIndexBinding) : BackgroundTarget(binding.personGroupView)

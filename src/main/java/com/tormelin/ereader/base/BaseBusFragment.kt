/*
 * A fragment base that opts out of AutoSize adaptation, and whose onDestroyView only delegates
 * upward.
 */
package com.tormelin.ereader.base

import com.tormelin.ereader.core.base.BaseFragment
import me.jessyan.autosize.internal.CancelAdapt

abstract class BaseBusFragment : BaseFragment(), CancelAdapt {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Defines the base for payment implementations that plug in as component services: subclasses must
 * implement pay, while init and checkPayStatus default to doing nothing.
 */
package com.tormelin.component.pay.base

import android.app.Activity
import android.content.Context

import com.tormelin.component.core.IComponentService
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayRequestItem

abstract class IPayInstance : IComponentService {
    override fun init(context: Context) {}

    /**
     * Returns nothing, so any outcome must be reported through callback.
     */
    abstract fun pay(
        activity: Activity,
        payRequestItem: PayRequestItem,
        payCreateOrderResult: PayCreateOrderResult,
        callback: IPayCallback
    )

    open fun checkPayStatus() {}
}

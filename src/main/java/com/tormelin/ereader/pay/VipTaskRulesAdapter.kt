/*
 * Shows a list of rule strings, one per row, putting each string into ruleItemView of
 * vip_task_rule_item.
 */
package com.tormelin.ereader.pay

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.pt.R

class VipTaskRulesAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.vip_task_rule_item) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.ruleItemView, item)
    }
}

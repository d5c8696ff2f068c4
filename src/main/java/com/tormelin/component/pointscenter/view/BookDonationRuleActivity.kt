/*
 * Shows only the static rule layout; the back button finishes the activity.
 */
package com.tormelin.component.pointscenter.view

import android.os.Bundle
import android.view.View
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.view.base.BaseActivity

/** How book donation works. */
class BookDonationRuleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cdc_pc_activity_book_donation_rule)
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
    }
}

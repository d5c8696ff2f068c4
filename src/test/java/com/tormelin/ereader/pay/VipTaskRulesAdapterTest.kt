/*
 * Checks that the VIP task rules adapter gives one row per rule string and writes each string into
 * that row's ruleItemView text. laidOut places the adapter in a laid-out list so that its rows
 * exist as child views.
 */
package com.tormelin.ereader.pay

import android.widget.TextView
import com.tormelin.ereader.widget.laidOut
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipTaskRulesAdapterTest {
    @Test
    fun eachRuleFillsOneRow() {
        val adapter = VipTaskRulesAdapter()
        adapter.setNewData(listOf("Read 10 minutes", "Sign in"))
        val rv = laidOut(adapter)
        assertEquals(2, rv.childCount)
        assertEquals("Sign in", rv.getChildAt(1).findViewById<TextView>(R.id.ruleItemView).text.toString())
    }
}

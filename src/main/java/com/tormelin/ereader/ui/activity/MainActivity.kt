package com.tormelin.ereader.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.ui.adapter.MainPagerAdapter
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader3.pt.R

/**
 * The main screen: a pager of the app's tab pages.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val pages = ArrayList<Fragment>()
        pages.add(BookstoreFragment())
        findViewById<ViewPager>(R.id.mainViewPager).adapter = MainPagerAdapter(supportFragmentManager, pages)
    }
}

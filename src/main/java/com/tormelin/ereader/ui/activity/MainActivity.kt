/*
 * Sets up the main screen's pager with the bookstore page as its one tab, then in the lifecycle
 * scope waits for the server configuration request to end before starting the update check in the
 * configured mode. onDestroy unregisters that update.
 */
package com.tormelin.ereader.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.repository.AppUpdateHelper
import com.tormelin.ereader.ui.adapter.MainPagerAdapter
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader3.pt.R
import kotlinx.coroutines.launch

/**
 * The main screen: a pager of the app's tab pages.
 */
class MainActivity : BaseBusActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val pages = ArrayList<Fragment>()
        pages.add(BookstoreFragment())
        findViewById<ViewPager>(R.id.mainViewPager).adapter = MainPagerAdapter(supportFragmentManager, pages)
        // The app checks for an update in the mode the server's configuration gives.
        lifecycleScope.launch {
            // join suspends without blocking the main thread; reading the config before it ends
            // could miss the update mode the server sends.
            ServerConfigManager.requestServerConfig().join()
            AppUpdateHelper.startUpdate(this@MainActivity, ServerConfigManager.getServerConfig().updateMode)
        }
    }

    override fun onDestroy() {
        AppUpdateHelper.unregisterUpdate()
        super.onDestroy()
    }
}

package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.os.Bundle
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader3.pt.R

/**
 * The launcher: shows the app's name and opens the main screen.
 */
class SplashActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun doOnCreated(savedInstanceState: Bundle?) {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}

/*
 * Base activity that fixes the order of creation steps: a hook before any layout exists, the
 * layout itself, system-bar styling, and then a hook with the views in place. ImmersionBar styles
 * the bars white with dark status-bar text unless a subclass overrides initSystemBar or calls
 * setupCommonSystemBar with other values. View models come from a provider scoped to the activity.
 */
package com.tormelin.ereader.core.base

import android.graphics.Color
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar

/**
 * Base of the app's activities: onCreate → afterSuperOnCreate → setContentView(getLayoutResId()) → initSystemBar → doOnCreated.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No content exists yet at this point, so views cannot be looked up in afterSuperOnCreate;
        // doOnCreated is the first hook where they can.
        afterSuperOnCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initSystemBar()
        doOnCreated(savedInstanceState)
    }

    open fun afterSuperOnCreate(savedInstanceState: Bundle?) {}

    open fun doOnCreated(savedInstanceState: Bundle?) {}

    open fun initSystemBar() {
        setupCommonSystemBar()
    }

    fun setupCommonSystemBar(
        @ColorInt statusBarColor: Int = Color.WHITE,
        @ColorInt navigationBarColor: Int = Color.WHITE,
        statusBarDarkFont: Boolean = true,
    ) {
        // fitsSystemWindows(true) keeps the layout clear of the system bars instead of drawing
        // beneath them.
        ImmersionBar.with(this)
            .statusBarColorInt(statusBarColor)
            .navigationBarColorInt(navigationBarColor)
            .statusBarDarkFont(statusBarDarkFont)
            .fitsSystemWindows(true)
            .init()
    }

    /**
     * ViewModelProvider(this) returns the same instance of a class for this activity, across
     * configuration changes.
     */
    fun <T : ViewModel> getViewModel(clazz: Class<T>): T = ViewModelProvider(this)[clazz]
}

package com.tormelin.component.pointscenter.view.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Base of the points center's screens: its view models live as long as the screen. */
abstract class BaseActivity : AppCompatActivity() {

    fun <T : ViewModel> provideViewModel(clazz: Class<T>): T = ViewModelProvider(this)[clazz]
}

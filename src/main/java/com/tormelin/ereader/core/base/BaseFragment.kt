/*
 * Base fragment that inflates the layout given by getLayoutResId and hands the created view to
 * doOnViewCreated. It gives out view models scoped to the fragment itself.
 */
package com.tormelin.ereader.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Base of the app's fragments: inflates getLayoutResId() and hands the view to doOnViewCreated.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutResId(): Int

    abstract fun doOnViewCreated(view: View, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doOnViewCreated(view, savedInstanceState)
    }

    /**
     * This is null while the fragment is not attached to an activity.
     */
    fun getHostActivity(): FragmentActivity? = activity

    /**
     * The provider is scoped to this fragment rather than its activity, so sibling fragments
     * asking for the same class get separate instances.
     */
    fun <T : ViewModel> getViewModel(clazz: Class<T>): T = ViewModelProvider(this)[clazz]
}

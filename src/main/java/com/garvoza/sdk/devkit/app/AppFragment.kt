package com.garvoza.sdk.devkit.app

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A fragment that shows [getLayoutResId]; [mActivity] is its host from attach on.
 */
abstract class AppFragment : Fragment() {

    var mActivity: FragmentActivity? = null

    abstract fun getLayoutResId(): Int

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mActivity = context as? FragmentActivity
    }

    /** The fragment's view; only between onCreateView and onDestroyView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)
}

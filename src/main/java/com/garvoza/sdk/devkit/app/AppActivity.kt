/*
 * Subclasses supply a layout id and a setup step. onCreate sets that layout as the content before
 * it calls the setup, so the views already exist when the setup runs.
 */
package com.garvoza.sdk.devkit.app

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * An activity that shows [getLayoutResId] and then runs [onCreateProxy].
 */
abstract class AppActivity : AppCompatActivity() {

    abstract fun getLayoutResId(): Int

    abstract fun onCreateProxy(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        onCreateProxy(savedInstanceState)
    }
}

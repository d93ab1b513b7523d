package com.garvoza.sdk.devkit.app

/**
 * A fragment that may take the back key before its activity does.
 */
interface FragmentBackHandler {
    /** true when the key was taken; by default it is left to the activity. */
    fun onKeyBack(): Boolean = false
}

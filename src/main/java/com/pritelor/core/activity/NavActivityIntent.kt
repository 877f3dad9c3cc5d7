/*
 * Starts NavActivity with a Uri; instances come only from Builder.build(), because the constructor
 * is private.
 */
package com.pritelor.core.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.selbero.azimov.pojo.Nav

/**
 * Opens a path ("/path?key=value") in a [NavActivity].
 */
class NavActivityIntent private constructor() {

    fun launch(activity: Activity, uri: Uri) {
        // The Uri travels as a Parcelable extra keyed by Nav.NAVIGATION.
        activity.startActivity(Intent(activity, NavActivity::class.java).putExtra(Nav.NAVIGATION, uri))
    }

    class Builder {
        fun build(): NavActivityIntent = NavActivityIntent()
    }
}

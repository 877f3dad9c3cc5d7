package com.pritelor.core.model

import android.app.Application
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import com.pritelor.core.activity.NavActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.pojo.Nav

/**
 * The app's dynamic shortcuts (the launcher's long-press menu): one per shortcut row of the
 * content database, each opening its path in [NavActivity]. The loader is not needed for them.
 */
class ApplicationShortcutManager(private val application: Application, loader: Loader?) {
    private val shortcutManager = application.getSystemService(ShortcutManager::class.java)

    /** Replaces the dynamic shortcuts with the rows of [dao]. */
    fun addShortcuts(dao: ApplicationShortcutDAO) {
        // setDynamicShortcuts replaces the whole set, so shortcuts whose rows are gone disappear.
        // An empty table leaves none.
        shortcutManager.setDynamicShortcuts(dao.shortcuts().map {
            // The row's serial is the shortcut id, e.g. serial 7 gives id "7".
            ShortcutInfo.Builder(application, it.serial.toString())
                .setShortLabel(it.name)
                .setIntent(Intent(Intent.ACTION_VIEW, null, application, NavActivity::class.java)
                    .putExtra(Nav.NAVIGATION, it.path))
                .build()
        })
    }

    fun clearShortcuts() {
        shortcutManager.removeAllDynamicShortcuts()
    }
}

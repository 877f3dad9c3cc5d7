/*
 * Loads the SQLCipher native libraries with the AppData component's context when the lazy
 * initializer runs.
 */
package com.pritelor.appdatabase

import com.pritelor.core.LazyInitializer
import net.sqlcipher.database.SQLiteDatabase

class AppDataAppComponentLazyInitializer : LazyInitializer<AppData> () {
    override fun run(component: AppData) {
        SQLiteDatabase.loadLibs(component.context)
    }
}

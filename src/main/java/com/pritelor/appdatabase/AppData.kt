package com.pritelor.appdatabase

import android.content.Context
import com.pritelor.core.AppComponent

/**
 * App component giving the app's context to the set-up of its data (see
 * [AppDataAppComponentLazyInitializer]).
 */
class AppData(val context: Context) : AppComponent {
    /**
     * Nothing is done here; set-up that needs the context is left to the lazy initializer named
     * above.
     */
    override fun init() {
    }
}

package com.pritelor.proxy.config

import com.selbero.azimov.Settings

/**
 * Where the customer backend is and what it is asked for, from the settings:
 * `CONFIG_proxy_api_url` (with a trailing slash; default the local stand-in), `CONFIG_proxy_api_version`
 * (default "v1") and `CONFIG_proxy_event_code` (none by default, so the app's event code is used).
 */
open class ProxyConfig {
    open fun host(): String = Settings.getString("CONFIG_proxy_api_url") ?: "http://127.0.0.1:8093/"

    open fun version(): String = Settings.getString("CONFIG_proxy_api_version") ?: "v1"

    open fun eventCode(): String? = Settings.getString("CONFIG_proxy_event_code")
}

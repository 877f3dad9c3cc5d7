package com.pritelor.core.model;

import io.reactivex.Observable;

/**
 * App component telling which app and event the app runs for.
 */
public interface AppInfoProvider {

    /** The current app info. */
    AppInfo getAppInfo();

    /** The current app info, then each new one, if it changes. */
    Observable<AppInfo> appInfo();

    /** The event code the app last ran for, or null. */
    String getLastEventCode();
}

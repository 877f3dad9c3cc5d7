package com.pritelor.core.model;

import io.reactivex.Observable;

/**
 * An {@link AppInfoProvider} that gives the app info it was built with.
 */
public class DefaultAppInfoProvider implements AppInfoProvider {

    private final AppInfo mAppInfo;

    public DefaultAppInfoProvider(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    @Override
    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    @Override
    public Observable<AppInfo> appInfo() {
        // Emits the one app info, then completes, since this provider's app info never changes.
        return Observable.just(mAppInfo);
    }

    /** Its app info's event code: the app runs for no other. */
    @Override
    public String getLastEventCode() {
        return mAppInfo.getEventCode();
    }
}

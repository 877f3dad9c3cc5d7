package com.pritelor.core.model

import com.pritelor.core.LazyInitializer
import com.pritelor.library.feature.logging.CrashReportManager
import io.reactivex.schedulers.Schedulers

/**
 * Copies fields of the provided AppInfo into crash report attributes whenever the provider's
 * appInfo stream emits.
 */
class AppInfoLazyInit(private val crashReportManager: CrashReportManager) :
    LazyInitializer<AppInfoProvider>() {

    override fun run(appInfoProvider: AppInfoProvider) {
        // The work runs on the computation scheduler, so run returns before any attribute is
        // written; each emission writes the full set of attributes again.
        appInfoProvider.appInfo().subscribeOn(Schedulers.computation()).subscribe(
            { appInfo ->
                setCrashAttributes(appInfo)
            }, { e ->
                // errors are ignored
            }
        )
    }

    /**
     * Required fields are always written, while a missing event code or cluster group clears that
     * attribute, so a value from an earlier emission does not linger.
     */
    private fun setCrashAttributes(appInfo: AppInfo) {
        crashReportManager.setAttribute(
            "app_code",
            appInfo.appCode
        )
        appInfo.eventCode?.let { eventCode ->
            crashReportManager.setAttribute(
                "event_code",
                eventCode
            )
        } ?: crashReportManager.clearAttribute("event_code")

        appInfo.clusterGroup?.let { clusterGroup ->
            crashReportManager.setAttribute(
                "cluster_group",
                clusterGroup
            )
        } ?: crashReportManager.clearAttribute("cluster_group")
        crashReportManager.setAttribute(
            "eventbase_uri",
            appInfo.eventbaseUri
        )
        crashReportManager.setAttribute(
            "schedule_database_version",
            appInfo.scheduleDatabaseVersion
        )
        crashReportManager.setAttribute(
            "product_version",
            appInfo.productVersion
        )
    }

}

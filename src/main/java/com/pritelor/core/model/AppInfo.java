/*
 * Immutable holder of the six strings that describe the running app and event. Each value is set
 * once in the constructor and read back only through its getter, with no checks, so nulls pass
 * through unchanged.
 */
package com.pritelor.core.model;

/**
 * The app and event the app runs for. Event code and cluster group may be null.
 */
public class AppInfo {

    private final String appCode;
    private final String eventCode;
    private final String clusterGroup;
    private final String eventbaseUri;
    private final String scheduleDatabaseVersion;
    private final String productVersion;

    /**
     * Arguments are stored in the order given. All six are Strings, so the compiler does not catch
     * two of them swapped at a call site.
     */
    public AppInfo(String appCode, String eventCode, String clusterGroup, String eventbaseUri,
                   String scheduleDatabaseVersion, String productVersion) {
        this.appCode = appCode;
        this.eventCode = eventCode;
        this.clusterGroup = clusterGroup;
        this.eventbaseUri = eventbaseUri;
        this.scheduleDatabaseVersion = scheduleDatabaseVersion;
        this.productVersion = productVersion;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getClusterGroup() {
        return clusterGroup;
    }

    public String getEventbaseUri() {
        return eventbaseUri;
    }

    public String getScheduleDatabaseVersion() {
        return scheduleDatabaseVersion;
    }

    public String getProductVersion() {
        return productVersion;
    }
}

/*
 * Constants whose toString text is used as a provider key when subscribing through
 * LocationManager.
 */
package com.prisaza.dm.android.location;

public enum DefaultProviderTypes {
    MIST,
    GPS
}

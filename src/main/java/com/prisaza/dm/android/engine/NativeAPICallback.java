package com.prisaza.dm.android.engine;

/**
 * Marker for every listener the native API can register: {@link APIStatusCallback} and
 * {@link RuntimeCallback}.
 */
public interface NativeAPICallback {
}

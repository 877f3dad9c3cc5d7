package com.prisaza.dm.android.mapsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String DEEPMAP_SDK_VERSION_STRING = "3.1.7";
	public static final String DEEPMAP_VERSION_STRING = "DeepMap™ 3.1.7.LOCAL d88c23e8";
	public static final String GIT_REVISION_SHORT = "d88c23e8";
	public static final String BUILD_TYPE = "android";
	public static final String LIBRARY_PACKAGE_NAME = "com.prisaza.dm.android.mapsdk";
}

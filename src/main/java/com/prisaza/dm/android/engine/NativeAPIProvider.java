package com.prisaza.dm.android.engine;

/**
 * Gives access to the native runtime API outside the engine package.
 */
public class NativeAPIProvider {

    /**
     * @return the single native API instance
     */
    public static RuntimeAPI getInstance() {
        // This is the same object that NativeCore uses as its StatusAPI.
        return NativeAPIImpl.getInstance();
    }
}

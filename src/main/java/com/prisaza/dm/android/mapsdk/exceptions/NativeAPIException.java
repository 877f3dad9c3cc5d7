package com.prisaza.dm.android.mapsdk.exceptions;

/**
 * The base exception that all native API exceptions extend from.
 */
public abstract class NativeAPIException extends RuntimeException {

    /**
     * Instantiates a new native API exception with a given message.
     *
     * @param message the message
     */
    NativeAPIException(String message) {
        // Unchecked, so callers of the native API are never forced to catch or declare it.
        super(message);
    }

}

package com.prisaza.dm.android.mapsdk.exceptions;

/**
 * Thrown when the native API is called while no native engine exists.
 */
public class NativeAPIIllegalStateException extends NativeAPIException {

    /**
     * Instantiates a new exception with a given message.
     *
     * @param message the message
     */
    public NativeAPIIllegalStateException(String message) {
        // Because this is a NativeAPIException, callers that catch that type catch this one too.
        super(message);
    }
}

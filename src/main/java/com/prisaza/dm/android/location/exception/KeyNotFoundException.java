/*
 * Unchecked exception for a key that has no provider linked to it. The no-argument constructor
 * delegates to the message constructor with a fixed hint, and the others forward their arguments
 * to RuntimeException unchanged.
 */
package com.prisaza.dm.android.location.exception;

public class KeyNotFoundException extends RuntimeException {

	public KeyNotFoundException() {
		this("The provided key cannot be linked to a provider. Did you add the provider via LocationProviderFactory.setProvider(key, provider)?");
	}

	public KeyNotFoundException(String message) {
		super(message);
	}

	public KeyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeyNotFoundException(Throwable cause) {
		super(cause);
	}

	public KeyNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}

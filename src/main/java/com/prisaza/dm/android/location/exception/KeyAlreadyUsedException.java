/*
 * Unchecked exception signalling that a key already has a provider attached. The no-argument
 * constructor supplies a fixed default message, and the other constructors pass their arguments
 * straight to RuntimeException.
 */
package com.prisaza.dm.android.location.exception;

public class KeyAlreadyUsedException extends RuntimeException {

	public KeyAlreadyUsedException() {
		this("The key is already in use with a provider. This could be by a DefaultProviderType, please choose another key");
	}

	public KeyAlreadyUsedException(String message) {
		super(message);
	}

	public KeyAlreadyUsedException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeyAlreadyUsedException(Throwable cause) {
		super(cause);
	}

	public KeyAlreadyUsedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}

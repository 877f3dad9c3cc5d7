/*
 * Unchecked exception for a key whose provider is missing. As with the creation failure, the
 * single-String constructor takes the key, quoted inside a fixed message, rather than a full
 * message.
 */
package com.prisaza.dm.android.location.exception;

public class ProviderNotFoundException extends RuntimeException {

	public ProviderNotFoundException(String key) {
		super("The provider for the given key '" + key + "' could not be found");
	}

	public ProviderNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProviderNotFoundException(Throwable cause) {
		super(cause);
	}

	public ProviderNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}

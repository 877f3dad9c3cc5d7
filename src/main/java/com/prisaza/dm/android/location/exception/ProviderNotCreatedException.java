/*
 * Unchecked exception raised when a provider for a key cannot be built. The single-String
 * constructor treats its argument as the key and embeds it in a fixed message, so there is no
 * plain message-only form.
 */
package com.prisaza.dm.android.location.exception;

public class ProviderNotCreatedException extends RuntimeException {

	public ProviderNotCreatedException(String key) {
		super("The provider for key '" + key + "' could not be created");
	}

	public ProviderNotCreatedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProviderNotCreatedException(Throwable cause) {
		super(cause);
	}

	public ProviderNotCreatedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}

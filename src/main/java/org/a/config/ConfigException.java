/*
 * Unchecked exception for configuration failures; AppProperties wraps IOExceptions from reading
 * its properties file in it.
 */
package org.a.config;

public final class ConfigException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigException(Throwable cause) {
		super(cause);
	}

}

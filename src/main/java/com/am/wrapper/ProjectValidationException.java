package com.am.wrapper;

/**
 * The project's configuration or manifest is not what Wrapper needs.
 */
public class ProjectValidationException extends RuntimeException {

	public ProjectValidationException(String message) {
		super(message);
	}

	public ProjectValidationException(Throwable cause) {
		super(cause);
	}
}

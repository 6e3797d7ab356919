package com.elvodex.billing;

/**
 * Class to store information about an Exception that occurred during the validation
 * of an in-app purchase response.
 */
public class ValidationException extends Exception {

	/**
	 * Bumping this value breaks deserialisation of instances serialised with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a ValidationException with no message.
	 */
	public ValidationException() {
		// Used where the failure carries no detail beyond its type.
		super();
	}
	
	/**
	 * Creates a ValidationException with the corresponding message
	 */
	public ValidationException(String s) {
		super(s);
	}
}

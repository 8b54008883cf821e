package org.apache.a;

import java.nio.charset.CharacterCodingException;

/**
 * Signals an encoding or decoding error.
 *
 */
public class x extends CharacterCodingException {

	/**
	 * CharacterCodingException has no message constructor, so the text is kept here.
	 * getLocalizedMessage also returns it through getMessage.
	 */
	private final String a;
	

	/**
	 * Creates a new exception with the specified detail message.
	 *
	 * @param message The exception detail message
	 */
	public x(String message) {
		super();
		this.a = message;
		
	}

	/**
	 * Returns the message.
	 *
	 * @return The detailed message
	 */
	@Override
	public String getMessage() {
		return this.a;
	}

}

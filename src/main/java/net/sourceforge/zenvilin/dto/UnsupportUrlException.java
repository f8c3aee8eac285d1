/*
 * Exception for an unsupported URL. MESSAGE is its default text and is also passed directly to
 * failure listeners.
 */
package net.sourceforge.zenvilin.dto;

public class UnsupportUrlException extends Exception {
	private static final long serialVersionUID = -2885534496013200470L;

	public static String MESSAGE = "サポートしていないURLです。";

	public UnsupportUrlException() {
		super(MESSAGE);
	}
	
	public UnsupportUrlException(String message) {
		super(message);
	}
}

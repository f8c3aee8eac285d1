/*
 * Exception for a broadcaster that could not be resolved. Its MESSAGE is the default text and is
 * also sent directly to failure listeners.
 */
package net.sourceforge.zenvilin.dto;

public class ResolveFailureException extends Exception {
	private static final long serialVersionUID = -729060901223861189L;
	
	public static String MESSAGE = "配信者の特定が出来ませんでした。\n配信サイトがエラーページを返している可能性があります。";

	public ResolveFailureException() {
		super(MESSAGE);
	}
	
	public ResolveFailureException(String message) {
		super(message);
	}
}

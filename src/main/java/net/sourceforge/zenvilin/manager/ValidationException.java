/*
 * Checked exception carrying only a message, raised when validation fails.
 */
package net.sourceforge.zenvilin.manager;

public class ValidationException extends Exception {
	
    private static final long serialVersionUID = -2040890502642062539L;

	public ValidationException(String message) {
        super(message);
    }
}

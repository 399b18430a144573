// Stands in for at.jta.RegistryErrorException of the WinRegistry library (not served by any registry).
package at.jta;

/** Thrown when the registry store cannot be read or written. */
public class RegistryErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public RegistryErrorException(String message) {
		super(message);
	}
}

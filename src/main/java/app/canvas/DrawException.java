/*
 * Checked IOException for drawing failures; the two-argument form attaches the cause through
 * initCause after building the message.
 */
package app.canvas;

import java.io.IOException;

public class DrawException extends IOException {
	public DrawException(String message) {
		super(message);
	}

	public DrawException(String message, Throwable cause) {
		this(message);
		initCause(cause);
	}
}

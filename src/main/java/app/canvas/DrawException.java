package app.canvas;

import java.io.IOException;

/**
 * Being an IOException, it goes through existing I/O error handling.
 */
public class DrawException extends IOException {
	public DrawException(String string) {
		super(string);
	}

	public DrawException(String string, Throwable throwable) {
		this(string);
		initCause(throwable);
	}
}

package buffer;

import java.nio.ByteBuffer;

/**
 * The bytes of a document file, read from the wrapped buffer's position to its limit.
 */
public class DocumentBuffer {
	private final ByteBuffer buffer;

	private DocumentBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public static DocumentBuffer wrap(ByteBuffer buffer) {
		return new DocumentBuffer(buffer);
	}

	public byte[] getBytes() {
		// duplicate leaves the wrapped buffer's position untouched, so getBytes can be called
		// again and returns the same bytes.
		ByteBuffer copy = buffer.duplicate();
		byte[] bytes = new byte[copy.remaining()];
		copy.get(bytes);
		return bytes;
	}
}

/*
 * Encodes an object either into a Writer or to a String.
 */
package app.encoding;

import java.io.IOException;
import java.io.Writer;

public interface ValueEncoder {

	void encode(Object value, Writer writer) throws IOException;

	String encodeToString(Object value);
}

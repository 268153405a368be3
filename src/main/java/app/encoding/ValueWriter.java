/*
 * Writes booleans and strings, each returning a ValueWriter for chaining.
 */
package app.encoding;

import java.io.IOException;

public interface ValueWriter {

	ValueWriter writeBoolean(boolean boolValue) throws IOException;

	ValueWriter add(String value) throws IOException;
}

/*
 * Declares source(), which returns an A_2 and may throw IOException, and open().
 */
package app.network;

import java.io.IOException;

import okio.A_2;

public interface StreamingBody {

	A_2 source() throws IOException;

	void open();
}

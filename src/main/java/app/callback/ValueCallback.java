/*
 * Callback that writes its value into the given ValueSink.
 */
package app.callback;

public interface ValueCallback {

	void write(ValueSink valueSink);

}

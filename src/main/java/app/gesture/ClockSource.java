/*
 * Supplies wall-clock milliseconds from System.currentTimeMillis through one shared static
 * instance.
 */
package app.gesture;

public class ClockSource {

	private static ClockSource instance = new ClockSource();

	public static ClockSource getInstance() {
		return instance;
	}

	public long now() {
		return System.currentTimeMillis();
	}

}

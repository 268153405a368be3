/*
 * A TaskAction whose getDelay runs the callback on every call and then returns -1. The name and
 * repeating flag are passed to the superclass and also kept here.
 */
package app.task;

import G5.H_2;

public final class ScheduledAction extends TaskAction {

	final String name;
	final boolean repeating;
	final T5.a_2<H_2> callback;

	public ScheduledAction(String name, boolean repeating,
						   T5.a_2<H_2> callback) {
		super(name, repeating);
		this.name = name;
		this.repeating = repeating;
		this.callback = callback;
	}

	@Override
	public long getDelay() {
		callback.invoke();
		return -1;
	}
}

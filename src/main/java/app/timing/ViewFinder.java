/*
 * Looks up views by string id, sets int attributes, and registers view providers with a height.
 */
package app.timing;

import android.view.View;

public interface ViewFinder {

	public <T extends View> T findView(String id);

	public void setIntAttribute(String id, int value);

	public <T extends View> void setViewProvider(String id,
			ViewProvider<T> viewProvider, int height);

}

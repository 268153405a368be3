/*
 * Supplies a view of type T through getView.
 */
package app.timing;

import android.view.View;

public interface ViewProvider<T extends View> {

	T getView();

}

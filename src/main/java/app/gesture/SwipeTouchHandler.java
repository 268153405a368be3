/*
 * Starts a horizontal nested scroll once a drag qualifies and stops it when the gesture ends.
 * onTouchEvent must see every event of a gesture, since ACTION_DOWN sets the origin that later
 * moves are measured from. The dragging flag is shared with setDisallowIntercept.
 */
package app.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * Tracks touch events over a view and notices when a drag beyond the touch
 * slop is more horizontal than vertical.
 */
public class SwipeTouchHandler {

	private final View view;
	private final float touchSlop;
	private boolean dragging;
	private float downX;
	private float downY;

	public SwipeTouchHandler(View view) {
		this(view, getTouchSlop(view));
	}

	public SwipeTouchHandler(ViewPager view) {
		this(view, getTouchSlop(view));
	}

	private static int getTouchSlop(View view) {
		return ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
	}

	/**
	 * Takes the slop directly instead of reading it from ViewConfiguration.
	 */
	SwipeTouchHandler(View view, float touchSlop) {
		this.view = view;
		// Nested scrolling is enabled up front so the later start, dispatch and stop calls reach a
		// nested scrolling parent.
		ViewCompat.setNestedScrollingEnabled(this.view, true);
		this.touchSlop = touchSlop;
	}

	public void setDisallowIntercept(boolean disallowIntercept) {
		if (dragging && disallowIntercept) {
			// While dragging, this reports one pixel of unconsumed horizontal scroll, and nothing
			// consumed, to the parent.
			ViewCompat.dispatchNestedScroll(view, 0, 0, 1, 0, null);
		}
	}

	public void resetState() {
		dragging = false;
	}

	public void onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// Example: with a slop of 16, a move from (100,100) to (120,110) gives dx 20 and dy
			// 10, so the drag begins. The start runs once per gesture.
			if (!dragging && dx >= touchSlop && dx > dy) {
				dragging = true;
				ViewCompat.startNestedScroll(view, ViewCompat.SCROLL_AXIS_HORIZONTAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			ViewCompat.stopNestedScroll(view);
			break;
		}
	}

}

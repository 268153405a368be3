/*
 * Drives SwipeTouchHandler with synthetic MotionEvents on a view inside a parent that records
 * nested-scroll calls. The tests pin which gestures start a horizontal nested scroll (a move past
 * the touch slop that is wider than tall), what ends it (up or cancel, not a second pointer
 * lifting), and that setDisallowIntercept(true) reaches the parent as a nested scroll only while a
 * drag is running.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwipeTouchHandlerTest {

    /** Accepts horizontal nested scrolls and records what reaches it. */
    static class RecordingParent extends FrameLayout {
        final List<Integer> startedAxes = new ArrayList<>();
        final List<Integer> scrolledX = new ArrayList<>();
        int stops;

        RecordingParent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            startedAxes.add(axes);
            // Accepting only the horizontal axis means a vertical start would leave the view with
            // no nested-scrolling parent, which the assertions detect.
            return (axes & SCROLL_AXIS_HORIZONTAL) != 0;
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            scrolledX.add(dxUnconsumed);
        }

        @Override
        public void onStopNestedScroll(View child) {
            // The super call lets the ViewGroup clear its own nested-scroll state; stops counts
            // how often the handler ended a nested scroll.
            super.onStopNestedScroll(child);
            stops++;
        }
    }

    private RecordingParent parent;
    private View view;
    private SwipeTouchHandler handler;
    private int slop;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        parent = new RecordingParent(context);
        view = new View(context);
        parent.addView(view);
        handler = new SwipeTouchHandler(view);
        // Moves below are placed one pixel past or short of this slop.
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void touch(int action, float x, float y) {
        // Single-pointer event at (x, y); it is recycled after use because obtain takes events
        // from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        handler.onTouchEvent(event);
        event.recycle();
    }

    /** A second pointer at (x, 0) going down or up while the first stays at (0, 0). */
    private void secondPointer(int action, float x) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = x;
        // Shifting index 1 into the action marks the second pointer as the one going down or up;
        // the first pointer's coords keep their default of (0, 0).
        MotionEvent event = MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        handler.onTouchEvent(event);
        event.recycle();
    }

    private void startDrag() {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // dx is slop + 1 and dy is slop, so the move is both past the slop and wider than tall,
        // which is what starts the drag.
        touch(MotionEvent.ACTION_MOVE, slop + 1, slop);
    }

    @Test
    public void wideMovePastSlopStartsHorizontalNestedScrollThatLaterMovesKeep() {
        startDrag();
        assertTrue(view.hasNestedScrollingParent());
        assertEquals(List.of(View.SCROLL_AXIS_HORIZONTAL), parent.startedAxes);

        // A later tall move keeps the drag running: no stop reaches the parent.
        touch(MotionEvent.ACTION_MOVE, 0, 10 * slop);
        handler.setDisallowIntercept(true);
        // setDisallowIntercept(true) mid-drag dispatched exactly one nested scroll, whose
        // unconsumed x is 1.
        assertEquals(List.of(1), parent.scrolledX);
        assertEquals(0, parent.stops);
    }

    @Test
    public void tallMovesSmallMovesAndSecondPointerStartNothing() {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // Equal dx and dy of slop + 1 are not wider than tall, slop - 1 stays inside the slop, and
        // a wide second pointer is ignored: none of them starts a nested scroll.
        touch(MotionEvent.ACTION_MOVE, slop + 1, slop + 1);
        touch(MotionEvent.ACTION_MOVE, slop - 1, 0);
        secondPointer(MotionEvent.ACTION_POINTER_DOWN, 10 * slop);
        assertTrue(parent.startedAxes.isEmpty());
        assertFalse(view.hasNestedScrollingParent());
    }

    @Test
    public void upAndCancelStopTheDragButSecondPointerUpDoesNot() {
        startDrag();
        // Lifting only the second pointer leaves the drag running.
        secondPointer(MotionEvent.ACTION_POINTER_UP, 10 * slop);
        assertTrue(view.hasNestedScrollingParent());

        touch(MotionEvent.ACTION_UP, slop + 1, slop);
        assertFalse(view.hasNestedScrollingParent());
        // UP ends the nested scroll once; a fresh drag then starts a second one, and CANCEL ends
        // that too.
        assertEquals(1, parent.stops);

        startDrag();
        assertEquals(2, parent.startedAxes.size());
        touch(MotionEvent.ACTION_CANCEL, slop + 1, slop);
        assertFalse(view.hasNestedScrollingParent());
        assertEquals(2, parent.stops);
    }

    @Test
    public void disallowInterceptDispatchesNestedScrollOnlyWhileDragging() {
        // A nested scroll the handler did not start, so that a dispatch would reach the parent.
        view.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL);
        // Before any drag, setDisallowIntercept(true) dispatches nothing even though a nested
        // scroll is open.
        handler.setDisallowIntercept(true);
        startDrag();
        // false dispatches nothing either, even mid-drag.
        handler.setDisallowIntercept(false);
        assertTrue(parent.scrolledX.isEmpty());

        handler.setDisallowIntercept(true);
        assertEquals(List.of(1), parent.scrolledX);

        touch(MotionEvent.ACTION_UP, slop + 1, slop);
        // After UP ends the drag, a reopened nested scroll and another true still add nothing, so
        // the count stays at 1.
        view.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL);
        handler.setDisallowIntercept(true);
        assertEquals(1, parent.scrolledX.size());
    }
}

/*
 * Supplies a click listener that, on every click, creates a fresh PopupMenu anchored to the
 * clicked view with the current popupGravity, lets an optional MenuListener prepare it, calls b on
 * it, notifies the listener and keeps that menu as the latest. Listener and gravity are read at
 * click time, so they may be set before or after createClickListener; setters return this for
 * chaining.
 */
package app.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import menures.Offsets;
import menures.Styles;

public class PopupMenuButton {
    private final Context context;
    private final View anchor;
    private final ViewGroup container;
    private final int offsetX;
    private final int offsetY;

    @Nullable
    private PopupMenu popupMenu = null;

    @Nullable
    private MenuListener listener = null;

    private int gravity = Gravity.TOP | Gravity.LEFT;
    private int popupAnchorId = -1;
    private int alpha = 255;

    private int popupGravity = Gravity.BOTTOM | Gravity.LEFT;
    private int styleRes = Styles.popupMenu;

    @Nullable
    private View[] menuItems = null;

    @Nullable
    private View[] anchorViews = null;

    private boolean visible = false;

    public PopupMenuButton(@NonNull Context context, @NonNull View anchor,
                           @NonNull ViewGroup container) {
        // Delegates with the offsets taken from Offsets.x and Offsets.y.
        this(context, anchor, container, Offsets.x, Offsets.y);
    }

    public View.OnClickListener createClickListener() {
        return v -> {
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v, popupGravity);

            // The field is copied into a local so the null check and the call see the same value.
            MenuListener listener = this.listener;
            if (listener != null)
                listener.onBeforeShow(popupMenu);

            popupMenu.b();

            // Read again because onBeforeShow may have replaced or cleared the listener through
            // setListener.
            listener = this.listener;
            if (listener != null)
                listener.onShown();

            // Each click overwrites the stored menu with the new one.
            this.popupMenu = popupMenu;
        };
    }

    public PopupMenuButton setListener(@Nullable MenuListener listener) {
        this.listener = listener;
        return this;
    }


    public interface MenuListener {
        void onBeforeShow(@NonNull PopupMenu popupMenu);

        void onShown();

        /**
         * Gives an empty onShown, so a subclass implements only onBeforeShow.
         */
        abstract class EmptyMenuListener implements MenuListener {
            @Override
            public void onShown() {
            }
        }
    }

    public PopupMenuButton setGravity(int gravity) {
        // Only menus created by clicks after this call use the new value.
        this.popupGravity = gravity;
        return this;
    }

    public PopupMenuButton(@NonNull Context context, @NonNull View anchor,
                           @NonNull ViewGroup container, int offsetX, int offsetY) {
        this.context = context;
        this.anchor = anchor;
        this.container = container;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}

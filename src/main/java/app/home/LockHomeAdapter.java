/*
 * Shows notification rows under group headers in a RecyclerView and sends clears and opens back
 * out. Each NotificationItem picks its view type: removable items become headers with a clear-all
 * button, and the rest become rows with open and clear actions. Clears go to
 * NotificationLisenerIOSService as a list of keys under the extra "deletenotification". Opens and
 * row taps go to the ThemeListener. The items list is held by reference, and setItems swaps it and
 * redraws everything.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listener.ThemeListener;
import com.app.lockscreeniosdemo.service.NotificationLisenerIOSService;
import res.DimenIds;
import res.IdRes;
import res.LayoutIds;

import java.util.ArrayList;

public class LockHomeAdapter extends RecyclerView.Adapter {

    String TAG = "LockHomeRecycleAdapter";
    /**
     * Static, so all adapters share it. Each constructor call overwrites it with the item margin
     * plus the item offset dimension, both in pixels.
     */
    public static int itemOuterWidth;
    public Context context;
    public ArrayList<NotificationItem> items;
    /**
     * Screen width minus the margin on each side. For example, 1080 px wide with a 32 px margin
     * gives 1016.
     */
    private int itemWidth;
    public ThemeListener listener;
    public LockHomeAdapter(Context context, ArrayList<NotificationItem> items, ThemeListener listener) {
        this.items = items;
        this.context = context;


        int itemPadding = context.getResources().getDimensionPixelSize(DimenIds.itemHorizontalMargin);
        // Uses the system's display metrics rather than the passed context's.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        this.itemWidth = displayMetrics.widthPixels - itemPadding * 2;
        this.itemOuterWidth = itemPadding + this.context.getResources().getDimensionPixelSize(DimenIds.itemOffset);
        this.listener = listener;

    }

    /**
     * Replaces the list reference rather than copying it. notifyDataSetChanged rebinds every row,
     * so the click handlers read from the new list.
     */
    public void setItems(ArrayList<NotificationItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 0 is a header (removable true) and type 1 a notification row. The row constructor
     * leaves removable false, so rows always get type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (!items.get(position).removable) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Inflates by view type. Any other type returns null, but getItemViewType only yields 0 or 1.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        View v = null;

        if (type == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.notificationHeader, parent, false);

            return new HeaderViewHolder(v);

        } else if (type == 1) {

            v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.notificationItem, parent, false);
            final Context context = parent.getContext();

            // Sizes the item container to the screen width less the margin on both sides and
            // applies that margin, so each row has equal side gaps.
            RelativeLayout itemView = v.findViewById(IdRes.itemContainer);
            DisplayMetrics metrics = parent.getContext().getResources().getDisplayMetrics();
            int itemPadding = context.getResources().getDimensionPixelSize(DimenIds.itemHorizontalMargin);

            int itemWidth = metrics.widthPixels - itemPadding * 2;
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(itemPadding, 0, itemPadding, 0);
            itemView.setLayoutParams(p);

            return new ItemViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Log.i(TAG, "onBindViewHolder");


        NotificationItem item = items.get(position);

        // Dispatches on getItemViewType again, so each holder cast matches what onCreateViewHolder
        // built for this position.
        switch (getItemViewType(position)) {
            case 0:
                HeaderViewHolder h = (HeaderViewHolder) holder;
                h.title.setText(item.summary);
                h.deleteButton.setImageDrawable(item.icon);
                // The position is fixed at bind time, but items is read when the click happens, so
                // the keys come from whatever list is current then.
                h.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collect the keys of the rows that follow this header, up to the next header
                        ArrayList<String> deletedKeys = new ArrayList<>();
                        // Stops at the first removable item or the list end. For example, items
                        // [header, A, B, header, C] at position 0 collect the keys of A and B
                        // only.
                        for (int i = position + 1; (i < items.size()) && (!items.get(i).removable); i++) {
                            deletedKeys.add(items.get(i).key);
                        }

                        // If no rows follow the header, an empty list is still sent.
                        Intent intent = new Intent(context, NotificationLisenerIOSService.class);
                        intent.putStringArrayListExtra("deletenotification", deletedKeys);
                        context.startService(intent);
                    }
                });
                break;
            case 1:
                ItemViewHolder i = (ItemViewHolder) holder;
                i.icon.setImageDrawable(item.icon);
                i.titleText.setText(item.title);
                i.bodyText.setText(item.body);
                i.timeText.setText(item.time);
                i.subtitleText.setText(item.subtitle);

                // The open button reports the row's key with true, while tapping the row itself
                // reports the same key with false.
                i.actionsContainer.findViewById(IdRes.openButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNotificationClick(items.get(position).key, true);
                    }
                });
                // Sends a one-key list through the same extra the header button uses.
                i.actionsContainer.findViewById(IdRes.clearButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NotificationLisenerIOSService.class);
                        ArrayList<String> deletedKeys = new ArrayList<>();
                        deletedKeys.add(items.get(position).key);
                        intent.putStringArrayListExtra("deletenotification", deletedKeys);
                        context.startService(intent);
                    }
                });
                i.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNotificationClick(items.get(position).key, false);
                    }
                });

                break;
        }

    }

    /**
     * Holder for header rows: the title shows the summary, and the button shows the item's icon.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageButton deleteButton;

        public HeaderViewHolder(View v) {
            super(v);

            title = v.findViewById(IdRes.headerTitle);
            deleteButton = v.findViewById(IdRes.headerClearButton);
        }
    }

    /**
     * Holder for notification rows, with the views looked up once when the holder is created.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView titleText;
        TextView bodyText;
        TextView timeText;
        TextView subtitleText;
        View actionsContainer;
        /**
         * This field hides the inherited ViewHolder.itemView. Through an ItemViewHolder reference
         * it is the itemContainer view, so the row click listener attaches to that container
         * rather than to the inflated root.
         */
        View itemView;


        public ItemViewHolder(View v) {
            super(v);

            icon = v.findViewById(IdRes.itemIcon);
            titleText = v.findViewById(IdRes.itemTitle);
            bodyText = v.findViewById(IdRes.itemBody);
            timeText = v.findViewById(IdRes.itemTime);
            subtitleText = v.findViewById(IdRes.itemSubtitle);
            actionsContainer = v.findViewById(IdRes.itemActions);
            itemView = v.findViewById(IdRes.itemContainer);
            itemView.setClickable(true);


        }
    }
}

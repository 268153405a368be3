/*
 * Binds each asset file name in the list to a thumbnail that Glide loads from the app's asset
 * folder. Tapping a thumbnail starts the wallpaper preview with that name in the "image" extra.
 * The list is stored by reference, not copied, so a change to it shows only after the adapter is
 * notified, and the item count always follows its size.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lockscreeniosdemo.activity.PreviewWallpaperActivity;
import com.bumptech.glide.Glide;
import com.genius.inotify.notificationlockscreen.R;

import java.util.ArrayList;

/**
 * Thumbnails of the wallpapers bundled under assets/wallpaper; a tap opens the preview of that
 * wallpaper by its file name.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperHolder> {

    /**
     * Used to inflate the rows and to start the preview; every click listener captures this same
     * context.
     */
    private Context context;
    private ArrayList<String> names;

    /**
     * The flag only tells the home strip (true) from the other lists; the thumbnails and the tap
     * are the same in each.
     */
    public WallpaperAdapter(Context context, ArrayList<String> names, boolean homeStrip) {
        this.context = context;
        this.names = names;
    }

    @NonNull
    @Override
    public WallpaperHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false);
        return new WallpaperHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WallpaperHolder holder, int position) {
        // Final so the click listener below captures the name for this position at bind time; a
        // recycled holder gets a new listener on its next bind.
        final String name = names.get(position);
        Glide.with(context).load(Uri.parse("file:///android_asset/wallpaper/" + name)).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PreviewWallpaperActivity.class);
                intent.putExtra("image", name);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        ImageView image;

        WallpaperHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.wallpaper_image);
        }
    }
}

/*
 * Starts empty and shows nothing until setApps supplies a list, which it stores and redraws in
 * full. Each row shows only the app's name. A click builds a store intent from the app's package
 * name, trying the store app's scheme first and the web address second.
 */
package com.app.lockscreeniosdemo.trendingapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lockscreeniosdemo.adsmanage.AdsManager;
import com.genius.inotify.notificationlockscreen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The promoted apps; a tap opens the app's store page.
 */
public class TrendingAppAdapter extends RecyclerView.Adapter<TrendingAppAdapter.ViewHolder> {
  private final Context context;
  /**
   * Starts empty, not null, so getItemCount works before the first setApps.
   */
  private List<AdsManager.App> apps = new ArrayList<>();

  public TrendingAppAdapter(Context context) {
    this.context = context;
  }

  public void setApps(List<AdsManager.App> apps) {
    // Must not be null, since getItemCount calls size() on it.
    this.apps = apps;
    // A full refresh; the old and new lists are not compared.
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.trendingapp_item, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    AdsManager.App app = apps.get(position);
    holder.nameText.setText(app.name);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The store app may be missing; the store's web page is the fallback.
        try {
          context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)));
        } catch (ActivityNotFoundException e) {
          context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName)));
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return apps.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView nameText;

    ViewHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.tvAppName);
    }
  }
}

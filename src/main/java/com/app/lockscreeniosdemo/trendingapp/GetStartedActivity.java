/*
 * Shows a three-column grid of apps from the start-app list in AdsManager.appData. Tapping the
 * get-started text opens HomeActivity through AdsManager.startActivityWithAd, with
 * EXTRA_FROM_GET_STARTED set to true. The content view must be set before initViews looks up the
 * views. initViews must run before setupRecyclerView, which reads the recyclerView field that
 * initViews fills.
 */
package com.app.lockscreeniosdemo.trendingapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lockscreeniosdemo.activity.BaseActivity;
import com.app.lockscreeniosdemo.activity.HomeActivity;
import com.app.lockscreeniosdemo.adsmanage.AdsManager;
import com.genius.inotify.notificationlockscreen.R;

public class GetStartedActivity extends BaseActivity {

  TrendingAppAdapter adapter;
  private RecyclerView recyclerView;
  private TextView getStartedText;

  private void initViews() {
    LinearLayout adsLayout = findViewById(R.id.adsLayout);
    recyclerView = findViewById(R.id.recyclerView);
    getStartedText = findViewById(R.id.tvGetStarted);
  }

  public void setupRecyclerView() {
    // Three cells per row, so a list of seven apps shows as rows of 3, 3 and 1.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    adapter = new TrendingAppAdapter(this);
    recyclerView.setAdapter(adapter);

    adapter.setApps(AdsManager.appData.getStartAppList());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_started);
    AdsManager.setupAds(this, false);


    initViews();
    setupRecyclerView();
    getStartedText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent startApp = new Intent(GetStartedActivity.this, HomeActivity.class);
        // The boolean extra tells HomeActivity that it was opened from this screen.
        startApp.putExtra(AdsManager.EXTRA_FROM_GET_STARTED, true);
        AdsManager.startActivityWithAd(GetStartedActivity.this, startApp);
      }
    });
  }
}

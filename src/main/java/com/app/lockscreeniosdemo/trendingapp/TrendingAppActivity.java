/*
 * Shows a three-column grid of apps from AdsManager.appData. The EXTRA_SHOW_BACK_BUTTON intent
 * flag picks both the list and the visible navigation button. When the flag is true, the back
 * button and the in-app list are shown. When it is false or absent, the close button and the
 * start-app list are shown. Back calls onBackPressed and close calls finish. initViews must run
 * before setupRecyclerView and before the close listener is attached, because both use fields that
 * initViews sets.
 */
package com.app.lockscreeniosdemo.trendingapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lockscreeniosdemo.activity.BaseActivity;
import com.app.lockscreeniosdemo.adsmanage.AdsManager;
import com.genius.inotify.notificationlockscreen.R;

public class TrendingAppActivity extends BaseActivity {
  protected ImageView backButton;
  protected ImageView closeButton;
  private RecyclerView recyclerView;
  protected TrendingAppAdapter adapter;

  private void initViews() {
    backButton = findViewById(R.id.btnBack);
    closeButton = findViewById(R.id.btnClose);
    recyclerView = findViewById(R.id.recyclerView);


    // Only one of the two buttons is visible at a time. The hidden one is set to GONE, so it takes
    // no layout space.
    if (this.getIntent().getBooleanExtra(AdsManager.EXTRA_SHOW_BACK_BUTTON, false)) {
      closeButton.setVisibility(View.GONE);
      backButton.setVisibility(View.VISIBLE);
    } else {
      backButton.setVisibility(View.GONE);
      closeButton.setVisibility(View.VISIBLE);
    }
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrendingAppActivity.this.onBackPressed();
      }
    });
  }

  public void setupRecyclerView() {
    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    adapter = new TrendingAppAdapter(this);
    recyclerView.setAdapter(adapter);

    // This reads the same flag as initViews, so the list always matches the visible button: back
    // goes with the in-app list and close goes with the start-app list.
    if (this.getIntent().getBooleanExtra(AdsManager.EXTRA_SHOW_BACK_BUTTON, false)) {
      adapter.setApps(AdsManager.appData.getInAppList());
    } else {
      adapter.setApps(AdsManager.appData.getStartAppList());
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.trendingapp_activity);

    initViews();
    setupRecyclerView();
    // This listener is attached after initViews has run, because it needs the closeButton field
    // that initViews sets.
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrendingAppActivity.this.closeActivity();
      }
    });
  }

  public void closeActivity() {
    finish();
  }
}

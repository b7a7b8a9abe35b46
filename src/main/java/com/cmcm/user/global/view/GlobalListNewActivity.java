/*
 * Hosts a GlobalCountryFragment in content_layout, passing pageFrom as its source, and wires the
 * back button to finish. When pageFrom is 1 it reports the search source on create and reports the
 * time spent between onResume and onStop. Static launch helpers build intents carrying the click
 * time, a page-from byte and, in two of them, a start page that the fragment reads to style its
 * adapter. FixedSpeedScroller is a Scroller that replaces any requested duration with its own.
 */
package com.cmcm.user.global.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Scroller;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class GlobalListNewActivity extends BaseActivity
    implements View.OnClickListener, GlobalCountryFragment.OnMapClickListener
{

  private ImageView backButton;
  private GlobalCountryFragment fragment;
  /**
   * Start of the timed stay: set at construction and reset in onResume when pageFrom is 1.
   */
  private long startTime = System.currentTimeMillis();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_global_country);
    // Runs before pageFrom is read anywhere below.
    this.loadPageFrom();

    backButton = (ImageView) findViewById(R.id.iv_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GlobalListNewActivity.this.finish();
      }
    });

    Intent it = getIntent();
    long clickTime = System.currentTimeMillis();
    if(it != null) {
      clickTime = it.getLongExtra("global_click_time", clickTime);
    }
    fragment = GlobalCountryFragment.newInstance(this.pageFrom);

    fragment.mapClickListener = this;
    getSupportFragmentManager().beginTransaction().
        replace(R.id.content_layout, fragment).commitAllowingStateLoss();

    if (pageFrom == 1) {
      SearchDataReporter.reportSearchSource(1, "2", "", "");
    }
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onResume() {
    super.onResume();
    if (pageFrom == 1) {
      startTime = System.currentTimeMillis();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (pageFrom == 1) {
      // Example: resume at 1000 ms and stop at 4500 ms report 3500 ms under type 3; a zero or
      // negative span is not reported.
      long duration = System.currentTimeMillis() - startTime;
      if (duration > 0) {
        SearchDataReporter.reportSearchTime(3, duration);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }


  public static void launch(Context context, long clickTime) {
    Intent intent = new Intent(context, GlobalListNewActivity.class);
    intent.putExtra("global_click_time", clickTime);
    // The flag is added only for a non-Activity context, and only when OSVersionUtils.a() returns
    // true.
    if (!(context instanceof Activity)) {
      if (OSVersionUtils.a()) {
        intent.addFlags(268435456);
      }
    }
    context.startActivity(intent);
  }

  public static void launchAtPageOne(Context context, long clickTime) {
    // Page-from byte 0 with start page 1, whereas launchAtPage uses page-from byte 1 with the
    // caller's page; launch sets no start page, so the fragment falls back to 0.
    Intent intent = createIntentWithPageFrom(context, GlobalListNewActivity.class, (byte)0);
    intent.putExtra("global_click_time", clickTime);
    intent.putExtra("lm_view_start_page", (byte)1);
    context.startActivity(intent);
  }

  public static void launchAtPage(Context context, long clickTime, byte page) {
    Intent intent = createIntentWithPageFrom(context, GlobalListNewActivity.class, (byte)1);
    intent.putExtra("lm_view_start_page", page);
    intent.putExtra("global_click_time", clickTime);
    context.startActivity(intent);
  }

  /**
   * Both startScroll overloads pass scrollDuration in place of any requested duration, so every
   * scroll lasts the same time.
   */
  public static class FixedSpeedScroller extends Scroller {

    private int scrollDuration;

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
      super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    protected FixedSpeedScroller() {
      super(null);
    }
  }
}

/*
 * Shows one fixed policy or guide page in a web view, picked by an integer type extra. Callers go
 * through startWebViewActivity, which puts the type under WEB_TYPE. onCreate reads the type back,
 * loads the matching page with the user info string as its query, and sets the left title text to
 * match. The web view's own onResume and onPause are called by reflection from the activity's
 * matching lifecycle methods, and back navigation sets a slide animation after the base class's
 * handling.
 */
package com.cmcm.cmlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.common.webview.CMWebView;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.ServerAddressUtils;
import com.live.royal.R;

import java.lang.reflect.Method;

public class AboutWebViewActivity extends BaseActivity {

  /**
   * Intent extra key; its value must be one of the type constants below, or onCreate loads
   * nothing.
   */
  public static final String WEB_TYPE = "WEB_TYPE";
  public static final int TERMS_SERVICES = 1;
  public static final int EULA = 2;
  public static final int PRIVACY = 3;
  public static final int COMMUNITY_POLICY = 4;
  public static final int GENERAL_CONTEST = 5;
  public static final int VOILATION = 6;
  public static final int GUIDE = 7;
  public static final int ADVOCATE = 8;
  public static final int PARENTS_GUIDE = 9;
  private TextView titleLeft;
  private CMWebView webView;

  /**
   * The new-task flag lets this be started from a non-Activity context such as an application
   * context.
   */
  public static void startWebViewActivity(Context context, int type) {
    Intent intent = new Intent(context, AboutWebViewActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(WEB_TYPE, type);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_about_webview);
    webView = (CMWebView) findViewById(R.id.webView1);


    findViewById(com.vk.sdk.R.id.title);


    View leftClick = findViewById(R.id.left_area);
    leftClick.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        finish();

      }
    });
    // The header keeps only the left text, which each case below fills with the page title; the
    // middle and right texts are hidden.
    titleLeft = (TextView) findViewById(R.id.title_left);
    titleLeft.setVisibility(View.VISIBLE);
    TextView textMiddle = (TextView) findViewById(R.id.title_text);
    textMiddle.setVisibility(View.GONE);
    TextView ivRight = (TextView) findViewById(R.id.title_right);
    ivRight.setVisibility(View.GONE);


    // A missing extra yields -1, which falls to the empty default case: the page stays blank and
    // the left title keeps its layout text.
    int type = getIntent().getIntExtra(WEB_TYPE, -1);

    switch (type) {
      // Each URL is a base plus a path ending in "?" followed by Commons.getUserInfoString(), so
      // that string is the whole query. Terms and privacy use a fixed host; the other cases build
      // on ServerAddressUtils.getPortalBaseUrl().
      case TERMS_SERVICES:
        webView.loadUrl(
            "https://www.app-site.example/protocol/terms.html?" + Commons
                .getUserInfoString());

        titleLeft.
            setText(R.string.policy_login_term_of_service);
        break;
      case EULA:
        webView.loadUrl(
            ServerAddressUtils.getPortalBaseUrl() + "/protocol/eula.html?"
                + Commons.getUserInfoString());
        titleLeft.setText(R.string.text_eula);
        break;
      case PRIVACY:
        webView.loadUrl(
            "https://www.app-site.example/protocol/privacy.html?" + Commons
                .getUserInfoString());
        titleLeft.setText(R.string.text_privacy);
        break;
      case COMMUNITY_POLICY:
        webView.loadUrl(
            ServerAddressUtils.getPortalBaseUrl() + "/protocol/community_policy.html?"
                + Commons.getUserInfoString());
        titleLeft.setText(R.string.community_policy);
        break;

      case GENERAL_CONTEST:
        webView.loadUrl(
            ServerAddressUtils.getPortalBaseUrl() + "/protocol/general_contest_rules.html?"
                + Commons.getUserInfoString());
        titleLeft.setText(R.string.general_contest_rule);
        break;
      case VOILATION:
        webView.loadUrl(
            ServerAddressUtils.getPortalBaseUrl() + "/protocol/violationpolicy.html?"
                + Commons.getUserInfoString());
        titleLeft.setText(R.string.broadcaster_violation_policy);
        break;
      case GUIDE:
        webView.loadUrl(
            ServerAddressUtils.getPortalBaseUrl() + "/protocol/guidelines.html?"
                + Commons.getUserInfoString());
        titleLeft.setText(R.string.about_us_item_guide_line);
        break;
      case ADVOCATE:
        webView.loadUrl(
            ServerAddressUtils.getPortalBaseUrl() + "/protocol/safetyadvocateapplicant.html?"
                + Commons.getUserInfoString());
        titleLeft.setText(R.string.about_us_item_advocate);
        break;
      case PARENTS_GUIDE:
        webView.loadUrl(
            ServerAddressUtils.getPortalBaseUrl() + "/protocol/parentsguide.html?"
                + Commons.getUserInfoString());
        titleLeft.
            setText(R.string.about_us_item_parents_guide);
        break;

      default:
    }

  }

  @Override
  public void onResume() {
    super.onResume();

    // The web view's onResume is looked up and called by reflection; if the lookup or call fails,
    // the Throwable is dropped and the activity still resumes.
    try {
      Method onResume = webView.getClass().getMethod("onResume");
      onResume.invoke(webView);
    } catch (Throwable t) {
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // Same reflective call as in onResume, pausing the web view; failures are ignored.
      Method onPause = webView.getClass().getMethod("onPause");
      onPause.invoke(webView);
    } catch (Throwable t) {
    }
  }

  @Override
  public void onBackPressed() {
    // The base onBackPressed already finishes with its own transition; this call sets the slide
    // pair again after it.
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
  }
}

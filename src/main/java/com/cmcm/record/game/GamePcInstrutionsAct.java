/*
 * Shows the push URL for going live from a PC, taken from the "upliveUrl" extra that start() puts
 * in. The back button closes the screen, and the share button mails the URL to the logged-in
 * account's email through any app that accepts mailto. A link view opens a help page. The
 * start-live button is hidden on this screen.
 */
package com.cmcm.record.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.LowMemImageView;

public class GamePcInstrutionsAct extends BaseActivity implements View.OnClickListener {

	private View backButton;
    private LowMemImageView shareButton;
    private TextView startLiveView;
    private TextView detailUrlView;
	private View pcTipRoot;
	private String upliveUrl;
	private TextView pushUrlView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uplive_prepare_pc_layout);
		Intent intent = getIntent();
		// With no extra, upliveUrl stays null and the URL view shows empty text.
		if(intent != null){
			upliveUrl = intent.getStringExtra("upliveUrl");
		}
		pcTipRoot = findViewById(R.id.pc_tip_root);
		pcTipRoot.setVisibility(View.VISIBLE);
        backButton = findViewById(R.id.pc_back);
        pushUrlView = (TextView) findViewById(R.id.tv_push_url);
        pushUrlView.setText(upliveUrl);
        shareButton = (LowMemImageView) findViewById(R.id.iv_pc_share);
        startLiveView = (TextView) findViewById(R.id.txt_pc_video_start_live);
        startLiveView.setVisibility(View.GONE);
        detailUrlView = (TextView) findViewById(R.id.tv_detail_url);
        // OR-ing the flag keeps the existing paint flags and adds an underline.
        detailUrlView.setPaintFlags(detailUrlView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        detailUrlView.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == shareButton) {
            // Recipient, subject and body all go into the intent. The mailto address in the data
            // is the same login email as EXTRA_EMAIL, so the user mails the URL to themselves.
            String[] tos = { AccountActionSdkUtil.getLoginEmail(this) };

            final String ACTION = Intent.ACTION_SENDTO;

            Intent intent = new Intent(ACTION);
            StringBuilder builder = new StringBuilder();
            builder.append("mailto:");
            builder.append(AccountActionSdkUtil.getLoginEmail(this));
            Uri data = Uri.parse(builder.toString());
            intent.setData(data);

            intent.putExtra(Intent.EXTRA_EMAIL, tos);
            intent.putExtra(Intent.EXTRA_SUBJECT, "URL address");
            builder = new StringBuilder();
            builder.append("URL address : ");
            builder.append(upliveUrl);
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

            try {
                // If no app handles mailto, the exception is caught below and the tap does
                // nothing.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can handle the mailto intent.
            }
        } else if (v == detailUrlView) {
            // Opens the FAQ page through ActivityAct.launchWithTitle with an empty title.
            ActivityAct.launchWithTitle(this, "http://www.videoapp.example/faq/game.html", "");
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * Entry point for opening this screen: callers pass the URL here, not through a hand-made
     * intent, so the extra key matches what onCreate reads.
     */
    public static void start(Context context, String upliveUrl) {
		Intent intent = new Intent(context, GamePcInstrutionsAct.class);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the
		// Android versions where OSVersionUtils reports it is required.
		if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.putExtra("upliveUrl", upliveUrl);
		context.startActivity(intent);
	}
}

/*
 * Shows a grid of bonus gifts for a video and returns the chosen gift to the caller. onCreate
 * reads "vid" and "countryCode" from the intent and sends a QueryBonusGiftListMessageV2. When that
 * query succeeds, its callback adds a GiftGridFragment to the bonus layout. Clicking a gift sets
 * RESULT_OK with "gift_id" and "gift_url" extras and finishes. The back button finishes without
 * setting a result.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.activity.GiftGridFragment;
import com.torrovex.cmvideo.chat.gift_v2.QueryBonusGiftListMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

import java.util.ArrayList;

public class BonusSelectGiftActivity extends BaseActivity implements View.OnClickListener{
    private FrameLayout bonusLayout;
    private String videoId;
    private String countryCode;
    private ImageView backButton;

    /**
     * Replaced by the server's list once the query succeeds.
     */
    ArrayList<IGiftComBo> gifts = new ArrayList<>();
    GiftGridFragment giftFragment;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_bonus_select);
        Intent intent = getIntent();
        // With no intent, videoId stays null and the query is sent with a null video id.
        if (intent != null) {
            videoId = intent.getStringExtra("vid");
            countryCode = intent.getStringExtra("countryCode");
        }
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        bonusLayout = (FrameLayout) findViewById(R.id.layout_bonus_select);
        bonusLayout.setVisibility(View.VISIBLE);
        QueryBonusGiftListMessageV2 msg = new QueryBonusGiftListMessageV2(videoId, new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object data) {
                // The result is posted through mainHandler before any fragment work, so the
                // transaction runs on that handler's thread and not on the thread that delivered
                // the callback.
                mainHandler.post(new Runnable() {
                    public void run() {
                        // The response can arrive after the user has left, so fragment work is
                        // skipped once the activity is finishing or destroyed.
                        if(!isFinishing() && !isDestroyed() && !destroyed){
                            // Only code 1 with a Result object shows the grid; any other outcome
                            // leaves the layout empty and shows no message.
                            if(code == 1 && data != null && data instanceof QueryBonusGiftListMessageV2.Result){
                                QueryBonusGiftListMessageV2.Result queryBonusGiftListResult = (QueryBonusGiftListMessageV2.Result) data;
                                gifts = queryBonusGiftListResult.giftList;

                                giftFragment = GiftGridFragment.newInstance(gifts, giftListener, 4);
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.add(R.id.layout_bonus_select, giftFragment);
                                // commitAllowingStateLoss lets the commit go through even after
                                // the activity state has been saved, where commit() would throw.
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(msg);
    }

    /**
     * This field is initialised when the activity is constructed, so it is already non-null when
     * onCreate's callback passes it to the fragment.
     */
    GiftGridFragment.GiftGridInterface giftListener = new GiftGridFragment.GiftGridInterface() {
        public final void onGiftClicked(GiftGridFragment.GiftClickedEvent giftClickedEvent) {
            Intent sendIntent = new Intent();
            sendIntent.putExtra("gift_id", giftClickedEvent.gift.getId());
            sendIntent.putExtra("gift_url", giftClickedEvent.gift.getImageUrl());
            setResult(RESULT_OK, sendIntent);
            finish();
        }
    };

    public void onClick(View view) {
        // Only the back button registers this listener, so other views never reach this method.
        if (view == backButton) {
            finish();
            return;
        }
    }
}

/*
 * Inflates the life-card layout into this FrameLayout, passes clicks on the card area to an
 * optional LifeCardCallBack, and shows a life count as a signed number. setLife only changes the
 * label text.
 */
package com.cmcm.game.trivia.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;

public class TriviaLifeCardLayout extends FrameLayout {

    private View lifeCardView;
    private TextView lifeText;
    private View moreView;

    private LifeCardCallBack callBack;

    public interface LifeCardCallBack {
        void onLifeCardClick();
    }

    public TriviaLifeCardLayout(@NonNull Context context) {
        super(context);
        // Passing this as the root attaches the inflated views as children, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_live_trivia_life_card,this);
        lifeCardView = findViewById(R.id.trivia_life_rel);
        lifeText = (TextView) findViewById(R.id.trivia_life_txt);
        moreView = findViewById(R.id.trivia_life_more);
        lifeCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setLifeCardCallBack is called are ignored.
                if (callBack != null) {
                    callBack.onLifeCardClick();
                }
            }
        });
    }

    public void setLifeCardCallBack(LifeCardCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLife(int life) {
        // The count is always prefixed with a plus sign, so setLife(3) shows "+3" and setLife(0)
        // shows "+0".
        String lifeStr = "+"+String.valueOf(life);
        lifeText.setText(lifeStr);
    }

}

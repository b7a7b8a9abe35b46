/*
 * Shows up to three winner avatars, or an empty-state text when there are no winners.
 */
package com.cmcm.game.trivia.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.game.trivia.data.TriviaTopWinnersBo;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;

import java.util.List;

/**
 * Trivia 页面奖励榜单信息
 */

public class TriviaTopWinersLayout extends FrameLayout {

    private View contentLayout;
    private TextView emptyText;

    private RoundImageView firstWinnerImage;

    private RoundImageView secondWinnerImage;
    private ImageView secondRankBadge;

    private RoundImageView thirdWinnerImage;
    private ImageView thirdRankBadge;


    /**
     * Only the first three entries are used. With one entry the second and third avatars and their
     * badges are hidden, and with two only the third ones are. This method never makes those views
     * visible again.
     */
    public void setTopWinersData(List<TriviaTopWinnersBo> winnersBoList) {
        if (winnersBoList != null && !winnersBoList.isEmpty()) {

            final String face = winnersBoList.get(0).access_face("", 1);
            firstWinnerImage.displayImage(face, R.drawable.default_icon);

            if (winnersBoList.size() > 1) {
                final String face1 = winnersBoList.get(1).access_face("", 1);
                secondWinnerImage.displayImage(face1, R.drawable.default_icon);
            } else {
                secondWinnerImage.setVisibility(GONE);
                secondRankBadge.setVisibility(GONE);
            }

            if (winnersBoList.size() > 2) {
                final String face2 = winnersBoList.get(2).access_face("", 1);
                thirdWinnerImage.displayImage(face2, R.drawable.default_icon);
            } else {
                thirdWinnerImage.setVisibility(GONE);
                thirdRankBadge.setVisibility(GONE);
            }


        } else {
            // A null or empty list hides the whole content and shows the empty text instead.
            contentLayout.setVisibility(GONE);
            emptyText.setVisibility(VISIBLE);
        }

    }

    protected TriviaTopWinersLayout() {
        super(null);
    }
}

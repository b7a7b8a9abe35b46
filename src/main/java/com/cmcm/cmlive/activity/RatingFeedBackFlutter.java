/*
 * Shows the act_flutter_rating layout on creation; the static strings name action and field keys,
 * and ratingCount holds the same RATING_COUNT key that RatingFeedBackAct uses.
 */
package com.cmcm.cmlive.activity;

import android.os.Bundle;

import com.live.royal.R;

public class RatingFeedBackFlutter extends BaseActivity {

    static private String actionPost = "action_post";
    static private String actionBack = "action_back";
    static private String actionString = "action_string";
    static private String detail = "detail";
    static private String email = "email";

    static private String ratingCount = "RATING_COUNT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flutter_rating);
    }
}

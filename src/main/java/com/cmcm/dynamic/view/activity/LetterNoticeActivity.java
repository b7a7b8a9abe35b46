package com.cmcm.dynamic.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.dynamic.view.fragment.LetterNoticeCommentFra;
import com.cmcm.dynamic.view.fragment.LetterNoticeFollowFra;
import com.cmcm.dynamic.view.fragment.LetterNoticeGiftFra;
import com.cmcm.dynamic.view.fragment.LetterNoticeLikeFra;
import com.cmcm.util.OSVersionUtils;

/**
 * The moment notices: likes, comments, gifts and greetings, one page each; it opens on the page
 * of the entrance it was launched from (0 likes, 1 comments, 2 views, 3 greetings).
 */
public class LetterNoticeActivity extends BaseActivity {

    private static final String EXTRA_ENTRANCE = "extra_entrance";
    private static final String EXTRA_LIKE_COUNT = "extra_like_count";
    private static final String EXTRA_COMMENT_COUNT = "extra_comment_count";
    private static final String EXTRA_VIEW_COUNT = "extra_view_count";

    private ViewPager viewPager;

    public static void launch(Context context, int entrance, long newLikeCount, long newCommentCount, long newViewCount) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, LetterNoticeActivity.class, (byte) 0);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        intent.putExtra(EXTRA_LIKE_COUNT, newLikeCount);
        intent.putExtra(EXTRA_COMMENT_COUNT, newCommentCount);
        intent.putExtra(EXTRA_VIEW_COUNT, newViewCount);
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        setContentView(viewPager);
        final Fragment[] pages = {new LetterNoticeLikeFra(), new LetterNoticeCommentFra(),
                new LetterNoticeGiftFra(), new LetterNoticeFollowFra()};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        int entrance = getIntent().getIntExtra(EXTRA_ENTRANCE, 0);
        if (entrance >= 0 && entrance < pages.length) {
            viewPager.setCurrentItem(entrance);
        }
    }
}

package com.cmcm.user;

import android.view.View;

import com.cmcm.record.game.smarttablayout.SmartTabLayout;
import com.cmcm.util.LanguageUtil;

/**
 * Shows the edge shadows that hint there are more tabs scrolled out of view; in right-to-left
 * layouts the left and right sides swap.
 */
final class HomePageFra$2 implements SmartTabLayout.OnScrollChangeListener {
    final HomePageFra homePage;
    HomePageFra$2(HomePageFra homePage){
        this.homePage = homePage;
    }

    @Override
    public final void onScrollChanged(int scrollX) {
        if (LanguageUtil.isRtlLayout()) {
            if (scrollX > 0) {
                if (homePage.rightShadowView != null) homePage.rightShadowView.setVisibility(View.VISIBLE);
                int tabLayoutWidth = homePage.tabLayout.getWidth();
                int childCount = homePage.tabLayout.getChildCount();
                if (childCount > 0) {
                    View view = homePage.tabLayout.getChildAt(childCount - 1);
                    if (view != null) {
                        // The strip still has hidden tabs past the edge while the scroll offset
                        // plus the visible width is less than the last tab's right edge, e.g. 100
                        // + 720 < 900.
                        int visibleSize = scrollX + tabLayoutWidth;
                        int viewWidth = view.getRight();
                        if (visibleSize < viewWidth) {
                            if (homePage.leftShadowView != null) homePage.leftShadowView.setVisibility(View.VISIBLE);
                        } else {
                            if (homePage.leftShadowView != null) homePage.leftShadowView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (homePage.rightShadowView != null) homePage.rightShadowView.setVisibility(View.GONE);
            }
        } else {
            // At scrollX 0 the start edge is fully shown, so its shadow hides; the end shadow is
            // only updated while scrolled.
            if (scrollX > 0) {
                if (homePage.leftShadowView != null) homePage.leftShadowView.setVisibility(View.VISIBLE);
                int tabLayoutWidth = homePage.tabLayout.getWidth();
                int childCount = homePage.tabLayout.getChildCount();
                if (childCount > 0) {
                    View view = homePage.tabLayout.getChildAt(childCount - 1);
                    if (view != null) {
                        int visibleSize = scrollX + tabLayoutWidth;
                        int viewWidth = view.getRight();
                        if (visibleSize < viewWidth) {
                            if (homePage.rightShadowView != null) homePage.rightShadowView.setVisibility(View.VISIBLE);
                        } else {
                            if (homePage.rightShadowView != null) homePage.rightShadowView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (homePage.leftShadowView != null) homePage.leftShadowView.setVisibility(View.GONE);
            }
        }
    }
}

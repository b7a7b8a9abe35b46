/*
 * Fades the profile page's title bar in as the list scrolls, driven by the header view's top
 * offset. Each onScroll sets the title background alpha. It then switches the QR, edit, settings
 * and gender icons, the name color and the divider to a dark set when the bar is fully opaque, and
 * to a light set when alpha is at most 0.3. Finally it forwards the scroll to the level rating
 * manager if one exists.
 */
package com.cmcm.user.personal.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;

final class MyAttributeFragmentTitleFadeScrollListener implements AbsListView.OnScrollListener {
    final MyAttributeFragment fragment;

    MyAttributeFragmentTitleFadeScrollListener(MyAttributeFragment attributeFragment) {
        this.fragment = attributeFragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {
        // The header's top offset drives the title bar fade; scrollToTitleAlpha maps it to an alpha.
        int top = this.fragment.headerView.getTop();
        this.fragment.titleBgView.setVisibility(View.VISIBLE);
        this.fragment.titleBgView.setAlpha(MyAttributeFragment.scrollToTitleAlpha(top));
        // Between 0.3 and 1.0 neither branch runs, so the icons keep whichever set was applied
        // last. For example, at alpha 0.6 only the background alpha changes.
        float alpha = MyAttributeFragment.scrollToTitleAlpha(top);
        if (alpha >= 1.0f) {
            this.fragment.qrImg.setImageResource(R.drawable.icon_profile_qr_black);
            this.fragment.editImg.setImageResource(R.drawable.mine_editor_black);
            this.fragment.settingImg.setImageResource(R.drawable.ic_settings_black);
            // The name animation is on only when the current account has a non-null optionalRight
            // with flash name enabled. The second argument is -16777216, the ARGB int 0xFF000000.
            this.fragment.titleNameTv.setAnimatorState(AccountManager.getInstance().getCurrentAccount().optionalRight != null
                    && AccountManager.getInstance().getCurrentAccount().optionalRight.isFlashNameEnabled(), -16777216);
            // A result of -1 hides the gender view; any other value is shown as its image.
            int icon = AccountInfo.getGenderIcon(AccountManager.getInstance().getCurrentAccount().sex, 6);
            if (icon != -1) {
                this.fragment.genderImg.setVisibility(View.VISIBLE);
                this.fragment.genderImg.setImageResource(icon);
            } else {
                this.fragment.genderImg.setVisibility(View.GONE);
            }
            this.fragment.titleDivider.setVisibility(View.VISIBLE);
        } else if (MyAttributeFragment.scrollToTitleAlpha(top) <= 0.3f) {
            this.fragment.qrImg.setImageResource(R.drawable.icon_profile_qr_white);
            this.fragment.editImg.setImageResource(R.drawable.mine_editor_white);
            this.fragment.settingImg.setImageResource(R.drawable.ic_settings_white);
            // Mirrors the opaque branch, but passes -1 (0xFFFFFFFF) as the name color, uses gender
            // icon variant 3 and hides the divider.
            this.fragment.titleNameTv.setAnimatorState(AccountManager.getInstance().getCurrentAccount().optionalRight != null
                    && AccountManager.getInstance().getCurrentAccount().optionalRight.isFlashNameEnabled(), -1);
            int genderIcon = AccountInfo.getGenderIcon(AccountManager.getInstance().getCurrentAccount().sex, 3);
            if (genderIcon != -1) {
                this.fragment.genderImg.setVisibility(View.VISIBLE);
                this.fragment.genderImg.setImageResource(genderIcon);
            } else {
                this.fragment.genderImg.setVisibility(View.GONE);
            }
            this.fragment.titleDivider.setVisibility(View.GONE);
        }
        // levelRatingManager can be null, so the scroll position is forwarded only when it exists.
        if (this.fragment.levelRatingManager != null) {
            this.fragment.levelRatingManager.onListScrolled(view, firstVisibleItem);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

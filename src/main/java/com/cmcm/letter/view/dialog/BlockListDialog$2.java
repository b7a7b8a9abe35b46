package com.cmcm.letter.view.dialog;

import android.support.v4.view.ViewPager;

/**
 * Keeps currentPage and the cursor in step with the pager.
 */
final class BlockListDialog$2 implements ViewPager.OnPageChangeListener {
   final BlockListDialog owner;

   BlockListDialog$2(BlockListDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void onPageScrollStateChanged(int state) {
   }

   @Override
   public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public final void onPageSelected(int position) {
      // previousPage must be saved before currentPage is overwritten, or the offset would always
      // be zero.
      this.owner.previousPage = this.owner.currentPage;
      this.owner.currentPage = position;
      // Reselecting the same page starts no animation; only the colors are refreshed.
      if (this.owner.previousPage != this.owner.currentPage) {
         BlockListDialog.access$5900(this.owner, this.owner.currentPage - this.owner.previousPage);
      }

      this.owner.updateTabColors();
   }
}

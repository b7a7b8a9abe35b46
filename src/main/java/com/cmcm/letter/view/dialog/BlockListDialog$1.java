package com.cmcm.letter.view.dialog;

import com.cmcm.live.utils.DimenUtils;

/**
 * Places the tab cursor after layout, once the tab views have real bounds.
 */
final class BlockListDialog$1 implements Runnable {
   final BlockListDialog owner;

   BlockListDialog$1(BlockListDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // The tabs are taken as equal thirds of the screen width, e.g. 1080px gives 360px per tab.
      this.owner.tabWidth = DimenUtils.getScreenWidth() / 3;
      // 12dp is subtracted from the first tab's center, presumably to center a 24dp-wide cursor.
      int textCenter = (this.owner.disableTxt.getLeft() + this.owner.disableTxt.getRight()) / 2 - DimenUtils.dpToPx(12.0F);
      this.owner.cursorView.setTranslationX((float)(textCenter + this.owner.currentPage * this.owner.tabWidth));
   }
}

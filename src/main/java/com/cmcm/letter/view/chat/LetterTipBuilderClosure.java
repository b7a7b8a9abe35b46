package com.cmcm.letter.view.chat;

import android.view.View;

/**
 * Click handler for one tip item, routing by item type: 1 save, 2 delete, 3 report.
 */
class LetterTipBuilderClosure implements View.OnClickListener {
    final LetterTipBuilder builder;
    final LetterTipItem item;

    LetterTipBuilderClosure(LetterTipBuilder letterTipBuilder, LetterTipItem letterTipItem) {
        this.builder = letterTipBuilder;
        this.item = letterTipItem;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, or an unknown type, the click does nothing.
        if (this.builder.clickListener != null) {
            if (this.item.type == 1) {
                this.builder.clickListener.onSave(this.builder.chatInfo);
            } else if (this.item.type == 2) {
                this.builder.clickListener.onDelete(this.builder.chatInfo);
            } else if (this.item.type == 3) {
                this.builder.clickListener.onReport(this.builder.chatInfo);
            }
        }
    }
}

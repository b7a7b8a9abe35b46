/*
 * Collects tip menu items for a chat message and turns a click on one into a save, delete or
 * report call on the registered listener. Each click handler reads the builder's listener and chat
 * info when clicked, not when it is created.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import android.view.View;

public class LetterTipBuilder {
    OnLetterTipClickListener clickListener;
    LetterChatInfo chatInfo;
    Context context;
    List<LetterTipItem> tipItems = new ArrayList();

    public interface OnLetterTipClickListener {
        void onDelete(LetterChatInfo letterChatInfo);

        void onReport(LetterChatInfo letterChatInfo);

        void onSave(LetterChatInfo letterChatInfo);
    }

    public LetterTipBuilder(Context context) {
        this.context = context;
    }

    /**
     * Appends, so repeated calls add up; null is ignored, and the builder is returned for
     * chaining.
     */
    public final LetterTipBuilder addTipItems(List<LetterTipItem> items) {
        if (items != null) {
            this.tipItems.addAll(items);
        }
        return this;
    }

    static class TipItemClickListener implements View.OnClickListener {
        final LetterTipBuilder builder;
        final LetterTipItem item;

        TipItemClickListener(LetterTipBuilder letterTipBuilder, LetterTipItem letterTipItem) {
            this.builder = letterTipBuilder;
            this.item = letterTipItem;
        }

        @Override
        public void onClick(View v) {
            // Type codes follow LetterTipManager: 1 is save, 2 is delete and 3 is report. Other
            // codes, or a missing listener, do nothing.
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
}

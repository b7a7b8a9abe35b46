package com.cmcm.letter.view.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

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
     * A null list is skipped; items are appended, so repeated calls add duplicates. Returns this
     * for chaining.
     */
    public final LetterTipBuilder addTipItems(List<LetterTipItem> items) {
        if (items != null) {
            this.tipItems.addAll(items);
        }
        return this;
    }
}

/*
 * Lazily created singleton holding the shared list of tip menu items. Each init call clears and
 * refills that list, so the last call wins for every holder of the manager.
 */
package com.cmcm.letter.view.chat;

import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class LetterTipManager {
    static LetterTipManager instance;
    List<LetterTipItem> tips = new ArrayList();

    private LetterTipManager() {
        initTips(true);
    }

    /**
     * Synchronized so concurrent first calls build one instance, which starts with all three
     * items.
     */
    public static synchronized LetterTipManager getInstance() {
        if (instance == null) {
            instance = new LetterTipManager();
        }
        return instance;
    }

    public final LetterTipManager initTips(boolean isFeatureChat) {
        this.tips.clear();
        this.tips.add(createItem(1, R.string.letter_save));
        this.tips.add(createItem(2, R.string.letter_delete));
        // Report (type 3) is added only for feature chats, so passing false leaves two items.
        if (isFeatureChat) {
            this.tips.add(createItem(3, R.string.report_small));
        }
        return instance;
    }

    public final LetterTipManager useDeleteOnly() {
        this.tips.clear();
        this.tips.add(createItem(2, R.string.letter_delete));
        return instance;
    }

    static LetterTipItem createItem(int type, int textId) {
        LetterTipItem item = new LetterTipItem();
        item.type = type;
        item.labelResId = textId;
        return item;
    }
}

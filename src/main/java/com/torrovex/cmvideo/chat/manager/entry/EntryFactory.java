/*
 * Fills an entry manager with the bottom-bar entries for one viewer model, inflating each entry's
 * layout from the application context. Each case clears the manager, then adds entries built by
 * createEntry, each with a type id, an order and a group. The chat flag moves or reorders a
 * chat-related entry. Models other than 0, 10, 11 and 20 leave the manager untouched. The type ids
 * used here are the keys EntryManager stores entries under, and some are the ones DialogManager
 * refreshes.
 */
package com.torrovex.cmvideo.chat.manager.entry;

import android.view.LayoutInflater;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

public class EntryFactory {
    // Builds an enabled entry with the given id, order inside its group, group and view.
    private static ConfigEntry createEntry(int id, int order, int group, View view) {
        ConfigEntry configEntry = new ConfigEntry();
        configEntry.type = id;
        configEntry.order = order;
        configEntry.group = group;
        configEntry.enabled = true;
        configEntry.view = view;
        return configEntry;
    }

    /**
     * A null manager makes this a no-op. EntryManager.addEntry keeps the first entry for a type,
     * so the clearEntries call at the start of each case is what lets a repeated populate replace
     * old entries rather than be ignored.
     */
    public static void populate(int viewerModel, IEntryManager entryManager, boolean isChatEnabled) {
        if (entryManager == null) return;

        // Any viewerModel without a case matches nothing, so no clear happens and the previous
        // entries stay.
        switch (viewerModel) {
            case 0:
                entryManager.clearEntries();

                // Each inflate passes a null root, so the view is created unattached and
                // EntryHolder later adds it to a row container. In this model group 1 holds types
                // 1, 11, 12 and 14 at orders 1, 2, 4 and 5.
                entryManager.addEntry(createEntry(1, 1, 1, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_fold, null)));
                entryManager.addEntry(createEntry(11, 2, 1, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_vcall, null)));
                entryManager.addEntry(createEntry(12, 4, 1, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_whisper, null)));
                entryManager.addEntry(createEntry(14, 5, 1, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_gameout, null)));

                // Group 3 of this model holds types 9, 7, 10 and 17.
                entryManager.addEntry(createEntry(9, 1, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_bonus, null)));
                entryManager.addEntry(createEntry(7, 2, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_sticker, null)));
                entryManager.addEntry(createEntry(10, 3, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_share, null)));
                // Type 17 shares order 3 with type 10 in group 3; compareTo returns 0 for the
                // pair, so their relative place depends on whatever sorts the entries.
                entryManager.addEntry(createEntry(17, 3, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_vcall_invite, null)));

                entryManager.addEntry(createEntry(6, 1, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_rec, null)));
                entryManager.addEntry(createEntry(2, 2, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_bulletin, null)));
                entryManager.addEntry(createEntry(4, 4, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_switch_camera, null)));

                // With chat enabled, type 5 leads group 1 with the chat layout; otherwise it takes
                // order 5 of group 4 with the folded layout, between switch-camera at 4 and type
                // 13 at 6.
                entryManager.addEntry(isChatEnabled
                        ? createEntry(5, 1, 1, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_chat, null))
                        : createEntry(5, 5, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_chat_fold, null)));

                entryManager.addEntry(createEntry(13, 6, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_silent, null)));
                entryManager.addEntry(createEntry(16, 7, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_livequality, null)));
                entryManager.addEntry(createEntry(18, 9, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_banned, null)));
                break;
            // Viewer model 10 uses the layouts with the old suffix; groups 1 and 2 each hold one
            // chat entry and the rest sit in group 3.
            case 10:
                entryManager.clearEntries();

                entryManager.addEntry(createEntry(110, 1, 1, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_chat_small_old, null)));
                entryManager.addEntry(createEntry(111, 2, 2, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_chat_old, null)));
                entryManager.addEntry(createEntry(108, 2, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_vcall_old, null)));
                entryManager.addEntry(createEntry(107, 3, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_whisper_old, null)));
                entryManager.addEntry(createEntry(106, 4, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_record_old, null)));
                entryManager.addEntry(createEntry(105, 5, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_trivia_share_old, null)));
                // With chat enabled type 104 takes order 6; otherwise it takes order 10, tying
                // with type 102 at the end of group 3.
                entryManager.addEntry(createEntry(104, isChatEnabled ? 6 : 10, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_share_old, null)));
                entryManager.addEntry(createEntry(113, 7, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_first_recharge_btn, null)));
                // Types 116 and 114 both take order 8 in group 3.
                entryManager.addEntry(createEntry(116, 8, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_castle_recharge_btn, null)));
                // Type 114 is the only entry in this model with keepVisible cleared, so it is
                // built into a local first to set the flag before it is added.
                ConfigEntry entry = createEntry(114, 8, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_value_1_gold, null));
                entry.keepVisible = false;
                entryManager.addEntry(entry);
                entryManager.addEntry(createEntry(103, 9, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_gift_old, null)));
                entryManager.addEntry(createEntry(102, 10, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_screen_old, null)));
                break;
            // Viewer model 11 uses the newer layouts and adds a fourth group holding types 115,
            // 106 and 108.
            case 11:
                entryManager.clearEntries();

                entryManager.addEntry(createEntry(110, 1, 1, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_chat_small, null)));
                entryManager.addEntry(createEntry(111, 2, 2, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_chat, null)));

                entryManager.addEntry(createEntry(107, 1, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_whisper, null)));
                entryManager.addEntry(createEntry(105, 2, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_trivia_share, null)));
                // Order 3 when chat is enabled; otherwise 8, tying with type 17 on the next line
                // and with type 102 at the end of group 3. Insertion order does not matter, since
                // storage is keyed by type.
                entryManager.addEntry(createEntry(104, isChatEnabled ? 3 : 8, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_share, null)));
                entryManager.addEntry(createEntry(17, 8, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_vcall_invite, null)));

                entryManager.addEntry(createEntry(101, 4, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_fold, null)));
                entryManager.addEntry(createEntry(113, 5, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_first_recharge_btn, null)));
                entryManager.addEntry(createEntry(116, 6, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_castle_recharge_btn, null)));
                // Reuses the local declared in case 10: the switch body is one scope, and jumping
                // straight to case 11 skips case 10's initializer, so this assignment is what
                // gives the local a value. Wrapping case 10 in braces would take the declaration
                // out of scope here.
                entry = createEntry(114, 6, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_value_1_gold, null));
                entry.keepVisible = false;
                entryManager.addEntry(entry);
                entryManager.addEntry(createEntry(103, 7, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_gift, null)));
                entryManager.addEntry(createEntry(102, 8, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_screen, null)));

                entryManager.addEntry(createEntry(115, 1, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_hd_switch, null)));
                entryManager.addEntry(createEntry(106, 2, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_record, null)));
                entryManager.addEntry(createEntry(108, 3, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_vcall, null)));
                break;

            // Viewer model 20 has no group 1 entry; type 1 sits at order 5 of group 3 here, rather
            // than leading group 1 as in model 0.
            case 20: {
                entryManager.clearEntries();

                entryManager.addEntry(createEntry(111, 1, 2, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_audio_watch_chat, null)));
                entryManager.addEntry(createEntry(204, 1, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_watch_whisper_audio, null)));
                entryManager.addEntry(createEntry(200, 2, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_audio_emo, null)));
                entryManager.addEntry(createEntry(201, 3, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_audio_game, null)));
                entryManager.addEntry(createEntry(202, 4, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_audio_gift, null)));
                entryManager.addEntry(createEntry(1, 5, 3, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_audio_flod, null)));
                // Type 6 uses the same layout and slot as in model 0: order 1 of group 4.
                entryManager.addEntry(createEntry(6, 1, 4, LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_anchor_rec, null)));
                break;
            }
        }
    }
}

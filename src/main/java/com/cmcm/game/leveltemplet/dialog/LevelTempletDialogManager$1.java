package com.cmcm.game.leveltemplet.dialog;

import com.cmcm.game.TempletRewardMsgContent;

/**
 * Runnable that calls showAward on the manager later with the content and directory captured when
 * it was built.
 */
public final class LevelTempletDialogManager$1 implements Runnable {
    final LevelTempletDialogManager manager;
    final TempletRewardMsgContent content;
    final String iconDir;

    public LevelTempletDialogManager$1(LevelTempletDialogManager manager, TempletRewardMsgContent content, String iconDir) {
        this.manager = manager;
        this.content = content;
        this.iconDir = iconDir;
    }

    @Override
    public final void run() {
        this.manager.showAward(this.content, this.iconDir);
    }
}

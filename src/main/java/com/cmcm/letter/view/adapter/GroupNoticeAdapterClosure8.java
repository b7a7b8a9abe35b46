package com.cmcm.letter.view.adapter;

import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;

/**
 * Task that handles a finished request; type 1 takes the path with the flag false, any other type
 * goes to the type-only path.
 */
final class GroupNoticeAdapterClosure8 implements Runnable {
    final GroupNoticeAdapter adapter;
    final BaseNotificationMsgContent content;
    final int type;

    GroupNoticeAdapterClosure8(GroupNoticeAdapter groupNoticeAdapter, int i, BaseNotificationMsgContent baseNotificationMsgContent) {
        this.adapter = groupNoticeAdapter;
        this.type = i;
        this.content = baseNotificationMsgContent;
    }

    @Override
    public final void run() {
        if (this.type == 1) {
            GroupNoticeAdapter.access$5900(this.adapter, this.content, false);
        } else {
            GroupNoticeAdapter.access$6000(this.type);
        }
    }
}

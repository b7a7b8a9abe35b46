package com.cmcm.dynamic.view.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendImgTxtMessage;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.user.account.AccountInfo;
import com.live.royal.R;

/**
 * Handles the profile lookup: code 1 sends the thanks letter, code 2 shows a failure toast, and
 * other codes are ignored.
 */
final class LetterNoticeGiftFra$6 implements AsyncActionCallback {
	final String content;
	final LetterNoticeGiftFra fragment;

	LetterNoticeGiftFra$6(LetterNoticeGiftFra fragment, String content) {
		this.fragment = fragment;
		this.content = content;
	}

	@Override
	public final void onResult(int code, Object result) {
		if (code == 1) {
			// The result is cast without a check, so on code 1 it has to be an AccountInfo.
			UserInfo targetUserInfo = UserInfo.fromAccountInfo((AccountInfo)result);
			MessageTools.ThanksMsg thanksMsg = new MessageTools.ThanksMsg();
			thanksMsg.type = 1;
			// The feed id is stored in senderName and the vuid field holds that same feed id, so
			// coverUrl receives the feed id too.
			thanksMsg.feedId = this.fragment.senderName;
			thanksMsg.vid = this.fragment.videoId;
			thanksMsg.coverUrl = this.fragment.vuid;
			LetterMsg msg = LetterUtil.createLetterMsg(26, targetUserInfo);
			msg.content = this.content;
			msg.extra = MessageTools.thanksMsgToJson(thanksMsg);
			msg.extra1 = MessageTools.thanksMsgToVidJson(thanksMsg);
			LetterNoticeGiftFra$6$1 callback = new LetterNoticeGiftFra$6$1(this);
			// Always true for a message created with type 26; a different type throws instead of
			// sending.
			if (msg.type == 26) {
    			msg.bindUser(targetUserInfo, true);
    			SendImgTxtMessage impactMessage = new SendImgTxtMessage(msg.sid, msg.rid, msg.content, msg.extra, msg.extra1, msg.type, msg.new ServerCallback(callback, targetUserInfo));
    			HttpManager.getInstance();
    			HttpManager.send(impactMessage);
    		} else {
    			throw new IllegalArgumentException("type is illegal");
    		}
		} else if (code == 2) {
			// Failure is reported on the UI thread, and the item is still marked as checked so it
			// does not stay pending.
			this.fragment.mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					if (LetterNoticeGiftFra$6.this.fragment.activity != null && LetterNoticeGiftFra$6.this.fragment.adapter != null) {
						ToastUtils.show(LetterNoticeGiftFra$6.this.fragment.activity, LetterNoticeGiftFra$6.this.fragment.activity.getResources().getString(R.string.short_video_gift_thanks_failed), 0);
                        LetterNoticeGiftFra$6.this.fragment.adapter.markItemChecked(LetterNoticeGiftFra$6.this.fragment.senderName, LetterNoticeGiftFra$6.this.fragment.senderUid);
					}

				}
			});
		}
	}
}

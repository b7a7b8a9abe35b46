package com.cmcm.dynamic.view.fragment;

import android.text.TextUtils;

import com.cm.common.util.ToastUtils;
import com.cmcm.dynamic.view.adapter.LetterNoticeGiftAdapter;
import com.live.royal.R;

/**
 * Runs on the UI thread and maps the send result code to list updates and a toast.
 */
final class LetterNoticeGiftFra$6$1$1 implements Runnable {
	final int code;
	final LetterNoticeGiftFra$6$1 outer;

	LetterNoticeGiftFra$6$1$1(LetterNoticeGiftFra$6$1 outer, int code) {
		this.outer = outer;
		this.code = code;
	}

	@Override
	public final void run() {
		// Does nothing once the activity or adapter is gone.
		if (this.outer.outer.fragment.activity != null && outer.outer.fragment.adapter != null) {
			String toastText;
			// On code 262 the matching item is set to thanked and the input is cleared; every
			// other code only marks the item as checked.
			if (this.code == 262) {
				LetterNoticeGiftAdapter adapter = this.outer.outer.fragment.adapter;
				String senderName = this.outer.senderName;
				String senderUid = this.outer.senderUid;
				// marks the matching gift as thanked
				if (adapter.notices.size() > 0) {
					for (int index = 0; index < adapter.notices.size(); index++) {
						// Uses the ids captured when the callback was built, so a newer selection
						// made while sending cannot redirect the update.
						if (adapter.notices.get(index).feed.feedId.equals(senderName)
								&& adapter.notices.get(index).from.uid.equals(senderUid)) {
							adapter.notices.get(index).giftInfo.reply = 1;
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				outer.outer.fragment.mContentEdit.setText("");
				toastText = outer.outer.fragment.activity.getString(R.string.short_video_gift_thanks_success);
			} else if (this.code == 259) {
				toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_send_fail_block_others);
			} else if (this.code == 258) {
				toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_send_fail_block_self);
			} else if (this.code == 273) {
				toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_send_fail_block_others);
			} else if (this.code == 257) {
				toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_send_fail_network);
			} else if (this.code == 276) {
				toastText = outer.outer.fragment.activity.getString(R.string.contain_bad_words);
			} else if (this.code == 275) {
				toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_tip_rejected);
			} else {
				// Unknown codes show no toast.
				toastText = "";
			}

			if (this.code != 262) {
				outer.outer.fragment.adapter.markItemChecked(outer.senderName, outer.senderUid);
			}

			if (!TextUtils.isEmpty(toastText)) {
				ToastUtils.show(outer.outer.fragment.activity, toastText, 0);
			}
		}
	}
}

package com.torrovex.cmvideo.chat.birthday;

import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;

public final class BirthdayLiveManagerClosure2 implements Runnable {
	final BirthdayLiveManager manager;
	public BirthdayLiveManagerClosure2(BirthdayLiveManager manager) {
		this.manager = manager;
	}
	@Override
	public final void run() {
		if(manager.callBack != null) {
			// The second argument is passed through to AnnounceMsgContent as the string "3".
			AnnounceMsgContent msg = new AnnounceMsgContent(BirthdayLiveManager.access$5200(manager),"3");
			manager.callBack.onAnnounce(msg);
		}
	}
}

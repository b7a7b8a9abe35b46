/*
 * Holds one shared preview popup for the gift panel and the key of the gift currently selected.
 * showPreview closes any earlier preview, builds a new one through GiftUtils.createPreviewWindow,
 * and queues message 1 on a main-looper handler so the preview closes after 3000 ms.
 * dismissPreview removes that message and closes the window at once. When the image finishes
 * loading, the preview window reads currentKey and canShow, so updateGift and canShow decide
 * whether a late image is still shown.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.view.GiftPreviewPopupWindow;

/*<bk>
bk_des://礼物弹窗管理
 bk_group_name://礼物面板
*</bk>*/
public class GiftPopupWindowManager {

	public GiftPreviewPopupWindow previewWindow;
	/**
	 * 是否可以显示弹窗
	 */
	public boolean canShow;

	String currentKey;

	private static volatile GiftPopupWindowManager instance;

	public static GiftPopupWindowManager getInstance() {
		if (instance == null) {
			synchronized (GiftPopupWindowManager.class) {
				if (instance == null) {
					instance = new GiftPopupWindowManager();
				}
			}
		}
		return instance;
	}

	/**
	 * A repeated non-empty key returns early, so reselecting the same gift keeps the preview open.
	 * An empty key always falls through and is stored.
	 */
	public final void updateGift(String key, GiftV2 giftByKey) {
		if (!TextUtils.isEmpty(key)) {
			if (TextUtils.equals(key, currentKey)) {
				return;
			}
		}
		if (giftByKey != null && giftByKey.clickStyle != 3) {
			dismissPreview();
		}
		this.currentKey = key;
	}

	public final void showPreview(View anchor, String url, String key) {
		dismissPreview();
		//API 19 及以下不显示预览弹窗
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			return;
		}
		previewWindow = GiftUtils.createPreviewWindow(anchor, url, key, this);
		handler.sendEmptyMessageDelayed(1, 3000);
	}

	/**
	 * 关闭预览的弹窗
	 */
	public final void dismissPreview() {
		handler.removeMessages(1);
		if (previewWindow != null && previewWindow.isShowing()) {
			previewWindow.dismissSafely();
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if(previewWindow != null && previewWindow.isShowing() ){
					previewWindow.dismissSafely();
				}
			}
		}
	};
}

/*
 * Cancels a simplePk join for one video: the constructor stores the video id and builds a signed
 * request, and the reply is judged only by its status. Only the video id is sent, as a signed POST
 * body, and nothing from the reply's data is kept.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PKGameNoscreenStopJoinMessage extends SessionManager.BaseSessionHttpMsg2 {
	private String videoId;

	public PKGameNoscreenStopJoinMessage(String videoId, AsyncActionCallback callback) {
		super(true);
		this.videoId = videoId;
		addSignature();
		setCallback(callback);
		build();
	}

	@Override
	public String getBaseUrl() {
		return ServerAddressUtils.getApiBaseUrl() + "/simplePk/cancel";
	}

	@Override
	public String getPostTextParam() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("vid", videoId);
		return SignatureGen.sign(map);
	}

	@Override
	public Map<String, String> getGetTextParam() {
		return null;
	}

	@Override
	public int onRawResultContent(String json) {
		if (TextUtils.isEmpty(json)) {
			return 2;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optInt yields 0 when "status" is missing, so such a reply counts as failure and
			// returns 2, the same as an empty body or malformed JSON.
			int status = jsonObject.optInt("status");
			if (status == 200) {
				// success
				JSONObject data = jsonObject.optJSONObject("data");
				return 1;
			} else {
				return 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 2;
		}
	}

}

/*
 * Asks the server to join a simplePk match. The constructor stores the video, room and stream ids,
 * then signs, sets the callback and builds, so each instance is one ready request.
 * getPostTextParam sends those ids plus the current user id as a signed POST body.
 * onRawResultContent turns a status-200 reply into a Result carrying the waiting count and returns
 * 1; an empty body, any other status or malformed JSON returns 2.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PKGameNoscreenJoinMessage extends SessionManager.BaseSessionHttpMsg2 {
	private String videoId;
	private String roomId;
	private String streamId;
	public PKGameNoscreenJoinMessage(String videoId, String roomId, String streamId,
			AsyncActionCallback callback) {
		super(true);
		this.videoId = videoId;
		this.roomId = roomId;
		this.streamId = streamId;
		addSignature();
		setCallback(callback);
		build();
	}

	@Override
	public String getBaseUrl() {
		return ServerAddressUtils.getApiBaseUrl() + "/simplePk/join";
	}

	@Override
	public String getPostTextParam() {
		HashMap<String, String> map = new HashMap<>();
		map.put("vid", videoId);
		map.put("roomid", roomId);
		map.put("streamid", streamId);
		// Appending an empty string turns the user id into text whatever its numeric type.
		map.put("vuid", AccountManager.getInstance().getUserId() + "");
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
			int status = jsonObject.optInt("status");
			if (status == 200) {
				// success
				JSONObject data = jsonObject.optJSONObject("data");
				Result result = new Result();
				// The explicit default 0 covers a missing key; {"status":200,"data":{"waiting":3}}
				// gives waitingCount 3.
				result.waitingCount = data.optInt("waiting", 0);
				setResultObject(result);
				return 1;
			} else {
				return 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 2;
		}
	}

	public class Result{
		public int waitingCount;
	}
}

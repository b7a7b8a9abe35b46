/*
 * Requests a page of live game videos from the API server. It sends page_size and page_index as
 * query parameters and the signed common parameters as the body. The reply is not mapped into
 * model objects; the whole parsed JSONObject becomes the result object.
 */
package com.cmcm.game.playground;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveGameVideoListMessage extends SessionManager.BaseSessionHttpMsg2 {

	private boolean isLive;
	private int pageIndex;
	private int pageSize;

	public LiveGameVideoListMessage(boolean isLive, int pageIndex, int pageSize, AsyncActionCallback callback) {
		super(true);
		this.isLive = isLive;
		this.pageIndex = pageIndex;
		this.pageSize = 30;
		addSignature();
		setCallback(callback);
		setCanBatch(true);
		build();
	}

	@Override
	public String getBaseUrl() {
		return ServerAddressUtils.getApiBaseUrl() + "/gameChannel/liveGameVideoList";
	}

	@Override
	public Map<String, String> getGetTextParam() {
		Map<String, String> map = new HashMap<>();
		map.put("page_size", "" + pageSize);
		// pageIndex is sent as given, with no range check.
		map.put("page_index", "" + pageIndex);
		return map;
	}

	@Override
	public String getPostTextParam() {
		HashMap<String, String> map = new HashMap<>();
		HashMap<String, String> commonParams = AppUtil.getCommonParams();
		if (commonParams != null)
		{
			map.putAll(commonParams);
		}
		return SignatureGen.buildSignedParams(map);
	}

	@Override
	public int onRawResultContent(String jsonString) {
		// An empty body gives 2, any other body gives 1. The result is stored only if the body is
		// valid JSON.
		if (TextUtils.isEmpty(jsonString)) {
			return 2;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			setResultObject(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 1;
	}
}

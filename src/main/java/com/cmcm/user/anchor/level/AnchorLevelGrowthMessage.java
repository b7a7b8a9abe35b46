/*
 * Requests one video's growth statistics over HTTP and parses the JSON reply into a Result. The
 * constructor stores the video id, installs the callback and calls build(). The request goes to
 * the growth endpoint with the id as the query parameter videoid and has no POST body.
 * onRawResultContent parses the reply's "data" object and stores the Result as the message's
 * result object.
 */
package com.cmcm.user.anchor.level;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorLevelGrowthMessage extends SessionManager.BaseSessionHttpMsg2  {


	/**
	 * Numeric counters default to 0 when their keys are missing, and hotList stays null when
	 * "userinfo" is absent or empty.
	 */
	public static class Result {
		public ArrayList<HotList> hotList;
		public long videoLength;
		public int watchNumPv;
		public int gifter;
		public int gold;
	}

	public static class HotList {
		public String uid;
		public int gold;
		public String nickname;
		public String face;
		/**
		 * Defaults to "1" when the key is absent, whereas the other string fields default to an
		 * empty string.
		 */
		public String isVerified;// 1;
		public String sex;
		public String relation;
		public String wornBadge;
		public int isThanks;
	}

	private String videoId;

	public AnchorLevelGrowthMessage(String videoId, AsyncActionCallback callback) {
		super(true);
		this.videoId = videoId;
		this.setCallback(callback);
		build();
	}

	@Override
	public String getBaseUrl() {
		return ServerAddressUtils.getApiBaseUrl() + "/growth/getGrowthData";
	}

	@Override
	public String getPostTextParam() {
		return null;
	}

	@Override
	public Map<String, String> getGetTextParam() {
		HashMap<String, String> h = new HashMap<String, String>();
		h.put("videoid", videoId);
		return h;
	}

	@Override
	public int onRawResultContent(String resultContent) {
		// 1 成功, 2 失败
		if (TextUtils.isEmpty(resultContent)) {
			return 2;
		}

		try {
			JSONObject json = new JSONObject(resultContent);
			JSONObject jsonData = json.optJSONObject("data");
			Result info = parseResult(jsonData);
			// A reply without a "data" object gives a null Result and falls through to failure
			// code 2, and so does malformed JSON through the catch block.
			if (info != null) {
				this.setResultObject(info);
				return 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 2;
	}

	private static Result parseResult(JSONObject json) {
		if (json == null) {
			return null;
		}

		Result r = new Result();
		r.videoLength = json.optLong("videolength");
		r.gifter = json.optInt("gifter");
		r.watchNumPv = json.optInt("watchnumpv");
		r.gold = json.optInt("gold");

		JSONArray list = json.optJSONArray("userinfo");
		if (list != null && list.length() > 0) {
			ArrayList<HotList> l = new ArrayList<HotList>();
			for (int i = 0; i < list.length(); ++i) {
				// Array entries that are not objects yield null and are skipped, so hotList can be
				// shorter than the array but never holds null.
				HotList hotData = parseHotList(list.optJSONObject(i));
				if (hotData != null) {
					l.add(hotData);
				}
			}
			r.hotList = l;
		}
		return r;
	}

	private static HotList parseHotList(JSONObject json) {
		if (json == null) {
			return null;
		}

		HotList info = new HotList();
		info.uid = json.optString("uid");
		info.gold = json.optInt("gold");
		info.nickname = json.optString("nickname");
		info.face = json.optString("face");
		info.isVerified = json.optString("is_verified", "1");
		info.sex = json.optString("sex");
		info.relation = json.optString("relation");
		info.wornBadge = json.optString("worn_badge");
		info.isThanks = json.optInt("is_thanks", 0);
		return info;
	}

}

/*
 * Requests one page of the /live/boys list with query parameters and stores the whole parsed reply
 * as the result for the caller to read.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBoyVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
	private int page;
	private int pageSize;

	@Override
	public String getBaseUrl() {
		return ServerAddressUtils.getApiBaseUrl() + "/live/boys";
	}

	public QueryBoyVideoMessage(int page, AsyncActionCallback callback) {
		super(true);
		this.page = page;
		// Every request asks for 30 entries per page.
		this.pageSize = 30;
		setCallback(callback);
		this.setCanBatch(true);
		build();
	}

	@Override
	public int onRawResultContent(String rawContent) {
		if (TextUtils.isEmpty(rawContent)) {
			return 2;
		}

		try {
			JSONObject root = new JSONObject(rawContent);
			this.setResultObject(root);
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 2;
	}

	@Override
	public Map<String, String> getGetTextParam() {
		// Page and page size vary only through page; pid 8 and posid 8004 are fixed strings.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pagesize", pageSize + "");
		params.put("page", page + "");
		params.put("pid", "8");
		params.put("posid", "8004");

		return params;
	}

	@Override
	public String getPostTextParam() {
		return null;
	}
}

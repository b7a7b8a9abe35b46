/*
 * Session HTTP request for the current user's anchor application status at /anchor/gettvstatus,
 * with no GET or POST parameters. The reply's status is stored in a Result, and on 200 the
 * optional "data" object becomes an ApplyBO. onRawResultContent returns 1 for success, and 2 for
 * any other status or for JSON that fails to parse.
 */
package com.cmcm.user.anchor.level;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.tortatra.propertydynimic.PropertyObjectFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verified Apply Status Get
 * 
 */
public class ApplyStatusMsg extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Holds the server status plus the parsed application. applyInfo stays null when the status
     * isn't 200 or "data" is absent.
     */
    public static class Result {
        int status;
        ApplyBO applyInfo;
    }

    public ApplyStatusMsg(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        build();
    }
    
	@Override
	public String getBaseUrl() {
		return ServerAddressUtils.getApiBaseUrl() + "/anchor/gettvstatus";
	}

	@Override
	public Map<String, String> getGetTextParam() {
		return null;
	}

	@Override
	public String getPostTextParam() {
		return null;
	}

	@Override
	public int onRawResultContent(String content) {
		try {
            Result result = new Result();
			JSONObject js = new JSONObject(content);
            result.status = js.optInt("status");
            // Set before the status check, so a non-200 reply still carries its status code.
            // Unparsable content throws earlier and sets no result object.
            setResultObject(result);
			if (result.status == 200) {
				JSONObject data = js.optJSONObject("data");
				if (null != data) {
                    result.applyInfo = PropertyObjectFactory.create(data, ApplyBO.class);
				}
				
				return 1;
			} else {
				return 2;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 2;
	}

}

/*
 * Sends a live stream's edited details to "/live/updateinfo": the title, tags taken from the
 * title, location, address, topic and isaddr flag. Optional text fields are included only when
 * non-empty and are URL-encoded, while the tag list is always sent. The response is handled as in
 * LiveQueryMessage: parsed JSON becomes the result object with code 1; otherwise the object is
 * null and the code is 2.
 */
package com.cmcm.cmlive.activity;

import android.location.Location;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.tag.TagBean;
import com.cmcm.user.tag.TagManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveUpdateInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String userId;
	private String videoId;
	private String title;
	private Location location;
	private String addr;
	private String topicId;
	private String isAddr;

	public LiveUpdateInfoMessage(String userId, String videoId, String title, Location location, String addr,
								 String topicId, String isAddr, AsyncActionCallback callback) {
        super(false);
        this.userId = userId;
		this.videoId = videoId;
		this.title = title;
		this.location = location;
		this.addr = addr;
		this.topicId = topicId;
		this.isAddr = isAddr;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/updateinfo";
    }

	/**
	 * Appends each trimmed tag name followed by the "<~^~^~^>" separator, so the result ends with
	 * a separator: tags "a" and " b" give "a<~^~^~^>b<~^~^~^>". A null or empty tag list gives "".
	 */
	private static String joinTagNames(String title) {
		String tags = "";
		List<TagBean> tagItems = TagManager.extractTags(title);
		if (tagItems != null && tagItems.size() > 0) {
			for (TagBean t : tagItems) {
				tags += t.tagName.trim() + "<~^~^~^>";
			}
		}
		return tags;
	}

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
		params.put("videoid", videoId);
		if (!TextUtils.isEmpty(title)) {
			params.put("title", URLEncoder.encode(title));
		}
		// Sent unconditionally, so the server receives taglist even when no tags are found.
		params.put("taglist", URLEncoder.encode(joinTagNames(title)));
		if (location != null) {
			// Coordinates become decimal strings by concatenation and are not URL-encoded, unlike
			// the text fields.
			params.put("lat", location.getLatitude() + "");
			params.put("lnt", location.getLongitude() + "");
		}
		if (!TextUtils.isEmpty(addr)) {
			params.put("addr", URLEncoder.encode(addr));
		}
		if (!TextUtils.isEmpty(topicId)) {
			params.put("topicId", URLEncoder.encode(topicId));
		}
		if (!TextUtils.isEmpty(isAddr)) {
			params.put("isaddr", URLEncoder.encode(isAddr));
		}
        return params;
    }

    @Override
    public int onRawResultContent(String rawResultContent) {
        JSONObject jsonObj = null;
		int result = 2;
		if (!TextUtils.isEmpty(rawResultContent)) {
			try {
                jsonObj = new JSONObject(rawResultContent);
                result = 1;
            } catch (JSONException e) {
                jsonObj = null;
            }
        }

        setResultObject(jsonObj);
        return result;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}

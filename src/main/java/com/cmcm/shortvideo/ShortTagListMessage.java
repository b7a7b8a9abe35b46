/*
 * Posts a paging request for a list of short video tags and parses the JSON reply into a
 * TagListResult. The constructor stores the query values and attaches the callback before calling
 * build(), so every field is set before the request is built. onRawResultContent sets the result
 * object and returns 1 on a status-200 reply, or 2 with a null result otherwise.
 */
package com.cmcm.shortvideo;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短视频的tag列表
 */

public class ShortTagListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int page;
    private int pageSize;
    private String type;
    private String title;

    public ShortTagListMessage(int page, int pageSize, String type, String title, AsyncActionCallback cb) {
        super(true);
        this.page = page;
        this.pageSize = pageSize;
        this.type = type;
        this.title = title;
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/VideoActivity/getActionList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters are sent; every value goes in the POST body.
        return null;
    }

    @Override
    public String getPostTextParam() {
        // The body is form-encoded with each value UTF-8 URL-encoded. For example, page 1 and
        // pageSize 20 start as page=1&pageSize=20. A null type or title is sent as the text null
        // through string concatenation.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("page" + "=" + URLEncoder.encode(page + "", "UTF-8"))
                    .append("&pageSize" + "=" + URLEncoder.encode(pageSize + "", "UTF-8"))
                    .append("&type" + "=" + URLEncoder.encode(type + "", "UTF-8"))
                    .append("&title" + "=" + URLEncoder.encode(title + "", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString().trim();
    }



    @Override
    public int onRawResultContent(String str) {
        // Stays 2, with a null result, for an empty body, a status other than 200, or any
        // JSONException, including a missing data object.
        int ret_code = 2;
        TagListResult tagListResult = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                if (json.getInt("status") == 200) {
                    tagListResult = parseTagList(json.getJSONObject("data"));
                    ret_code = 1;
                }
            } catch (JSONException e) {
            }
        }
        setResultObject(tagListResult);
        return ret_code;
    }

    private TagListResult parseTagList(JSONObject jsonObject) {
        // A missing list leaves tags null rather than empty. Entries that are not objects are
        // skipped, and a missing title or num becomes an empty string through optString.
        JSONArray json = jsonObject.optJSONArray("list");
        TagListResult result = new TagListResult();
        if (json != null) {
            result.tags = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject itemObj = json.optJSONObject(i);
                if (itemObj != null) {
                    ShortTagInfo cchType = new ShortTagInfo();
                    cchType.title = itemObj.optString("title");
                    cchType.num = itemObj.optString("num");
                    result.tags.add(cchType);
                }

            }
        }
        // hasnext is kept as an int and is 0 when absent.
        result.hasNext = jsonObject.optInt("hasnext");
        return result;
    }

    public class TagListResult {
        public List<ShortTagInfo> tags;
        public int hasNext;
    }

    public class ShortTagInfo {
        public String title;
        public String num;
    }
}

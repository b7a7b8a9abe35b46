/*
 * Fetches one page of a user's images from /ins/imglist into a Result holding expire and one
 * InsDetailsBo per image. Each image carries the people in its "history" array as AnchorFriend
 * entries. Status 200 with data "{}" succeeds with a null result, status 3001 returns 9, and other
 * statuses or parse errors return 2. The protected constructor leaves userId, page, the callback
 * and build() to subclasses.
 */
package com.cmcm.user.personal.request;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.personal.bo.InsDetailsBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsImageListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int page;
    private String userId;

    public static class Result {
        public int expire;
        public List<InsDetailsBo> insDetails = new ArrayList();
    }

    protected InsImageListMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/ins/imglist";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map hashMap = new HashMap();
        hashMap.put("userid", this.userId);
        hashMap.put("page", "" + this.page);
        return hashMap;
    }

    @Override
    public int onRawResultContent(String response) {
        int parseInt;
        try {
            JSONObject responseJson = new JSONObject(response);
            // A missing status gives "", and parseInt throws NumberFormatException. The catch
            // returns 2 before the 3001 check below is reached.
            parseInt = Integer.parseInt(responseJson.optString("status"));
            if (parseInt == 200) {
                int i;
                // getString throws if "data" is absent; the text "{}" means an empty page.
                if (responseJson.getString("data").equals("{}")) {
                    setResultObject(null);
                    return 1;
                }
                Result result = new Result();
                JSONObject optJSONObject = responseJson.optJSONObject("data");
                // expire is read once per response and copied into the Result only after every
                // image has parsed.
                int optInt = optJSONObject.optInt("expire");
                JSONArray imageArray = optJSONObject.optJSONArray("imgs");
                List arrayList = new ArrayList();
                for (i = 0; i < imageArray.length(); i++) {
                    JSONObject imageJson = imageArray.getJSONObject(i);
                    InsDetailsBo insDetailsBo = new InsDetailsBo();
                    // Keys map as written: "id" into nickname and "url" into uid.
                    insDetailsBo.nickname = imageJson.optString("id");
                    insDetailsBo.uid = imageJson.optString("url");
                    // Only islike equal to 1 sets followed; 0, 2 or a missing value leave it
                    // false.
                    boolean isLiked = imageJson.optInt("islike") == 1;
                    insDetailsBo.followed = isLiked;
                    insDetailsBo.friendCount = imageJson.optInt("number");
                    insDetailsBo.timestamp = imageJson.optLong("pubtime");
                    // getJSONArray throws when an image has no "history" array, which fails the
                    // whole response with 2.
                    JSONArray historyArray = imageJson.getJSONArray("history");
                    List friendList = new ArrayList();
                    if (historyArray != null) {
                        for (int historyIndex = 0; historyIndex < historyArray.length(); historyIndex++) {
                            JSONObject historyJson = historyArray.getJSONObject(historyIndex);
                            AnchorFriend anchorFriend = new AnchorFriend();
                            anchorFriend.lastActiveTime = historyJson.optLong("time");
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.userId = historyJson.optString("uid");
                            accountInfo.nickname = historyJson.optString("nickname");
                            if (accountInfo.nickname == null) {
                                AccountInfo.reset();
                            }
                            accountInfo.face = historyJson.optString("face");
                            accountInfo.isVerified = historyJson.optInt("is_verified");
                            anchorFriend.accountInfo = accountInfo;
                            friendList.add(anchorFriend);
                        }
                    }
                    insDetailsBo.friends = friendList;
                    arrayList.add(insDetailsBo);
                }
                result.expire = optInt;
                // The entries are copied into the Result's own list, which starts empty, so the
                // Result holds exactly this page.
                result.insDetails.addAll(arrayList);
                setResultObject(result);
                return 1;
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return 2;
        }
        // Reached only for a parsed status other than 200: 3001 gives 9, while for example 500
        // gives 2.
        if (parseInt == 3001) {
            return 9;
        }
        return 2;
    }
}

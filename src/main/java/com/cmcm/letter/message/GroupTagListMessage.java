/*
 * Loads the two-level group tag tree for the current user through a signed POST. A 200 reply
 * becomes a list of GroupTagExpandableInfo, one per top-level tag, with its second-level tags as
 * children. The constructor sets the callback, signs and builds. getPostTextParam adds uid, the IM
 * device id and, when groups are enabled, chatSystem 3. Any other status, an empty body or a
 * JSONException yields 2 and no result.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.letter.view.BO.GroupTagInfo;
import com.cmcm.letter.view.chat.GroupTagLocalConfig;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTagListMessage extends SessionManager.BaseSessionHttpMsg2 {

    public GroupTagListMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGroupTagsUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("cmimDeviceId", CMIMSDK.getInstance().getInstanceId() + "");
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            params.put("chatSystem", "3");
        }
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int retStatus = jsonObject.optInt("status");
            if (retStatus == 200) {
                // The list keeps the server's order of tags and is set as the result only after
                // the whole array has been read.
                List<GroupTagLocalConfig.GroupTagExpandableInfo> tagInfos = new ArrayList<GroupTagLocalConfig.GroupTagExpandableInfo>();
                JSONObject databoject = jsonObject.optJSONObject("data");
                JSONArray jarr1 = databoject.optJSONArray("tags");
                for (int i = 0; i < jarr1.length(); i++) {
                    JSONObject object1 = jarr1.optJSONObject(i);
                    // Entries of tags that are not JSON objects are skipped instead of failing the
                    // parse.
                    if (object1 != null) {
                        GroupTagLocalConfig.GroupTagExpandableInfo tagInfo = new GroupTagLocalConfig.GroupTagExpandableInfo();
                        JSONObject level1Obj = object1.optJSONObject("level1");
                        tagInfo.tagInfo = GroupTagInfo.fromJson(level1Obj);
                        JSONArray level2Array = object1.optJSONArray("level2");
                        // children is always a fresh list, so a tag without level2 ends up with an
                        // empty list, not null.
                        tagInfo.children = new ArrayList<>();
                        if (level2Array != null) {
                            for (int j = 0; j < level2Array.length(); j++) {
                                JSONObject object2 = level2Array.optJSONObject(j);
                                // Example: tags [{"level1":{...},"level2":[{...},{...}]}] gives
                                // one expandable info whose tagInfo comes from level1 and whose
                                // children hold two GroupTagInfo objects.
                                GroupTagInfo tagInfo2 = GroupTagInfo.fromJson(object2);
                                tagInfo.children.add(tagInfo2);
                            }
                        }
                        tagInfos.add(tagInfo);
                    }
                }
                setResultObject(tagInfos);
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

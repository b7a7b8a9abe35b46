/*
 * Sends a video-call invite for a list of users as a signed POST and maps the reply status to a
 * result code. The constructor joins the users' uids into one comma-separated string and picks the
 * letter type from the message, then calls build(). The reply gives 1 for status 200, 5 for 432
 * and 2 for anything else, empty or unparsable bodies included.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.invite;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.VcallInviteAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VcallInviteMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String vid;
    /**
     * Starts empty because the loop below appends to it.
     */
    private String uids = "";
    private String msg;
    private int letterType = 0;

    public VcallInviteMessage(String vid, String msg, List<VcallInviteAdapter.User> users, AsyncActionCallback cb) {
        super(false);
        setCallback(cb);
        this.vid = vid;
        this.msg = msg;
        // msg must not be null; it is 1 when it equals the default invite text and 2 otherwise.
        letterType = msg.equals(ApplicationDelegate.getContext().getString(R.string.text_default_content)) ? 1 : 2;
        for (int i = 0; i < users.size(); i++) {
            // A comma follows every uid but the last, so uids 11, 22 and 33 give "11,22,33"; an
            // empty list leaves "".
            if (i == users.size() - 1) {
                uids += users.get(i).uid;
            } else {
                uids += (users.get(i).uid + ",");
            }
        }
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveFriends/invite";
    }

    @Override
    public String getPostTextParam() {
        Map<String ,String> map = new HashMap<>();
        map.put("vid",vid);
        map.put("msg",msg);
        map.put("uids",uids);
        map.put("letter",letterType+"");
        // The default text is sent alongside the message itself.
        map.put("default",ApplicationDelegate.getContext().getString(R.string.text_default_content));
        // The parameter map goes through SignatureGen.generate, and what that returns is the POST
        // body.
        return SignatureGen.generate(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String r) {
        if (TextUtils.isEmpty(r)) {
            return 2;
        }
        // A body without "status" reads as 0 and so returns 2.
        int statusCode = 0;
        try {
            JSONObject recordJson = new JSONObject(r);
            statusCode = recordJson.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        if (statusCode == 200) {
            return 1;
        } else if (statusCode == 432) {
            return 5;
        }else {
            return 2;
        }
    }

}

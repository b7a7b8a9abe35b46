/*
 * Posts a signed group admin management request for the logged-in user. It carries the admin uid,
 * the group id, an opinion number, the IM SDK instance id and, when group support is on, a
 * chatSystem flag. The reply is mapped to a result code: status 405 gives 8, status 200 gives 1,
 * and anything else, an empty response or bad JSON gives 2. The constructor calls build before
 * setCallback.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdminManageMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int opinion;
    private String adminUid = null;
    private String groupId = null;

    public GroupAdminManageMessage(String groupId, String uidAdm, int opinion,
                                   AsyncActionCallback cb) {
        super(false);
        this.opinion = opinion;
        this.adminUid = uidAdm;
        this.groupId = groupId;
        addSignature();
        build();
        setCallback(cb);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getManageAdminUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", AccountManager.getInstance().getUserId());
        map.put("uidadm", adminUid);
        // The opinion is sent as its decimal string, so 1 becomes "1".
        map.put("opinion", "" + opinion);
        map.put("gid", groupId);

        // The IM SDK instance id is sent as cmimDeviceId. chatSystem "3" is added only when the
        // SDK reports group support.
        map.put("cmimDeviceId", "" + CMIMSDK.getInstance().getInstanceId());

        if (CMIMSDK.getInstance().isGroupEnabled()) {
            map.put("chatSystem", "3");
        }
        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return 2;
        }

        try {
            JSONObject response = new JSONObject(responseString);
            // Only the top-level status is read; no data is taken from a successful reply.
            int stat = response.optInt("status");
            if (stat == 405) {
                return 8;
            } else if (stat != 200) {
                return 2;
            }

            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}

/*
 * Gathers device details (CPU core count, max frequency, total memory, model and CPU hardware
 * name) with the user id and video type, signs them into a POST body, and parses the reply into a
 * CreateVideoInfo. The constructor fills every field before it calls build(), so getPostTextParam
 * and getBaseUrl see final values. Any well-formed JSON reply returns 1; the body's "status" then
 * sets ownerType. Status 1005 or 1008 carries forbid details, 200 with a vid carries stream
 * settings, and anything else gives 2.
 */
package com.cmcm.cmlive.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.device.DeviceUtils;
import com.cm.common.util.LiveConfig;
import com.cm.network.dns.LiveDnsCache;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.account.UserForbidBO;
import com.ralviria.recordlib.service.model.processor.CpuInfo;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CreateVideoInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int formType = 0;
    private String model;
    private String userId;
    private boolean useDefaultServer;
    private String deviceId;
    private int vType;
    private String cpuCores;
    private String cpuFreq;
    private String memory;
    private String supportSolution;

    @Override
    public final Map<String, String> getGetTextParam() {
        return null;
    }

    public CreateVideoInfoMessage(Context context, boolean useDefaultServer, String userId, int vType, int formType, AsyncActionCallback callback) {
        // The second superclass argument comes from cloud config "createvideo"/"encrypt" and is
        // true only when that value is 1; it is 1 when unset.
        super(true, CloudConfigExtra.getInt("createvideo", "encrypt", 1) == 1);
        this.userId = userId;
        this.vType = vType;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(DeviceUtils.getCpuCoreCount());
        this.cpuCores = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append(DeviceUtils.getCpuMaxFreqKhz());
        this.cpuFreq = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append(DeviceUtils.getTotalMemory(context));
        this.memory = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append(DeviceUtils.MODEL);
        this.model = stringBuilder.toString();
        // Spaces in the model become hyphens, for example "A B C" becomes "A-B-C".
        this.model = this.model.replaceAll(" ", "-");
        this.supportSolution = "0,1,2";
        this.deviceId = CommonsSDK.getSecureAndroidId(context.getApplicationContext());
        this.useDefaultServer = useDefaultServer;
        this.formType = formType;
        // mEncrypt is set false here, before build(), so on the non-default path getBaseUrl passes
        // false to getCreateVideoUrl.
        this.mEncrypt = false;
        setCallback(callback);
        build();
    }

    /**
     * With useDefaultServer the path is fixed under the API base URL; otherwise ServerAddressUtils
     * picks the URL from mEncrypt.
     */
    @Override
    public final String getBaseUrl() {
        if (this.useDefaultServer) {
            return ServerAddressUtils.getApiBaseUrl() + "/live/createVideoInfo";
        }
        return ServerAddressUtils.getCreateVideoUrl(this.mEncrypt);
    }

    @Override
    public final String getPostTextParam() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", this.userId);
        hashMap.put("cores", this.cpuCores);
        hashMap.put("freq", this.cpuFreq);
        hashMap.put("memory", this.memory);
        hashMap.put("modle", this.model);
        hashMap.put("supportSolution", this.supportSolution);
        hashMap.put("vtype", new StringBuilder().append(this.vType).toString());
        hashMap.put("deviceid", new StringBuilder().append(this.deviceId).toString());
        // "form" is always sent. It is "gamepk" only when formType is 6, and an empty string
        // otherwise.
        hashMap.put("form", this.formType == 6 ? "gamepk" : "");
        hashMap.put("cpuname", CpuInfo.getInstance().getHardware());
        // "role" is added only for vType 1, and only when live config type 0 exists and has a
        // non-empty role.
        if (this.vType == 1) {
            LiveConfig.getInstance();
            LiveConfig.LivePushConfigData liveConfig = LiveConfig.getLiveConfig(0, true, false);
            if (!(liveConfig == null || TextUtils.isEmpty(liveConfig.role))) {
                hashMap.put("role", liveConfig.role);
            }
        }
        // The string returned by SignatureGen.sign for the whole map is used as the POST body.
        return SignatureGen.sign(hashMap);
    }

    @Override
    public final int onRawResultContent(String str) {
        try {
            // Only malformed JSON gives 2. A well-formed body with a failing status still returns
            // 1, and the failure is carried in ownerType.
            setResultObject(parseCreateVideoInfo(new JSONObject(str)));
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    private CreateVideoInfo parseCreateVideoInfo(JSONObject object) {
        CreateVideoInfo createVideoInfo = new CreateVideoInfo();
        // A missing "lasttime" leaves startTime at 0.
        createVideoInfo.startTime = object.optLong("lasttime");
        int status = object.optInt("status");
        // For these two codes ownerType takes the status value itself (1005 or 1008), not 1 or 2.
        if (status == 1005 || status == 1008) {
            JSONObject forbidInfo;
            JSONArray images;
            createVideoInfo.ownerType = status;
            createVideoInfo.tags = object.optString("warningmsg", "");
            UserForbidBO userForbid = createVideoInfo.getUserForbid();
            int index = 0;
            forbidInfo = object.optJSONObject("forbid_info");
            if (forbidInfo != null) {
                userForbid.status = forbidInfo.optInt("type");
                userForbid.duration = forbidInfo.optInt("sub_type");
                userForbid.extra = forbidInfo.optString("warningmsg");
                images = forbidInfo.optJSONArray("images");
                List<String> imageList = new ArrayList<>();
                // Images are copied in array order. A missing or empty array leaves an empty list,
                // so tags is never null once forbid_info is present.
                if (!(images == null || images.length() <= 0)) {
                    while (index < images.length()) {
                        imageList.add(images.optString(index));
                        index++;
                    }
                }
                userForbid.tags = imageList;
            }
            createVideoInfo.userForbid = userForbid;
        } else if (status != 200) {
            createVideoInfo.ownerType = 2;
        } else {
            createVideoInfo.ownerType = 1;
            JSONObject data = object.optJSONObject("data");
            // A status of 200 with no "data" object gives an empty vid.
            String vid = data != null ? data.optString("vid") : "";
            KewlLiveLogger.log("Get VideoID: " + vid + " vtype: " + this.vType);
            // Status 200 with an empty vid still gives ownerType 2, and none of the stream fields
            // below are set.
            if (TextUtils.isEmpty(vid)) {
                createVideoInfo.ownerType = 2;
            } else {
                String isTcLine = data.optString("isTCLine");
                String tcRoomId = data.optString("TCRoomId");
                String pushUrl = data.optString("pushurlmore");
                String shareUrl = data.optString("shareurl");
                String center = data.optString("center");
                String edge = data.optString("edge");
                // chatSystem is 1 when absent and supportLine is 0 when absent; the other ints
                // here are 0 when absent.
                int chatSystem = data.optInt("chatSystem", 1);
                int supportLine = data.optInt("supportLine", 0);
                int gameStage = data.optInt("gameStage");
                int isPrivate = data.optInt("isprivate");
                String role = data.optString("role");
                String resolution = data.optString("resolution");
                int recVbr = data.optInt("rec_vbr");
                int recVbrSlow = data.optInt("rec_vbr_slow");
                data.optString("cameratype");
                KewlLiveLogger.log("url: " + String.valueOf(pushUrl));
                KewlLiveLogger.log("shareurl: " + String.valueOf(shareUrl));
                KewlLiveLogger.log("Get isTCLine: " + String.valueOf(isTcLine));
                createVideoInfo.roomId = vid;
                createVideoInfo.streamKey = isTcLine;
                createVideoInfo.description = tcRoomId;
                createVideoInfo.title = pushUrl;
                createVideoInfo.category = shareUrl;
                createVideoInfo.coverUrl = center;
                createVideoInfo.location = edge;
                createVideoInfo.liveMode = chatSystem;
                createVideoInfo.frameRate = supportLine;
                createVideoInfo.videoRate = gameStage;
                createVideoInfo.payType = isPrivate;
                // Bitrates are kept only within 200..2000 inclusive. For example, 1500 is stored
                // in maxWidth, while 0 or 2500 leaves maxWidth unchanged; maxHeight is checked the
                // same way.
                if (recVbr >= 200 && recVbr <= 2000) {
                    createVideoInfo.maxWidth = recVbr;
                }
                if (recVbrSlow >= 200 && recVbrSlow <= 2000) {
                    createVideoInfo.maxHeight = recVbrSlow;
                }
                // optString returns "" for a missing key, which fails the length check. For
                // "720*1280" the star is at 3 and the length is 8, so minHeight is 720 and
                // videoWidth is 1280. A six-character value such as "64*480" is skipped.
                if (resolution != null) {
                    int indexOf = resolution.indexOf("*");
                    if (indexOf > 0 && resolution.length() >= 7) {
                        createVideoInfo.minHeight = Integer.parseInt(resolution.substring(0, indexOf));
                        createVideoInfo.videoWidth = Integer.parseInt(resolution.substring(resolution.indexOf("*") + 1));
                    }
                }
                // clientType is overwritten only by a non-empty role.
                if (!(role == null || role.isEmpty())) {
                    createVideoInfo.clientType = role;
                }
                createVideoInfo.visibility = data.optInt("jointype");
                int previewWidth = LiveConfig.getInstance().previewWidth;
                int previewHeight = LiveConfig.getInstance().previewHeight;
                // extraFlagB holds the smaller preview dimension and extraFlagA the larger. For
                // example, a 1280x720 preview gives 720 and 1280.
                createVideoInfo.extraFlagB = previewHeight < previewWidth ? previewHeight : previewWidth;
                createVideoInfo.extraFlagA = previewHeight > previewWidth ? previewHeight : previewWidth;
                // enabled is true only when live_birthday is exactly 1.
                createVideoInfo.enabled = data.optInt("live_birthday") == 1;
                // The DNS cache entry for the push URL is refreshed only when a push URL was
                // returned.
                if (!TextUtils.isEmpty(pushUrl)) {
                    LiveDnsCache.getInstance().refresh(Uri.parse(pushUrl), true);
                }
            }
        }
        return createVideoInfo;
    }
}

/*
 * Builds the signed request for the server's init/getconfig endpoint and applies its reply. The
 * POST body carries device details (CPU hardware name, model, core count, total memory and max CPU
 * frequency) passed through SignatureGen.sign. The reply is first handed whole to
 * LiveConfig.parseConfig. Then the audience_config section under data.ddconfig feeds playback
 * timeouts into ServiceConfigManager. The message is signed and can be batched.
 */
package com.cmcm.live.utils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.device.DeviceUtils;
import com.cm.common.util.LiveConfig;
import com.cm.common.util.StringUtil;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.SessionManager;
import com.ralviria.recordlib.service.model.processor.CpuInfo;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveGetConfigMessage extends SessionManager.BaseSessionHttpMsg2 {
    public LiveGetConfigMessage() {
        super(false);
        addSignature();
        setCanBatch(true);
        // The callback does nothing, so the reply takes effect only through onRawResultContent.
        setCallback(new AsyncActionCallback() {
            @Override
            public final void onResult(int i, Object obj) {
            }
        });
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/init/getconfig";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap hashMap = new HashMap();
        // Each value is joined onto "", so a null becomes the text "null" instead of being left
        // out.
        hashMap.put("cpu_name", "" + CpuInfo.getInstance().getHardware());
        hashMap.put("model", "" + DeviceUtils.model);
        hashMap.put("cores", "" + DeviceUtils.getCpuCoreCount());
        hashMap.put("memory", "" + DeviceUtils.getTotalMemory(BloodEyeApplication.getInstance()));
        hashMap.put("freq", "" + DeviceUtils.getCpuMaxFreqKhz());
        return SignatureGen.sign(hashMap);
    }

    @Override
    public int onRawResultContent(String str) {
        LiveConfig.getInstance().parseConfig(str);
        if (StringUtil.isEmpty(str)) {
            return 1;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.optInt("status") != 200) {
                return 1;
            }
            // If the "data" or "ddconfig" level is missing, optJSONObject returns null and the
            // chained call throws a NullPointerException, which the empty catch swallows, so no
            // setting is applied.
            JSONObject optJSONObject = jSONObject.optJSONObject("data").optJSONObject("ddconfig").optJSONObject("audience_config");
            if (optJSONObject == null) {
                return 1;
            }
            // Keys are applied in order and independently, but a value that getInt can't read as a
            // number throws and stops all the keys after it.
            if (optJSONObject.has("first_frame_timeout")) {
                // The int is widened to long before being scaled by 1000, so large values can't
                // overflow: first_frame_timeout 8 becomes 8000L.
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setCheckSingleRetryTimeout(Long.valueOf(((long) optJSONObject.getInt("first_frame_timeout")) * 1000));
            }
            if (optJSONObject.has("timeout")) {
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setCheckAllRetryTimeout(Long.valueOf(((long) optJSONObject.getInt("timeout")) * 1000));
            }
            if (optJSONObject.has("multiple_init_time_limit")) {
                // Unlike the two timeouts above, these two limits are passed on as plain ints
                // without scaling.
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setMultivcallplayEmptyTimeout(optJSONObject.getInt("multiple_init_time_limit"));
                StringBuilder stringBuilder = new StringBuilder("multiple_init_time_limit: ");
                stringBuilder.append(optJSONObject.getInt("multiple_init_time_limit"));
            }
            if (optJSONObject.has("multiple_stream_empty_time_limit")) {
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setMultivcallplayEmptyTimeoutFallback(optJSONObject.getInt("multiple_stream_empty_time_limit"));
                StringBuilder stringBuilder2 = new StringBuilder("multiple_stream_empty_time_limit: ");
                stringBuilder2.append(optJSONObject.getInt("multiple_stream_empty_time_limit"));
            }
        } catch (Exception e) {
        }
        return 1;
    }
}

/*
 * Asks the server whether this device is forbidden and records the answer as the device-forbidden
 * flag in ServiceConfigManager. checkDeviceStatus builds a device-status message whose callback
 * parses the reply, then hands that message to HttpManager to send. The flag is written only when
 * the reply carries a recognised status value.
 */
package com.cmcm.user.login.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.login.model.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ForbidDevPresenter {
    /**
     * Holds the message built by the latest checkDeviceStatus call; each call replaces it with a
     * new message and callback.
     */
    private LoginManager.DeviceForbiddenMessage forbiddenMessage = null;

    public final void checkDeviceStatus() {
        this.forbiddenMessage = new LoginManager.DeviceForbiddenMessage(new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object result) {
                // Only a 200 result is parsed. Any other code leaves the stored flag as it was.
                if (resultCode == 200) {
                    try {
                        JSONObject object = new JSONObject((String)result);
                        object = object.getJSONObject("data");
                        String str = object.getString("devicesstatus");
                        // "1" marks the device forbidden and "0" clears the mark. Any other value,
                        // or a missing "data" or "devicesstatus" key (getString throws
                        // JSONException), leaves the flag unchanged.
                        if (str.equals("1")) {
                            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setDeviceForbidden(true);
                        } else if (str.equals("0")) {
                            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setDeviceForbidden(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        if (forbiddenMessage != null) {
            HttpManager.getInstance();
            HttpManager.send(forbiddenMessage);
        }
    }

}

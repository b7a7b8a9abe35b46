/*
 * Collects the properties of one analytics event in a JSON object and passes them to the Sensors
 * Data SDK. initSensors sets up the shared SDK instance with a server URL and a debug mode, chosen
 * from the build flag and a remote config switch, and then identifies the device. The add methods
 * chain onto a single params object. track2 sends that object as an event, or
 * registerSuperProperties2 registers it as super properties. Both go through the shared instance,
 * so initSensors should run first.
 */
package com.cm.kinfoc.base;

import android.content.Context;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTracerImpl {
    String eventName;
    /**
     * Starts empty, so an event built with the name-only constructor is tracked with no
     * properties.
     */
    JSONObject params = new JSONObject();
    /**
     * Static and shared by every instance; it holds DEBUG_AND_TRACK until initSensors replaces it.
     */
    private static SensorsDataAPI.DebugMode debugMode =
            SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;

    public SensorsTracerImpl(String eventName){
        this.eventName = eventName;
    }

    public SensorsTracerImpl(String eventName, Map src){
        this.eventName = eventName;
        if(src != null){
            // Replaces the empty default; a null map keeps the empty object.
            params = new JSONObject(src);
        }
    }

    /**
     * 初始化 SensorsDataTracer
     * @param context app上下文
     */
    public static void initSensors(Context context){
        final String SA_HOST = "https://sensors.example";

        String URL;
        // Release builds send to the production project with debugging off; debug builds send to
        // the default project with debug and track.
        if (!CommonConflict.isDebug) {
            //生产版本,关闭调试
            debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
            URL = HostDefine.replaceHost(SA_HOST) + "/sa?project=production";
        } else {
            //测试版本
            debugMode = SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;
            URL = HostDefine.replaceHost(SA_HOST) + "/sa?project=default";
        }

        //如果要测试数据或者debug, 让ServiceConfig的sensor_debug_switch 为true
        if (debugMode != SensorsDataAPI.DebugMode.DEBUG_OFF) {
            // The switch defaults to true, so debugging stays on unless the config stores false;
            // turning it off keeps the default-project URL chosen above.
            boolean config = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("sensor_debug_switch", true);
            if (!config) {
                debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
                new StringBuilder("DebugMode : ").append(debugMode.name());
            }
        }

        // Configures the shared instance with the chosen URL and mode; the other methods here
        // reach it through the no-argument sharedInstance().
        SensorsDataAPI.sharedInstance(context, URL, debugMode);
        String uid = CommonsSDK.getSecureAndroidId(ApplicationDelegate.getContext());
        // The device is identified only when a non-empty secure Android id is available.
        if (!TextUtils.isEmpty(uid)) {
            SensorsDataAPI.sharedInstance().identify(uid);
        }
    }

    /**
     * Each add method puts one value under the key, replacing any earlier value for that key, and
     * returns this so calls can chain; a JSONException is printed and swallowed, which leaves
     * params unchanged and lets the chain go on.
     */
    public final SensorsTracerImpl addInt(String key, int t){
        try {
            params.put(key, t);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    public final SensorsTracerImpl addLong(String key, long t){
        try {
            params.put(key, t);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * A null value removes the key from params instead of storing null.
     */
    public final SensorsTracerImpl addString(String key, String t){
        try {
            params.put(key, t);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * The byte is widened to int, so it is stored as a plain JSON number.
     */
    public final SensorsTracerImpl addByte(String key, byte t){
        try {
            params.put(key, t);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * 这个是sensor的track
     */
    public final void track2(){
        // Nothing is sent when either field is null.
        if(null == params || null == eventName){
            return;
        }
        SensorsDataAPI.sharedInstance().track(eventName, params);
    }

    public static void login2(String uid){
        SensorsDataAPI.sharedInstance().login(uid);
    }

    /**
     * 这个是注册Sensor的超级属性
     */
    public final void registerSuperProperties2(){
        if(params == null){
            return;
        }
        // Registers the current params so the SDK attaches them to events tracked later.
        SensorsDataAPI.sharedInstance().registerSuperProperties(params);
    }
}

/*
 * Finds the operator name, numeric operator code and country ISO of the SIM carrying mobile data,
 * and caches the first non-null answer in a static field. buildSimInfo returns null unless
 * phone-state permission is granted and the active network is mobile. Below Android M it reads the
 * default TelephonyManager values. On devices with two slots and two active subscriptions, it
 * matches the active network subtype against each slot's network type and queries that slot's
 * subscription. Per-slot values come through reflection on int-argument methods, and failures
 * become null or -1.
 */
package com.cmcm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.cm.common.util.UIUtils;

import java.lang.reflect.Method;

public class SimCardUtil {

    private static SimInfo cachedSimInfo;

    public static SimInfo getSimInfo(){

        // A null result is not cached, so later calls retry the whole lookup.
        if(cachedSimInfo == null){
            cachedSimInfo = buildSimInfo(UIUtils.getContext());
        }

        return cachedSimInfo;
    }

    private static SimInfo buildSimInfo(Context context){

        // Any exception thrown below, including one from an unexpected reflective result, ends in
        // the null at the bottom.
        try{
            if(PermissionUtil.isPermissionDenied("android.permission.READ_PHONE_STATE")){
                return null;
            }

            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return null;
            }

            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if(telephonyManager == null || activeNetInfo == null){
                return null;
            }else if(activeNetInfo.getType() != ConnectivityManager.TYPE_MOBILE){
                return null;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                SimInfo simInfo = new SimInfo();
                // Fields read before an exception keep their values; the rest stay null.
                try{
                    simInfo.operatorName = telephonyManager.getSimOperatorName();
                    simInfo.operator = telephonyManager.getSimOperator();
                    simInfo.countryIso = telephonyManager.getSimCountryIso();
                }catch (Exception ex){

                }
                return simInfo;
            } else if(telephonyManager.getPhoneCount() > 1 && SubscriptionManager.from(context).getActiveSubscriptionInfoCount() > 1){
                int networkTypeForSub0 = getNetworkTypeForSub(context, 0);
                int networkTypeForSub1 = getNetworkTypeForSub(context, 1);

                //判断是sim1,还是sim2在使用流量
                if (activeNetInfo.getSubtype() == networkTypeForSub0) {
                    if (isSimReady(context, 0)) {

                        int subId = getSubId(context, 0);

                        SimInfo simInfo = new SimInfo();
                        try{
                            simInfo.operatorName = getSimOperatorName(context, subId);
                            simInfo.operator = getSimOperator(context, subId);
                            simInfo.countryIso = getSimCountryIso(context, subId);
                        }catch (Exception ex){

                        }
                        return simInfo;
                    }
                } else if (activeNetInfo.getSubtype() == networkTypeForSub1) {
                    if (isSimReady(context, 1)) {

                        int subId = getSubId(context, 1);

                        SimInfo simInfo = new SimInfo();
                        try{
                            simInfo.operatorName = getSimOperatorName(context, subId);
                            simInfo.operator = getSimOperator(context, subId);
                            simInfo.countryIso = getSimCountryIso(context, subId);
                        }catch (Exception ex){

                        }
                        return simInfo;
                    }
                }
            }else{
                SimInfo simInfo = new SimInfo();
                try{
                    simInfo.operatorName = telephonyManager.getSimOperatorName();
                    simInfo.operator = telephonyManager.getSimOperator();
                    simInfo.countryIso = telephonyManager.getSimCountryIso();
                }catch (Exception ex){

                }
                return simInfo;
            }
        }catch(Exception ex){
        }

        return null;
    }

    private static int getNetworkTypeForSub(Context context, int slotId) {
        if (isSimReady(context, slotId)) {
            int subId = getSubId(context, slotId);
            // The int cast unboxes the reflective result; a null result throws, which
            // buildSimInfo's outer catch turns into a null SimInfo.
            return (int)invokeTelephonyMethod(context, "getNetworkType", subId);
        }
        // 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN and is returned for a slot that is absent
        // or unknown.
        return 0;
    }

    private static boolean isSimReady(Context context, int slotId) {
        boolean isReady = true;

        // Here the slot index itself is the argument, while the operator getters pass a
        // subscription ID through the same helper.
        Object result = invokeTelephonyMethod(context, "getSimState", slotId);
        if(result != null){
            int simState = Integer.parseInt(result.toString());
            // Only unknown and absent count as not ready; other states, such as a locked SIM,
            // count as ready.
            if (simState == TelephonyManager.SIM_STATE_UNKNOWN || simState == TelephonyManager.SIM_STATE_ABSENT) {
                isReady = false;
            }
        }else{
            isReady = false;
        }
        return isReady;
    }

    private static String getSimOperatorName(Context context, int subId) {
        return (String)invokeTelephonyMethod(context, "getSimOperatorName", subId);
    }

    private static String getSimOperator(Context context, int subId) {
        return (String)invokeTelephonyMethod(context, "getSimOperator", subId);
    }

    private static String getSimCountryIso(Context context, int subId) {
        return (String)invokeTelephonyMethod(context, "getSimCountryIso", subId);
    }

    private static Object invokeTelephonyMethod(Context context, String name, int slotId) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks up a public method by name with one int parameter on the runtime class; a
            // missing method, a null manager or a failed call is printed and yields null.
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method telephonyMethod = telephonyClass.getMethod(name, int.class);
            Object result = telephonyMethod.invoke(telephonyManager, slotId);
            if(result != null){
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    private static int getSubId(Context context, int slotId) {

        // SubscriptionManager exists from API 22; older versions fall through to -1.
        if (Build.VERSION.SDK_INT >= 22) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            try {
                Class<?> telephonyClass = Class.forName(subscriptionManager.getClass().getName());
                Method telephonyMethod = telephonyClass.getMethod("getSubId", int.class);
                Object result = telephonyMethod.invoke(subscriptionManager, slotId);
                if(result != null){
                    // Only the first subscription ID for the slot is used; an empty array throws,
                    // is caught, and gives -1.
                    return ((int[]) result)[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Plain holder; any field can be null when its lookup failed.
     */
    public static class SimInfo{
        public String operatorName;
        public String operator;
        public String countryIso;
    }
}

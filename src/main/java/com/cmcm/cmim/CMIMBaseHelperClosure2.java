package com.cmcm.cmim;

import com.cmcm.cmhttp.CMHttpClient;
import com.cmcm.cmhttp.CMHttpRequest;
import com.cmcm.cmhttp.CMHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the config query response. Each failure path logs, increments configRetryCount and calls
 * onConfigQueryFinished under the helper lock.
 */
final class CMIMBaseHelperClosure2 implements CMHttpClient.CMHttpEventListener
{

    @Override
    public final void onCMHttpEventFailed(CMHttpRequest cmhttprequest, CMHttpResponse cmhttpresponse)
    {
        if(cmhttprequest != null && cmhttpresponse != null && cmhttprequest.url != null)
        {
            helper.statListenerProxy.onCMIMRequest(cmhttprequest.url.toString(), false, cmhttpresponse.finishTime - cmhttprequest.startTime, cmhttprequest.startTime, cmhttpresponse.finishTime, cmhttpresponse.errorCode, CMIMBaseHelper.getErrorMessage(cmhttprequest, cmhttpresponse), cmhttprequest.monitorData.toString());
        }
        // With no response, -100 stands in for the error code and message.end gets false.
        if(cmhttpresponse != null)
        {
            writeConfigFailureLog(cmhttpresponse.errorCode, -100, (new StringBuilder("HTTP_ERROR ")).append(cmhttpresponse.responseMessage).toString());
            message.end(cmhttpresponse.errorCode, 0, -100, true);
        } else
        {
            writeConfigFailureLog(-100, -101, "HTTP_ERROR");
            message.end(-100, 0, -100, false);
        }
    }

    @Override
    public final void onCMHttpEventSuccessed(CMHttpRequest cmhttprequest, CMHttpResponse cmhttpresponse)
    {
        try
        {
            if(cmhttprequest != null && cmhttpresponse != null && cmhttprequest.url != null)
                helper.statListenerProxy.onCMIMRequest(cmhttprequest.url.toString(), true, cmhttpresponse.finishTime - cmhttprequest.startTime, cmhttprequest.startTime, cmhttpresponse.finishTime, cmhttpresponse.errorCode, cmhttpresponse.responseMessage, null);
            JSONObject jsonobject;
            int status;
            String s = cmhttpresponse.getContent();
            if(s != null && !s.isEmpty())
            {
                JSONObject jsonobject1 = new JSONObject(s);
                jsonobject = jsonobject1.optJSONObject("data");
                status = jsonobject1.optInt("status", 0);
            } else
            {
                jsonobject = null;
                status = 0;
            }
            // Also reached when the body is empty, which is logged with status 0.
            if(jsonobject == null)
            {
                writeConfigFailureLog(cmhttpresponse.errorCode, status, "DATA_ERROR");
                return;
            }
            String s1 = jsonobject.toString();
            if(s1 != null && !s1.isEmpty())
            {
                // 10001: the token has expired
                if(10001 == status)
                {
                    CMIMBridger.CMIMModuleEventListener eventListener = CMIMBridger.mEventListener;
                    if(eventListener != null)
                        eventListener.onCMIMTokenExpired(appId, appKey, "QUERY_CMIM_CONFIG");
                    CMIMCore.clearCache(true, true, true, true);
                    CMIMCore.disconnect(false);
                    writeConfigFailureLog(0, 10001, "CMIM_QUERY_CONFIG_TOKEN_EXPIRED");
                    return;
                }
                if(200 != status)
                {
                    writeConfigFailureLog(cmhttpresponse.errorCode, status, "STATUS_ERROR");
                    return;
                }
                CMIMCore.writeLogContent(true, "CMIM_QUERY_CONFIG_SUCCESSED");
                // The server config is stored before message.end and before the locked follow-up
                // calls. Only this success path calls applyServerConfig.
                CMIMCore.setCMIMServerConfig(s1);
                message.end(cmhttpresponse.errorCode, status, 0, true);
                synchronized(helper)
                {
                    helper.applyServerConfig();
                    helper.onConfigQueryFinished();
                    return;
                }
            }
            writeConfigFailureLog(cmhttpresponse.errorCode, status, "JSON_DATA_ERROR");
            return;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        // Any parse or runtime error ends here with code -10. message.end is not called, and a
        // null response would throw again here.
        writeConfigFailureLog(cmhttpresponse.errorCode, -10, "EXCEPTION");
    }

    private void writeConfigFailureLog(int i, int j, String s)
    {
        CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_QUERY_CONFIG_FAILED(")).append(i).append("/").append(j).append(") ").append(s).toString());
        synchronized(helper)
        {
            helper.configRetryCount++;
            helper.onConfigQueryFinished();
            return;
        }
    }

    final CMIMBaseHelper helper;
    final CMIMBridger.CMIMReportMessageState message;
    final String appId;
    final String appKey;

    CMIMBaseHelperClosure2(CMIMBaseHelper cmimbasehelper, CMIMBridger.CMIMReportMessageState cmimreportmessagestate, String s, String s1)
    {
        helper = cmimbasehelper;
        message = cmimreportmessagestate;
        appId = s;
        appKey = s1;
    }
}

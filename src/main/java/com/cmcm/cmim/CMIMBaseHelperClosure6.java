package com.cmcm.cmim;

import com.cmcm.cmhttp.CMHttpClient;
import com.cmcm.cmhttp.CMHttpHelper;
import com.cmcm.cmhttp.CMHttpRequest;
import com.cmcm.cmhttp.CMHttpResponse;
import com.cmcm.cmim.uploader.CMIMUploadListener;
import com.cmcm.cmim.uploader.CMIMUploaderContext;

import java.util.Map;

/**
 * Upload listener: after the file upload it logs the outcome and, when a report URL is set, posts
 * the result to it.
 */
final class CMIMBaseHelperClosure6
    implements CMIMUploadListener
{

    @Override
    public final void onCMIMUploadSuccessed(CMIMUploaderContext cmimuploadercontext)
    {
        // Called first on both success and failure, before anything else.
        helper.onLogUploadFinished();
        boolean flag = false;
        String downloadUrl = null;
        if(cmimuploadercontext != null && !cmimuploadercontext.invalid())
        {
            if(cmimuploadercontext.tokenModel != null && cmimuploadercontext.tokenModel.data != null)
                downloadUrl = cmimuploadercontext.tokenModel.data.fdl;
            // A completed upload counts as success only when the token carries a non-empty
            // download URL; ecode is then 0, otherwise -1.
            if(downloadUrl != null
            && !downloadUrl.isEmpty())
                flag = true;
        }
        long l = System.currentTimeMillis() - startTime;
        CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_UPLOAD_TO_S3_RESPONSE(")).append(flag).append(") ULDELAY(").append(l).append(") RPURL(").append(reportUrl).append(") DLURL(").append(downloadUrl).append(")").toString());
        CMIMBaseHelper cmimbasehelper = helper;
        int i;
        String s;
        Map map;
        if(flag)
            i = 0;
        else
            i = -1;
        s = reportUrl;
        if(s != null && !s.isEmpty())
        {
            // rcode is always sent as "200", whatever the upload outcome.
            map = cmimbasehelper.getCommonParams();
            map.put("ecode", String.valueOf(i));
            map.put("rcode", "200");
            map.put("dlUrl", String.valueOf(downloadUrl));
            map.put("ulDelay", String.valueOf(l));
            final String dlUrl = downloadUrl;
            // The post result is built into the log line, so the post starts while this line is
            // being assembled; its own callbacks log later.
            CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_REPORTING(")).append(CMHttpHelper.post(s, map, new CMHttpClient.CMHttpEventListener() {

                @Override
                public final void onCMHttpEventFailed(CMHttpRequest cmhttprequest, CMHttpResponse cmhttpresponse)
                {
                    int ecode = cmhttpresponse != null ? cmhttpresponse.errorCode : 0;
                    int rcode = cmhttpresponse != null ? cmhttpresponse.responseCode : 0;
                    String rmsg = cmhttpresponse != null ? cmhttpresponse.errorMessage : "";
                    CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_REPORT_FAILED ECODE(")).append(ecode).append(") RCODE(").append(rcode).append(") ULDELAY(").append(l).append(") RPURL(").append(s).append(") DLURL(").append(dlUrl).append(") RMSG(").append(rmsg).append(")").toString());
                }

                @Override
                public final void onCMHttpEventSuccessed(CMHttpRequest cmhttprequest, CMHttpResponse cmhttpresponse)
                {
                    int ecode = cmhttpresponse != null ? cmhttpresponse.errorCode : 0;
                    int rcode = cmhttpresponse != null ? cmhttpresponse.responseCode : 0;
                    CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_REPORT_RESPONSE ECODE(")).append(ecode).append(") RCODE(").append(rcode).append(") ULDELAY(").append(l).append(") RPURL(").append(s).append(") DLURL(").append(dlUrl).append(")").toString());
                }
            })).append(") ECODE(").append(i).append(") RCODE(200) ULDELAY(").append(l).append(") RPURL(").append(s).append(") DLURL(").append(downloadUrl).append(")").toString());
        }
    }

    @Override
    public final void onCMIMUploadFailed(CMIMUploaderContext cmimuploadercontext, int i, String s, int j, String s1)
    {
        helper.onLogUploadFinished();
        long l = System.currentTimeMillis() - startTime;
        // No report is posted after a failed upload; it is only logged.
        CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_UPLOAD_TO_S3_FAILED ECODE(")).append(i).append(") RCODE(").append(j).append(") ULDELAY(").append(l).append(") EMSG(").append(s).append(") RMSG(").append(s1).append(") RPURL(").append(reportUrl).append(")").toString());
    }

    @Override
    public final void onCMIMUploadProgress(CMIMUploaderContext cmimuploadercontext)
    {
    }

    final CMIMBaseHelper helper;
    final String reportUrl;
    final long startTime;

    CMIMBaseHelperClosure6(CMIMBaseHelper cmimbasehelper, long l, String s)
    {
        helper = cmimbasehelper;
        startTime = l;
        reportUrl = s;
    }
}

/*
 * Handles the install-referrer broadcast at most once per process: onReceive checks the action and
 * the referrer extra, then hands the raw referrer to a background thread. The thread decodes it as
 * GBK and runs three steps on the decoded text: a utm_source channel step, a pid/af_sub1/af_sub2
 * channel string, and utm_content invite or trivia codes. The steps share findSubString and write
 * to preference and config stores. An exception anywhere is printed and dropped, so any step after
 * the throwing one is skipped.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.infoc.ChannelUtils;
import com.app.infoc.InfocSP;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.KInfocClient;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.personal.presenter.BroadcastInvitePresenter;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.net.URLDecoder;

public class CampaignTrackingReceiver
        extends BroadcastReceiver
{
    static final String CAMPAIGN_KEY = "referrer";
    static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
    /**
     * Static, so it spans every receiver instance in the process; it is set before the action
     * check, so only the first broadcast delivered is considered, whatever its action.
     */
    private static boolean mbReceived = false;

    public void onReceive(Context context, Intent intent)
    {
        if (!CampaignTrackingReceiver.mbReceived)
        {
            mbReceived = true;
            String str = intent.getStringExtra("referrer");//referrer=utm_content=uid_xxxx&utm_source=originality_100001&
            if ((INSTALL_ACTION.equals(intent.getAction())) && (str != null) && (context != null))
            {
                // onReceive returns at once; decoding and storage happen on this thread.
                new CampainThread( context, str ).start ();
            }
        }
    }

    class CampainThread extends Thread
    {
        private Context mCtx = null;
        private String mCampaign = null;

        public CampainThread(Context ctx, String campaign)
        {
            super.setName( "Thread_ChannelCampain" );
            this.mCtx = ctx;
            this.mCampaign = campaign;
        }

        public void run()
        {
            try
            {
                String strEncoding = "GBK";
                String strKeyword = "utm_source=";
                String strSplitFlag = "&";
                // A malformed escape makes decode throw, which skips all three steps below.
                String strCampaign = URLDecoder.decode( mCampaign, strEncoding );
                if (!TextUtils.isEmpty( strCampaign ))
                {
                    String[] arr = null;
                    int nChannel = 0;   // 渠道号信息

                    // 1. get channel infoc
                    arr = strCampaign.split( strKeyword );
                    // Splitting on the key leaves the text after the first 'utm_source=' in
                    // arr[1]; splitting that on '&' puts its value in arr[0], e.g.
                    // 'a=1&utm_source=42&b=2' gives '42'.
                    if (arr.length > 1)
                    {
                        arr = (arr[1]).split( strSplitFlag );
                        if (arr.length > 0)
                        {
                            // The install is tracked with the channel id ChannelUtils already
                            // holds, not the referrer value. That value is only offered as an id
                            // while the current id is 200001, and a non-numeric value is printed
                            // and ignored.
                            nChannel = ChannelUtils.getChannelId();
                            SensorsTracerUtils.trackAppInstall( nChannel );
                            if(nChannel == 200001) {
                                try
                                {
                                    ChannelUtils.saveChannelIdIfUnset(Integer.valueOf(arr[0]));
                                }
                                catch (NumberFormatException localNumberFormatException)
                                {
                                    localNumberFormatException.printStackTrace();
                                }
                            }
                        }
                    }

                    // 2. set appchannel2id
                    setAppChannel2Id(strCampaign);

                    // 3. set invite code
                    setInviteCode(strCampaign);
                }
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        }

        /**
         * Returns the text after the first match of indexString, up to the next '&' or the end.
         * 'pid=7&x=1' with 'pid=' gives begin 4, end 5 and '7'. The result is null for empty
         * input, a missing key or a key at the very end, and an empty string for 'pid=&'. The key
         * is matched anywhere, so 'pid=' also matches inside 'xpid='.
         */
        private String findSubString(String from, String indexString)
        {
            if ( (TextUtils.isEmpty(from))
                    || (TextUtils.isEmpty(indexString)))
            {
                return null;
            }

            String subString = null;
            int begin = from.indexOf(indexString);
            if (begin < 0)
            {
                return null;
            }

            begin += indexString.length();
            int end = from.indexOf("&", begin);
            if (end >= 0)
            {
                subString = from.substring(begin, end);
            }
            else
            {
                int length = from.length();
                if (length > begin)
                {
                    subString = from.substring(begin, length);
                }
                else {
                    subString = null;
                }
            }

            return subString;
        }

        /**
         * Saves only when at least one part is non-empty. A missing part is concatenated as the
         * text 'null', so 'pid=a' alone yields 'a#null#null'.
         */
        private void setAppChannel2Id(String sReferer)
        {
            if (TextUtils.isEmpty(sReferer))
            {
                return;
            }

            String sPid = findSubString(sReferer, "pid=");
            String sSub1 = findSubString(sReferer, "af_sub1=");
            String sSub2 = findSubString(sReferer, "af_sub2=");

            if ((TextUtils.isEmpty(sPid))
                    && (TextUtils.isEmpty(sSub1))
                    && (TextUtils.isEmpty(sSub2)))
            {
                return;
            }

            //pid#af_sub1#af_sub2
            String sToServer = sPid + "#" + sSub1 + "#" + sSub2;
            InfocSP.getInstance(mCtx.getApplicationContext()).saveChannelIdIfEmpty(sToServer);
            KInfocClient.getInstance().refreshParams();
        }

        private void setInviteCode( String sReferer ) {
            if ( TextUtils.isEmpty( sReferer ) ) {
                return;
            }

            KewlLiveLogger.log("CampaignTrackingReceiver: sReferer="+ sReferer );

            final String utm_content = findSubString(sReferer, "utm_content=");
            if ( TextUtils.isEmpty( utm_content ) ) {
                return;
            }

            // replace removes every 'triviacode_', so 'triviacode_AB' stores 'AB'. This check is
            // not exclusive with the invitecode check below.
            if( utm_content.startsWith("triviacode_") ) {
                String strCode = utm_content.replace("triviacode_","");
                if(TextUtils.isEmpty( strCode )) {
                    return;
                }
                InfocSP.getInstance( mCtx.getApplicationContext() ).putString2("infoc_invite_code", strCode );

                KewlLiveLogger.log("CampaignTrackingReceiver: triviacode = "+strCode);
            }

            // 'invitecode_uid_123' gives index 11, then substring 'uid_123', then uid '123'.
            if (utm_content.startsWith("invitecode_") && utm_content.contains("uid_")) {//such as:utm_content=invitecode_uid_xxxx,this is the tag of our broadcast.
                int nBeginIndex = utm_content.indexOf("uid_");
                int nLength = utm_content.length();
                if ((nBeginIndex >= 0) && (nLength > 0) && (nBeginIndex < nLength)) {
                  String sUid = utm_content.substring(nBeginIndex, nLength);
                  sUid = sUid.replace("uid_", "");
                    if (TextUtils.isEmpty(sUid)) {
                      return;
                    }
                    new BroadcastInvitePresenter();
                    BroadcastInvitePresenter.reportInvite( "install", sUid );
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString( "install_from_broadcast_with_invite_uid", sUid );
                }
            }
        }
    }
}

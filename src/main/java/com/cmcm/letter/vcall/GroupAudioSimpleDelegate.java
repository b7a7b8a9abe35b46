/*
 * Gives an implementation of CommonIMLive.Delegate in which every callback does nothing, so
 * callers can subclass it and override only the events they need. onRemoteVideoBegin returns
 * false, and onRoomDisconnect logs the error code and room id; the other callbacks have empty
 * bodies.
 */
package com.cmcm.letter.vcall;

import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.util.LogHelper;

public class GroupAudioSimpleDelegate implements CommonIMLive.Delegate {

        @Override
        public void onSendPowerinfoMessage(String s) {

        }

        @Override
        public void onContextReady() {

        }

        @Override
        public void onLinkRoomSuccess() {

        }

        @Override
        public boolean onRemoteVideoBegin(String s) {
            // Reports false for every remote video start unless a subclass overrides this.
            return false;
        }

        @Override
        public void onRemoteVideoEnd(String s) {

        }

        @Override
        public void onRemoteStreamRecvd(String s, boolean b) {

        }

        @Override
        public void onRemoteStreamUrl(String s, String s1) {

        }

        @Override
        public void onRemoteQualityReport(int i, String s,
                String s1, long l, long l1, long l2) {

        }

        @Override
        public void onAudioVolume(int i) {

        }

        @Override
        public void onRemoteAudioVolume(String s, int i) {

        }


        @Override
        public void onMixStreamSuccess() {

        }

        /**
         * The resend callback is ignored here, so nothing is re-sent unless a subclass does it.
         */
        @Override
        public void onForWardqCloudUrl(String s, String s1, String s2, CommonIMLive.ReSendNetCallBack reSendNetCallBack) {

        }

        @Override
        public void onPlayerPlayingTick(String s, String s1, Double aDouble) {

        }

        @Override
        public void onLefAllRoom() {

        }

        @Override
        public void onRoomDisconnect(int errorCode, String roomID) {
            // Logs under the "devuser" tag; no reconnect or cleanup happens here.
            LogHelper.d("devuser", "onRoomDisconnect, errorCode " + errorCode + " roomID: " + roomID);
        }
}

/*
 * Turns a position-list JSON response into a Result holding one SevenVcallData per seat, plus the
 * room's jointype and talkmode. parsePositionInfo is static and keeps no state. For each
 * positioninfo entry it sets the index, the active flag and a screen rectangle computed from the
 * entry and the parent size. It attaches a VCallUser when the entry names a uid. Seats keep the
 * array order.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.graphics.Rect;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cmcm.vcall.dimensutils.Beam9DimensUtils;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取七宫格直播位置列表
 */

public class SevenHostGetPositionMessage {
    /**
     * Expects response to contain a positioninfo array. parentWidth and parentHeight are passed to
     * Beam9DimensUtils.computeInterviewRect for every seat.
     */
    public static Result parsePositionInfo(JSONObject response, int parentWidth, int parentHeight) {
        Result result = new Result();
        JSONArray positionInfo = response.optJSONArray("positioninfo");
        for (int i = 0; i < positionInfo.length(); i++) {
            SevenVcallData data = new SevenVcallData();
            JSONObject pos = positionInfo.optJSONObject(i);
            data.setPosition(pos.optInt("index"));
            // 1表示激活，0表示非激活
            data.active = pos.optInt("curposition") == 1;
            // computeInterviewRect receives the whole entry as JSON text, together with the parent
            // size and the application Context.
            String s = pos.toString();
            Rect rect = Beam9DimensUtils.computeInterviewRect(s, parentWidth, parentHeight, ApplicationDelegate.getContext());
            data.setRect(rect);
            // A seat counts as occupied only when uid is present and non-empty. Otherwise the user
            // block is skipped, and vCallUser and vcalling are not touched.
            if (pos.has("uid") && !StringUtil.isEmpty(pos.optString("uid"))) {
                // 判空,有无连麦人
                if (pos != null) {
                    data.setPosition(pos.optInt("index"));

                    VCallUser vCallUser = new VCallUser();
                    vCallUser.uid = pos.optString("uid");
                    vCallUser.level = pos.optString("level");
                    vCallUser.face = pos.optString("faceUrl");
                    vCallUser.nickname = pos.optString("nickname");
                    vCallUser.currentExp = (pos.optInt("currentExp"));
                    vCallUser.contribution = (pos.optString("contribution"));
                    vCallUser.groupDivideDiamond = (pos.optInt("group_divide_coin"));
                    vCallUser.verifyType = (pos.optString("verify_type"));
                    // talkControlOn is true for any non-zero mute, such as 1 or 2, and false for 0
                    // or a missing key.
                    int mute = pos.optInt("mute");
                    vCallUser.voiceRemainingTime = (pos.optInt("voiceremainingtime"));
                    vCallUser.talkControlOn = (mute != 0);

                    // Each contribution_top3 element is appended as a string in array order; a
                    // missing array adds nothing.
                    JSONArray top3 = pos.optJSONArray("contribution_top3");
                    if (top3 != null) {
                        for (int j = 0; j < top3.length(); j++) {
                            vCallUser.contributionTop3.add(top3.optString(j));
                        }
                    }

                    data.vCallUser = vCallUser;
                }
                data.vcalling = true;
            }
            result.positions.add(data);
        }
        // jointype and talkmode are read once from the top level after all seats and default to 0
        // when absent.
        result.jointype = response.optInt("jointype");
        result.talkmode = response.optInt("talkmode");
        return result;
    }

    public static class Result {
        /**
         * 位置信息
         */
        public List<SevenVcallData> positions = new ArrayList<SevenVcallData>();
        public int jointype;
        public int talkmode;

        @Override
        public String toString() {
            return "Result{" +
                    "sevenVcallDataArrayList=" + positions +
                    ", jointype=" + jointype +
                    ", talkmode=" + talkmode +
                    '}';
        }
    }
}

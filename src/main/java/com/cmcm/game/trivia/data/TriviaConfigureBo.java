/*
 * Parses the trivia configuration response into one object and builds display strings from it.
 * parse reads flat keys with opt getters, so absent keys become 0, false or empty strings instead
 * of errors, and it builds lists from the "guide" and "money_unit_list" arrays. The share helpers
 * pick one of four stored URLs by share type. getShareUrl appends the video id and country code to
 * the short URLs, while the pic and title helpers read query parameters from the long ones.
 */
package com.cmcm.game.trivia.data;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriviaConfigureBo {
    public String videoId;

    public long nextTime;
    public String nextMoney;

    public int currentLife;
    public String currentMoney;

    public int currentRank;
    public String shareUrl;

    public String inviteCode;

    public String userId;
    private int type;

    private long askLength;
    public long answerLength;
    public long cleanLength;
    private long explainLength;

    public long serverTime;
    public long alertLength;

    public boolean started;
    public boolean obs;

    public int endless = 0;

    public String currentBalance;
    private int moneyUnitShow;
    public String moneyUnitIcon;
    public String moneyUnitText;
    public int moneyUnit;
    public ArrayList<TriviaMoneyBo> moneyUnitList;


    private String hostShareUrl = "";
    private String successShareUrl = "";
    private String failShareUrl = "";
    private String liveShareUrl = "";


    private String shortHostShareUrl = "";
    private String shortSuccessShareUrl = "";
    private String shortFailShareUrl = "";
    private String shortLiveShareUrl = "";

    public List<GuideTriviaBean> guideList;

    /**
     * objInfo must not be null, because it is dereferenced right away; there is no null return.
     */
    public static TriviaConfigureBo parse(JSONObject objInfo) {
        TriviaConfigureBo bo = new TriviaConfigureBo();

        bo.videoId = objInfo.optString("vid");

        bo.nextTime = objInfo.optLong("nexttime");
        bo.nextMoney = objInfo.optString("nextmoney");

        bo.currentLife = objInfo.optInt("currentlife");
        bo.currentMoney = objInfo.optString("currentmoney");

        bo.currentRank = objInfo.optInt("currentrank");
        bo.shareUrl = objInfo.optString("share_url");

        bo.inviteCode = objInfo.optString("invite_code");

        bo.userId = objInfo.optString("uid");
        bo.type = objInfo.optInt("type");

        bo.askLength = objInfo.optLong("ask_len");
        bo.answerLength = objInfo.optLong("answer_len");
        bo.cleanLength = objInfo.optLong("clean_len");
        bo.explainLength = objInfo.optLong("explain_len");

        bo.serverTime = objInfo.optLong("server_time");
        bo.alertLength = objInfo.optLong("alert_len");

        // Flags are true only for exactly 1; for example, "hasStart": 2 gives false.
        bo.started = objInfo.optInt("hasStart") == 1;
        bo.obs = objInfo.optInt("is_obs") == 1;

        bo.endless = objInfo.optInt("endless");

        // guideList stays null when "guide" is absent; an empty array gives an empty list.
        JSONArray ja = objInfo.optJSONArray("guide");

        if (ja != null) {
            bo.guideList = new ArrayList<GuideTriviaBean>();

            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = ja.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GuideTriviaBean guideTriviaBean = new GuideTriviaBean();
                guideTriviaBean.title = obj.optString("title");
                guideTriviaBean.content = obj.optString("content");
                guideTriviaBean.imgUrl = obj.optString("img_url");
                guideTriviaBean.url = obj.optString("url");

                bo.guideList.add(guideTriviaBean);
            }
        }

        bo.hostShareUrl = objInfo.optString("host_share_url");
        bo.successShareUrl = objInfo.optString("success_share_url");
        bo.failShareUrl = objInfo.optString("fail_share_url");
        bo.liveShareUrl = objInfo.optString("live_share_url");

        bo.shortHostShareUrl = objInfo.optString("short_host_share_url");
        bo.shortSuccessShareUrl = objInfo.optString("short_success_share_url");
        bo.shortFailShareUrl = objInfo.optString("short_fail_share_url");
        bo.shortLiveShareUrl = objInfo.optString("short_live_share_url");

        bo.moneyUnit = objInfo.optInt("money_unit");
        bo.moneyUnitText = objInfo.optString("money_unit_text");
        // The key is read exactly as spelled here, "currentbanlance".
        bo.currentBalance = objInfo.optString("currentbanlance");

        bo.moneyUnitShow = objInfo.optInt("money_unit_show");
        bo.moneyUnitIcon = objInfo.optString("money_unit_icon");

        JSONArray moneyUnitArray = objInfo.optJSONArray("money_unit_list");

        // Elements that TriviaMoneyBo.parse turns into null are dropped instead of being added, so
        // the list can be shorter than the array.
        if (moneyUnitArray != null) {
            bo.moneyUnitList = new ArrayList<TriviaMoneyBo>();

            for (int i = 0; i < moneyUnitArray.length(); i++) {
                TriviaMoneyBo money = TriviaMoneyBo.parse(moneyUnitArray.optJSONObject(i));

                if (money != null) {
                    bo.moneyUnitList.add(money);
                }
            }
        }

        return bo;
    }

    /**
     * moneyUnit 0 is shown with a dollar sign: nextMoney "100" gives "$100", while a non-zero unit
     * with text "Coins" gives "Coins 100".
     */
    public final String formatNextMoney() {
        if (moneyUnit == 0) {
            return "$" + nextMoney;
        }

        return moneyUnitText + " " + nextMoney;
    }

    public final boolean isMoneyUnitShown() {
        return moneyUnitShow == 1;
    }

    /**
     * Type 1 and any unmatched type use the short host URL, 2 the short success URL and 3 the
     * short fail URL. The parameters are joined with "&", so a stored "x?a=1" with video id "v9"
     * and country "US" becomes "x?a=1&videoid=v9&countryCode=US".
     */
    public final String getShareUrl(int shareType, String countryCode) {
        String result = shortHostShareUrl;
        if (shareType == 1) {
            result = shortHostShareUrl;
        } else if (shareType == 2) {
            result = shortSuccessShareUrl;
        } else if (shareType == 3) {
            result = shortFailShareUrl;
        }


        try {
            result += "&videoid=" + videoId + "&countryCode=" + countryCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Parameters are appended only when the long liveShareUrl is non-empty, although the short URL
     * is what is returned; with an empty liveShareUrl the short URL comes back unchanged.
     */
    public final String getLiveShareUrl(String countryCode) {
        String result = shortLiveShareUrl;

        if (!TextUtils.isEmpty(liveShareUrl)) {
            try {
                result += "&videoid=" + videoId + "&countryCode=" + countryCode;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike getShareUrl, an unmatched type here reads the long live URL. Its "pic" query
     * parameter is returned, or defPic when that parameter is missing or empty.
     */
    public final String getSharePic(int shareType, String defPic) {
        String type = "";
        if (shareType == 1) {
            type = hostShareUrl;
        } else if (shareType == 2) {
            type = successShareUrl;
        } else if (shareType == 3) {
            type = failShareUrl;
        } else {
            type = liveShareUrl;
        }

        String result = "";

        try {
            // A URI that is not hierarchical makes getQueryParameter throw; the catch then leaves
            // result empty, so defPic is used.
            Uri uri = Uri.parse(type);

            result = uri.getQueryParameter("pic");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(result)) {
            result = defPic;
        }

        return result;
    }

    /**
     * Chooses the URL the same way getSharePic does and reads its "title" parameter, which is
     * decoded a second time as UTF-8. A missing title makes decode throw on null, and the catch
     * then falls back to defTitle.
     */
    public final String getShareTitle(int shareType, String defTitle) {
        String type = "";
        if (shareType == 1) {
            type = hostShareUrl;
        } else if (shareType == 2) {
            type = successShareUrl;
        } else if (shareType == 3) {
            type = failShareUrl;
        } else {
            type = liveShareUrl;
        }


        String result = "";

        try {
            Uri uri = Uri.parse(type);

            result = uri.getQueryParameter("title");
            result = URLDecoder.decode(result,"UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(result)) {
            result = defTitle;
        }

        return result;
    }
}

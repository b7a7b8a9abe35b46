/*
 * Turns a PK game message into a list of players plus a PKGameInfoData, and carries both as a
 * Parcelable. parseFromJson takes players from one of two sources chosen by pkType and returns
 * null if it reads none. For any result it returns, it then fills the timing, strikes, punishment
 * gift and scores that both paths share. The parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.cmcm.game.pkgame.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKGamePositionData implements Parcelable {

  public List<PKGameUserData> users = new ArrayList<PKGameUserData>();
  public PKGameInfoData gameInfo = new PKGameInfoData();
  public int pkType = 0;
  public long pkTime;
  public long punishTime;

  /**
   * Returns null for null input, for input with neither tqavinfo nor a nonzero pkType, when no
   * player was read, and on a JSONException, for example when tqavinfo is not valid JSON.
   */
  public static PKGamePositionData parseFromJson(JSONObject data) {
    try {
      if (data == null) {
        return null;
      }
      if (!data.has("tqavinfo") && data.optInt("pkType", 0) == 0) {
        return null;
      }

      PKGamePositionData result = new PKGamePositionData();
      String str = data.optString("tqavinfo");
      int pkType = data.optInt("pkType", 0);
      // Catches a tqavinfo key that is present but empty when pkType is 0.
      if (StringUtil.isEmpty(str) && pkType == 0) {
        return null;
      }
      result.pkType = pkType;

      // With pkType 2 the players come straight from the score array, skipping entries that are
      // not objects; tqavinfo is ignored.
      if (pkType == 2) {
        JSONArray thArray = data.optJSONArray("score");
        for (int i = 0; thArray != null && i < thArray.length(); i++) {
          JSONObject thObj = thArray.optJSONObject(i);
          if (thObj == null) {
            continue;
          }
          PKGameUserData pgu = new PKGameUserData();
          pgu.uid = thObj.optString("uid");
          pgu.score = thObj.optInt("score");
          pgu.vid = thObj.optString("vid");
          pgu.winStreakCount = thObj.optInt("winstreak");
          pgu.nickname = thObj.optString("nickname");
          pgu.headUrl = thObj.optString("face");
          result.users.add(pgu);
        }

      } else if (!TextUtils.isEmpty(str)) {

        JSONObject tqaJson = new JSONObject(data.optString("tqavinfo"));
        JSONArray thArray = data.optJSONArray("score");

        result.gameInfo.pkTitle = tqaJson.optString("pktitle");
        result.gameInfo.punishText = tqaJson.optString("punish");
        JSONArray jsonArray = tqaJson.optJSONArray("userinfo");
        if (jsonArray != null && jsonArray.length() > 0) {
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            PKGameUserData pgu = new PKGameUserData();
            pgu.interviewX = jsonObject.optInt("interviewx");
            pgu.interviewY = jsonObject.optInt("interviewy");
            pgu.interviewWidth = jsonObject.optInt("interviewwidth");
            pgu.interviewHeight = jsonObject.optInt("interviewheight");
            pgu.streamWidth = jsonObject.optInt("streamwidth");
            pgu.streamHeight = jsonObject.optInt("streamheight");
            pgu.uid = jsonObject.optString("uid");
            pgu.headUrl = jsonObject.optString("headurl");
            pgu.nickname = jsonObject.optString("name");
            pgu.score = jsonObject.optInt("score");

            pgu.vid = jsonObject.optString("vid");

            // Each userinfo player is matched to score entries by uid, ignoring case; a match
            // overrides score and sets top three and stream id, but replaces vid only when the
            // entry has one. For example, userinfo uid "Ab" with score 5 and a score entry with
            // uid "ab", score 9 and empty vid ends with score 9 and the userinfo vid.
            for (int j = 0; thArray != null && j < thArray.length(); j++) {
              if (pgu.uid.equalsIgnoreCase(thArray.getJSONObject(j).optString("uid"))) {
                pgu.score = thArray.getJSONObject(j).optInt("score");
                pgu.parseTopThree(thArray.getJSONObject(j).optJSONArray("topthree"));
                pgu.streamId = thArray.getJSONObject(j).optString("streamid");
                String vid = thArray.getJSONObject(j).optString("vid");
                if (!TextUtils.isEmpty(vid)) {
                  pgu.vid = vid;
                }
              }
            }

            result.users.add(pgu);
          }
        }
      }

      if (result.users.size() <= 0) {
        return null;
      }

      ArrayList<PKStrikeInfoData> dataList = new ArrayList<>();
      JSONArray scopeJsonArray = data.optJSONArray("strike");
      for ( int i = 0; scopeJsonArray != null && i < scopeJsonArray.length(); i++) {

        PKStrikeInfoData infoData = new PKStrikeInfoData();
        infoData.duration = scopeJsonArray.optJSONObject(i).optInt("duration");
        infoData.ratio = scopeJsonArray.optJSONObject(i).optString("ratio");
        infoData.startTime = scopeJsonArray.optJSONObject(i).optInt("starttime");
        dataList.add(infoData);
      }

      result.gameInfo.strikes = dataList;
      // pktime feeds both this pkTime and gameInfo.startTime, while gameInfo.pkTime comes from ttl
      // and gameInfo.punishTime from punish_ttl, so the two punish times come from different keys.
      result.pkTime = data.optInt("pktime");
      result.punishTime = data.optInt("punishtime");
      result.gameInfo.startTime = data.optInt("pktime");
      result.gameInfo.pkTime = data.optInt("ttl");
      result.gameInfo.gameId = data.optString("pkid");
      result.gameInfo.punishTime = data.optInt("punish_ttl");
      result.gameInfo.backUrl = data.optString("back_url");
      result.gameInfo.pkType = pkType;
      if (data.has("giftinfo")) {
        // The gift is built only when giftinfo exists; otherwise punishGift stays null on the
        // freshly made gameInfo.
        PKPunishGift gift = new PKPunishGift();
        JSONObject giftJson = data.optJSONObject("giftinfo");
        gift.giftId = giftJson.optString("giftid");
        gift.giftName = giftJson.optString("giftname");
        gift.giftUrl = giftJson.optString("gifturl");
        // giftValue comes from gifteffect and giftNum from giftprice.
        gift.giftValue = giftJson.optInt("gifteffect");
        gift.giftNum = giftJson.optInt("giftprice");
        result.gameInfo.punishGift = gift;
      }

      result.gameInfo.maxScore = data.optInt("maxscore");
      result.gameInfo.curScore = data.optInt("curscore");

      return result;
    } catch (JSONException e) {

    }

    return null;

  }

  public PKGamePositionData() {
  }

  /**
   * Reads in the order writeToParcel writes: users, gameInfo, pkTime, punishTime, pkType; users is
   * filled into the list created at field initialisation.
   */
  public PKGamePositionData
      (Parcel in) {
    in.readTypedList(users, PKGameUserData.CREATOR);
    gameInfo = in.readParcelable(PKGameInfoData.class.getClassLoader());
    pkTime = in.readLong();
    punishTime = in.readLong();
    pkType =in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(users);
    dest.writeParcelable(gameInfo, flags);
    dest.writeLong(pkTime);
    dest.writeLong(punishTime);
    dest.writeInt(pkType);
  }

  public static final Creator<PKGamePositionData> CREATOR =
      new Creator<PKGamePositionData
          >() {
    @Override
    public PKGamePositionData createFromParcel(Parcel in) {
      return new PKGamePositionData
          (in);
    }

    @Override
    public PKGamePositionData[] newArray(int size) {
      return new PKGamePositionData
          [size];
    }
  };

}

/*
 * Holds one anchor's leaderboard state: the contributor ranking, the box countdowns, and the
 * anchor's own rank, rank type, timers, tip and activity link. The rank-info message parser or
 * fromJson fills an instance, and Parcelable carries it between Android components. toJson writes
 * it back out in a reduced form that keeps only the rank type, position, anchor id and contributor
 * list. isNewStarRank and the rank view read rankType to decide which label to show.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardInfo implements Parcelable{
    // 排名排行信息
    public ArrayList<ContributionUserInfo> contributionList = new ArrayList<>();
    // 宝箱倒计时
    public ArrayList<BoxInfo> boxList = new ArrayList<>();


    public String rank;
    /**
     * showRankTip handles only 1, 2 and 3; for any other value it hides the rank label.
     */
    public int rankType;//排行榜类型 1:人气新秀 2:新星上升 3:首星时刻
    /**
     * Filled from last_pos_type by the rank-info parser; in this class it is only carried through
     * the parcel and toString.
     */
    public int lastRankType;// 上返回的类型
    /**
     * rank_left_time: 第一次主播参与榜单的剩余时间 s
     * box_left_time: 开宝箱倒计时 s
     */
    public int rankLeftTime;
    /**
     * Whole seconds copied from the server, like rankLeftTime; nothing in this class counts them
     * down.
     */
    public int boxLeftTime;
    public int homePosition;
    public int anchorLevel;
    public String tip;
    public String anchorId;
    public String linkUrl;
    public String actId;
    public int actType;

    public LeaderBoardInfo() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a field
     * in only one of the two methods shifts every later value. Each list is rebuilt as a new
     * ArrayList through its element CREATOR.
     */
    protected LeaderBoardInfo(Parcel in) {
        contributionList = in.createTypedArrayList(ContributionUserInfo.CREATOR);
        boxList = in.createTypedArrayList(BoxInfo.CREATOR);
        rank = in.readString();
        rankType = in.readInt();
        lastRankType = in.readInt();
        rankLeftTime = in.readInt();
        boxLeftTime = in.readInt();
        homePosition = in.readInt();
        anchorLevel = in.readInt();
        tip = in.readString();
        anchorId = in.readString();
        linkUrl = in.readString();
        actId = in.readString();
        actType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(contributionList);
        dest.writeTypedList(boxList);
        dest.writeString(rank);
        dest.writeInt(rankType);
        dest.writeInt(lastRankType);
        dest.writeInt(rankLeftTime);
        dest.writeInt(boxLeftTime);
        dest.writeInt(homePosition);
        dest.writeInt(anchorLevel);
        dest.writeString(tip);
        dest.writeString(anchorId);
        dest.writeString(linkUrl);
        dest.writeString(actId);
        dest.writeInt(actType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcel uses this creator to rebuild instances through the protected constructor.
     */
    public static final Creator<LeaderBoardInfo> CREATOR = new Creator<LeaderBoardInfo>() {
        @Override
        public LeaderBoardInfo createFromParcel(Parcel in) {
            return new LeaderBoardInfo(in);
        }

        @Override
        public LeaderBoardInfo[] newArray(int size) {
            return new LeaderBoardInfo[size];
        }
    };

    /**
     * Writes pos_type, position, anchor_id and host_ranks, the same host_ranks key that fromJson
     * reads back. Each contributor's toString() is parsed as a JSON object. A JSONException from
     * any entry stops the build, and the object comes back holding only the keys put before the
     * failure, so host_ranks can be missing.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("pos_type", rankType);
            json.put("position", homePosition);
            json.put("anchor_id", anchorId);
            JSONArray arrayListJson = new JSONArray();
            JSONObject mapItem;
            for (int i = 0; i < contributionList.size(); i++) {
                mapItem = new JSONObject(contributionList.get(i).toString());
                arrayListJson.put(mapItem);
            }
            json.put("host_ranks", arrayListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads only the host_ranks array; the other keys toJson writes are not restored. Parsed
     * entries are appended to contributionList, so parsing twice into the same object doubles the
     * list. Empty input, or input without host_ranks, returns with nothing changed.
     */
    public final void fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("host_ranks");
            if (jsonArray == null) {
                return;
            }
            JSONObject item;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.optJSONObject(i);
                // The contributor is added even when reading its fields fails, and then keeps its
                // default values.
                ContributionUserInfo userInfo = new ContributionUserInfo();
                String itemStr = item.toString();
                if (!TextUtils.isEmpty(itemStr)) {
                    try {
                        JSONObject itemObj = new JSONObject(itemStr);
                        // optInt and optString give 0 and "" for keys that are absent.
                        userInfo.rank = itemObj.optInt("rank");
                        userInfo.uid = itemObj.optString("uid");
                        userInfo.nickname = itemObj.optString("nickname");
                        userInfo.face = itemObj.optString("face");
                        userInfo.level = itemObj.optInt("level");
                        userInfo.anchorLevel = itemObj.optInt("anchor_level");
                        userInfo.diamondNum = itemObj.optInt("diamond_num");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                contributionList.add(userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public String toString() {
        // The two lists go through helpers that fall back to "[-]" on any exception. The anchor id
        // is printed under the label uid.
        return "LeaderBoardInfo{" +
                "rank=" + rank +
                ", rankType=" + rankType +
                ", lastRankType=" + lastRankType +
                ", rankLeftTime=" + rankLeftTime +
                ", boxLeftTime=" + boxLeftTime +
                ", homePosition=" + homePosition+
                ", anchorLevel=" + anchorLevel+
                ", tip=" + tip +
                ", contributionList=" + contributionListText() +
                ", boxList=" + boxListText() +
                ", uid='" + anchorId + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", actId='" + actId + '\'' +
                ", actType='" + actType + '\'' +
                '}';
    }

    /**
     * Joins the non-null entries' toString() with commas inside brackets. A null or empty list
     * gives "[]", and an exception during the walk gives "[-]".
     */
    private String contributionListText() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            if (contributionList != null && !contributionList.isEmpty()) {
                for (int i = 0; i < contributionList.size(); i++) {
                    ContributionUserInfo info = contributionList.get(i);
                    if (info != null) {
                        builder.append(info.toString());
                        if (i != contributionList.size() - 1) {
                            builder.append(",");
                        }
                    }
                }
            }
            builder.append("]");
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "[-]";
    }

    /**
     * Same walk as contributionListText, applied to boxList.
     */
    private String boxListText() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            if (boxList != null && !boxList.isEmpty()) {
                for (int i = 0; i < boxList.size(); i++) {
                    BoxInfo info = boxList.get(i);
                    if (info != null) {
                        builder.append(info.toString());
                        if (i != boxList.size() - 1) {
                            builder.append(",");
                        }
                    }
                }
            }
            builder.append("]");
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "[-]";
    }

    /**
     * 判断是否是新星时刻
     * @return true-新星时刻  false-其他的
     */
    public final boolean isNewStarRank() {
        // Only type 3 counts; types 1 and 2 and any unknown value return false.
        return  rankType == 3;//新星榜类型为3
    }




}

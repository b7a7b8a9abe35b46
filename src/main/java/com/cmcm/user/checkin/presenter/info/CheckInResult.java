/*
 * Outcome of a check-in request: the signed flag, the count, a flat list of rewards and reward
 * videos, plus two flags that live only on the client. fromJson fills the server fields, while
 * claimed and checkedIn are set elsewhere. The Parcelable code carries all six fields between
 * Android components, so the parcel constructor must read them in exactly the order writeToParcel
 * writes them.
 */
package com.cmcm.user.checkin.presenter.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.cmlive.activity.VideoDataInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInResult implements Parcelable {
    public int isSigned; // 签到状态 0=>未签到 1=>已签到
    public int count;
    /**
     * Replaced wholesale by fromJson when gift_list is present; otherwise this empty list stays.
     */
    public ArrayList<RewardItem> rewardList = new ArrayList<>();

    //本地字段，不从 JSON 解析
    public boolean claimed = false;

    //签到奖励的视频列表
    public ArrayList<VideoDataInfo> videoList = new ArrayList<>();

    //本地字段，不从 JSON 解析
    public boolean checkedIn = false;

    /**
     * Read order mirrors writeToParcel: int, int, rewards, byte, videos, byte. Changing one side
     * without the other corrupts every later field. Booleans travel as a byte, and any non-zero
     * value means true.
     */
    protected CheckInResult(Parcel in) {
        isSigned = in.readInt();
        count = in.readInt();
        rewardList = in.createTypedArrayList(RewardItem.CREATOR);
        claimed = in.readByte() != 0;
        videoList = in.createTypedArrayList(VideoDataInfo.CREATOR);
        checkedIn = in.readByte() != 0;
    }

    public CheckInResult(){

    }

    public static final Creator<CheckInResult> CREATOR = new Creator<CheckInResult>() {
        @Override
        public CheckInResult createFromParcel(Parcel in) {
            return new CheckInResult(in);
        }

        @Override
        public CheckInResult[] newArray(int size) {
            return new CheckInResult[size];
        }
    };

    public static CheckInResult fromJson(JSONObject json) {
        if (json == null)
            return null;

        CheckInResult ci = new CheckInResult();

        ci.isSigned = json.optInt("is_signed");
        ci.count = json.optInt("count");

        JSONArray giftArray = json.optJSONArray("gift_list");
        if (giftArray != null) {
            ArrayList<RewardItem> rewards = new ArrayList<>();

            for (int i = 0; i < giftArray.length(); ++i) {
                JSONObject giftItem = giftArray.optJSONObject(i);

                if (giftItem != null) {
                    // Star and limit flags live in a nested status object; when it is absent both
                    // stay 0.
                    JSONObject status = giftItem.optJSONObject("status");
                    RewardItem ri = new RewardItem();
                    // Unlike CheckInInfo, each gift_list entry here becomes a RewardItem directly,
                    // and its category is read too.
                    ri.type = giftItem.optString("type");
                    ri.image = giftItem.optString("image");
                    ri.amount = giftItem.optInt("amount");
                    ri.expireTime = giftItem.optLong("expire");
                    ri.category = giftItem.optString("category");
                    if (status != null) {
                        ri.star = status.optInt("star");
                        ri.isLimit = status.optInt("is_limit");
                    }
                    rewards.add(ri);
                }
            }

            ci.rewardList = rewards;
        }

        JSONArray videoArray = json.optJSONArray("video_info");
        if (videoArray != null) {
            ArrayList<VideoDataInfo> videoInfos = new ArrayList<>();

            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject videoObject = videoArray.optJSONObject(i);

                // Non-object entries in video_info are skipped rather than failing the parse.
                if (videoObject != null) {
                    VideoDataInfo videoDataInfo = VideoDataInfo.fromJson(videoObject);
                    videoInfos.add(videoDataInfo);
                }
            }

            ci.videoList = videoInfos;
        }

        return ci;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isSigned);
        dest.writeInt(count);
        dest.writeTypedList(rewardList);
        // The boolean is written as 1 or 0 so the parcel constructor can restore it with a
        // non-zero test.
        dest.writeByte((byte) (claimed ? 1 : 0));
        dest.writeTypedList(videoList);
        dest.writeByte((byte) (checkedIn ? 1 : 0));
    }
}

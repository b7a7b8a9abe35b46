/*
 * Carries one trivia game update as an IM message content tagged app:triviapublishanswer. It holds
 * the game id, the question index, the right answer and its data, game-over and winner info, a
 * consume flag and a list of LeaveUser entries, plus the common data BaseContent reads and writes.
 * The fields travel two ways. encode and the byte[] constructor turn them into and back from a
 * UTF-8 JSON object. writeToParcel and the Parcel constructor (reached through CREATOR) move them
 * across an Android Parcel, and that pair must keep the same field order or values land in the
 * wrong fields.
 */
package com.cmcm.game.trivia.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:triviapublishanswer", flag = 3)
public class TriviaGameQuestionPublishContent extends BaseContent {

    /**
     * 游戏id
     */
    private String gid;
    /**
     * 当前题目索引
     */
    private String index;
    /**
     * 正确答案索引
     */
    private String rightIndex = "";
    /**
     * 正确答案数据
     */
    private String answerlist = "";
    /**
     * 游戏是否结束，1为结束
     */
    private int is_gameover = 0;
    /**
     * 获胜用户uid
     */
    private String winner_uid = "";
    /**
     * 为1时需要消耗
     */
    private int consume = 0;

    /**
     * Starts as an empty list, so getUser gives an empty list rather than null when the default
     * constructor was used or the decoded JSON has no "user" array.
     */
    private List<LeaveUser> user = new ArrayList<>();

    public TriviaGameQuestionPublishContent() {
    }

    /**
     * Reads the seven scalar fields, then the typed LeaveUser list, then the common data,
     * mirroring writeToParcel step for step; reading one value out of step shifts every later
     * field.
     */
    public TriviaGameQuestionPublishContent(Parcel in) {
        gid = ParcelUtils.readFromParcel(in);
        index = ParcelUtils.readFromParcel(in);
        rightIndex = ParcelUtils.readFromParcel(in);
        answerlist = ParcelUtils.readFromParcel(in);
        is_gameover = ParcelUtils.readIntFromParcel(in);
        winner_uid = ParcelUtils.readFromParcel(in);
        consume = ParcelUtils.readIntFromParcel(in);
        user = in.createTypedArrayList(LeaveUser.CREATOR);
        readCommonDataFromParcel(in);
    }

    public TriviaGameQuestionPublishContent(byte[] data) {
        String str = null;
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(str);
            // Missing string keys fall back to "" and missing int keys to 0, so a sparse payload
            // such as {"gid":"g1"} yields index "", rightIndex "", is_gameover 0 and consume 0.
            gid = jsonObject.optString("gid", "");
            index = jsonObject.optString("index", "");
            rightIndex = jsonObject.optString("rightIndex", "");
            answerlist = jsonObject.optString("answerlist", "");
            is_gameover = jsonObject.optInt("is_gameover", 0);
            winner_uid = jsonObject.optString("winner_uid", "");
            consume = jsonObject.optInt("consume", 0);
            // The list is replaced only when "user" is a JSON array; otherwise the initial empty
            // list is kept.
            JSONArray jsonArray = jsonObject.optJSONArray("user");
            if (jsonArray != null) {
                user = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    LeaveUser leaveUser = new LeaveUser();
                    // getJSONObject throws when an element is not an object; the catch below then
                    // ends parsing, which keeps the entries added so far and skips
                    // readCommonDataFromJson.
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    leaveUser.uid = jsonObject1.optString("uid");
                    leaveUser.nickname = jsonObject1.optString("nickname");
                    leaveUser.face = jsonObject1.optString("face");
                    user.add(leaveUser);
                }
            }

            // Common data is read last, inside the same try, so it is only applied when every user
            // entry parsed.
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public double probabilityOfSend(int sendUserType) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int showUserType) {
        return 1.0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Writes the same keys the byte[] constructor reads, with is_gameover and consume as
            // numbers so optInt reads them back unchanged.
            jsonObject.put("gid", gid);
            jsonObject.put("index", index);
            jsonObject.put("rightIndex", rightIndex);
            jsonObject.put("answerlist", answerlist);
            jsonObject.put("is_gameover", is_gameover);
            jsonObject.put("winner_uid", winner_uid);
            jsonObject.put("consume", consume);
            // "user" is written only for a non-empty list; when decoding, the absent key leaves an
            // empty list, so an empty list round-trips as empty.
            if (user != null && user.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (LeaveUser leaveUser : user) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("uid", leaveUser.uid);
                    jsonObject1.put("nickname", leaveUser.nickname);
                    jsonObject1.put("face", leaveUser.face);
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("user", jsonArray);
            }
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            // UTF-8 here matches the charset the byte[] constructor decodes with.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout: gid, index, rightIndex, answerlist, is_gameover,
        // winner_uid, consume, the LeaveUser list, then common data.
        ParcelUtils.writeToParcel(dest, gid);
        ParcelUtils.writeToParcel(dest, index);
        ParcelUtils.writeToParcel(dest, rightIndex);
        ParcelUtils.writeToParcel(dest, answerlist);
        ParcelUtils.writeToParcel(dest, is_gameover);
        ParcelUtils.writeToParcel(dest, winner_uid);
        ParcelUtils.writeToParcel(dest, consume);
        dest.writeTypedList(user);
        writeCommonDataToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel rebuild instances through the Parcel constructor and size arrays of them.
     */
    public static final Creator<TriviaGameQuestionPublishContent> CREATOR = new Creator<TriviaGameQuestionPublishContent>() {

        @Override
        public TriviaGameQuestionPublishContent createFromParcel(Parcel source) {
            return new TriviaGameQuestionPublishContent(source);
        }

        @Override
        public TriviaGameQuestionPublishContent[] newArray(int size) {
            return new TriviaGameQuestionPublishContent[size];
        }
    };

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getRightIndex() {
        return rightIndex;
    }

    public void setRightIndex(String rightIndex) {
        this.rightIndex = rightIndex;
    }

    public String getAnswerlist() {
        return answerlist;
    }

    public void setAnswerlist(String answerlist) {
        this.answerlist = answerlist;
    }

    /**
     * True only when the stored value is exactly 1; the default 0 and the value 2 both read as
     * false.
     */
    public boolean getIsGameover() {
        return is_gameover == 1;
    }

    public void setIsGameover(boolean isGameover) {
        // Stores 1 for true and 2 for false, so a value set here is encoded to JSON and Parcel as
        // 1 or 2, never 0.
        this.is_gameover = isGameover ? 1 : 2;
    }

    public String getWinnerUid() {
        return winner_uid;
    }

    /**
     * True only when consume is exactly 1; any other value, including the default 0, reads as
     * false.
     */
    public boolean getNeedConsume() {
        return consume == 1;
    }

    public List<LeaveUser> getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "TriviaGameQuestionPublishContent{" +
                "gid='" + gid + '\'' +
                ", index='" + index + '\'' +
                ", rightIndex='" + rightIndex + '\'' +
                ", answerlist='" + answerlist + '\'' +
                ", is_gameover='" + is_gameover + '\'' +
                ", winner_uid='" + winner_uid + '\'' +
                ", consume='" + consume + '\'' +
                '}';
    }

    /**
     * One entry of the user list, held as three strings; the enclosing class builds and reads its
     * JSON form, while its Parcel form is handled here.
     */
    public static final class LeaveUser implements Parcelable {
        public String uid;
        public String nickname;
        public String face;

        public LeaveUser() {
        }

        /**
         * Reads uid, nickname and face in the same order writeToParcel writes them.
         */
        protected LeaveUser(Parcel in) {
            uid = in.readString();
            nickname = in.readString();
            face = in.readString();
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(nickname);
            dest.writeString(face);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        public static final Creator<LeaveUser> CREATOR = new Creator<LeaveUser>() {
            @Override
            public LeaveUser createFromParcel(Parcel in) {
                return new LeaveUser(in);
            }

            @Override
            public LeaveUser[] newArray(int size) {
                return new LeaveUser[size];
            }
        };
    }
}

package com.cmcm.game.match.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.game.match.dao.GameBean;
import com.cmcm.live.utils.CommonConflict;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game match's channel, sign key and the payloads its messages carry.
 */
public class GameMatchConstants {

    public static final String hubChannel = "HUB_CHANNEL_PLACEHOLDER";

    public static String getSignKey() {
        return CommonConflict.isAlternateBuild ? "ALT_SIGN_KEY_PLACEHOLDER" : "SIGN_KEY_PLACEHOLDER";
    }

    /**
     * A player of a match or of the board.
     */
    public static class User implements Parcelable {
        public String userId = "";
        public String openId = "";
        public String nickname = "";
        public String avatarUrl = "";
        public String area = "";
        public int age;
        public int sex;

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };

        public User() {
        }

        protected User(Parcel in) {
            userId = in.readString();
            openId = in.readString();
            nickname = in.readString();
            avatarUrl = in.readString();
            area = in.readString();
            age = in.readInt();
            sex = in.readInt();
        }

        static User fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            User user = new User();
            user.userId = json.optString("uid");
            user.openId = json.optString("openid");
            user.nickname = json.optString("nickname");
            user.avatarUrl = json.optString("face");
            user.area = json.optString("area");
            user.age = json.optInt("age");
            user.sex = json.optInt("sex", -1);
            return user;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userId);
            dest.writeString(openId);
            dest.writeString(nickname);
            dest.writeString(avatarUrl);
            dest.writeString(area);
            dest.writeInt(age);
            dest.writeInt(sex);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A match found, waiting for confirmation (or the play id of a replay).
     */
    public static class MatchBean {
        public String playId = "";

        static MatchBean fromJson(JSONObject json) {
            MatchBean bean = new MatchBean();
            bean.playId = json.optString("playid");
            return bean;
        }
    }

    /**
     * A friend accepted a game invitation.
     */
    public static class InviteSuccessBean {
        public String playId = "";

        static InviteSuccessBean fromJson(JSONObject json) {
            InviteSuccessBean bean = new InviteSuccessBean();
            bean.playId = json.optString("playid");
            return bean;
        }
    }

    /**
     * Both players are in: the game, its socket, and the two seats.
     */
    public static class MatchSuccessBean implements Parcelable {
        public String playId = "";
        public String wsUrl = "";
        public long timestamp;
        public GameBean game;
        public User firstUser;
        public User secondUser;

        public static final Creator<MatchSuccessBean> CREATOR = new Creator<MatchSuccessBean>() {
            @Override
            public MatchSuccessBean createFromParcel(Parcel source) {
                return new MatchSuccessBean(source);
            }

            @Override
            public MatchSuccessBean[] newArray(int size) {
                return new MatchSuccessBean[size];
            }
        };

        public MatchSuccessBean() {
        }

        protected MatchSuccessBean(Parcel in) {
            playId = in.readString();
            wsUrl = in.readString();
            timestamp = in.readLong();
            game = in.readParcelable(GameBean.class.getClassLoader());
            firstUser = in.readParcelable(User.class.getClassLoader());
            secondUser = in.readParcelable(User.class.getClassLoader());
        }

        static MatchSuccessBean fromJson(JSONObject json) {
            MatchSuccessBean bean = new MatchSuccessBean();
            bean.playId = json.optString("playid");
            bean.wsUrl = json.optString("ws");
            bean.timestamp = json.optLong("timestamp");
            bean.game = GameBean.fromJson(json.optJSONObject("game"));
            JSONArray users = json.optJSONArray("users");
            if (users != null) {
                bean.firstUser = User.fromJson(users.optJSONObject(0));
                bean.secondUser = User.fromJson(users.optJSONObject(1));
            }
            return bean;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(playId);
            dest.writeString(wsUrl);
            dest.writeLong(timestamp);
            dest.writeParcelable(game, flags);
            dest.writeParcelable(firstUser, flags);
            dest.writeParcelable(secondUser, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}

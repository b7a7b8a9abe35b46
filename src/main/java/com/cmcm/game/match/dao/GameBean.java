package com.cmcm.game.match.dao;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A game of the game center: id, title, cover, page url, player count and its two card colours.
 */
public class GameBean implements Parcelable {
    public String gameId = "";
    public String title = "";
    public String picUrl = "";
    public String gameUrl = "";
    public int playNum;
    public List<Integer> colors;

    public static final Creator<GameBean> CREATOR = new Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new GameBean[size];
        }

        @Override
        public final Object createFromParcel(Parcel source) {
            return new GameBean(source);
        }
    };

    public GameBean() {
    }

    protected GameBean(Parcel in) {
        gameId = in.readString();
        title = in.readString();
        picUrl = in.readString();
        gameUrl = in.readString();
        playNum = in.readInt();
        colors = new ArrayList<>();
        in.readList(colors, Integer.class.getClassLoader());
    }

    /**
     * Returns null for a null object; colours are "#RRGGBB" strings, an unparseable one drops the
     * whole list.
     */
    public static GameBean fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        GameBean bean = new GameBean();
        bean.gameId = json.optString("gameid");
        bean.title = json.optString("title");
        bean.picUrl = json.optString("pic");
        bean.gameUrl = json.optString("game_url");
        bean.playNum = json.optInt("play_num");
        JSONArray array = json.optJSONArray("colors");
        if (array != null) {
            List<Integer> colors = new ArrayList<>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    colors.add(Color.parseColor(array.optString(i)));
                }
                bean.colors = colors;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameId);
        dest.writeString(title);
        dest.writeString(picUrl);
        dest.writeString(gameUrl);
        dest.writeInt(playNum);
        dest.writeList(colors);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds a turntable win notice received as an IM message. It carries the message template, a
 * single text placeholder and a single image placeholder, the lists of names and pictures that
 * fill them, and where the notice should be shown. The constructor parses the JSON content at
 * once. The public fields are then read directly, and showSeat is compared against the three
 * SYSMSG_SHOW_* constants.
 */
package com.cmcm.game.turnplate.msg;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**转盘中奖系统消息
 */
@CMMessageTag("calvatra:turntablecomwinmsg")
@SuppressLint("ParcelCreator")
public class PlateWinGiftMsgContent extends CMBaseMsgContent {
    /**
     * The three constants match the values the server sends in "showSeat". A missing "showSeat"
     * reads as 0, which is SYSMSG_SHOW_TOP.
     */
    public static final int SYSMSG_SHOW_TOP = 0; // 只顶部显示
    public static final int SYSMSG_SHOW_BOTH = 1; // 顶部、聊天区都显示
    public static final int SYSMSG_SHOW_MSG = 2; // 只聊天区显示

    /**
     * Every field starts as a non-null empty value, so readers never see null, even when parsing
     * fails.
     */
    public String mMessage = "";
    public List<String> mTextHolderList = new ArrayList<>();
    public List<String> mImageHolderList = new ArrayList<>();
    public String mImageHolder = "";
    public String mTextHolder = "";
    public int showSeat = 0;//系统消息显示位置 : 0=横幅；1=横幅+频道消息；2=频道消息

    public PlateWinGiftMsgContent(String msgContent){
        parse(msgContent);
    }

    public void parse(String msgContent){
        // If "name" or "pic" is missing, that list is left empty. If parsing fails, fields parsed
        // before that point are kept and the lists may be partial.
        try {
            JSONObject jsonObject = new JSONObject(msgContent);
            // mMessage is read from the key "msg_pic", not from a key named like the field.
            mMessage = jsonObject.optString("msg_pic");
            mImageHolder = jsonObject.optString("placeholder_img");
            mTextHolder = jsonObject.optString("placeholder_name");
            showSeat = jsonObject.optInt("showSeat");
            JSONArray array = jsonObject.optJSONArray("name");
            // parse() only appends to the lists. Calling it again on the same instance adds the
            // new entries after the old ones.
            for (int i = 0; array != null && i < array.length(); i++) {
                mTextHolderList.add(array.optString(i));
            }
            array = jsonObject.optJSONArray("pic");
            for (int i = 0; array != null && i < array.length(); i++) {
                mImageHolderList.add(array.optString(i));
            }
        } catch (Exception e) {
        }
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mMessage=").append(mMessage);
        builder.append("&mTextHolderList=").append(mTextHolderList.toString());
        builder.append("&mImageHolderList=").append(mImageHolderList.toString());
        builder.append("&mImageHolder=").append(mImageHolder);
        builder.append("&mTextHolder=").append(mTextHolder);
        builder.append("&showSeat=").append(showSeat);
        return  builder.toString();
    }
}

/*
 * Turns a level-up message, given as a JSON string, into a LevelUpMsgBean. The string must be a
 * JSON array, and its first element is the object that is read. Every field comes from an opt call
 * with a default, so missing keys leave defaults instead of failing. Three arrays of rights are
 * read entry by entry into LevelRightBean lists, and entries that are not objects are skipped. A
 * null or empty string, or a JSON error, gives null; the two instance methods then answer
 * questions about the parsed level and the message type.
 */
package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cmcm.user.account.AccountManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelUpMsgBean {
    public String text;
    public String extend;
    public String type;
    public String url;

    public int sysMsgType = 0;// 1:系统消息 0:其他消息
    public int whyLvUp = 1;
    public int isShow = 0;
    /**
     * These initial values apply only to beans built without parse, which uses its own defaults; a
     * missing level, for instance, becomes 1 there.
     */
    public int level = 0;
    public long curExp = 0;
    public long nextExp = 0;
    public long levelStartExp = 0;
    /**
     * Kept as the raw string; parse uses eight zeros when the key is missing.
     */
    private String levelRight;
    /**
     * parse leaves -1 here when the key is absent.
     */
    private int nextRightGap;
    public ArrayList<LevelRightBean> currentRights; // 当前等级权益列表
    public ArrayList<LevelRightBean> nextRights; // 下一等级权益列表
    public int nextRightLevel; // 下一等级权益列表对应的等级
    public String openBtnText; // 开启按钮文案
    public int isNewUser;//1为新用户
    public int coinGet;
    /**
     * Like exceedRate below, parse leaves -1 when the key is absent.
     */
    private int totalCoin;
    public int exceedRate;
    public ArrayList<LevelRightBean> nextPrivileges;

    public static LevelUpMsgBean parse(String msg) {
        // Null or empty input skips parsing and falls through to return null.
        if (!TextUtils.isEmpty(msg)) {
            JSONArray levelArray = null;
            try {
                levelArray = new JSONArray(msg);
                // get(0) throws JSONException on an empty array, so an input of [] ends up
                // returning null.
                JSONObject levelObject = (JSONObject) levelArray.get(0);
                if (null != levelObject) {
                    LevelUpMsgBean entity = new LevelUpMsgBean();
                    entity.text = levelObject.optString("text", "");
                    entity.extend = levelObject.optString("extend", "");
                    // type stays a string and defaults to "2" when missing.
                    entity.type = levelObject.optString("type", "2");
                    entity.url = levelObject.optString("url", "");
                    // 服务器直到的类型标识
                    entity.sysMsgType = levelObject.optInt("sysMsgType", 0);
                    // JSON keys follow the server's naming, such as whylvup and cur_exp, while the
                    // fields use camel case.
                    entity.whyLvUp = levelObject.optInt("whylvup", 1);
                    entity.isShow = levelObject.optInt("isshow", 0);
                    entity.level = levelObject.optInt("level", 1);
                    // Experience values default to 1, not 0, when missing.
                    entity.curExp = levelObject.optLong("cur_exp", 1);
                    // Read as long, like the current experience.
                    entity.nextExp = levelObject.optLong("next_exp", 1);
                    entity.levelStartExp = levelObject.optLong("level_start_exp", 1);
                    entity.levelRight = levelObject.optString("levelRight", "00000000");
                    entity.nextRightGap = levelObject.optInt("nextRightGap", -1);
                    entity.openBtnText = levelObject.optString("open_btn", "");
                    entity.isNewUser = levelObject.optInt("is_new_user", 0);
                    // 当前等级权益
                    entity.currentRights = new ArrayList<>();
                    JSONArray crArray = levelObject.optJSONArray("currentRight");
                    // The loop condition also guards against a missing array, so an absent key
                    // gives an empty list, never null.
                    for (int i = 0; crArray != null && i < crArray.length(); i++) {
                        // optJSONObject returns null for entries that are not objects, and those
                        // entries are skipped.
                        JSONObject rightObject = crArray.optJSONObject(i);
                        if (rightObject != null) {
                            LevelRightBean rightBean = LevelRightBean.parse(rightObject);
                            if (rightBean != null) {
                                entity.currentRights.add(rightBean);
                            }
                        }
                    }

                    // 下一级别权益
                    entity.nextRights = new ArrayList<>();
                    JSONArray nrArray = levelObject.optJSONArray("nextRight");
                    for (int i = 0; nrArray != null && i < nrArray.length(); i++) {
                        JSONObject rightObject = nrArray.optJSONObject(i);
                        if (rightObject != null) {
                            LevelRightBean rightBean = LevelRightBean.parse(rightObject);
                            if (rightBean != null) {
                                entity.nextRights.add(rightBean);
                            }
                        }
                    }
                    // Without an explicit default, optInt gives 0 when the key is absent.
                    entity.nextRightLevel = levelObject.optInt("nextRightLevel");
                    // nextPrivilege参照nextRight的解析
                    entity.nextPrivileges = new ArrayList<>();
                    JSONArray npArray = levelObject.optJSONArray("nextPrivilege");
                    for (int i = 0; npArray != null && i < npArray.length(); i++) {
                        JSONObject rightObject = npArray.optJSONObject(i);
                        if (rightObject != null) {
                            LevelRightBean rightBean = LevelRightBean.parse(rightObject);
                            if (rightBean != null) {
                                entity.nextPrivileges.add(rightBean);
                            }
                        }
                    }
                    entity.coinGet = levelObject.optInt("coinGet", 0);
                    entity.totalCoin = levelObject.optInt("totalCoin", -1);
                    entity.exceedRate = levelObject.optInt("exceedRate", -1);
                    return entity;
                }
            } catch (JSONException e) {
                // Only JSONException is caught; it is printed and the method falls through to
                // return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * One rights entry; missing ints default to 0, and missing strings come back empty from
     * optString.
     */
    public static class LevelRightBean {
        public int type;
        public int effect;
        public String id;
        public String name;
        public String dialogImg;  // 弹窗上的icon
        public String dialogImgNew;

        public static LevelRightBean parse(JSONObject rightObject) {
            if (rightObject != null) {
                LevelRightBean rightBean = new LevelRightBean();
                rightBean.type = rightObject.optInt("type", 0);
                rightBean.effect = rightObject.optInt("effect", 0);
                rightBean.id = rightObject.optString("id");
                rightBean.name = rightObject.optString("name");
                rightBean.dialogImg = rightObject.optString("dialogImg");
                rightBean.dialogImgNew = rightObject.optString("dialogImgNew");
                return rightBean;
            }
            // A null object gives null, which the list loops in parse never add.
            return null;
        }
    }

    /**
     * Reads the current account on each call, so the answer follows account changes; for example,
     * level 10 against a createTime of 8 gives true.
     */
    public final boolean isLevelReached() {
        return level >= AccountManager.getInstance().getCurrentAccount().createTime;
    }

    /**
     * Any value other than 1 counts as not a system message, including values outside 0 and 1.
     */
    public final boolean isSystemMessage() {
        return sysMsgType == 1;
    }

}

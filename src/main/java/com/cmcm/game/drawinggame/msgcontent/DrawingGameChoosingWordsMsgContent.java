/*
 * Carries the choosing-words step. It has the examiner's identity, the time left to choose, the
 * chosen language and, for the examiner only, the candidate words. The String constructor parses
 * the shared fields for every receiver. It then compares examiner with the logged-in account's id
 * from AccountManager, and only on a match does it turn title_list into WordItem entries in
 * mWordsList. toString dumps all fields, including the word list, for logging.
 */
package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.cmcm.game.drawinggame.bean.DrawingGameWordsListInfo;
import com.cmcm.user.account.AccountManager;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:gartic_3")
@SuppressLint("ParcelCreator")
public class DrawingGameChoosingWordsMsgContent extends DrawingGameBaseMsgContent {
    public String mAskedUid;        //当前出题人id
    public String mNickName;        //当前出题人昵称
    public String mFace;            //当前出题人头像
    public long mCountDownTime;     //选择题目剩余时间
    public String mLanguageName;    //选择的语种
    public ArrayList<DrawingGameWordsListInfo.WordItem> mWordsList = new ArrayList<>(); //选择的题型词汇

    public DrawingGameChoosingWordsMsgContent() {

    }

    /**
     * Scalars are assigned first and the word list last, so every header field is set before the
     * account check runs.
     */
    public DrawingGameChoosingWordsMsgContent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mGameStep = jsonObject.optInt("step");
            mGameId = jsonObject.optString("game_id");
            mTimeStamp = jsonObject.optLong("time");
            mSyncType = jsonObject.optInt("sync_format");
            mAskedUid = jsonObject.optString("examiner");
            mNickName = jsonObject.optString("nickname");
            mFace = jsonObject.optString("face");
            mCountDownTime = jsonObject.optLong("countdown");
            mLanguageName = jsonObject.optString("language");
            // For every viewer except the examiner, mWordsList stays empty even when the payload
            // carries title_list. TextUtils.equals also tolerates a null user id.
            if (TextUtils.equals(mAskedUid, AccountManager.getInstance().getUserId())) {
                //只有自己是出题人时才解析词汇列表
                JSONArray titleArray = jsonObject.optJSONArray("title_list");
                // If title_list is absent or is not an array, optJSONArray returns null and the
                // list is left as it is.
                if (null != titleArray) {
                    DrawingGameWordsListInfo.WordItem item;
                    // Items go into a local list first and are appended in one addAll. For
                    // example, title_list [{"word_id":"7","word":"cat","word_type":"a"}, "x",
                    // {...}] yields two WordItems, in array order.
                    ArrayList<DrawingGameWordsListInfo.WordItem> wordsList = new ArrayList<>();
                    for (int i = 0; i < titleArray.length(); i++) {
                        JSONObject jsonTitle = titleArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so the list can be
                        // shorter than the array.
                        if (null != jsonTitle) {
                            item = new DrawingGameWordsListInfo.WordItem();
                            item.wordId = jsonTitle.optString("word_id");
                            item.word = jsonTitle.optString("word");
                            item.wordType = jsonTitle.optString("word_type");
                            wordsList.add(item);
                        }
                    }
                    mWordsList.addAll(wordsList);
                }
            }
        } catch (JSONException e) {
            // 解析失败时保留已解析的字段
        }
    }

    @Override
    public String toString() {
        return "DrawingGameChoosingWordsMsgContent{" +
            "mAskedUid='" + mAskedUid + '\'' +
            ", mNickName='" + mNickName + '\'' +
            ", mFace='" + mFace + '\'' +
            ", mCountDownTime=" + mCountDownTime +
            ", mLanguageName='" + mLanguageName + '\'' +
            ", mWordsList=" + mWordsList +
            ", mGameStep=" + mGameStep +
            ", mGameId='" + mGameId + '\'' +
            ", mTimeStamp=" + mTimeStamp +
            ", mSyncType=" + mSyncType +
            '}';
    }
}

/*
 * Carries the outcome of a request to add a user to a group. It holds the group, the user to add,
 * the user who judged the request and an opinion code, read from UTF-8 JSON and written back by
 * buildJson and encode. opinion and _cuuid_ are also parceled after the base state. isApproved,
 * isMyself and isInviter test the opinion and the two stored user ids against the signed-in
 * account, and both display builders and getType branch on them. Approved results give a chat
 * greeting and a success notice; other results give no chat text and a rejection notice.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name the messaging SDK matches on to build this class from received
 * content.
 */
@MessageTag(flag = 3, value = "app:grpnfyaddmbrconfirm")
public class InviteJoinGroupResultMsgContent extends BaseNotificationMsgContent {

    public static final Parcelable.Creator<InviteJoinGroupResultMsgContent> CREATOR
            = new Parcelable.Creator<InviteJoinGroupResultMsgContent>() {
        public InviteJoinGroupResultMsgContent createFromParcel(Parcel source) {
            return new InviteJoinGroupResultMsgContent(source);
        }

        public InviteJoinGroupResultMsgContent[] newArray(int size) {
            return new InviteJoinGroupResultMsgContent[size];
        }

    };

    public InviteJoinGroupResultMsgContent (byte[] data){
        super(data);
        String jsonStr=null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject grp = jsonObject.optJSONObject("grp");
            if (grp!=null){
                parseGroupJsonObj(grp);
            }
            JSONObject usrtoadd = jsonObject.optJSONObject("usrtoadd");
            if (usrtoadd!=null){
                // usrtoadd uses the false flag and judger the true one, the same pairing buildJson
                // writes back.
                parseUserJsonObj(usrtoadd,false);
            }
            JSONObject judger = jsonObject.optJSONObject("judger");
            if (judger!=null){
                parseUserJsonObj(judger,true);
            }
            // A missing opinion reads as 0, so such a result counts as not approved.
            opinion = jsonObject.optInt("opinion");
            getCUUIDFromJson(jsonObject);

        }catch (JSONException e){
            e.getMessage();
        }

    }
    /**
     * With no initializer, this field keeps the value the byte constructor assigns, even though it
     * is declared below that constructor.
     */
    public int opinion;//1：同意加群
    public InviteJoinGroupResultMsgContent(Parcel paramParcel) {
        super(paramParcel);
        // Reads opinion then _cuuid_, the order writeToParcel writes them after the base state.
        opinion = ParcelUtils.readIntFromParcel(paramParcel);
        _cuuid_ = ParcelUtils.readFromParcel(paramParcel);
    }

    @Override
    public byte[] encode() {
        byte[] result = null;
        JSONObject jsonObject = buildJson();
        if (jsonObject == null) {
            return null;
        }
        String jsonStr = jsonObject.toString();
        try {
            result = jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject buildJson() {
        // Adds grp, usrtoadd, judger, opinion and _cuuid_ to the base object, or returns null on
        // any JSONException so that encode returns null.
        JSONObject jsonObject = super.buildJson();

        try {
            jsonObject.put("grp",buildGroupJsonObj());
            jsonObject.put("usrtoadd",buildUserJsonObj(false));
            jsonObject.put("judger",buildUserJsonObj(true));
            jsonObject.put("opinion", opinion);
            jsonObject.put("_cuuid_",_cuuid_);
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
        return jsonObject;
    }

    /**
     * Only the value 1 counts as approved; every other code is treated as a rejection.
     */
    public boolean isApproved(){
        return opinion==1;
    }

    public boolean isMyself(){
        return TextUtils.equals(uid, AccountManager.getInstance().getUserId());
    }

    /**
     * Compares operateUid, the other stored user slot, with the signed-in user id.
     */
    public boolean isInviter(){
        return TextUtils.equals(operateUid, AccountManager.getInstance().getUserId());
    }

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public String buildChatDisplayContent() {
        // Approved with uid matching the signed-in user gives chat_hint_join_group. Approved for
        // someone else gives say_hi_new with uname. Any other opinion gives an empty string.
        if (isApproved()){
            if (isMyself())
                return ApplicationDelegate.getContext().getString(R.string.chat_hint_join_group);
            return ApplicationDelegate.getContext().getString(R.string.say_hi_new,uname);
        }else {
            return "";
        }

    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        // Approved: isMyself is checked before isInviter, so when both ids match the user, the
        // added-user wording wins; otherwise the inviter or a third-party wording is used.
        // Rejected: the inviter sees someone_reject_me with uname, and everyone else sees it with
        // the localized "you" in that place.
        if (isApproved()){
            if (isMyself())
                return new SpannableString(ApplicationDelegate.getContext().getString(R.string.someone_invite_someone_success,operateUname,ApplicationDelegate.getContext().getString(R.string.chat_you),gname));
            if (isInviter())
                return new SpannableString(ApplicationDelegate.getContext().getString(R.string.you_invite_someone_success,uname,gname));
            return new SpannableString(ApplicationDelegate.getContext().getString(R.string.someone_invite_someone_success,operateUname,uname,gname));
        }else {
            if (isInviter())
                return new SpannableString(ApplicationDelegate.getContext().getString(R.string.someone_reject_me,uname,gname));
            return new SpannableString(ApplicationDelegate.getContext().getString(R.string.someone_reject_me,ApplicationDelegate.getContext().getString(R.string.chat_you),gname));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order after the base state, opinion then _cuuid_, must match the Parcel constructor.
        super.writeToParcel(dest,flags);
        ParcelUtils.writeToParcel(dest,opinion);
        ParcelUtils.writeToParcel(dest,_cuuid_);
    }

    @Override
    public int getType() {
        // The type code follows the opinion: 7 when approved and 8 for any other value, so a 0
        // from a missing key gives 8.
        if (isApproved()){
            return 7;
        }else {
            return 8;
        }
    }

}

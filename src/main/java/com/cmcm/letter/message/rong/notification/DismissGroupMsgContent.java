/*
 * Represents the notice that a group was dismissed. It is decoded from a UTF-8 JSON payload whose
 * grp and ownerid objects fill the shared group and user fields, and buildJson and encode write
 * the same keys back. It passes through a Parcel using base-class state alone. On receipt,
 * onReceiveGroupNotification clears the group's stored messages, removes the group and syncs its
 * flag, with extra steps when the group is the account's own family. Only the notice text is
 * non-empty, and isOwner chooses between the owner wording and the member wording.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.EffectListManager;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name the messaging SDK matches on to build this class from received
 * content.
 */
@MessageTag(flag = 3, value = "app:grpnfydismiss")
public class DismissGroupMsgContent extends BaseNotificationMsgContent {

    public static final Parcelable.Creator<DismissGroupMsgContent> CREATOR
            = new Parcelable.Creator<DismissGroupMsgContent>() {
        public DismissGroupMsgContent createFromParcel(Parcel source) {
            return new DismissGroupMsgContent(source);
        }

        public DismissGroupMsgContent[] newArray(int size) {
            return new DismissGroupMsgContent[size];
        }

    };

    /**
     * Missing keys are skipped and a JSONException is swallowed, so a malformed payload leaves
     * only what super(data) set.
     */
    public DismissGroupMsgContent (byte[] data){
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
            JSONObject ownerid = jsonObject.optJSONObject("ownerid");
            if (ownerid!=null){
                // The false flag must match the one buildJson passes for ownerid, or a decode and
                // encode round trip would move the owner into the other user slot.
                parseUserJsonObj(ownerid,false);
            }
            getCUUIDFromJson(jsonObject);

        }catch (JSONException e){
            e.getMessage();
        }

    }

    public DismissGroupMsgContent(Parcel paramParcel) {
        super(paramParcel);
    }

    @Override
    public byte[] encode() {
        byte[] result = null;
        JSONObject jsonObject = buildJson();
        // buildJson returns null when any put fails, and encode passes that on as null rather than
        // as empty bytes.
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
        JSONObject jsonObject = super.buildJson();

        try {
            jsonObject.put("grp",buildGroupJsonObj());
            jsonObject.put("ownerid",buildUserJsonObj(false));
            jsonObject.put("_cuuid_",""+_cuuid_);
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
        return jsonObject;
    }

    /**
     * Compares the stored uid with the signed-in user id; TextUtils.equals also counts two nulls
     * as equal.
     */
    public boolean isOwner(){
        return TextUtils.equals(uid, AccountManager.getInstance().getUserId());
    }

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void onReceiveGroupNotification(Message message) {
        super.onReceiveGroupNotification(message);
        // The branch runs only when the dismissed group is the current account's primeFamilyId; it
        // then pushes an empty GroupDetailBo to listeners and resets an effect entry. A null gid
        // skips it.
        if (gid!=null&&gid.equals(AccountManager.getInstance().getCurrentAccount().primeFamilyId)){//被解散的是当前账号的群
            GroupDetailBo bo=new GroupDetailBo();
            LetterDispatcher.getInstance().updateGroupDetail(bo);
            EffectListManager.getInstance().setEffectByType("12",5001,2);
        }
        //清除群消息内容
        ArrayList<String> uidList = new ArrayList<>(Collections.singletonList(gid));
        DataController.getInstance().clearMsgContent(uidList,true,null);
        //删除群
        DataController.getInstance().removeGroup(gid);
        DataController.getInstance().syncUserFlag(gid);

    }

    @Override
    public String buildChatDisplayContent() {
        // Chat text is empty, so this notice shows only through buildNoticeDisplayContent.
        return "";
    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        // gname fills the single placeholder in both strings, so an owner and a member see the
        // same group name with different wording.
        if (isOwner()){
            return new SpannableString(ApplicationDelegate.getContext().getString(R.string.dismiss_group_owner,gname));
        }
       return new SpannableString(ApplicationDelegate.getContext().getString(R.string.dismiss_group,gname));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }


    @Override
    public int getType() {
        // Fixed code 1 lets callers tell this notice from the other group notices, which return
        // their own codes.
        return 1;
    }

}

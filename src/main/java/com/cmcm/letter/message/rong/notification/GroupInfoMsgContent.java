/*
 * Carries a group-profile update notice. Unlike the other group notices its JSON is flat: group,
 * owner, description, announcement, member count and limit, invite policy, frozen flag, operator
 * name, change codes and tags all sit at the top level. The byte constructor and buildJson read
 * and write those keys. The Parcel constructor and writeToParcel move the same fields in one fixed
 * order after the base state. On receipt a frozen group queues a background data job before the
 * group detail reloads. buildChatDisplayContent turns the comma-separated chInfo codes into a
 * sentence naming the operator and what changed.
 */
package com.cmcm.letter.message.rong.notification;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.view.BO.GroupTagInfo;
import com.cmcm.livesdk.R;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name the messaging SDK matches on to build this class from received
 * content.
 */
@MessageTag(flag = 3, value = "app:grpnfybasicinfo")
public class GroupInfoMsgContent extends BaseNotificationMsgContent {

    public static final Parcelable.Creator<GroupInfoMsgContent> CREATOR
            = new Parcelable.Creator<GroupInfoMsgContent>() {
        public GroupInfoMsgContent createFromParcel(Parcel source) {
            return new GroupInfoMsgContent(source);
        }

        public GroupInfoMsgContent[] newArray(int size) {
            return new GroupInfoMsgContent[size];
        }

    };
    /**
     * count comes from mbrcnt and limit from mbrlmt; optInt leaves either at 0 when the key is
     * absent.
     */
    public int count;
    public String desc = "";
    /**
     * isFrozen treats only 1 as frozen, so any other value, including a missing key read as 0,
     * means not frozen.
     */
    public int frozen;
    public int invitePolicy;
    public int limit;
    public String announcement = "";
    /**
     * This initializer runs before the constructor body, so the byte constructor can append tags
     * without a null check. The Parcel constructor replaces the list outright.
     */
    public ArrayList<GroupTagInfo> tags = new ArrayList<>();
    public String opName = "";
    /**
     * Holds comma-separated change codes such as "1,3", which buildChatDisplayContent reads.
     */
    public String chInfo = "";


    public GroupInfoMsgContent (byte[] data){
        super(data);
        String jsonStr=null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Group fields are read from the top-level object rather than a grp child, matching
            // the flat gid, name and avatar keys that buildJson writes.
            parseGroupJsonObj(jsonObject);
            // uidowner fills the base uid slot, and buildJson writes uid back under the same key.
            uid = jsonObject.optString("uidowner");
            desc = jsonObject.optString("desc");
            announcement = jsonObject.optString("annou");

            count = jsonObject.optInt("mbrcnt");
            limit = jsonObject.optInt("mbrlmt");
            invitePolicy = jsonObject.optInt("invitepolicy");
            frozen = jsonObject.optInt("frozen");
            opName = jsonObject.optString("opname");
            chInfo = jsonObject.optString("chinfo");

            JSONArray tagsObj = jsonObject.optJSONArray("tags");
            // Each array entry becomes a GroupTagInfo from tagid, name and avatar. A missing or
            // empty tags array leaves the list empty.
            if (tagsObj!=null&&tagsObj.length()!=0){
                for (int i = 0; i < tagsObj.length(); i++) {
                    JSONObject tag = tagsObj.optJSONObject(i);
                    GroupTagInfo groupTagInfo = new GroupTagInfo();
                    groupTagInfo.tagId = tag.optInt("tagid");
                    groupTagInfo.tagName = tag.optString("name");
                    groupTagInfo.avatar = tag.optString("avatar");
                    tags.add(groupTagInfo);
                }

            }

            getCUUIDFromJson(jsonObject);

        }catch (JSONException e){
            e.getMessage();
        }

    }

    public GroupInfoMsgContent(Parcel paramParcel) {
        super(paramParcel);

        // Fields are read in exactly the order writeToParcel writes them; a new field must go at
        // the same position in both or every later read shifts.
        desc = ParcelUtils.readFromParcel(paramParcel);
        announcement = ParcelUtils.readFromParcel(paramParcel);
        count = ParcelUtils.readIntFromParcel(paramParcel);
        limit = ParcelUtils.readIntFromParcel(paramParcel);
        invitePolicy = ParcelUtils.readIntFromParcel(paramParcel);
        frozen = ParcelUtils.readIntFromParcel(paramParcel);
        tags = ParcelUtils.readListFromParcel(paramParcel,GroupTagInfo.class);
        opName = ParcelUtils.readFromParcel(paramParcel);
        chInfo = ParcelUtils.readFromParcel(paramParcel);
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
        JSONObject jsonObject = super.buildJson();

        try {
            // Keys are written flat to mirror the byte constructor, so decoding the encoded bytes
            // restores the same values.
            jsonObject.put("gid",gid);
            jsonObject.put("name",gname);
            jsonObject.put("avatar",gavatar);
            jsonObject.put("uidowner",uid);
            jsonObject.put("desc",desc);
            jsonObject.put("annou",announcement);

            jsonObject.put("mbrcnt",count);
            jsonObject.put("mbrlmt",limit);
            jsonObject.put("invitepolicy",invitePolicy);
            jsonObject.put("frozen",frozen);
            jsonObject.put("opname",opName);
            jsonObject.put("chinfo",chInfo);
            // The tag array is rebuilt on each call; an empty list is written as an empty array
            // rather than being omitted.
            JSONArray tagsJson = new JSONArray();
            for (int i = 0; i < tags.size(); i++) {
                GroupTagInfo groupTagInfo = tags.get(i);
                JSONObject tag = new JSONObject();
                tag.put("tagid",groupTagInfo.tagId);
                tag.put("name",groupTagInfo.tagName);
                tag.put("avatar",groupTagInfo.avatar);
                tagsJson.put(tag);
            }

            jsonObject.put("tags",tagsJson);
            jsonObject.put("_cuuid_", ""+_cuuid_);
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
        return jsonObject;
    }

    public boolean isFrozen(){
        return frozen==1;
    }

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void onReceiveGroupNotification(Message message) {
        super.onReceiveGroupNotification(message);
        // For a frozen group, the gid goes into a one-element list under request_param with
        // request_type 17. It is queued on DataOperJobService using the controller's context.
        if (isFrozen()) {
            DataController controller = DataController.getInstance();
            ArrayList<String> uidList = new ArrayList<>(Collections.singletonList(gid));
            Intent intent = new Intent();
            intent.putExtra("request_param",uidList);
            intent.putExtra("request_type", 17);
            DataOperJobService.enqueue(controller.context,intent);
        }
        //修改群信息通知，更新群信息
        GroupPresenter.getInstance().loadGroupDetail(gid);
    }

    @Override
    public String buildChatDisplayContent() {
        // Worked cases: "1" gives change_grp_name with opName and gname. "2,3" gives
        // change_grp_info(opName) + " " + cover + ", " + introduction. Codes must be ascending, so
        // "3,1", ",1", four codes or unknown codes all fall through to update_fam_profile.
        if (!TextUtils.isEmpty(chInfo)) {
            String[] results = chInfo.split(",");
            // split drops trailing empty strings, so "," or ",," yields a zero-length array and
            // the generic text; an empty or null chInfo reaches the same text below.
            if (results.length == 0) {
                return getString(R.string.update_fam_profile);
            }
            switch (results.length) {
                case 1:
                    if (TextUtils.equals(results[0], "1")) {
                        return getString(R.string.change_grp_name, opName, gname);
                    }
                    if (TextUtils.equals(results[0], "2")) {
                        return getString(R.string.change_grp_info,opName)+" "+getString(R.string.grp_cover);
                    }
                    if (TextUtils.equals(results[0], "3")) {
                        return getString(R.string.change_grp_info,opName)+" "+getString(R.string.grp_introduce);
                    }
                    break;
                case 2:
                    if (TextUtils.equals(results[0], "1") && TextUtils.equals(results[1], "2")) {
                        return getString(R.string.change_grp_info,opName)+" "+getString(R.string.grp_name)+", "+getString(R.string.grp_cover);
                    }
                    if (TextUtils.equals(results[0], "1") && TextUtils.equals(results[1], "3")) {
                        return getString(R.string.change_grp_info,opName)+" "+getString(R.string.grp_name)+", "+getString(R.string.grp_introduce);
                    }
                    if (TextUtils.equals(results[0], "2") && TextUtils.equals(results[1], "3")) {
                        return getString(R.string.change_grp_info,opName)+" "+getString(R.string.grp_cover)+", "+getString(R.string.grp_introduce);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(results[0], "1") && TextUtils.equals(results[1], "2") && TextUtils.equals(results[2], "3")) {
                        return getString(R.string.change_grp_info,opName)+" "+getString(R.string.grp_name)+", "+getString(R.string.grp_cover)+", "+getString(R.string.grp_introduce);
                    }
                    break;
            }
        }
        return getString(R.string.update_fam_profile);
    }
    /**
     * Formats through the application context, passing formatArgs straight to the resource's
     * placeholders.
     */
    private String getString(int resId, Object... formatArgs) {
        return ApplicationDelegate.getContext().getString(resId, formatArgs);
    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        // The notice form is empty because this update shows only as chat text.
        return new SpannableString("");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base state, the order here must match the Parcel constructor field for field.
        super.writeToParcel(dest,flags);
        ParcelUtils.writeToParcel(dest,desc);
        ParcelUtils.writeToParcel(dest,announcement);
        ParcelUtils.writeToParcel(dest,count);
        ParcelUtils.writeToParcel(dest,limit);
        ParcelUtils.writeToParcel(dest,invitePolicy);
        ParcelUtils.writeToParcel(dest,frozen);
        ParcelUtils.writeToParcel(dest,tags);
        ParcelUtils.writeToParcel(dest,opName);
        ParcelUtils.writeToParcel(dest,chInfo);
        ParcelUtils.writeToParcel(dest,_cuuid_);
    }


    @Override
    public int getType() {
        // Type code 2 marks profile updates apart from the other group notices.
        return 2;
    }

}

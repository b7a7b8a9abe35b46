/*
 * Models a notification that links a group (gid, gname, gavatar, gicon) to a prime family (id,
 * icon, name) with a reason code. Unlike its siblings, it reads flat top-level JSON keys rather
 * than a nested "grp" object, and buildJson writes back those same keys. On receipt it starts a
 * group-info lookup for the prime family if an id is present. It then overwrites reason with the
 * inherited type and gavatar with gicon before handing off to the base handler.
 * buildNoticeDisplayContent turns reason 1, 2 or 3 into a text naming both the group and the prime
 * family.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.livesdk.R;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户被移出豪华成员消息
 *
 */

@MessageTag(value = "app:leaveprimefamily", flag = 3)
public class LeavePrimeFamMsgContent extends BaseNotificationMsgContent {

    public String gicon;
    public String prime_family_id;
    public String prime_family_icon;
    public String prime_family_name;
    /**
     * Parsed from "reason", but onReceiveGroupNotification replaces it with the inherited type, so
     * after receipt it equals what getReason returns.
     */
    public int reason;

    public static final Parcelable.Creator<LeavePrimeFamMsgContent> CREATOR = new Parcelable.Creator<LeavePrimeFamMsgContent>() {
        @Override
        public LeavePrimeFamMsgContent createFromParcel(Parcel source) {
            return new LeavePrimeFamMsgContent(source);
        }

        @Override
        public LeavePrimeFamMsgContent[] newArray(int size) {
            return new LeavePrimeFamMsgContent[size];
        }
    };

    /**
     * Missing keys become "" through optString and 0 through optInt. A JSONException stops
     * parsing, leaving the later fields at their defaults.
     */
    public LeavePrimeFamMsgContent(byte[] data) {
        super(data);

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            gid = jsonObject.optString("gid");
            gname = jsonObject.optString("gname");
            gavatar = jsonObject.optString("gavatar");
            gicon = jsonObject.optString("gicon");
            prime_family_id = jsonObject.optString("prime_family_id");
            prime_family_icon = jsonObject.optString("prime_family_icon");
            prime_family_name = jsonObject.optString("prime_family_name");
            reason = jsonObject.optInt("reason");
            super.getCUUIDFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Order must match writeToParcel: base, gicon, prime_family_id, prime_family_icon,
     * prime_family_name, reason.
     */
    public LeavePrimeFamMsgContent(Parcel in) {
        super(in);
        gicon = ParcelUtils.readFromParcel(in);
        prime_family_id = ParcelUtils.readFromParcel(in);
        prime_family_icon = ParcelUtils.readFromParcel(in);
        prime_family_name = ParcelUtils.readFromParcel(in);
        reason = ParcelUtils.readIntFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = buildJson();

        if (jsonObject != null) {
            try {
                return jsonObject.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = null;
        jsonObject = super.buildJson();

        try {
            // Key names are exactly those the byte[] constructor reads, so encode and decode
            // round-trip.
            jsonObject.put("gid", gid);
            jsonObject.put("gname", gname);
            jsonObject.put("gavatar", gavatar);
            jsonObject.put("gicon", gicon);
            jsonObject.put("prime_family_id", prime_family_id);
            jsonObject.put("prime_family_icon", prime_family_icon);
            jsonObject.put("prime_family_name", prime_family_name);
            jsonObject.put("reason", reason);
            jsonObject.put("_cuuid_", _cuuid_);
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }

        return jsonObject;
    }

    @Override
    public int getType() {
        // Fixed type code for this notification kind.
        return 12;
    }

    @Override
    public void onReceiveGroupNotification(Message message) {
        // The lookup is skipped for a null or empty prime_family_id. Its result comes through a
        // callback, and nothing later in this method depends on it.
        if (!TextUtils.isEmpty(prime_family_id)) {
            queryGroupInfo(this);
        }
        // Both assignments happen before the base handler, so base processing and the later notice
        // text already see reason equal to type and gavatar equal to gicon.
        reason = type;
        gavatar = gicon;
        super.onReceiveGroupNotification(message);
    }

    private void queryGroupInfo(final LeavePrimeFamMsgContent content) {
        // A result of 1 is treated as success and obj is cast to GroupDetailBo. prime 1 updates
        // the stored group detail, type 1 sets the shield flag to 1 for the prime family id, and
        // refreshOwner runs on every success. The local type shadows the inherited field.
        GroupPresenter.getInstance().fetchGroupInfo(content.prime_family_id, new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object obj) {
                if (result == 1) {
                    GroupDetailBo bo = (GroupDetailBo) obj;
                    int isPrime = bo.prime;
                    int type = bo.type;
                    if (isPrime == 1) {
                        LetterDispatcher.getInstance().updateGroupDetail(bo);
                    }
                    if (type == 1) {
                        LetterDispatcher.getInstance().setShieldFlag(content.prime_family_id, 1);
                    }
                    GroupPresenter.getInstance().refreshOwner(bo);
                }
            }
        });
    }

    public int getReason() {
        // Returns the inherited type, not the reason field; the two agree only after
        // onReceiveGroupNotification has run.
        return type;
    }

    @Override
    public ArrayList<UserInfo> getInvolvedGroupInfoList() {
        // An empty or null gid gives an empty list. Otherwise it returns one UserInfo with
        // userType 4 describing this group, using gicon rather than gavatar as its icon.
        if (TextUtils.isEmpty(gid)) {
            return new ArrayList<UserInfo>();
        } else {
            UserInfo info = new UserInfo();
            info.userType = 4;
            info.userId = gid;
            info.userNickName = gname;
            info.icon = gicon;
            return new ArrayList<UserInfo>(Collections.singletonList(info));
        }
    }

    @Override
    public String buildChatDisplayContent() {
        return "";
    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        SpannableString notice = null;
        // For example, reason 2 formats change_kingdom_by_left with gname and prime_family_name.
        // Any value outside 1 to 3 falls through to an empty SpannableString, so the result is
        // never null.
        switch (reason) {
            case 1:
                notice = new SpannableString(ApplicationDelegate.getContext().getString(R.string.change_kingdom_by_remove, new Object[]{gname, prime_family_name}));
                break;
            case 2:
                notice = new SpannableString(ApplicationDelegate.getContext().getString(R.string.change_kingdom_by_left, new Object[]{gname, prime_family_name}));
                break;
            case 3:
                notice = new SpannableString(ApplicationDelegate.getContext().getString(R.string.change_kingdom_by_dismiss, new Object[]{gname, prime_family_name}));
                break;
        }
        if (notice == null)
            notice = new SpannableString("");
        return notice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order mirrors the Parcel constructor.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, gicon);
        ParcelUtils.writeToParcel(dest, prime_family_id);
        ParcelUtils.writeToParcel(dest, prime_family_icon);
        ParcelUtils.writeToParcel(dest, prime_family_name);
        ParcelUtils.writeToParcel(dest, reason);
    }
}

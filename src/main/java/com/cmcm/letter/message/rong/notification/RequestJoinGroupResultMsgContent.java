/*
 * Models the result of a join request. It carries the group, the applicant from "usrtoadd", the
 * reviewer from "judger", and an opinion where 1 means approved. getType reports 4 for approval
 * and 5 otherwise. On receipt it copies the inherited type into usrtoadd_type and runs the base
 * handler; for approvals it then fetches the group's details through a callback. The display
 * builders branch on approval, on whether the current user is the applicant, and on whether the
 * current user is the reviewer. buildGroupJsonObj is overridden to write gid, name and avatar for
 * the "grp" key.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请入群审核结果
 *
 *
 */

@MessageTag(value = "app:grpnfyapplymbrconfirm", flag = 3)
public class RequestJoinGroupResultMsgContent extends BaseNotificationMsgContent {

    /**
     * 1 means approved. Every other value, including 0 from a missing key, is handled as a
     * refusal.
     */
    public int opinion;
    /**
     * Read from the top-level "usrtoadd_prime" key and carried through both JSON and Parcel.
     */
    public int usrtoadd_prime;
    /**
     * Neither parsed nor parceled; it is set only in onReceiveGroupNotification, from type.
     */
    public int usrtoadd_type;

    public static final Parcelable.Creator<RequestJoinGroupResultMsgContent> CREATOR = new Parcelable.Creator<RequestJoinGroupResultMsgContent>() {
        @Override
        public RequestJoinGroupResultMsgContent createFromParcel(Parcel source) {
            return new RequestJoinGroupResultMsgContent(source);
        }

        @Override
        public RequestJoinGroupResultMsgContent[] newArray(int size) {
            return new RequestJoinGroupResultMsgContent[size];
        }
    };

    public RequestJoinGroupResultMsgContent(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            usrtoadd_prime = jsonObject.optInt("usrtoadd_prime");
            //群
            JSONObject grpJsonObj = jsonObject.optJSONObject("grp");
            if (grpJsonObj != null) {
                parseGroupJsonObj(grpJsonObj);
                // Assigned after parseGroupJsonObj, so the "type" inside "grp" wins over any value
                // set there. If "grp" is missing, type is left untouched.
                type = grpJsonObj.optInt("type");
            }

            //用户
            JSONObject userJsonObj = jsonObject.optJSONObject("usrtoadd");
            if (userJsonObj != null) {
                parseUserJsonObj(userJsonObj, false);
            }

            //接受人
            JSONObject judgeJsonObj = jsonObject.optJSONObject("judger");
            // The reviewer is parsed with the flag true, matching buildUserJsonObj(true) under
            // "judger", while the applicant uses false.
            if (judgeJsonObj != null) {
                parseUserJsonObj(judgeJsonObj, true);
            }

            // A missing "opinion" yields 0, which isApproved treats as refused.
            opinion = jsonObject.optInt("opinion");
            super.getCUUIDFromJson(jsonObject);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Order must match writeToParcel: base, opinion, _cuuid_, usrtoadd_prime.
     */
    public RequestJoinGroupResultMsgContent(Parcel source) {
        super(source);
        opinion = ParcelUtils.readIntFromParcel(source);
        _cuuid_ = ParcelUtils.readFromParcel(source);
        usrtoadd_prime = ParcelUtils.readIntFromParcel(source);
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
            jsonObject.put("usrtoadd_prime", usrtoadd_prime);
            jsonObject.put("grp", buildGroupJsonObj());
            jsonObject.put("usrtoadd", buildUserJsonObj(false));
            jsonObject.put("judger", buildUserJsonObj(true));
            jsonObject.put("opinion", opinion);
            // A null _cuuid_ becomes the text "null" through concatenation.
            jsonObject.put("_cuuid_", _cuuid_ + "");
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
        return jsonObject;
    }

    @Override
    public JSONObject buildGroupJsonObj() {
        // A JSONException is only printed, and the possibly partial object is still returned,
        // never null.
        JSONObject groupObj = new JSONObject();
        try {
            groupObj.put("gid", gid);
            groupObj.put("name", gname);
            groupObj.put("avatar", gavatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupObj;
    }

    @Override
    public int getType() {
        // For example, opinion 1 gives 4, and opinion 0 or 2 gives 5.
        if (isApproved()) {
            return 4;
        } else {
            return 5;
        }
    }

    @Override
    public void onReceiveGroupNotification(Message message) {
        // Copies the group type before the base handler runs. The group-info fetch happens only
        // for approved requests.
        usrtoadd_type = type;
        super.onReceiveGroupNotification(message);
        if (isApproved()) {
            queryGroupInfo(this);
        }
    }

    private void queryGroupInfo(final BaseNotificationMsgContent content) {
        //获取群信息、和群主信息
        GroupPresenter.getInstance().fetchGroupInfo(content.gid, new AsyncActionCallback() {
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
                        LetterDispatcher.getInstance().setShieldFlag(content.gid, 1);
                    }
                    GroupPresenter.getInstance().refreshOwner(bo);
                }
            }
        });
    }

    public boolean isApproved() {
        return (opinion == 1);
    }

    /**
     * TextUtils.equals returns true when both ids are null, so a missing uid with no logged-in id
     * counts as the current user.
     */
    public boolean isMyself() {
        //uid和自己相等
        return TextUtils.equals(uid, AccountManager.getInstance().getUserId());
    }

    public boolean isJudge() {
        //goperuser和自己相等
        return TextUtils.equals(operateUid, AccountManager.getInstance().getUserId());
    }

    @Override
    public String buildChatDisplayContent() {
        // Approval gives the joining user a welcome line and gives others a greeting naming uname.
        // A refusal produces "".
        if (isApproved()) {
            if (isMyself()) {
                //您已成功加入群聊，大家都来和你打招呼吧
                return ApplicationDelegate.getContext().getString(R.string.chat_hint_join_group);
            } else {
                //我是【某一个新人】，多多关照。
                return ApplicationDelegate.getContext().getString(R.string.say_hi_new, uname);
            }
        } else {
            //refuse，do not do anything
            return "";
        }
    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        // Six outcomes: approved or refused, each crossed with applicant is me, reviewer is me, or
        // neither. For example, opinion 1 with uid not mine and operateUid mine gives
        // you_approve_someone_become_group_member with uname and gname.
        if (isApproved()) {
            if (isMyself()) {
                //您已经成为《群名称》的群成员
                return new SpannableString(ApplicationDelegate.getContext()
                        .getString(R.string.you_become_group_member, gname));
            } else {
                if (isJudge()) {
                    //您同意【某人】加入《群名称》
                    return new SpannableString(ApplicationDelegate.getContext()
                            .getString(R.string.you_approve_someone_become_group_member,
                                    new Object[]{uname, gname}));
                } else {
                    //【某人】同意【某人】加入《群名称》
                    return new SpannableString(ApplicationDelegate.getContext()
                            .getString(R.string.other_admin_approve_someone_become_group_member,
                                    new Object[]{operateUname, uname, gname}));
                }
            }
        } else {
            if (isMyself()) {
                //你的加入《群名称》申请未通过
                return new SpannableString(ApplicationDelegate.getContext()
                        .getString(R.string.you_are_refused_become_group_member, gname));
            } else {
                if (isJudge()) {
                    //您拒绝【某人】加入《群名称》
                    return new SpannableString(ApplicationDelegate.getContext()
                            .getString(R.string.you_reject_someone_become_group_member,
                                    new Object[]{uname, gname}));
                } else {
                    //【某人】拒绝【某人】加入《群名称》
                    return new SpannableString(ApplicationDelegate.getContext()
                            .getString(R.string.other_reject_approve_someone_become_group_member,
                                    new Object[]{operateUname, uname, gname}));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order mirrors the Parcel constructor.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, opinion);
        ParcelUtils.writeToParcel(dest, _cuuid_);
        ParcelUtils.writeToParcel(dest, usrtoadd_prime);
    }
}

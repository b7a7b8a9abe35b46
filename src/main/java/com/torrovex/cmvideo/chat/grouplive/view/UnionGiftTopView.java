/*
 * Shows the current gift recipient in a call and lets the host act on that user. `setTargetInfo`
 * is the main entry point: it fills the avatar and name, starts an async follow-state lookup, sets
 * the audio and hang-up buttons from `hostCallback`, and then calls `setVtype`. With a vtype of
 * 10, `setVtype` swaps the single avatar for a horizontal list of the other call users. Picking a
 * user in that list rewrites `targetInfo` and runs `setTargetInfo` again. `setHost`,
 * `setNineBeamCallback` and `setOnModelClickListener` must be called before `setTargetInfo`,
 * because it reads `host` and `hostCallback` when it runs.
 */
package com.torrovex.cmvideo.chat.grouplive.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.NineBeamGiftTopAdapter;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UnionGiftTopView extends FrameLayout implements View.OnClickListener{

    private Context context;
    private boolean host;
    private View receiveRoot;
    private RoundImageView receiveIcon;
    private TextView receiveName;
    private LowMemImageView followButton;
    LowMemImageView audioButton;
    /**
     * Supplies audio state, switch permission, hang-up and the call user list; when it is null,
     * the audio and hang-up actions and the user list do nothing.
     */
    BaseVcallControl.GiftVcallHostCallback hostCallback;
    private LowMemImageView receiveNameButton,hangupButton;
    private RecyclerView recyclerView;
    OnModelClickListener modelClickListener = null;
    NineBeamGiftTopAdapter adapter;
    /**
     * The current gift target; a sender click in the list writes the new uid and name into this
     * same object, so anyone else holding it sees the change.
     */
    SendGiftTargetInfo targetInfo = null;
    private LinearLayoutManager layoutManager;
    /**
     * Bound to the looper of the thread that builds the view; follow results are posted here, and
     * pending posts are dropped in `detachAllViewsFromParent`.
     */
    private Handler handler = new Handler(Looper.myLooper());
    int vtype = -1;
    public UnionGiftTopView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public UnionGiftTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnionGiftTopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }




    private void init(Context context){
        this.context = context;
        // Inflating into `this` must come before the `findViewById` calls below, which would
        // otherwise return null.
        LayoutInflater.from(context).inflate(R.layout.layout_union_gift_top, this);

        receiveRoot = findViewById(R.id.union_recive_root);
        receiveIcon = (RoundImageView) findViewById(R.id.union_recive_ico);
        receiveName = (TextView) findViewById(R.id.union_recive_name);
        followButton = (LowMemImageView) findViewById(R.id.union_foloow_bt);
        receiveNameButton = (LowMemImageView) findViewById(R.id.union_recive_name_btn);

        receiveIcon.setOnClickListener(this);
        receiveName.setOnClickListener(this);
        receiveNameButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        // The follow button starts hidden and is shown only when `queryFollowState` learns the
        // target is not yet followed.
        followButton.setVisibility(View.INVISIBLE);


        audioButton = (LowMemImageView) findViewById(R.id.iv_audio);
        audioButton.setOnClickListener(this);

        hangupButton = (LowMemImageView) findViewById(R.id.iv_hangup);
        hangupButton.setOnClickListener(this);
        // Hang-up stays hidden until `setTargetInfo` finds a host whose callback allows hang-up.
        hangupButton.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);


        if(vtype != -1){
            setVtype(vtype);
        }
    }

    public final void setTargetInfo(final SendGiftTargetInfo info, int vtype) {
        targetInfo = info;
        // A null target returns before any view is touched, so the previous target's avatar, name
        // and buttons stay on screen.
        if(targetInfo == null){
            return;
        }
        receiveIcon.displayImage(targetInfo.headUrl, R.drawable.default_icon);
        // When name is null, the name text and follow state are left from the previous target.
        if(targetInfo.name != null){
            receiveName.setText(targetInfo.name);
            queryFollowState(targetInfo.uid);
        }

        if(hostCallback != null) {
            updateAudioIcon(hostCallback.isAudioOn(targetInfo.uid), targetInfo.uid);
        }

        // Without a callback the hang-up visibility is left as it was; with one, the button shows
        // only for a host and only when hang-up is not disabled.
        if (hostCallback != null) {
            if(!hostCallback.isHangupDisabled() && host){
                hangupButton.setVisibility(View.VISIBLE);
            }else{
                hangupButton.setVisibility(View.GONE);
            }
        }

        if (host) {
            audioButton.setVisibility(VISIBLE);
        } else {
            audioButton.setVisibility(GONE);
        }

        // `setVtype` runs last so that the user list is rebuilt around the target just set.
        setVtype(vtype);
    }


    public void setHost(boolean host) {
        this.host = host;
    }

    /**
     * Re-applies the stored target and vtype, which re-runs the follow query and rebuilds the list
     * in vtype-10 mode.
     */
    public final void refresh() {
        setTargetInfo(targetInfo, vtype);
    }

    /**
     * Also re-enables the audio button, which a tap on it disables, even when there is no target
     * or callback to read.
     */
    public final void refreshAudio() {
        if (targetInfo != null) {
            if(hostCallback != null) {
                updateAudioIcon(hostCallback.isAudioOn(targetInfo.uid), targetInfo.uid);
            }
        }

        if(audioButton != null){
            audioButton.setEnabled(true);
        }
    }

    /**
     * A true first argument shows the `gift_top_audio_on` drawable and false shows
     * `gift_top_audio_off`; the alpha is then set separately from the switch permission.
     */
    private void updateAudioIcon(boolean mute, String userId) {
        if(audioButton == null){
            return;
        }
        if (mute) {
            audioButton.setImageResource(R.drawable.gift_top_audio_on);
        } else {
            audioButton.setImageResource(R.drawable.gift_top_audio_off);
        }
        setMuteAlphaState(userId);
    }

    private void setMuteAlphaState(String userId) {
        if(audioButton == null){
            return;
        }
        // Full opacity when `canSwitchAudio` allows a switch for this user, otherwise 0.3 so the
        // button looks dimmed.
        if (isMuted(userId)) {
            audioButton.setAlpha(1.0f);
        } else {
            audioButton.setAlpha(0.3f);
        }
    }

    private boolean isMuted(String userId){
        if(hostCallback != null){
            // Returns `canSwitchAudio`, not the audio state; with no callback it is false, which
            // also blocks the audio tap.
            return hostCallback.canSwitchAudio(userId);
        }
        return false;
    }

    public void setNineBeamCallback(BaseVcallControl.GiftVcallHostCallback nineBeamCallback) {
        this.hostCallback = nineBeamCallback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.union_recive_ico
                || id == R.id.union_recive_name
                || id == R.id.union_recive_name_btn) {
            if(modelClickListener != null){
                // The avatar, the name and the name button all report the same target, which may
                // be null before `setTargetInfo` has been called.
                modelClickListener.onTargetClick(targetInfo);
            }
        } else if (id == R.id.union_foloow_bt) {
            if (targetInfo != null) {
                final String followUid = targetInfo.uid;
                final String followName = targetInfo.name;
                // The uid and name are copied into finals first, so the notification names the
                // user who was followed even if the target changes before the reply.
                FollowCommonManager.followUser(followUid,
                        true,
                        new FollowCommonManager.FollowCommonCallBack() {
                            @Override
                            public void onSuccess(Object obj, boolean b) {
                                // The reply is posted to `handler` so the button change runs on
                                // that handler's thread rather than the callback's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        followButton.setVisibility(View.INVISIBLE);
                                        // The button is hidden on any reply, but the follow
                                        // notification goes out on the EventBus only when `b` is
                                        // true.
                                        if(b){
                                            EventBus.getDefault().post(
                                                    new IMStateMachine.FollowOtherNotication(b, followUid, followName)
                                            );
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        followButton.setVisibility(View.INVISIBLE);
                                    }
                                });

                            }
                        });

            }
        } else if (id == R.id.iv_audio) {
            // The button stays disabled until `refreshAudio` or a list pick re-enables it,
            // including when no switch happens below.
            audioButton.setEnabled(false);
            if (hostCallback != null) {
                if (targetInfo != null && isMuted(targetInfo.uid)) {
                    boolean mute = hostCallback.isAudioOn(targetInfo.uid);
                    // The current audio state is passed to `switchAudio`, and the icon is drawn
                    // with its inverse right away; for example, `isAudioOn` true gives
                    // `switchAudio(uid, true)` and the off drawable.
                    hostCallback.switchAudio(targetInfo.uid, mute);
                    updateAudioIcon(!mute, targetInfo.uid);
                }
            }
        } else if (id == R.id.iv_hangup) {
            if(hostCallback != null){
                if(targetInfo != null){
                    hostCallback.hangup(targetInfo.uid);
                }
            }
        }
    }
    private void queryFollowState(final String faceId) {
        // A new query manager is created for each lookup; the `uid` check in the callback makes
        // replies for an earlier target leave the button alone.
        AnchorDialogQueryManager manager = new AnchorDialogQueryManager();
        manager.fetchUserInfo(faceId, new AnchorDialogQueryManager.UserInfoCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // Only an AnchorFriend with non-null accountInfo changes the button; a failure or any
                // other result leaves the follow button in its current state, which starts
                // INVISIBLE.
                if(obj !=null && obj instanceof AnchorFriend
                        && targetInfo != null && TextUtils.equals(faceId, targetInfo.uid)){
                    AnchorFriend user = (AnchorFriend) obj;
                    if(user.accountInfo != null){
                        // A ship of 1 means already followed, so the follow button stays
                        // hidden.
                        boolean followFlag = user.ship==1;
                        if(followFlag){
                            followButton.setVisibility(View.INVISIBLE);
                        }else{
                            followButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {

            }

        });
    }

    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
        // Passing null removes every pending post, so queued follow updates can't touch views
        // after they are detached.
        handler.removeCallbacksAndMessages(null);
    }

    public void setOnModelClickListener(OnModelClickListener listener) {
        this.modelClickListener = listener;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
        // A vtype of 10 selects list mode; any other value, including -1, shows the single avatar
        // and name.
        if (this.vtype == 10) {
            recyclerView.setVisibility(VISIBLE);

            receiveIcon.setVisibility(GONE);
            receiveName.setVisibility(GONE);


            // The adapter is built only when there is a target; otherwise the list keeps whatever
            // adapter it had before.
            if (targetInfo != null) {
                adapter = new NineBeamGiftTopAdapter(context);
                adapter.selectedUid = targetInfo.uid;

                adapter.senderClickListener = new NineBeamGiftTopAdapter.onSenderClickListener() {
                    @Override
                    public void onSenderClick(final VCallUser sender) {
                        PostALGDataUtil.postFunctionActive(5008);
                        // The redraw runs before `targetInfo` changes; the new selection is
                        // applied when `setTargetInfo` below rebuilds the adapter with the new
                        // uid.
                        adapter.notifyDataSetChanged();
                        if (modelClickListener != null) {
                            modelClickListener.onUserClick(sender);
                        }

                        // The shared target object is edited in place; its `headUrl` is not
                        // updated, so the avatar image stays that of the earlier target.
                        targetInfo.uid = sender.uid;
                        targetInfo.name = sender.nickname;
                        // This re-enters `setVtype`, so each pick builds a fresh adapter and
                        // scrolls to the picked user.
                        setTargetInfo(targetInfo, UnionGiftTopView.this.vtype);

                        if(audioButton != null){
                            audioButton.setEnabled(true);
                        }




                    }

                };

                int pos = 0;
                if (hostCallback != null) {
                    //去除自己的数据.
                    List<SevenVcallData> s8 = hostCallback.getVcallDataList();
                    List<SevenVcallData> s7 = new ArrayList<>();

                    // Entries with no `vCallUser`, and the local user's own entry, are dropped;
                    // for example, [self, A, B] becomes [A, B].
                    for (int i = 0; i < s8.size(); i++) {
                        if (s8.get(i).vCallUser != null) {
                            if (!TextUtils.equals(s8.get(i).vCallUser.uid, AccountManager.getInstance().getUserId())) {
                                s7.add(s8.get(i));
                            }
                        }
                    }

                    adapter.setData(s7);


                    // Finds the target's index in the filtered list; with [A, B] and target B,
                    // `pos` is 1, and an absent target leaves `pos` at 0.
                    for (int i = 0; i < s7.size(); i++) {
                        if(targetInfo != null ){
                            if(s7.get(i)!= null && s7.get(i).vCallUser != null){
                                if (TextUtils.equals(targetInfo.uid, s7.get(i).vCallUser.uid)){
                                    pos = i;
                                    break;
                                }
                            }
                        }
                    }
                }

                recyclerView.setAdapter(adapter);
                // Scrolls the target into view; `pos` is 0 when there is no callback or the target
                // is not in the list.
                layoutManager.scrollToPosition(pos);
            }

        } else {
            recyclerView.setVisibility(GONE);

            receiveIcon.setVisibility(VISIBLE);
            receiveName.setVisibility(VISIBLE);
        }
    }





    /**
     * `onTargetClick` reports a tap on the single-target avatar or name; `onUserClick` reports a
     * user picked from the list.
     */
    public interface OnModelClickListener {
        public void onTargetClick(SendGiftTargetInfo s);
        public void onUserClick(VCallUser s);
    }
}

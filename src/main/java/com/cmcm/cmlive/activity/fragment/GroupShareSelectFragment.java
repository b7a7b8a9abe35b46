/*
 * Lets the user pick one of their joined chat groups and share a local video, a linked video or an
 * image to it as a group message. onCreateView builds the list once, asks GroupPresenter for the
 * joined groups, and hands the async result to a Handler that fills the adapter or shows the empty
 * view. Tapping a group is rate-limited, then builds a GroupMsg from the current account and the
 * group, adds a payload chosen by the type argument, and passes it to sendShareMsg. SendCallback
 * closes the page and records the share time on success, or shows a failure toast.
 */
package com.cmcm.cmlive.activity.fragment;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.GroupShareSelectAdapter;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.shortvideo.presenter.NormalVidInfo;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.CloudConfigDefine;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;
import com.calvatra.imutil.IMManager;

import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The type, data and source arguments are read in onCreate, so instances should be built through
 * newInstance, which puts all three in the argument bundle.
 */
public class GroupShareSelectFragment extends BaseFra {
    private View rootView;
    private ListView listView;
    private GroupShareSelectAdapter adapter;
    private View backButton;
    private View emptyView;
    /**
     * Picks the share payload in the item click switch and the kid value for tracking: 7 and 9
     * send a video, 6, 8 and 10 send an image, and any other value makes a tap do nothing.
     */
    int type;
    /** True from the moment the group list is requested until the page goes inactive. */
    boolean pageActive;
    VideoDataInfo videoInfo;
    /**
     * Defaults to 0 when the argument is absent and is only used as a field in the success
     * tracking report.
     */
    private int source;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so a fragment created without arguments fails
        // here.
        type = getArguments().getInt("type");
        videoInfo = getArguments().getParcelable("data");
        source = getArguments().getInt("source", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so on a later onCreateView the same view comes back and the
        // group list is not requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_select, container, false);
            // An empty click listener makes the root clickable, so taps on empty areas are
            // consumed instead of reaching what lies beneath.
            rootView.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            backButton = rootView.findViewById(R.id.select_fam_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog is dismissed before leaving so it does not outlive the
                    // page.
                    dismissLoadingDialog();
                    getActivity().onBackPressed();
                }
            });
            listView = (ListView) rootView.findViewById(R.id.select_fam_list);
            emptyView = rootView.findViewById(R.id.txt_no_result);
            adapter = new GroupShareSelectAdapter(getActivity(), new GroupShareSelectAdapter.itemClickListener() {
                @Override
                public void onItemClick(GroupDetailBo groupBo) {
                    // The same group may only be shared to once per configured interval (minutes)
                    if (System.currentTimeMillis() - ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getGroupShareTime(AccountManager.getInstance().getUserId(), groupBo.userInfo.userId) < CloudConfigDefine.getGroupShareInterval() * 60 * 1000) {
                        CustomToast.showText(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.share_too_frequent, CloudConfigDefine.getGroupShareInterval()), 2500);
                        return;
                    }
                    // The dialog stays up until SendCallback dismisses it, including across the
                    // async image load in cases 6, 8 and 10.
                    showLoadingDialog();
                    // Final so the image-load callbacks below can fill extra1 and send it later.
                    final GroupMsg msg = new GroupMsg();
                    msg.sid = AccountManager.getInstance().getUserId();
                    msg.rid = groupBo.userInfo.userId;
                    msg.uname = AccountManager.getInstance().getCurrentAccount().nickname;
                    msg.sex = AccountManager.getInstance().getCurrentAccount().sex;
                    msg.level = (int) AccountManager.getInstance().getCurrentAccount().createTime;
                    msg.verify = AccountManager.getInstance().getCurrentAccount().isVerified;
                    msg.face = AccountManager.getInstance().getCurrentAccount().face;
                    // The local time and its string form come from the same reading, so both
                    // fields hold the same instant.
                    msg.localTime = System.currentTimeMillis();
                    msg.time = String.valueOf(msg.localTime);
                    msg.role = groupBo.role;
                    // The group's userId serves as both the receiver and the group id, and gid is
                    // the key SendCallback uses when it stores the share time.
                    msg.gid = groupBo.userInfo.userId;
                    msg.gname = groupBo.userInfo.userNickName;
                    msg.gicon = groupBo.userInfo.icon;
                    msg.inBubble = EffectListManager.getInstance().getEffectByType("12");
                    msg.wornBadge = com.cmcm.user.account.AccountManager.getInstance().getCurrentAccount().wornBadge;
                    // Each branch returns on its own; the image cases send only from inside their
                    // load callback, so nothing after the switch runs.
                    switch (type) {
                        case 7:
                            msg.type = 1048593;
                            msg.content = "[" + getResources().getString(R.string.video) + "]";
                            VidInfo videoInfo = new NormalVidInfo();
                            videoInfo.uploadType = 3;
                            videoInfo.videoPath = GroupShareSelectFragment.this.videoInfo.videoCapture;
                            videoInfo.coverPath = GroupShareSelectFragment.this.videoInfo.shopUrl;
                            // getVideoDurationMs is called synchronously on the click, and its
                            // result is stored in whole seconds, for example 12500 ms gives 12.
                            videoInfo.width = getVideoDurationMs(GroupShareSelectFragment.this.videoInfo.videoCapture) / 1000;
                            msg.extra1 = MessageTools.normalVidInfoToJson((NormalVidInfo) videoInfo);
                            sendShareMsg(msg);
                            return;
                        case 6:
                        case 8:
                            if (type == 6) {
                                msg.type = 1048592;
                            } else if (type == 8) {
                                msg.type = 1048595;
                            }
                            // Cases 6 and 8 differ only in message type; both point the
                            // ImageMessage at the capture path as a file URI before loading it.
                            String mImageUrl = "file://" + GroupShareSelectFragment.this.videoInfo.videoCapture;
                            msg.content = "[" + getResources().getString(R.string.image) + "]";
                            final ImageMessage imageMessage = new ImageMessage();
                            imageMessage.setRemoteUri(Uri.parse(mImageUrl));
                            // The message is sent whether the load succeeds or fails; only the
                            // dimensions in extra1 differ.
                            Commons.loadDiskFile(mImageUrl, new ImageUtils.LoadDiskFileCallback() {
                                @Override
                                public void onLoaded(String imageUri, Bitmap loadedImage, File targetFile) {
                                    if (loadedImage != null) {
                                        int w = loadedImage.getWidth();
                                        int h = loadedImage.getHeight();
                                        if (targetFile != null) {
                                            String path = targetFile.getAbsolutePath();
                                            int angle = com.cmcm.letter.Gallery.utils.ImageUtils.readPictureDegree(path);
                                            // EXIF rotation of 90 or 270 swaps the reported size,
                                            // so a 4000×3000 bitmap stored at 90 degrees is sent
                                            // as 3000×4000.
                                            if (angle == 90 || angle == 270) {
                                                w = loadedImage.getHeight();
                                                h = loadedImage.getWidth();
                                            }
                                        }
                                        msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, w, h);
                                    } else {
                                        // A null bitmap or a failed load falls back to 0×0
                                        // dimensions rather than dropping the share.
                                        msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, 0, 0);
                                    }
                                    sendShareMsg(msg);
                                }

                                @Override
                                public void onLoadFailed(String imageUri, FailReason failReason) {
                                    msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, 0, 0);
                                    sendShareMsg(msg);
                                }
                            });
                            return;
                        case 9:
                            msg.type = 1048593;
                            msg.content = "[" + getResources().getString(R.string.video) + "]";
                            VidInfo linkVideoInfo = new NormalVidInfo();
                            linkVideoInfo.uploadType = 3;
                            // Unlike case 7, the video path and the duration probe both use
                            // shareUrl rather than the local capture.
                            linkVideoInfo.videoPath = GroupShareSelectFragment.this.videoInfo.shareUrl;
                            linkVideoInfo.coverPath = GroupShareSelectFragment.this.videoInfo.shopUrl;
                            linkVideoInfo.width = getVideoDurationMs(GroupShareSelectFragment.this.videoInfo.shareUrl) / 1000;
                            msg.extra1 = MessageTools.normalVidInfoToJson((NormalVidInfo) linkVideoInfo);
                            sendShareMsg(msg);
                            return;
                        case 10:
                            msg.type = 1048592;
                            msg.content = "[" + getResources().getString(R.string.image) + "]";
                            final ImageMessage shareMsg = new ImageMessage();
                            // Case 10 passes the raw capture path with no file scheme, and the
                            // remote URI is taken from the resolved target file once loading
                            // finishes.
                            Commons.loadDiskFile(GroupShareSelectFragment.this.videoInfo.videoCapture, new ImageUtils.LoadDiskFileCallback() {
                                @Override
                                public void onLoaded(String imageUri, Bitmap loadedImage, File targetFile) {
                                    Uri remoteUri = Uri.parse("file://" + targetFile.getAbsolutePath());
                                    shareMsg.setRemoteUri(remoteUri);
                                    if (loadedImage != null) {
                                        int w = loadedImage.getWidth();
                                        int h = loadedImage.getHeight();
                                        String path = targetFile.getAbsolutePath();
                                        int angle = com.cmcm.letter.Gallery.utils.ImageUtils.readPictureDegree(path);
                                        if (angle == 90 || angle == 270) {
                                            w = loadedImage.getHeight();
                                            h = loadedImage.getWidth();
                                        }
                                        msg.extra1 = MessageTools.buildImageExtra(shareMsg, null, w, h);
                                    } else {
                                        msg.extra1 = MessageTools.buildImageExtra(shareMsg, null, 0, 0);
                                    }
                                    sendShareMsg(msg);
                                }

                                @Override
                                public void onLoadFailed(String imageUri, FailReason failReason) {
                                    msg.extra1 = MessageTools.buildImageExtra(shareMsg, null, 0, 0);
                                    sendShareMsg(msg);
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }
            });
            listView.setAdapter(adapter);
            // Set before the request so the flag is already true while the group list is loading.
            pageActive = true;
            showLoadingDialog();
            GroupPresenter.getInstance().listJoinedGroups(AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
                @Override
                public void onResult(int code, Object object) {
                    // The presenter's callback is passed to the Handler as what 1 with the code in
                    // arg1, so the view updates happen in handleMessage.
                    Message msg = Message.obtain();
                    msg.obj = object;
                    msg.arg1 = code;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
        return rootView;
    }

    /**
     * Reassigned on every send from type and read later in SendCallback, so a report always
     * carries the value from the most recent send.
     */
    private int kid = 1;

    /**
     * type 6 maps to kid 2, 8 to 1, and every other type, including the video types 7 and 9, to 3.
     */
    private void sendShareMsg(BaseMsg msg) {
        if (type == 6) {
            kid = 2;
        } else if (type == 8) {
            kid = 1;
        } else {
            kid = 3;
        }
        // The callback holds the fragment only weakly, so a pending send does not keep the
        // fragment reachable.
        LetterDispatcher.getInstance().sendMessage(msg, null, new SendCallback(this, msg));
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismissLoadingDialog();
                // Only code 1 with a List is treated as success; any other code, a null object or
                // a non-list result shows the network toast.
                if (msg.arg1 == 1 && msg.obj != null && msg.obj instanceof List) {
                    List<GroupDetailBo> result = (List<GroupDetailBo>) msg.obj;
                    if (result.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter's list is replaced by the result object itself, not merged
                        // with earlier items.
                        adapter.items = result;
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.network_unstable, Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * As an inner class it calls dismissLoadingDialog and getActivity on the enclosing fragment
     * directly; the weak reference only serves as the reachability check.
     */
    class SendCallback implements IMManager.ActionCallback {

        private WeakReference<Fragment> fragmentRef;
        private BaseMsg msg;

        public SendCallback(Fragment fragment, BaseMsg msg) {
            this.fragmentRef = new WeakReference<Fragment>(fragment);
            this.msg = msg;
        }

        @Override
        public void onSuccess(io.rong.imlib.model.Message message) {
            // Once the fragment has been collected, the result is ignored and no UI work or
            // share-time update happens.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            dismissLoadingDialog();
            // Closing the page, the toast, the report and the share-time update all require the
            // fragment to still be attached to an activity.
            if (getActivity() != null) {
                getActivity().onBackPressed();
                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.share_success, Toast.LENGTH_SHORT);
                BaseTracer tracer = new BaseTracerImpl("kewl_fam026");
                tracer.put("kid", kid);
                tracer.put("source", source);
                tracer.report();
                // Writing the time only here means failed or detached sends do not start the
                // rate-limit window.
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setGroupShareTime(AccountManager.getInstance().getUserId(), msg.gid, System.currentTimeMillis());
            }
        }

        @Override
        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
            // On failure only the dialog and a toast are handled, so the page stays open and the
            // user can pick a group again.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            dismissLoadingDialog();
            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.upload_failed, Toast.LENGTH_SHORT);
        }

        @Override
        public void onProgress(int progress) {

        }
    }

    /**
     * Packs the three values under the keys onCreate reads, so setArguments here is the only place
     * they are supplied.
     */
    public static GroupShareSelectFragment newInstance(VideoDataInfo videoDataInfo, int type, int source) {
        GroupShareSelectFragment fragment = new GroupShareSelectFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("data", videoDataInfo);
        args.putInt("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    public final void onPageInactive() {
        // Dismissal is posted to mainHandler instead of running directly, so the dialog is closed
        // from that handler's thread.
        mainHandler.post(new Runnable() {
            public final void run() {
                dismissLoadingDialog();
            }
        });
        // Cleared right away, before the posted dismissal runs.
        pageActive = false;
    }

    /**
     * Prepares a MediaPlayer synchronously on the calling thread just to read the duration, and
     * releases it afterwards.
     */
    private static int getVideoDurationMs(String videoUri) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoUri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            // Errors from setDataSource or prepare are only printed; execution still goes on to
            // read the duration and release the player.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }
}

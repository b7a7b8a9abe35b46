/*
 * Binds one head item of the follow feed. The item's data is a UserBO, and its itemType selects
 * one of four presentations: type 1, type 2, type 3 (an operation item backed by a
 * FollowOperateBo), or any other value, which shows a followed user with an unread state and a
 * count badge. The click listener branches on the same itemType to start recording, show the guide
 * dialog, run the operation item's action, or open a live or short video, and it then reports a
 * tracking event. The context and guideDialog fields are shared between bind and the listeners. A
 * show event is reported at most once per UserBO instance through its showReported flag.
 */
package com.cmcm.homepage.view.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.dynamic.presenter.bo.UserBO;
import com.cmcm.homepage.followguide.FollowOperateBo;
import com.cmcm.homepage.followguide.FollowOperateClick;
import com.cmcm.homepage.followguide.FollowOperateClickPlayListener;
import com.cmcm.homepage.followguide.FollowOperateVideoDialog;
import com.cmcm.homepage.guide.GuideDialog;
import com.cmcm.homepage.guide.GuideUtil;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.OSVersionUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeFollowHeadCard extends BaseCard {
    /**
     * Not assigned in this class; whatever the owner sets here is handed to the short-video player
     * launch.
     */
    public VideoListDownloadWrapper downloadWrapper;
    public OnItemClickListener itemClickListener;
    /**
     * Overwritten on every bind; click listeners read it when they run, so they use the most
     * recently bound context.
     */
    Context context;
    /**
     * Kept across clicks so a previous guide dialog can be dismissed before a new one is created.
     */
    GuideDialog guideDialog;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context ctx, String currentChannel) {
        View convertView = LayoutInflater.from(ctx).inflate(R.layout.item_follow_head_video, parent, false);
        // Keyed tag linking the view to this card. The plain tag read in bindViewHolder is set by
        // the HomeFollowHeadCardHolder constructor.
        convertView.setTag(R.id.card_id, this);

        return new HomeFollowHeadCardHolder(convertView);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder vh, int position, Context ctx, String currentChannel) {
        if (vh == null || vh.itemView == null || ctx == null) {
            return;
        }
        // The index must lie in 0..size-1 of the current channel's home-page list, or nothing is
        // bound.
        int cardSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, currentChannel).size();
        if (position < 0 || position > cardSize - 1) {
            return;
        }
        final CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, currentChannel).get(position);
        View itemView = vh.itemView;
        cardData = data;
        context = ctx;
        // Relies on the holder constructor having set itself as the plain tag of the item view.
        final HomeFollowHeadCardHolder headHolder = (HomeFollowHeadCardHolder) itemView.getTag();
        // data.data must hold a UserBO. When it is null, the method returns before the click
        // listener and the show report are set up.
        final UserBO user = (UserBO) data.data;
        if (user == null) {
            return;
        }
        if (user.itemType == 1) {//发视频的引导
            headHolder.bgImage.setVisibility(View.GONE);
            // The posting-guide item shows a fixed name and hides the background ring and unread
            // badge.
            headHolder.nameText.setText(context.getResources().getString(R.string.short_video_follow_me));

            // Only the presence of the logged-in account's avatar is checked. The image shown is the logged-in
            // account's avatar.
            if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().face)) {
                headHolder.headImage.setImageURI(Uri.parse(AccountManager.getInstance().getCurrentAccount().face));
            } else {
                headHolder.headImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.drawable.default_icon));
            }
            headHolder.tagImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.drawable.live_follow_shot_icn));
            headHolder.tagImage.setVisibility(View.VISIBLE);
            headHolder.unreadCountText.setVisibility(View.GONE);
        } else if (user.itemType == 2) {//官方引导
            // The official item uses only local drawables, addressed by resource URIs built from
            // their ids.
            headHolder.bgImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.drawable.live_follow_shorts_img));
            headHolder.bgImage.setVisibility(View.VISIBLE);
            headHolder.nameText.setText(context.getResources().getString(R.string.official));
            headHolder.headImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.drawable.live_inbox_calvatra_ico));
            headHolder.tagImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.mipmap.verified_small));
            headHolder.tagImage.setVisibility(View.VISIBLE);
            headHolder.unreadCountText.setVisibility(View.GONE);
        } else if (user.itemType == 3)//关注我的运营位
        {
            // With a null followOperateBo, nothing is rebound, so the views keep whatever the
            // previous item set. The unread badge is not touched in this branch either.
            FollowOperateBo followOpe = user.followOperateBo;
            if (followOpe != null) {
                headHolder.nameText.setText(followOpe.desc);
                headHolder.bgImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.drawable.live_follow_shorts_img));
                headHolder.headImage.setImageURI(followOpe.pic);
                headHolder.tagImage.setVisibility(View.GONE);
                headHolder.bgImage.setVisibility(View.VISIBLE);
            }
        } else {//其他
            if (!TextUtils.isEmpty(user.nickname)) {
                headHolder.nameText.setText(user.nickname);
            }
            // Any value other than "1", null included, selects the played background.
            if ("1".equals(user.unread)) {//关注我短视频未播放
                headHolder.bgImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.drawable.live_follow_shorts_img));
            } else {//关注我短视频已播放
                headHolder.bgImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.drawable.live_follow_shorts_over_img));
            }

            if (!TextUtils.isEmpty(user.face)) {
                headHolder.headImage.setImageURI(Uri.parse(user.face));
            } else {
                headHolder.headImage.setImageURI(Uri.parse("res://com.cmcm.live/" + R.drawable.default_icon));
            }

            // The badge appears only for unread users with more than one feed, capped at 10: a
            // count of 15 shows "10", and a count of 1 hides the badge. The cap is written back
            // into user.feedCount.
            if (user.feedCount > 1 && "1".equals(user.unread)) {
                if (user.feedCount > 10) {
                    user.feedCount = 10;
                }
                headHolder.unreadCountText.setText(String.valueOf(user.feedCount));
                headHolder.unreadCountText.setVisibility(View.VISIBLE);
            } else {
                headHolder.unreadCountText.setVisibility(View.GONE);
            }

            headHolder.tagImage.setVisibility(View.GONE);
            headHolder.bgImage.setVisibility(View.VISIBLE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent on every click, before the item type is checked.
                PostALGDataUtil.postFunctionActive(1201);
                if (user.itemType == 1) {
                    // The bound context must be a BaseActivity, or this cast throws.
                    CalvaTraClient.getInstance().liveInterface.startVideoRecord((BaseActivity) context);
                    BaseTracer tracer = new BaseTracerImpl("kewl_video_followaction");
                    tracer.put("action", 1);
                    tracer.report();
                } else if (user.itemType == 2) {
                    // Dismissing and dropping the old dialog first leaves at most one guide dialog
                    // from this card; a new one opens only after the guide state is refreshed and
                    // shouldShowGuide agrees.
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                        guideDialog = null;
                    }
                    GuideUtil.refreshGuideState();
                    if (GuideUtil.shouldShowGuide()) {
                        guideDialog = new GuideDialog(context, R.style.Dialog_Fullscreen);
                        guideDialog.show();
                    }
                } else if (user.itemType == 3)//关注我的运营位处理
                {
                    // Built from the bind-time ctx rather than the context field. Its bo, dialog
                    // and context fields drive the branches below, selected by the operation type
                    // dtype; other dtype values open nothing but are still reported.
                    FollowOperateClick followOperateClick = new FollowOperateClick(ctx, user.followOperateBo);
                    if (followOperateClick.bo != null) {
                        int operateType = followOperateClick.bo.dtype;
                        if (operateType == 1) {
                            if (followOperateClick.dialog != null) {
                                followOperateClick.dialog.dismiss();
                                followOperateClick.dialog = null;
                            }
                            followOperateClick.dialog = new FollowOperateVideoDialog(followOperateClick.context, R.style.Dialog_Fullscreen, followOperateClick.bo.content);
                            followOperateClick.dialog.onPlayListener = new FollowOperateClickPlayListener(followOperateClick);
                            // The cast requires an Activity context. The dialog is shown only
                            // while that activity is neither finishing nor destroyed.
                            if (!((Activity) followOperateClick.context).isFinishing() && !((Activity) followOperateClick.context).isDestroyed()) {
                                followOperateClick.dialog.show();
                            }
                        } else if (operateType == 2) {
                            CalvaTraClient.getInstance().liveInterface.openVideo(followOperateClick.context, followOperateClick.bo.content);
                        } else if (operateType == 3) {
                            Intent intent = new Intent();
                            CMVideoPlayerFragment.putPlayerExtras(intent, followOperateClick.bo.content, 64, false);
                            intent.setClass(followOperateClick.context, CMVideoPlayerActivity.class);
                            // Starting an activity from a non-Activity context needs
                            // FLAG_ACTIVITY_NEW_TASK, added here when
                            // OSVersionUtils.requiresNewTaskFlag() agrees.
                            if (!(followOperateClick.context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            followOperateClick.context.startActivity(intent);
                        }
                    }
                    // Each putString returns the tracer that the next call chains on. The report
                    // is sent even when followOperateBo is null, with video_type 0.
                    BaseTracer tracer = new BaseTracerImpl("kewl_video_folllowshow");
                    tracer.put("action", 2);
                    BaseTracer tracerVid = tracer.putString("vid", "");
                    BaseTracer tracerParam = tracerVid.putString("fuserid", "");
                    tracerParam.put("types", 4);
                    //action 2,vid 空,fuserid 空,type 4
                    tracerParam.put("video_type", user.followOperateBo != null ? user.followOperateBo.dtype : 0);
                    tracerParam.report();
                } else {
                    if (user.playType == 1) {//直播或回放
                        // Marks the user's short videos as played on the server side and flips the
                        // local flag. A later bind then shows the played background and no badge.
                        if ("1".equals(user.unread))//关注我短视频未播放
                        {
                            // This local instance shadows the downloadWrapper field, which is not
                            // used on this path.
                            VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
                            downloadWrapper.updateUnreadShortVideos(user.uid);
                            //设置为已播放
                            user.unread = "0";
                        }
                        CalvaTraClient.getInstance().liveInterface.openVideo(context, user.liveVideo);
                    } else if (user.feedIds.size() > 0) {
                        // Builds the video entry from the first feed id only. The player is
                        // launched with the field downloadWrapper and the layout values inherited
                        // from BaseCard.
                        VideoDataInfo video = new VideoDataInfo("");
                        // This runs only with at least one entry in feedIds, because get(0)
                        // is used here.
                        video.infoProxy.access_vid(user.feedIds.get(0), 2);
                        //进入短视频播放
                        Intent intent = new Intent();
                        CMVideoPlayerFragment.launch(context, intent, video, downloadWrapper, null, 36, HomePageDataMgr.toShortVideoKey("36"), -1, null, null, layoutType, layoutStyle);
                    }
                    // For playType -1, types is 2 when unread and 1 otherwise; every other
                    // playType reports 3. For example, playType -1, unread "1" and feedIds ["a"]
                    // give vid "a" and types 2. A missing first feed id is reported as "0".
                    if (user.playType == -1) {
                        BaseTracer tracer = new BaseTracerImpl("kewl_video_folllowshow");
                        tracer.put("action", 2);
                        BaseTracer tracerVid = tracer.putString("vid", user.feedIds.size() > 0 ? user.feedIds.get(0) : "0");
                        BaseTracer tracerParam = tracerVid.putString("fuserid", user.uid);
                        tracerParam.put("types", "1".equals(user.unread) ? 2 : 1);
                        tracerParam.put("video_type", 0);
                        tracerParam.report();
                    } else {
                        BaseTracer tracer = new BaseTracerImpl("kewl_video_folllowshow");
                        tracer.put("action", 2);
                        BaseTracer tracerVid = tracer.putString("vid", user.feedIds.size() > 0 ? user.feedIds.get(0) : "0");
                        BaseTracer tracerParam = tracerVid.putString("fuserid", user.uid);
                        tracerParam.put("types", 3);
                        tracerParam.put("video_type", 0);
                        tracerParam.report();
                    }
                }
            }
        });

        // The flag is set right after the report, so rebinding the same UserBO instance never
        // reports its show twice.
        if (!user.showReported) {
            //防止多次回调
            int types = "1".equals(user.unread) ? 2 : 1;
            int videoType = 0;
            if (user.itemType == 3 && user.followOperateBo != null) {
                //4 为运营位
                types = 4;
                videoType = user.followOperateBo.dtype;
            }
            BaseTracer tracer = new BaseTracerImpl("kewl_video_folllowshow");
            tracer.put("action", 1);
            // feedIds is read here for every item type, so it must be non-null even for guide and
            // operation items.
            BaseTracer tracerVid = tracer.putString("vid", user.feedIds.size() > 0 ? user.feedIds.get(0) : "0");
            BaseTracer tracerParam = tracerVid.putString("fuserid", user.uid);
            tracerParam.put("types", types);
            tracerParam.put("video_type", videoType);
            tracerParam.report();
            user.showReported = true;
        }
    }

    @Override
    public final View createItemView(int position, View convertView, String currentChannel, Context ctx) {
        return null;
    }

    public interface OnItemClickListener {

    }

    public static class HomeFollowHeadCardHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView bgImage;
        private final SimpleDraweeView headImage;
        private final SimpleDraweeView tagImage;
        private final TextView nameText;
        private final TextView unreadCountText;

        /**
         * Looks up the five views once and stores itself as the root's plain tag, which
         * bindViewHolder casts back.
         */
        public HomeFollowHeadCardHolder(View root) {
            super(root);
            bgImage = (SimpleDraweeView) root.findViewById(R.id.sdv_bg);
            headImage = (SimpleDraweeView) root.findViewById(R.id.sdv_head);
            tagImage = (SimpleDraweeView) root.findViewById(R.id.sdv_tag);
            nameText = (TextView) root.findViewById(R.id.tv_name);
            unreadCountText = (TextView) root.findViewById(R.id.tv_unreadCount);
            root.setTag(this);
        }
    }
}

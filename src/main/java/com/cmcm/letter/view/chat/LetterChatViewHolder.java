/*
 * A RecyclerView view holder for chat and letter list rows. The constructor receives an
 * already-inflated row view and an integer view type, and a switch on that type looks up only the
 * child views that belong to that layout. It stores them in public fields that binding code reads
 * directly. Fields that a type's case does not touch keep their default null, so any reader must
 * branch on viewType before using a field. Three private helpers fill overlapping groups of status
 * views, and every lookup searches inside the row view.
 */
package com.cmcm.letter.view.chat;

import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.user.view.FollowButton;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RoundProgressBar;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.XRoundRectImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.live.royal.R;

/**
 * One instance holds the view references for one created row. RecyclerView reuses holders across
 * bindings, so these fields describe the layout, not a particular message, and whatever a binder
 * stores in them stays there for the next bind.
 */
public class LetterChatViewHolder extends RecyclerView.ViewHolder{
    /** 根布局 */
    public RelativeLayout rootLayout;
    /** 完善资料文字 */
    public TextView perfectInfoText;
    /** 群头像 */
    public RoundImageView groupAvatar;
    /** 系统提醒文字 */
    public TextView sysNoticeText;
    /** 聊天项布局 */
    public View rootView;
    /** 聊天项类型 */
    public int viewType;

    /**
     * Bubble icon. It is looked up only for types 257, 260, 513 and 516 and is null for every
     * other type.
     */
    public ImageView inBubbleIcon;
    /** 内容布局 */
    public RelativeLayout contentLayout;
    /** 用户头像 */
    public RoundImageView avatar;
    /** 发送失败 */
    public ImageView failImage;
    /** 聊天文字内容 */
    public TextView contentText;
    /** 聊天文字内容-翻译 */
    public LinearLayout translateLayout;
    /**
     * Translated text that lives inside translateLayout. It is found only for types 257 and 513,
     * the same two types that fill translateLayout, so both are either set or null together.
     */
    public TextView translateText;
    /** 日期文字 */
    public TextView dateText;
    /** 正在发送 */
    public ProgressBar progressBar;
    /** 错误提醒 */
    public TextView errorText;
    /** 图片内容 */
    public XRoundRectImageView contentPicture;
    /** 视频恢复 */
    public LinearLayout videoResumeLayout;
    /** 小视频时长 */
    public TextView durationText;
    /** 音频内容 */
    public LetterChatAudioPlayView audioPlayView;
    /** 音频背景 */
    public RelativeLayout audioBox;
    /** 问候语内容 */
    public TextView greetText;
    /** 标题文字 */
    public TextView titleText;
    /** 用户昵称 */
    public TextView nicknameText;
    /** 用户名 */
    public TextView nickText;
    /** 活动时间1 */
    public TextView activityTimeText1;
    /** 活动时间2 */
    public TextView activityTimeText2;
    /** 活动时间3 */
    public TextView activityTimeText3;
    /** 活动时间4 **/
    public TextView activityTimeText4;
    /** 内容标题 */
    public TextView contentTitleText;
    /** 活动名称 */
    public TextView actNameText;
    /** 帮会战结束名称 */
    public TextView familyEndNameText;
    /** 活动数字 */
    public TextView actNumberText;
    /** 活动结束位置图标 */
    public LowMemImageView actEndImage;
    /** 活动用户头像1 */
    public RoundImageView actUserAvatar1;
    /** 活动用户头像2 */
    public RoundImageView actUserAvatar2;
    /** 活动用户头像3 */
    public RoundImageView actUserAvatar3;
    /** @用户文字 */
    public TextView atUserText;
    /** 圆环进度 */
    public RoundProgressBar circleProgressBar;
    /** 进度 */
    public LinearLayout progressLayout;
    /** 取消 */
    public ImageView cancelImage;
    /** 进度数量 */
    public TextView progressNumText;
    /** 礼物图片 */
    public FrescoImageWarpper giftImage;
    /** 礼物标题 */
    public TextView giftTitleText;
    /** 礼物经验 */
    public TextView giftExpText;
    /** 跳转布局 */
    public LinearLayout skipLayout;
    /** 其他内容布局 */
    public ViewGroup otherContentLayout;
    /** 陌生人文字 */
    public TextView strangerSendText;
    /** 陌生人引导文字 */
    public TextView strangerGuideText;
    /** 陌生人图片 */
    public ServerFrescoImage strangerGuideImage;
    /** 陌生人礼物引导金币数 */
    public TextView strangerCoinCountText;
    /** 用户性别图标 */
    public LowMemImageView genderImage;
    /** 用户年龄 */
    public TextView ageText;
    /** 用户等级 */
    public TextView levelText;
    /** 用户地址信息 */
    public TextView addressText;
    /** 用户地址布局 */
    public LinearLayout addressLayout;
    /** 用户粉丝 */
    public TextView fansText;
    /** 用户关注 */
    public TextView followText;
    /** 用户性别年龄栏 */
    public RelativeLayout genderAgeLayout;
    /** 用户名 */
    public TextView userNameText;
    /** 用户性别 */
    public ImageView userGenderImage;
    /** 用户等级背景 */
    public ImageView levelBgImage;
    /** 用户等级内容 */
    public TextView levelNumberText;

    /**
     * Set only for type 2, which uses no shared helper.
     */
    public ImageView countryFlagImage;

    /**
     * Set only for type 2.
     */
    public TextView profileDescText;

    /**
     * Set only for type 2. It holds a container, so binders add or reuse child views in it.
     */
    public LinearLayout profileTagLayout;
    /** 关注按钮 */
    public FollowButton anchorFollowButton;
    /** 信件聊天提示 */
    public TextView chatTipText;
    /** 直播状态 */
    public TextView liveStatusText;
    /** 观看人数 */
    public TextView watchNumText;
    /** 直播时间 */
    public TextView liveTimeText;
    /** 圆角图片 */
    public XRoundRectImageView roundPicture;
    /** 主播头像 */
    public LowMemImageView hostHeadImage;
    /** 主播描述 */
    public TextView hostDescText;
    /** 翻译关闭提示 */
    public TextView transOffTipText;
    /** 描述 */
    public TextView descText;
    /** 奖励布局 */
    public LinearLayout bonusLayout;
    /** 更新布局 */
    public LinearLayout updateLayout;
    /** 创建国家 */
    public TextView createKingdomText;
    /** letter icon */
    public ServerFrescoImage letterIcon;
    /** 用户名 */
    public TextView nameText1;
    /**
     * Second of three name slots. The three slots are filled only for type 539.
     */
    public TextView nameText2;
    /**
     * Third name slot, type 539 only.
     */
    public TextView nameText3;
    /** 用户头像 */
    public LowMemImageView headImage1;
    /**
     * Second head image, type 539 only. It pairs by index with nameText2 and userLayout2.
     */
    public LowMemImageView headImage2;
    /**
     * Third head image, type 539 only.
     */
    public LowMemImageView headImage3;
    /** 用户布局 */
    public View userLayout1;
    /**
     * Second user container, type 539 only.
     */
    public View userLayout2;
    /**
     * Third user container, type 539 only.
     */
    public View userLayout3;

    /**
     * Game cover image. It is set for types 266 and 522, which share the same game-card lookups.
     */
    public SimpleDraweeView gameCover;
    /**
     * Looked up from chat_item_fail, the same id that findErrorViews stores in failImage. For
     * types 266 and 522 both fields therefore reference one view.
     */
    public ImageView failIcon;
    /**
     * Counter text, types 266 and 522 only.
     */
    public TextView counterText;
    /**
     * Game state label, types 266 and 522 only.
     */
    public TextView gameStateText;
    /**
     * Mask overlay, kept as a plain View because only visibility or background is needed. It is
     * set for types 266 and 522.
     */
    public View maskView;

    /**
     * Back layout for the activity cards. It is set for types 268, 269, 541, 542, 771 and 772.
     */
    public View actBackView;

    /**
     * The constructor never assigns this, so it starts as null. Because the holder is reused, a
     * timer stored here outlives the message it was started for unless it is cancelled.
     */
    public CountDownTimer countDownTimer;

    /** 短视频截图 **/
    public LowMemImageView videoCaptureImage;
    /** 短视频礼物跳转文字 **/
    public TextView giftSkipText;


    /**
     * The type argument picks the lookup set, and itemView must already be inflated from the
     * layout that matches it. findViewById returns null for an id that is absent, which only
     * leaves a field null. A view of the wrong widget class under a known id makes the cast throw
     * ClassCastException.
     */
    public LetterChatViewHolder(View itemView,int type) {
        super(itemView);

        // rootView is the same object as the inherited itemView, and the lookups below use the two
        // interchangeably.
        rootView = itemView;
        viewType = type;

        // Each case gathers the views for one layout. Several cases omit break and run into the
        // next case, so the result for those types is the union of both lookup lists.
        switch (viewType) {
            // Type 2 calls no shared helper, so contentLayout, dateText, failImage, progressBar
            // and errorText stay null for it.
            case 2:
                avatar = (RoundImageView) findView(R.id.chat_item_avatar);
                userNameText = (TextView) findView(R.id.letter_chat_user_name_tv);
                userGenderImage = (ImageView) findView(R.id.letter_chat_gender);
                levelBgImage = (ImageView) findView(R.id.user_level_bg);
                levelNumberText = (TextView) findView(R.id.user_level_number);
                anchorFollowButton = (FollowButton) findView(R.id.anchor_follow);
                countryFlagImage = (ImageView) findView(R.id.letter_chat_country_flag);
                profileDescText = (TextView) findView(R.id.letter_chat_profile_desc);
                profileTagLayout = (LinearLayout) findView(R.id.letter_chat_profile_tags);
                break;
            case 257:
                // findCommonViews sets contentText but not errorText, which is why errorText is
                // looked up separately below.
                findCommonViews();
                // Calling itemView.findViewById directly is equivalent to findView, since findView
                // only delegates to it.
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                errorText = (TextView) findView(R.id.chat_item_error);
                inBubbleIcon = (ImageView) findView(R.id.chat_item_inbubble_ico);
                translateLayout = (LinearLayout) findView(R.id.ll_translate);
                translateText = (TextView) findView(R.id.chat_item_content_text_translate);
                break;
            case 258:
                // findErrorViews does not set contentText, so a type 258 row has no text field. It
                // shows a picture with upload progress instead.
                findErrorViews();
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                contentPicture = (XRoundRectImageView) findView(R.id.chat_item_content_picture);
                progressNumText = (TextView)findView(R.id.tv_progress_num);
                progressLayout = (LinearLayout)findView(R.id.ll_progress);
                break;
            case 259:
                findErrorViews();
                // Type 259 adds a ring progress view and a cancel button on top of the picture
                // lookups that type 258 also uses.
                circleProgressBar = (RoundProgressBar)findView(R.id.circle_progressbar);
                videoResumeLayout = (LinearLayout)findView(R.id.iv_video_resume);
                cancelImage = (ImageView) findView(R.id.chat_item_cancel);
                durationText = (TextView)findView(R.id.tv_time_during);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                contentPicture = (XRoundRectImageView) findView(R.id.chat_item_content_picture);
                break;
            case 260:
            case 516:
                // findProgressViews leaves failImage unset, and the audio case fills it from the
                // audio widget instead.
                findProgressViews();
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                audioPlayView = (LetterChatAudioPlayView) itemView.findViewById(R.id.chat_item_content_audio);
                // failImage and audioBox come from the audio widget's own children. If
                // chat_item_content_audio is missing from the layout, audioPlayView is null and
                // this call throws NullPointerException.
                failImage = audioPlayView.getImageFail();
                audioBox = audioPlayView.getAudioBox();
                inBubbleIcon = (ImageView) findView(R.id.chat_item_inbubble_ico);
                break;
            // There is no break here, so after these lookups execution continues into case 261.
            // That case calls findErrorViews again, repeats the avatar, live-status and picture
            // lookups, and also adds contentText. The repeats assign the same views again, so type
            // 517 ends with type 261's fields plus nickText.
            case 517:
                findErrorViews();
                nickText = (TextView) findView(R.id.chat_item_nick);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                liveStatusText = (TextView) itemView.findViewById(R.id.tv_live_status);
                watchNumText = (TextView) itemView.findViewById(R.id.tv_watch_num);
                liveTimeText = (TextView) itemView.findViewById(R.id.tv_live_time);
                roundPicture = (XRoundRectImageView) itemView.findViewById(R.id.chat_item_content_round_picture);
                // fall through
            case 261:
                // When entered directly, type 261 gets the error views, the text and the
                // live-status block without a nickname.
                findErrorViews();
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                contentText = (TextView) findView(R.id.chat_item_content_text);
                liveStatusText = (TextView) itemView.findViewById(R.id.tv_live_status);
                watchNumText = (TextView) itemView.findViewById(R.id.tv_watch_num);
                liveTimeText = (TextView) itemView.findViewById(R.id.tv_live_time);
                roundPicture = (XRoundRectImageView) itemView.findViewById(R.id.chat_item_content_round_picture);
                break;
            // Type 518 falls into case 262, which only repeats lookups already done here. Type 518
            // therefore equals type 262 plus nickText.
            case 518:
                findErrorViews();
                greetText = (TextView) findView(R.id.tv_greet_word);
                contentText = (TextView) findView(R.id.chat_item_content_text);
                nickText = (TextView) findView(R.id.chat_item_nick);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                roundPicture = (XRoundRectImageView) itemView.findViewById(R.id.chat_item_content_round_picture);
                // fall through
            case 262:
                // Type 262 alone gets a greeting line, content text and a round picture, with no
                // nickname.
                findErrorViews();
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                greetText = (TextView) findView(R.id.tv_greet_word);
                contentText = (TextView) findView(R.id.chat_item_content_text);
                roundPicture = (XRoundRectImageView) itemView.findViewById(R.id.chat_item_content_round_picture);
                break;
            case 263:
                // Type 263 is a profile card: nickname, gender and age, level, address, and fans
                // and follow counts. It has no gift views because it ends with break.
                findErrorViews();
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                contentText = (TextView) findView(R.id.chat_item_content_text);
                nickText = (TextView) findView(R.id.chat_item_nick);
                nicknameText = (TextView) findView(R.id.chat_item_nicname);
                genderAgeLayout = (RelativeLayout) findView(R.id.ll_gender_age);
                genderImage = (LowMemImageView) findView(R.id.img_gender);
                ageText = (TextView) findView(R.id.txt_age);
                levelText = (TextView) findView(R.id.txt_level);
                addressLayout = (LinearLayout) findView(R.id.ll_address);
                addressText = (TextView) findView(R.id.txt_address);
                fansText = (TextView) findView(R.id.fans_tv);
                followText = (TextView) findView(R.id.follow_tv);
                break;
            case 520:
                // These are the same profile lookups as type 263, but without a break. Type 520
                // continues into the gift case, so it ends with the profile fields plus the gift
                // image, title and exp text.
                findErrorViews();
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                contentText = (TextView) findView(R.id.chat_item_content_text);
                nickText = (TextView) findView(R.id.chat_item_nick);
                nicknameText = (TextView) findView(R.id.chat_item_nicname);
                genderAgeLayout = (RelativeLayout) findView(R.id.ll_gender_age);
                genderImage = (LowMemImageView) findView(R.id.img_gender);
                ageText = (TextView) findView(R.id.txt_age);
                levelText = (TextView) findView(R.id.txt_level);
                addressLayout = (LinearLayout) findView(R.id.ll_address);
                addressText = (TextView) findView(R.id.txt_address);
                fansText = (TextView) findView(R.id.fans_tv);
                followText = (TextView) findView(R.id.follow_tv);
                // fall through
            case 264:
            case 521:
                // Types 264 and 521 get only the error views, the avatar and the gift block.
                findErrorViews();
                giftImage = (FrescoImageWarpper) findView(R.id.img_gift_item);
                giftExpText = (TextView) findView(R.id.tv_gift_exp);
                giftTitleText = (TextView) findView(R.id.tv_gift_title);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                // findErrorViews has already stored this id in errorText, so this assignment
                // resolves the same view again.
                errorText = (TextView) findView(R.id.chat_item_error);
                break;
            case 266:
                // Type 266 is the game card without a nickname. Type 522 below is identical apart
                // from nickText.
                findErrorViews();
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                titleText = (TextView) findView(R.id.tv_title);
                gameCover = (SimpleDraweeView)findView(R.id.game_cover);
                counterText = (TextView)findView(R.id.counter_tv);
                maskView = findView(R.id.mask);
                gameStateText = (TextView)findView(R.id.game_state);
                failIcon = (ImageView) findView(R.id.chat_item_fail);
                break;
            case 267:
                findErrorViews();
                // rootView.findViewById here is the same search as findView, because rootView is
                // itemView.
                bonusLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_letter_bonus);
                avatar = (RoundImageView)itemView.findViewById(R.id.chat_item_avatar);
                break;
            // These five types share one activity layout. None of them calls a helper, so
            // failImage, progressBar and errorText stay null for them. dateText is still looked up
            // directly.
            case 268:
            case 269:
            case 541:
            case 542:
            case 771:
                // This replaces the row's layout params so the card spans the full width and wraps
                // its height.
                this.rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                nickText = (TextView) findView(R.id.chat_item_nick);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                titleText = (TextView) findView(R.id.tv_title);
                contentText = (TextView) findView(R.id.txt_activity_content);
                activityTimeText1 = (TextView) findView(R.id.txt_activity_time1);
                activityTimeText2 = (TextView) findView(R.id.txt_activity_time2);
                activityTimeText3 = (TextView) findView(R.id.txt_activity_time3);
                activityTimeText4 = (TextView) findView(R.id.txt_activity_time4);
                dateText = (TextView) findView(R.id.chat_item_date);
                actBackView =  findView(R.id.layout_act_back);
                actUserAvatar1 = (RoundImageView) findView(R.id.img_user_act1);
                actUserAvatar2 = (RoundImageView) findView(R.id.img_user_act2);
                actUserAvatar3 = (RoundImageView) findView(R.id.img_user_act3);
                atUserText = (TextView) findView(R.id.txt_at_user);
                break;
            case 270:
                // Type 270 holds only the stranger gift guide views. The avatar, date and all
                // status views stay null for it.
                strangerSendText = (TextView) this.rootView.findViewById(R.id.tv_stranger_gift_guide_send);
                strangerGuideText = (TextView) this.rootView.findViewById(R.id.tv_stranger_gift_guide);
                strangerGuideImage = (ServerFrescoImage) this.rootView.findViewById(R.id.sfi_stranger_gift_guide_img);
                strangerCoinCountText = (TextView) this.rootView.findViewById(R.id.tv_stranger_gift_guide_coin_count);
                break;
            case 512:
            case 540:
                // Types 512 and 540 use the common views, with skipLayout and otherContentLayout
                // as the container for custom content.
                findCommonViews();
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                skipLayout = (LinearLayout) findView(R.id.chat_item_skip);
                otherContentLayout = (ViewGroup) findView(R.id.chat_item_content_other);
                break;
            case 513:
                // Type 513 is type 512 plus a nickname, the bubble icon and the translation block.
                findCommonViews();
                nickText = (TextView) findView(R.id.chat_item_nick);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                skipLayout = (LinearLayout) findView(R.id.chat_item_skip);
                otherContentLayout = (ViewGroup) findView(R.id.chat_item_content_other);
                inBubbleIcon = (ImageView) findView(R.id.chat_item_inbubble_ico);
                translateLayout = (LinearLayout) findView(R.id.ll_translate);
                translateText = (TextView) findView(R.id.chat_item_content_text_translate);
                break;
            case 514:
                // Type 514 is a picture message with a nickname. It has no progress views, unlike
                // type 258.
                findErrorViews();
                contentPicture = (XRoundRectImageView) findView(R.id.chat_item_content_picture);
                nickText = (TextView) findView(R.id.chat_item_nick);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                break;
            case 515:
                // Type 515 is a video thumbnail with duration and a nickname. It has no ring
                // progress or cancel button, unlike type 259.
                findErrorViews();
                videoResumeLayout = (LinearLayout)findView(R.id.iv_video_resume);
                contentPicture = (XRoundRectImageView) findView(R.id.chat_item_content_picture);
                durationText = (TextView)findView(R.id.tv_time_during);
                nickText = (TextView) findView(R.id.chat_item_nick);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                break;
            case 519: // 信件顶部帮助说明
                chatTipText = (TextView)itemView.findViewById(R.id.tv_letter_chat_tip);
                break;
            case 522:
                // These are the same game-card lookups as type 266 with nickText added.
                findErrorViews();
                nickText = (TextView) findView(R.id.chat_item_nick);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                titleText = (TextView) findView(R.id.tv_title);
                gameCover = (SimpleDraweeView)findView(R.id.game_cover);
                counterText = (TextView)findView(R.id.counter_tv);
                maskView = findView(R.id.mask);
                gameStateText = (TextView)findView(R.id.game_state);
                failIcon = (ImageView) findView(R.id.chat_item_fail);
                break;
            case 523:
            case 526:
                // This uses RelativeLayout.LayoutParams, unlike the other full-width cases.
                // MATCH_PARENT and WRAP_CONTENT are inherited ViewGroup.LayoutParams constants, so
                // the values are the same whichever class names them.
                this.rootView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                letterIcon = (ServerFrescoImage) this.rootView.findViewById(R.id.img_letter_icon);
                dateText = (TextView) this.rootView.findViewById(R.id.chat_item_date);
                createKingdomText = (TextView) this.rootView.findViewById(R.id.txt_create_kingdom);
                descText = (TextView) this.rootView.findViewById(R.id.txt_desc);
                updateLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_letter_update);
                break;
            case 524:
            case 538:
                this.rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                // Types 524 and 538 only hold a host head image and a description, so no status or
                // date views exist for them.
                hostHeadImage = (LowMemImageView)this.rootView.findViewById(R.id.img_host_head);
                hostDescText = (TextView)this.rootView.findViewById(R.id.txt_desc);
                break;
            case 525:
                // Type 525 is the bonus layout of type 267 with nickText added.
                findErrorViews();
                bonusLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_letter_bonus);
                nickText = (TextView)findView(R.id.chat_item_nick);
                avatar = (RoundImageView)itemView.findViewById(R.id.chat_item_avatar);
                break;
            case 527: // 关闭主播消息翻译提示
                transOffTipText = (TextView)itemView.findViewById(R.id.tv_trans_off_tip);
                break;
            case 272:
            case 528:
                // Types 272 and 528 get a titled card with a round picture and text, plus a date
                // and the error views.
                findErrorViews();
                roundPicture = (XRoundRectImageView) itemView.findViewById(R.id.chat_item_content_round_picture);
                contentText = (TextView) findView(R.id.chat_item_content_text);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                dateText = (TextView) findView(R.id.chat_item_date);
                contentTitleText = (TextView) findView(R.id.chat_item_content_title);
                break;
            case 273:
            case 529:
                findErrorViews();
                // Unlike type 263, nicknameText here comes from the chat_item_nick id, the id that
                // other cases store in nickText.
                nicknameText = (TextView) itemView.findViewById(R.id.chat_item_nick);
                roundPicture = (XRoundRectImageView) itemView.findViewById(R.id.chat_item_content_round_picture);
                contentText = (TextView) findView(R.id.chat_item_content_text);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                dateText = (TextView) findView(R.id.chat_item_date);
                contentTitleText = (TextView) findView(R.id.chat_item_content_title);
                break;
            case 539:
                // Type 539 shows three users in parallel slots. It is width-filling and has a date
                // but no avatar or status views.
                this.rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                nameText1 = (TextView)this.rootView.findViewById(R.id.text_name1);
                nameText2 = (TextView)this.rootView.findViewById(R.id.text_name2);
                nameText3 = (TextView)this.rootView.findViewById(R.id.text_name3);
                headImage1 = (LowMemImageView)this.rootView.findViewById(R.id.img_head1);
                headImage2 = (LowMemImageView)this.rootView.findViewById(R.id.img_head2);
                headImage3 = (LowMemImageView)this.rootView.findViewById(R.id.img_head3);
                userLayout1 = this.rootView.findViewById(R.id.layout_user1);
                userLayout2 = this.rootView.findViewById(R.id.layout_user2);
                userLayout3 = this.rootView.findViewById(R.id.layout_user3);
                dateText = (TextView) findView(R.id.chat_item_date);
                break;
            case 768:
                // Type 768 is a system notice. Only sysNoticeText is set.
                sysNoticeText = (TextView)itemView.findViewById(R.id.tv_sys_notice);
                break;
            case 769:
                // Type 769 keeps its root layout, a prompt text and a group avatar. The standard
                // avatar field stays null.
                rootLayout = (RelativeLayout)itemView.findViewById(R.id.layout_root);
                perfectInfoText = (TextView)itemView.findViewById(R.id.tv_perfect_info);
                groupAvatar = (RoundImageView)itemView.findViewById(R.id.chat_group_avatar);
                break;
            case 770:
                // Type 770 is a video card with a capture image, a title and a gift link text,
                // plus the error views.
                findErrorViews();
                videoCaptureImage = (LowMemImageView) findView(R.id.iv_video_capture);
                titleText = (TextView) findView(R.id.tv_title);
                giftSkipText = (TextView) findView(R.id.short_video_gift_skip_text);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                dateText = (TextView) findView(R.id.chat_item_date);
                break;
            case 772:
                // Type 772 shares the basic activity-card lookups of case 268 but not its time
                // texts or user avatars. Instead it adds the end-state icon, name, winner and
                // member-count views.
                this.rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                nickText = (TextView) findView(R.id.chat_item_nick);
                avatar = (RoundImageView) itemView.findViewById(R.id.chat_item_avatar);
                titleText = (TextView) findView(R.id.tv_title);
                contentText = (TextView) findView(R.id.txt_activity_content);
                dateText = (TextView) findView(R.id.chat_item_date);
                actBackView =  findView(R.id.layout_act_back);
                // 帮会战结束，点亮图标
                actEndImage = (LowMemImageView) findView(R.id.img_act_end_pos);
                // 当前帮会名称
                actNameText = (TextView) findView(R.id.txt_activity_name);
                // 胜利帮会内容
                familyEndNameText = (TextView) findView(R.id.txt_family_end_name);
                // 帮会成员人数
                actNumberText = (TextView) findView(R.id.txt_activity_number);
                break;
            // Unknown types leave every view field null. Only rootView and viewType are set.
            default:
                break;
        }
    }

    /**
     * Fills contentLayout, failImage, progressBar, contentText and dateText. Compared with
     * findErrorViews it adds contentText and drops errorText.
     */
    private void findCommonViews(){
        contentLayout = (RelativeLayout) findView(R.id.chat_item_layout_content);
        failImage = (ImageView) findView(R.id.chat_item_fail);
        progressBar = (ProgressBar) findView(R.id.chat_item_progress);
        contentText = (TextView) findView(R.id.chat_item_content_text);
        dateText = (TextView) findView(R.id.chat_item_date);
    }

    /**
     * Fills the same status group as findCommonViews but swaps contentText for errorText. Cases
     * that show text must therefore look up contentText themselves.
     */
    private void findErrorViews(){
        contentLayout = (RelativeLayout) findView(R.id.chat_item_layout_content);
        failImage = (ImageView) findView(R.id.chat_item_fail);
        progressBar = (ProgressBar) findView(R.id.chat_item_progress);
        dateText = (TextView) findView(R.id.chat_item_date);
        errorText = (TextView) findView(R.id.chat_item_error);
    }

    /**
     * Like findErrorViews without failImage. The only caller, the audio case, takes the fail icon
     * from the audio widget instead.
     */
    private void findProgressViews(){
        contentLayout = (RelativeLayout) findView(R.id.chat_item_layout_content);
        progressBar = (ProgressBar) findView(R.id.chat_item_progress);
        dateText = (TextView) findView(R.id.chat_item_date);
        errorText = (TextView) findView(R.id.chat_item_error);
    }

    /**
     * Searches only within this row's view tree and returns null when no descendant has the id.
     */
    private View findView(int id) {
        return itemView.findViewById(id);
    }
}

/*
 * Builds an anchor profile header. The constructor inflates the header layout and looks up the
 * photo banner, user number, address, social icons and level flipper. It also inflates the level
 * and black items against the flipper without attaching them, leaving them in public fields for
 * other code to fill and add. onClick handles social icon taps, class level, VIP, and a triple tap
 * on the user number that copies the short id. onResize resizes the header, resize view and
 * banner, detaching releases the banner, and openFamilyGroup chooses between a group chat and a
 * group info page.
 */
package com.cmcm.user.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.activity.GroupInfoActivity;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.util.TransferUtil;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.vip.VipActivity;
import com.cmcm.util.ClassLevelUtil;
import com.cmcm.view.PressAlphaImageView;
import com.live.royal.R;

import java.util.List;

public class AnchorHeaderLayout extends FrameLayout implements View.OnClickListener, AnchorRecyclerView.ScrollReseSize {
    private LayoutInflater inflater;
    public Context context = null;
    private ViewGroup headerView = null;
    private View resizeHeaderView = null;
    public TextView userNumText;
    public LinearLayout addressLayout = null;
    public TextView addressText = null;
    public PressAlphaImageView insIcon = null;
    public PressAlphaImageView twitterIcon = null;
    private PressAlphaImageView youtubeIcon = null;
    public PressAlphaImageView facebookIcon = null;
    public AccountInfo accountInfo = null;
    private SnsBindPresenter snsBindPresenter = null;
    public PhotoBanner photoBanner;
    public String anchorId = null;
    public List<SnsAccountBO> snsAccounts = null;
    /**
     * Searched by openFamilyGroup; while it is null that method does nothing.
     */
    List<GroupDetailBo> groupList = null;

    /**
     * Triple-tap state for the user number; firstClickTime is 0 when no tap sequence is in
     * progress.
     */
    private int clickCount = 0;
    private long firstClickTime = 0;

    public ViewFlipper levelFlipper;
    // item_user_level.xml
    public ViewGroup levelItem;
    public TextView levelText = null;
    public View genderAgeLayout;
    public ImageView genderIcon = null;
    public TextView ageText = null;
    public ImageView vipIcon = null;
    public LinearLayout memberContainer;
    public RoundImageView memberIcon;
    public TextView memberName;

    // item_user_black.xml
    public ViewGroup blackItem;
    public TextView blackName;
    public RoundImageView blackLogo;
    /**
     * accountId may be null, in which case snsBindPresenter is left null.
     */
    public AnchorHeaderLayout(Context context, String accountId) {
        super(context);
        this.context = context;
        this.anchorId = accountId;
        inflater = LayoutInflater.from(this.context);
        headerView = (ViewGroup) inflater.inflate(
                R.layout.layout_anchor_header, null);
        addView(headerView);

        photoBanner = (PhotoBanner) headerView.findViewById(R.id.banner_photo);
        resizeHeaderView = headerView.findViewById(R.id.resize_header_view);
        userNumText = (TextView) headerView.findViewById(R.id.tv_user_num);
        // Only userNumText and vipIcon get this object as click listener here; the other onClick
        // ids fire only for views this object is set on.
        userNumText.setOnClickListener(this);
        addressLayout = (LinearLayout) headerView.findViewById(R.id.ll_address);
        addressText = (TextView) headerView.findViewById(R.id.txt_address);
        insIcon = (PressAlphaImageView) headerView.findViewById(R.id.img_ins);
        twitterIcon = (PressAlphaImageView) headerView
                .findViewById(R.id.img_twitter);
        youtubeIcon = (PressAlphaImageView) headerView
                .findViewById(R.id.img_youtube);
        facebookIcon = (PressAlphaImageView) headerView
                .findViewById(R.id.img_facebook);

        levelFlipper = (ViewFlipper) headerView.findViewById(R.id.user_level_vf);
        // The animations are loaded with the application instance rather than the given context.
        // Once flipping is started, the flipper advances every 5000 ms.
        levelFlipper.setInAnimation(BloodEyeApplication.getInstance(), R.anim.voice_vote_in);
        levelFlipper.setOutAnimation(BloodEyeApplication.getInstance(), R.anim.voice_vote_out);
        levelFlipper.setFlipInterval(5000);

        // The flipper is passed only for layout params, with attachToRoot false, so this item is
        // not in the flipper yet; blackItem is inflated the same way.
        levelItem = (ViewGroup) inflater.inflate(R.layout.item_user_level, levelFlipper, false);

        levelText = (TextView) levelItem.findViewById(R.id.txt_level);
        levelText.setVisibility(View.GONE);
        genderAgeLayout = levelItem.findViewById(R.id.ll_gender_age);
        genderIcon = (ImageView) levelItem.findViewById(R.id.img_gender);
        ageText = (TextView) levelItem.findViewById(R.id.txt_age);
        vipIcon = (ImageView) levelItem.findViewById(R.id.anchor_vip_img);

        memberContainer = (LinearLayout) levelItem.findViewById(R.id.ll_member_main_container);
        memberIcon = (RoundImageView) levelItem.findViewById(R.id.img_member_main_icon);
        memberName = (TextView) levelItem.findViewById(R.id.txt_member_main_name);

        memberIcon.setBorder(1, Color.parseColor("#FFD59E"));
        vipIcon.setOnClickListener(this);

        blackItem = (ViewGroup) inflater.inflate(R.layout.item_user_black, levelFlipper, false);
        blackName = (TextView) blackItem.findViewById(R.id.black_name);
        blackLogo = (RoundImageView) blackItem.findViewById(R.id.black_logo);

        if (this.anchorId != null) {
            snsBindPresenter = SnsBindPresenter.getInstance();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_ins:
                // Each social case reports kewl_broadcast_profileother with its own kid value. It
                // then opens the clicked view's tag as the page, which must be a String or the
                // cast throws, titled with TransferUtil's name for the network code.
                BaseTracer insTracer = new BaseTracerImpl(
                        "kewl_broadcast_profileother");
                insTracer.put("kid", 2);
                insTracer.report();

                ActivityAct.launchWithTitle(context,
                        (String) view.getTag(), TransferUtil.getSnsNameByCode("105"));

                PostALGDataUtil.postFunctionActive(4004);
                break;
            case R.id.img_twitter:
                BaseTracer twitterTracer = new BaseTracerImpl(
                        "kewl_broadcast_profileother");
                twitterTracer.put("kid", 6);
                twitterTracer.report();

                ActivityAct.launchWithTitle(context,
                        (String) view.getTag(), TransferUtil.getSnsNameByCode("103"));

                PostALGDataUtil.postFunctionActive(4004);
                break;
            case R.id.img_youtube:
                BaseTracer youtubeTracer = new BaseTracerImpl(
                        "kewl_broadcast_profileother");
                youtubeTracer.put("kid", 4);
                youtubeTracer.report();

                ActivityAct
                        .launchWithTitle(context, (String) view.getTag(),
                                TransferUtil.getSnsNameByCode("102"));

                PostALGDataUtil.postFunctionActive(4004);
                break;
            case R.id.img_facebook:
                BaseTracer facebookTracer = new BaseTracerImpl(
                        "kewl_broadcast_profileother");
                facebookTracer.put("kid", 8);
                facebookTracer.report();

                ActivityAct.launchWithTitle(context,
                        (String) view.getTag(), TransferUtil.getSnsNameByCode("101"));

                PostALGDataUtil.postFunctionActive(4004);
                break;
            // Needs accountInfo set; the page URL is built from its userId.
            case R.id.ll_class_level:
                ActivityAct.launchHideClose(context,
                        ClassLevelUtil.getUserPageUrl(this.accountInfo.userId), "");
                break;
            case R.id.anchor_vip_img:
                VipActivity.start(context, 1002);
                break;
            case R.id.tv_user_num:
                // Taps are timed from the first one. Tap 1 stores the time with count 1, taps 2
                // and 3 within 5000 ms raise the count, and the third shows and copies the short
                // id. A tap 5000 ms or more after the first resets both fields without being
                // counted, so the following tap starts a new sequence.
                if (firstClickTime == 0) {
                    firstClickTime = System.currentTimeMillis();
                    clickCount++;
                } else {
                    long timeSpace = System.currentTimeMillis() - firstClickTime;

                    if (timeSpace < 5000) {
                        clickCount++;

                        if (clickCount >= 3) {
                            // Without accountInfo the third tap copies nothing, but the sequence
                            // is still reset below.
                            if (accountInfo != null) {
                                String shortId = accountInfo.shortId;
                                ToastUtils.show(context, shortId, Toast.LENGTH_SHORT);
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context
                                        .CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData
                                        .newPlainText("short_id", shortId));

                            }
                            firstClickTime = 0;
                            clickCount = 0;

                        }
                    } else {
                        firstClickTime = 0;
                        clickCount = 0;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * The header takes resize_height, while the resize view and banner take resize_height minus
     * height_offset; with 900 and 120 they get 900 and 780. Each view is skipped when null.
     */
    @Override
    public final void onResize(int resize_height,int height_offset) {
        if (headerView != null) {
            headerView.getLayoutParams().height = resize_height;
            headerView.requestLayout();
        }
        if (resizeHeaderView != null) {
            resizeHeaderView.getLayoutParams().height = resize_height - height_offset;
            resizeHeaderView.requestLayout();
        }
        if (photoBanner != null) {
            photoBanner.getLayoutParams().height = resize_height - height_offset;
            photoBanner.setViewPagerHeight(resize_height - height_offset);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the banner each time the header leaves the window; nothing here rebuilds it on
        // reattach.
        super.onDetachedFromWindow();
        if (photoBanner != null) {
            photoBanner.release();
        }
    }

    public void setGroupList(List<GroupDetailBo> groupList) {
        this.groupList = groupList;
    }

    // Opens the chat of the anchor's family group if already joined, otherwise its info page
    static void openFamilyGroup(AnchorHeaderLayout layout) {
        // With a null groupList it returns without opening anything or posting the function code.
        if (layout.groupList != null) {
            boolean isJoined = false;
            GroupDetailBo groupDetailBo = null;
            int i = 0;
            while (i < layout.groupList.size()) {
                // The first entry whose userInfo.userId equals accountInfo.primeFamilyId is taken,
                // so accountInfo must be set. A non-negative myRole counts as joined.
                if (layout.groupList.get(i).userInfo.userId.equals(layout.accountInfo.primeFamilyId)) {
                    if (layout.groupList.get(i).myRole >= 0) {
                        isJoined = true;
                    }
                    groupDetailBo = layout.groupList.get(i);
                    break;
                } else {
                    i++;
                }
            }
            PostALGDataUtil.postFunctionActive(2000);
            // The info page opens when no entry matches or the matching entry has a negative
            // myRole.
            if (!isJoined || groupDetailBo == null) {
                GroupInfoActivity.start(layout.context, layout.accountInfo.primeFamilyId, 8);
                return;
            }
            // The matching entry's own UserInfo is changed in place: userType becomes 4, and role,
            // memberCount and ownerId are copied from the group entry before it goes to the chat.
            UserInfo userInfo = groupDetailBo.userInfo;
            userInfo.userType = 4;
            userInfo.role = groupDetailBo.role;
            userInfo.memberCount = groupDetailBo.memberCount;
            userInfo.ownerId = groupDetailBo.ownerUid;
            // The context is cast to Activity, so this path needs a header built with an Activity
            // context.
            LetterChatAct.start((Activity) layout.context, 201, userInfo, 10);
        }
    }
}

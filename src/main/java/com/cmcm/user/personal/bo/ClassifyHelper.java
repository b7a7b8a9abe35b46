/*
 * Builds the grid of entries shown on the personal page. The constructor creates one ClassifyBo
 * per feature through its Builder, setting whether the entry is shown, which group (sortOrder) it
 * belongs to, its icon, its title, an optional red dot and a click action. Visibility and badges
 * are decided once, at construction, from account fields, cloud config and stored flags. Each
 * click listener reads what it needs again when tapped. arrangeByGroup then drops hidden entries,
 * pads each group to a multiple of three, marks each group's last row and joins the groups in
 * ascending sortOrder into items, setting rowCount as it goes. The static helpers supply the
 * live-data URL and the VIP and million-club checks that both building and clicking use.
 */
package com.cmcm.user.personal.bo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.PlaygroundActivity;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.view.PersonlInvitateCodeActivity;
import com.cmcm.http.check.HostDefine;
import com.cmcm.letter.view.activity.MsgVisitListActivity;
import com.cmcm.letter.view.chat.MyFamAct;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.log.LogUploadManager;
import com.cmcm.market.MarketActivity;
import com.cmcm.market.MarketManager;
import com.cmcm.market.NewActivityHomePage;
import com.cmcm.market.infoc.ActivityCenterReport;
import com.cmcm.market.infoc.MallCenterReport;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.ContactActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.MyBagActivity;
import com.cmcm.user.checkin.presenter.utils.CheckInUtil;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.dialog.OfflineInviteDialog;
import com.cmcm.user.fansgroup.MyFansGroupActivity;
import com.cmcm.user.personal.activity.LiveRecordActivity;
import com.cmcm.user.personal.activity.MyFootprintsActivity;
import com.cmcm.user.personal.fragment.MyAttributeFragment;
import com.cmcm.user.personal.util.ZendeskUtil;
import com.cmcm.user.vip.VipActivity;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LiveDataUtil;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.util.UaHelper;
import com.cmcm.util.UserUtils;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassifyHelper {
    /**
     * Number of three-wide rows in items. arrangeByGroup sets it, and the count is exact because
     * every group is padded to a multiple of three.
     */
    public int rowCount;
    /**
     * The final arranged list: only shown entries plus padding placeholders, grouped by ascending
     * sortOrder. It stays null until the constructor finishes.
     */
    public List<ClassifyBo> items;
    
    /**
     * Every click listener uses this to start screens. The charge and visitor entries cast it to
     * Activity, so those two clicks need an Activity context.
     */
    private Context context;
    /**
     * Time of the last accepted charge click. It starts at 0, so the first click always passes the
     * one-second check.
     */
    private long lastClickTime;
    
    public ClassifyHelper(Context context) {
        this.context = context;
        // A local list in insertion order. arrangeByGroup keeps this order within each group and
        // returns this same list object, refilled, as its result.
        List<ClassifyBo> items = new ArrayList<>();

        // Read once here. Only the VIP entry uses it, and only when VIP is enabled in cloud
        // config.
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();

        /*1-1001 充值*/
        ClassifyBo.Builder builder = new ClassifyBo.Builder(1001);
        // selected means the entry is shown; sortOrder 0 places it in the first group of the grid.
        builder.selected = true;
        builder.sortOrder = 0;
        builder.iconRes = R.drawable.live_mypage_charge_ico;
        builder.titleRes = R.string.broadcaster_class_personal_charge;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a click within 1000 ms of the last accepted one is ignored. For
                // example, clicks at 5000 ms and 5600 ms launch recharge once, and lastClickTime
                // changes only when a click is accepted.
                if (System.currentTimeMillis() - lastClickTime >= 1000) {
                    PostALGDataUtil.postFunctionActive(1531);
                    lastClickTime = System.currentTimeMillis();
                    Activity activity = (Activity) ClassifyHelper.this.context;
                    RechargActivity.startRecharge(activity, 258, (short)31, 201);
                }
            }
        };
        items.add(builder.build());

        /*2-1002 电视钻石*/
        final boolean isMModelUser = UserUtils.isFeatureEnabled();
        builder = new ClassifyBo.Builder(1002);
        builder.selected = true;
        builder.sortOrder = 0;
        builder.iconRes = R.drawable.live_mypage_income_ico;
        builder.titleRes = isMModelUser ? R.string.broadcaster_class_personal_my_wallet : R.string.broadcaster_class_personal_income;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isMModelUser = UserUtils.isFeatureEnabled();
                String url = Commons.getUserValue(isMModelUser);
                ActivityAct.launchWithUrl(context, url, !isMModelUser);
                PostALGDataUtil.postFunctionActive(1532);
            }
        };
        items.add(builder.build());
        
        /*2-1003 交易账单*/
        builder = new ClassifyBo.Builder(1003);
        // Shown only when the cloud switch is on and a transaction URL is configured; an empty URL
        // hides the entry.
        builder.selected = CloudConfigDefine.isTransactionShown() && !TextUtils.isEmpty(CloudConfigDefine.getTransactionUrl());
        builder.sortOrder = 0;
        builder.iconRes = R.drawable.live_personal_trading_bill;
        builder.titleRes = R.string.personal_trading_bill;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the QA environment the configured URL is opened and no stat is posted.
                // Otherwise a fixed path on the web host opens and the stat is posted.
                if (CommonConflict.isQaEnv) {
                    String url = CloudConfigDefine.getTransactionUrl();
                    ActivityAct.launchWithUrl(context, url, true);
                } else {
                    ActivityAct.launchWithUrl(context, HostDefine.getWebHost()+"/user/turnover.html", true);
                    PostALGDataUtil.postFunctionActive(1533);
                }
            }
        };
        items.add(builder.build());
        
        /*4-1004 活动中心*/
        builder = new ClassifyBo.Builder(1004);
        builder.selected = true;
        builder.sortOrder = 0;
        builder.iconRes = R.drawable.live_personal_activity_center;
        builder.titleRes = R.string.personal_activity_center;
        builder.onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the activity center home page and then reports the click. Both happen on
                // every tap, with no debounce.
                NewActivityHomePage.launch(context, true);
                ActivityCenterReport.Companion.reportClick(4);
                PostALGDataUtil.postFunctionActive(2020);
            }
        };
        items.add(builder.build());
        
        /*5-1005 VIP*/
        builder = new ClassifyBo.Builder(1005);
        // With VIP enabled the entry is always shown. The two ifs below are complementary, so they
        // differ only in the red dot, which is set only when isVip and hasDailyCoin are both 1.
        if (CloudConfigDefine.isVip()) {

            if (accountInfo.isVip == 1 && accountInfo.hasDailyCoin == 1) {
                builder.selected = true;
                builder.showRedDot = true;
                builder.sortOrder = 0;
            }
            if (accountInfo.isVip != 1 || accountInfo.hasDailyCoin != 1) {
                builder.selected = true;
                builder.showRedDot = false;
                builder.sortOrder = 0;
            }
        } else {
            // With VIP off in cloud config, the entry is built hidden and arrangeByGroup drops it.
            KewlLiveLogger.log("[ClassifyHelper] refresh vip card and hide it because cloudconfig vip closed.");
            builder.selected = false;
            builder.sortOrder = 0;
        }
        builder.iconRes = R.drawable.vip_icon_s1;
        builder.titleRes = R.string.vip_item_title;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipActivity.start(context, 1004);
                // Stores vip_first_look as true after the VIP page is started.
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("vip_first_look", true);
                BloodEyeApplication.getInstance().getApplicationContext();
                UaHelper.getInstance().onThreePrivilegesClick();
                PostALGDataUtil.postFunctionActive(2021);
            }
        };
        items.add(builder.build());

        /*6-1006 商城*/
        builder = new ClassifyBo.Builder(1006);
        // Never shown and given no click listener, so arrangeByGroup drops it.
        builder.selected = false;
        builder.sortOrder = 0;
        builder.iconRes = R.drawable.live_mypage_store_ico1;
        builder.titleRes = R.string.commodity;
        items.add(builder.build());

        /*8-1008 我的背包*/
        builder = new ClassifyBo.Builder(1008);
        builder.selected = true;
        builder.sortOrder = 0;
        builder.iconRes = R.drawable.gift_bag_clicked;
        builder.titleRes = R.string.my_bag;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().getUserId();
                // Opens the bag screen for the current account; the stat is posted after the
                // launch.
                MyBagActivity.launch(context);
                PostALGDataUtil.postFunctionActive(1535);
            }
        };
        items.add(builder.build());

        /*9-1009 商城大厅*/
        if (CloudConfigDefine.isShopmallEntranceShown()) {
            // The whole mall entry is created only when the entrance is on in cloud config. Its
            // red dot follows MarketManager.hasDayChanged() at construction time.
            final boolean dayChanged = MarketManager.hasDayChanged();
            builder = new ClassifyBo.Builder(1009);
            builder.selected = true;
            builder.showRedDot = dayChanged;
            builder.sortOrder = 0;
            builder.iconRes = R.drawable.mall_icon;
            builder.titleRes = R.string.personal_mall_entrance;
            builder.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketActivity.Companion.start(context);
                    ServiceConfigManager scm = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
                    String userId = AccountManager.getInstance().getUserId();
                    // Converts milliseconds to whole seconds: 1,234,567,890 ms becomes 1,234,567.
                    long currenttime = System.currentTimeMillis() / 1000;
                    // The key includes the user id, so each account keeps its own entry time.
                    scm.saveLong("market_enter_reddot_" + userId, currenttime);
                    MallCenterReport.reportClick(1);
                    PostALGDataUtil.postFunctionActive(2018);
                }
            };
            // Adding at index items.size() appends, the same as add(x), so insertion order is
            // kept.
            items.add(items.size(), builder.build());
        }

        // 游戏乐园
        /*4-4003 游戏乐园*/
        builder = new ClassifyBo.Builder(4003);
        CloudConfigDefine.isPlaygroundSwitchOn();
        // Built hidden, so arrangeByGroup drops it; sortOrder 1 would otherwise place it in the
        // second group.
        builder.selected = false; // 是否显示
        builder.sortOrder = 1;
        builder.iconRes = R.drawable.live_mypage_playground_ico;
        builder.titleRes = R.string.playground_entry_name;
        builder.onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                PlaygroundActivity.start(context, 4);
                PostALGDataUtil.postFunctionActive(1541);
            }
        };
        items.add(items.size(), builder.build());

        /*5-4006 答题游戏*/
        builder = new ClassifyBo.Builder(4006);
        CloudConfigDefine.isTriviaGameShown();
        // Hidden like the playground entry. If shown, its click would post an entrance event for
        // the trivia controller rather than start a screen directly.
        builder.selected = false;
        builder.sortOrder = 1;
        builder.iconRes = R.drawable.live_mypage_trivia_ico;
        builder.titleRes = R.string.trivia_mypage_name;
        builder.onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                PostALGDataUtil.postFunctionActive(1542);
                EventBus.getDefault().post(new TriviaConfigureController.OnEntranceCLickEvent());
            }
        };
        items.add(items.size(), builder.build());

        /*8-4008 淘金*/
        final String gUrl = CloudConfigDefine.getGameGoldRushUrl();
        builder = new ClassifyBo.Builder(4008);
        // Hidden, so this entry is also removed during arrangement.
        builder.selected = false;
        builder.sortOrder = 1;
        builder.iconRes = R.drawable.live_mypage_goldrush_ico;
        builder.titleRes = R.string.game_goldrush_icon_title;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostALGDataUtil.postFunctionActive(1544);
                ActivityAct.launchWithTitle(context, gUrl, "");
            }
        };
        items.add(items.size(), builder.build());

        AccountInfo info = AccountManager.getInstance().getCurrentAccount();

        /*1-2001 直播数据*/
        builder = new ClassifyBo.Builder(2001);
        LiveDataUtil.isEnabled();
        // Always shown, and the first entry of group 2.
        builder.selected = true;
        builder.sortOrder = 2;
        // The high-broadcaster icon and title apply only when the user is logged in and the
        // account's isBest is 1; otherwise the plain live-data pair is used.
        if (AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCurrentAccount().isBest == 1) {
            builder.iconRes = R.drawable.live_data_icon_high_broadcaster;
            builder.titleRes = R.string.live_data_high_broadcaster;
        } else {
            builder.iconRes = R.drawable.live_data_icon;
            builder.titleRes = R.string.live_data;
        }
        builder.onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The URL is built at click time, so the current QA flag and country code apply.
                String url = getFeatureMixUrl();
                ActivityAct.launchWithTitle(context, url, "");
                PostALGDataUtil.postFunctionActive(1536);
            }
        };
        items.add(items.size(), builder.build());

        /*3-2002 我的成就，等级*/
        builder = new ClassifyBo.Builder(2002);
        builder.selected = true;
        // The red dot shows while the stored int is 1. The click resets it to 0, so the dot is
        // gone the next time this helper is built.
        builder.showRedDot = ConfigManager.getInstance().getInt("cofig_class_level_change", 0) == 1;
        builder.sortOrder = 2;
        builder.iconRes = R.drawable.live_mypage_achievement_ico;
        builder.titleRes = R.string.broadcaster_class_personal_entry;
        builder.onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                PostALGDataUtil.postFunctionActive(1521);
                // Opens the class-level page with its close button hidden, then clears the flag
                // and posts the check-in SUCCESS status on the default event bus.
                ActivityAct.launchHideClose(context, MyAttributeFragment.getClassLevelUrl(), "");
                ConfigManager.getInstance().putInt("cofig_class_level_change", 0);
                EventBus.getDefault().post(CheckInUtil.CheckInStatus.SUCCESS);
            }
        };
        items.add(items.size(), builder.build());

        /*4-2003 K豆大学*/
        builder = new ClassifyBo.Builder(2003);
        // Hidden, so it is dropped during arrangement.
        builder.selected = false;
        builder.sortOrder = 2;
        builder.iconRes = R.drawable.broadcaster_academy;
        builder.titleRes = R.string.broadcaster_academy;
        builder.onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                String url  = MyAttributeFragment.getAcademyUrl();
                ActivityAct.launchWithTitle(context, url, "");
                PostALGDataUtil.postFunctionActive(1538);
            }
        };
        items.add(items.size(), builder.build());

        /*7-2004 按劳分配活动入口*/
        builder = new ClassifyBo.Builder(2004);

        // Shown only when selChannel is 1. The red dot stays until a click stores
        // partner_ship_first_look as true.
        if (info.selChannel == 1) {
            boolean isVisited = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("partner_ship_first_look", false);
            if (!isVisited) {
                builder.selected = true;
                builder.showRedDot = true;
                builder.sortOrder = 2;
            } else {
                builder.selected = true;
                builder.showRedDot = false;
                builder.sortOrder = 2;
            }
        } else {
            builder.selected = false;
            builder.sortOrder = 2;
        }
        builder.iconRes = R.drawable.partnership_and_data;
        builder.titleRes = R.string.partnership_and_data;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAct.launchWithUrl(context, Commons.getShareDataUrl(), false);
                // The flag is saved after the launch, so the red dot disappears on the next
                // rebuild rather than at once.
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("partner_ship_first_look", true);
            }
        };
        items.add(builder.build());

        /* 8-2005 主播等级之日常任务*/
        builder = new ClassifyBo.Builder(2005);
        // Shown only from anchor level 30: level 29 hides it and level 30 shows it.
        builder.selected = info.anchorLevel >= 30;
        builder.sortOrder = 2;
        builder.iconRes = R.drawable.anchor_level_task_entry;
        builder.titleRes = R.string.anchor_level_task_name;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAct.launchWithUrl(context, MyAttributeFragment.getDailyTaskUrl(), true);
                PostALGDataUtil.postFunctionActive(2019);
            }
        };
        items.add(builder.build());

        /*9-2006 VIP粉丝团**/
        builder = new ClassifyBo.Builder(2006);
        builder.selected = true;
        builder.sortOrder = 2;
        builder.iconRes = R.drawable.fansgroup_entry;
        builder.titleRes = R.string.fansgroup_entry;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always shown; opens the fans-group screen for the current user.
                MyFansGroupActivity.Companion.launch(context);
                PostALGDataUtil.postFunctionActive(2017);
            }
        };
        items.add(builder.build());

        /*1-3001 访客*/
        builder = new ClassifyBo.Builder(3001);
        builder.selected = true;
        builder.sortOrder = 3;
        builder.iconRes = R.drawable.live_visitor_icon;
        builder.titleRes = R.string.live_visitor;
        builder.onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The gate compares createTime with 60. Below it, a toast formatted with "60"
                // appears and the value is logged instead of opening the list. The stat is posted
                // in both cases.
                if (AccountManager.getInstance().getCurrentAccount().createTime >= 60) {
                    // Casts context to Activity, so this branch needs an Activity context.
                    MsgVisitListActivity.openVisitList((Activity) context);
                } else {
                    ToastUtils.show(context, BloodEyeApplication.getInstance().getString(R.string.user_video_privileges_level, "60"), Toast.LENGTH_SHORT);
                    LogHelper.d("ClassifyHelper", "click ID_VISITOR, user level = " + AccountManager.getInstance().getCurrentAccount().createTime);
                }
                PostALGDataUtil.postFunctionActive(1537);
            }
        };
        items.add(builder.build());

		/*2-3002 queen fam*/
        builder = new ClassifyBo.Builder(3002);
        builder.selected = true;
        builder.sortOrder = 3;
        builder.iconRes = R.drawable.icon_inbox_fam_ico;
        builder.titleRes = R.string.my_fam;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostALGDataUtil.postFunctionActive(1524);
                // Posts the stat before launching, unlike most entries, which launch first.
                MyFamAct.launch(context);
            }
        };
        items.add(builder.build());

		/*3-3003 queen 回放*/
        builder = new ClassifyBo.Builder(3003);
        builder.selected = true;
        builder.sortOrder = 3;
        builder.iconRes = R.drawable.profile_replay_ico;
        builder.titleRes = R.string.replay;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostALGDataUtil.postFunctionActive(1523);
                // Passes the current account with mode 1 to the replay list.
                LiveRecordActivity.start(context, 1, AccountManager.getInstance().getCurrentAccount());
            }
        };
        items.add(builder.build());

		/*4-3004 queen 足迹*/
        builder = new ClassifyBo.Builder(3004);
        builder.selected = true;
        builder.sortOrder = 3;
        builder.iconRes = R.drawable.live_mypage_footprint_ico;
        builder.titleRes = R.string.personal_item_my_footprints;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostALGDataUtil.postFunctionActive(1525);
                MyFootprintsActivity.start(context);
            }
        };
        items.add(builder.build());

        // 5-3007 我的宠物
        builder = new ClassifyBo.Builder(3007);
        // Visibility follows the cloud switch for this entry.
        builder.selected = CloudConfigDefine.isMyPetShown();
        builder.sortOrder = 3;
        builder.iconRes = R.drawable.pokemon_personal_icon;
        builder.titleRes = R.string.personal_item_my_pokemon;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.streamapp.example/activity/2018/valentine/personal.html";
                // Appends live params for the current user to the fixed page URL before opening
                // it.
                url = Commons.appendLiveParams(url, AccountManager.getInstance().getUserId(), "");
                ActivityAct.launchWithTitle(context, url, "");
            }
        };
        items.add(builder.build());

        /*1-4002 邀请好友*/
        builder = new ClassifyBo.Builder(4002);
        // Shown only when the invitation profile setting equals 1.
        builder.selected = CloudConfigDefine.getInvitationProfile() == 1;
        builder.sortOrder = 4;
        builder.iconRes = R.drawable.live_mypage_invite_ico;
        builder.titleRes = R.string.invite_friends;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
                // Marks the invite entry as seen before opening the invite page.
                serviceConfigManager.setInviteFriendsFirstLook(Boolean.TRUE);
                String url = Commons.getInviteUrl();
                ActivityAct.launchWithUrl(context, url, false);
            }
        };
        items.add(builder.build());

        /** 4-4004 口令红包*/
        builder = new ClassifyBo.Builder(4004);
        // Shown when the invite-code switch is on, or when the account came from a deep-link
        // invite and offline invite is on. The click tests that second condition again to choose
        // between the dialog and the code page.
        builder.selected = CloudConfigDefine.isInviteCodeShown() || (AccountManager.getInstance().getCurrentAccount().deeplinkInvite && CloudConfigDefine.isOfflineInviteShown());
        builder.sortOrder = 4;
        builder.iconRes = R.drawable.live_mypage_trivia_code;
        builder.titleRes = R.string.trivia_mypage_code_name;
        builder.onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (AccountManager.getInstance().getCurrentAccount().deeplinkInvite && CloudConfigDefine.isOfflineInviteShown()) {
                    OfflineInviteDialog offlineInviteDialog = new OfflineInviteDialog(context);
                    // Shows the dialog only if it was created and is not already showing;
                    // otherwise this branch does nothing.
                    if (offlineInviteDialog.dialog != null && !offlineInviteDialog.dialog.isShowing()) {
                        offlineInviteDialog.dialog.show();
                    }
                } else {
                    PersonlInvitateCodeActivity.launch(context);
                    PostALGDataUtil.postFunctionActive(1539);
                    // Reports a fixed record for the current user, with logs set to 3 and
                    // invitecode and types set to "0".
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_invite_code_taiwan_log");
                    baseTracer.setInt("logs",3);
                    baseTracer.setString("userid2", AccountManager.getInstance().getUserId()).setString("invitecode", "0").setString("types", "0").report();
                }
            }
        };
        items.add(builder.build());

        /*5-4005 意见反馈， HELP CENTER */
        builder = new ClassifyBo.Builder(4005);
        builder.selected = true;
        builder.sortOrder = 4;
        builder.iconRes = R.drawable.feedback_icon_normal;
        builder.titleRes = R.string.personal_feedback_title;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactActivity.class);
                // An Activity context starts ContactActivity with no extra flags.
                if (!(context instanceof Activity)) {
                    // 非 Activity 的 context 启动页面时，需要加上新任务的 flag
                    if (OSVersionUtils.requiresNewTaskFlag()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
                context.startActivity(intent);
                // After the contact page is started, logs are uploaded if an upload is due, and
                // then the stat is posted.
                LogUploadManager.INSTANCE.uploadIfDue();
                PostALGDataUtil.postFunctionActive(1540);
            }
        };
        items.add(builder.build());
        
        /*2-4005 VIP及富豪联系客服通道*/
        builder = new ClassifyBo.Builder(4005);
        // Shown for VIP users and for million-club members or candidates. A logged-out user
        // matches none of these, so the entry is hidden.
        builder.selected = isVipUser() || isMillionClubMember() || isMillionClubCandidate();
        builder.sortOrder = 4;
        // The VIP icon wins when a user is both VIP and million-club; otherwise the million icon
        // is used.
        builder.iconRes = isVipUser() ? R.drawable.feedback_icon_vip : R.drawable.feedback_icon_million;
        builder.titleRes = R.string.personal_feedback_title;
        builder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIPs and members open chat support, and candidates only get a toast. These
                // checks run at click time, so a status change after construction affects the
                // action but not the visibility.
                if (isVipUser() || isMillionClubMember()) {
                    ZendeskUtil.startChat(context);
                    LogUploadManager.INSTANCE.uploadIfDue();
                    PostALGDataUtil.postFunctionActive(1540);
                } else if (isMillionClubCandidate()){
                    ToastUtils.showResId(context, R.string.million_club_can_not_enter_tips, Toast.LENGTH_LONG);
                }
            }
        };
        items.add(builder.build());

        // Replaces the built list with the arranged one and sets rowCount as a side effect.
        this.items = arrangeByGroup(items);
    }


    /**
     * Turns the flat entry list into grid order. Step 1 buckets entries by sortOrder, keeping only
     * selected ones. Step 2 pads each non-empty bucket with id 99999 placeholders to a multiple of
     * three and flags its last three entries as showBottom. Step 3 clears the input list and
     * refills it by ascending sortOrder. The returned list is the argument object itself.
     */
    private List<ClassifyBo> arrangeByGroup(List<ClassifyBo> items) {
        Map<Integer, List<ClassifyBo>> grouped = new HashMap<>();
        // An empty input is swapped for a fresh empty list, which is then returned.
        items = items.size() == 0 ? new ArrayList<ClassifyBo>() : items;
        Set<Integer> keys;
        List<Integer> temp_keys;
        
        // 1. 分类
        for (ClassifyBo item : items) {
            // A group key is created even when all of its entries are hidden, so a key can map to
            // an empty list. Such lists are skipped in step 2 and add nothing in step 3.
            if (grouped.get(item.sortOrder) == null) {
                grouped.put(item.sortOrder, new ArrayList<ClassifyBo>());
            }
            List<ClassifyBo> group = grouped.get(item.sortOrder);
            if (item.selected) {
                group.add(item);
            }
        }

        // 2. 补位
        keys = grouped.keySet();
        for (Integer sortOrder : keys) {
            List<ClassifyBo> temp = grouped.get(sortOrder);
            if (temp.size() == 0) {
                continue;
            }
            // Placeholders needed to fill the last row. For example, 4 entries give 4 % 3 = 1, so
            // 2 placeholders are added for a total of 6, while 6 entries give 0.
            int fixedCount = temp.size() % 3;
            fixedCount = fixedCount == 0 ? 0 : 3 - fixedCount;
            for (int i = 0; i < fixedCount; i++) {
                // Placeholders are selected, have no red dot and carry the group's sortOrder. They
                // get no icon, title or listener.
                ClassifyBo.Builder helpFoundtion = new ClassifyBo.Builder(99999);
                helpFoundtion.selected = true;
                helpFoundtion.showRedDot = false;
                helpFoundtion.sortOrder = sortOrder;
                temp.add(helpFoundtion.build());
            }

            // Marks the group's final row, its last three entries, with showBottom. A non-empty
            // group holds at least three entries by now, so the indices stay in range; for 6
            // entries, indices 5, 4 and 3 are marked.
            int lineSep = 1;
            while (lineSep <= 3 && temp.size() != 0) {
                temp.get(temp.size()-lineSep).showBottom = true;
                lineSep++;
            }
        }

        // 3. 整理
        items.clear();
        // A HashMap's keySet has no defined order, so the keys are copied and sorted ascending;
        // within each group, insertion order is kept.
        temp_keys = new ArrayList<>();
        temp_keys.addAll(keys);
        Collections.sort(temp_keys, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                // Null keys compare as equal. Otherwise subtraction orders the small sortOrder
                // values, for example 0, 1, 2, 3, 4.
                if (o1 != null && o2 != null) {
                    return o1 - o2;
                }
                return 0;
            }
        });

        for (Integer key : temp_keys) {
            List<ClassifyBo> temp = grouped.get(key);
            if (temp != null) {
                items.addAll(temp);
            }
        }
        // Every group's length is a multiple of three, so this division is exact: 9 entries give 3
        // rows.
        this.rowCount = items.size() / 3;
        return items;
    }


    /**
     * Puts the country code from GlobalEnv in the query string, and the QA environment also adds
     * host=featuremix-qa. For example, code "US" outside QA gives featureMixUrl +
     * "?country_code=US".
     */
    public static String getFeatureMixUrl() {
        String url;
        if (CommonConflict.isQaEnv) {
            String format = String.format("?country_code=%s&host=featuremix-qa", GlobalEnv.getIsoCountryCode());
            url = UserUtils.featureMixQaUrl + format;
        } else {
            String format = String.format("?country_code=%s", GlobalEnv.getIsoCountryCode());
            url = UserUtils.featureMixUrl + format;
        }
        return url;
    }

    /**
     * True for a logged-in account whose isRicher is 1, and false whenever no one is logged in.
     */
    public static boolean isVipUser() {
        return AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCurrentAccount().isRicher == 1;
    }

    /**
     * Here isMillion 1 means member. Value 2 counts as candidate below, so the two checks can
     * never both be true.
     */
    public static boolean isMillionClubMember() {
        return AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCurrentAccount().isMillion == 1;
    }

    /**
     * Candidates see the support entry but get only a toast when they tap it.
     */
    public static boolean isMillionClubCandidate() {
        return AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCurrentAccount().isMillion == 2;
    }
}

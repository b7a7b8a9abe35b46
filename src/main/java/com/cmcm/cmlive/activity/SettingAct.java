/*
 * Builds and drives the settings screen: it wires each settings row to its own click listener
 * class, shows or hides rows based on cloud config and the debug flag, and reflects social-account
 * binding and account-safety state. Creation registers the screen on the default EventBus, derives
 * the invite URL, and starts an asynchronous bind-info fetch; destruction unregisters it. The
 * fetch result, the local SNS account table and the presenter's safety level meet in onReplay2 and
 * updateAccountSafety, which onResume reruns. A few static helpers let the listener classes report
 * clicks, show the logout dialog and reset the spinner flag.
 */
package com.cmcm.cmlive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.homepage.HideFondRedPointEvent;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.test.ChatroomTestCase;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.model.db.DBSnsAcPo;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.util.BeanUtil;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.recommend.manager.GuideDataManager;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.db.DBInstanceController;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import com.cmcm.live.utils.CommonsSDK;

public class SettingAct extends BaseActivity {

    /**
     * Name of a stored boolean; onResume refreshes the bind state when that flag is set and then
     * clears it.
     */
    String bindRefreshKey;

    /**
     * Appends a fixed account-page path to the portal base URL from ServerAddressUtils.
     */
    public static String onClose() {
        return ServerAddressUtils.getPortalBaseUrl() + "/app/account/dist/account.html#/";
    }

    // Set while the spinner restores the saved server, so that selection is not stored again
    boolean spinnerInitializing = false;
    /**
     * Invite link with the user info query appended, or empty or null when cloud config has none;
     * the invite row is hidden in that case.
     */
    String inviteUrl;
    private LinearLayout socialAccountLayout = null;
    ImageView socialAccountNewBadge = null;

    // Resets the spinner flag after a selection callback
    static boolean resetSpinnerInitializing(SettingAct act) {
        // Always returns false, so callers get no signal from the return value.
        act.spinnerInitializing = false;
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        // Registration lets onEventMainThread receive HideFondRedPointEvent; onDestroy unregisters
        // the same instance.
        EventBus.getDefault().register(SettingAct.this);
        String invite = CloudConfigDefine.getInviteLink();
        if(!TextUtils.isEmpty(invite)){
            // A trailing slash is dropped before adding the query, so "a/b/" becomes "a/b?"
            // followed by the user info string rather than "a/b/?".
            if(invite.endsWith("/")){
                invite = invite.substring(0,invite.length()-1);
            }
            invite = invite.concat("?").concat(Commons.getUserInfoString());
        }
        inviteUrl = invite;
        //顶部栏
        findViewById(com.vk.sdk.R.id.title);

        // back button
        View back = findViewById(R.id.left_area);
        // Each row gets its own listener class holding this activity, so the listeners can call
        // back into the static helpers below.
        back.setOnClickListener(new SettingActBackClickListener(this));
        findViewById(R.id.title_text).setVisibility(View.GONE);
        TextView textTitle = (TextView) findViewById(R.id.title_left);
        textTitle.setText(R.string.action_settings);
        textTitle.setVisibility(View.VISIBLE);
        TextView title_right = (TextView) findViewById(R.id.title_right);
        title_right.setVisibility(View.GONE);

        // account safety level
        accountSafetyImg = (ServerImageView) findViewById(R.id.item_account_safety_img);
        accountSafetyDesc = (TextView) findViewById(R.id.item_account_safety_desc);
        findViewById(R.id.item_account_safety).setOnClickListener(new SettingActAccountSafetyClickListener(this));

        //关于
        View item_about = findViewById(R.id.item_about);
        item_about.setOnClickListener(new SettingActAboutClickListener(this));

        //黑名单
        View item_black_list = findViewById(R.id.item_black_list);
        item_black_list.setOnClickListener(new SettingActBlacklistClickListener(this));

        View logout = findViewById(R.id.item_logout);
        logout.setOnClickListener(new SettingActLogoutClickListener(this));

        //消息推送
        View item_notications = findViewById(R.id.item_notications);
        item_notications.setOnClickListener(new SettingActNotificationClickListener(this));

        findViewById(R.id.item_like_us_on_facebook).setOnClickListener(new SettingActFacebookClickListener(this));

        // 社区规范
        findViewById(R.id.layout_normal).setOnClickListener(new SettingActNormalSettingClickListener(this));

        //给APK五星好评
        findViewById(R.id.item_rating).setOnClickListener(new SettingActRatingClickListener(this));

        //debug option
        final CheckBox item_test_switch = (CheckBox) findViewById(R.id.item_test_switch);
        View debug_server = findViewById(R.id.debug_server);
        Spinner spinner = (Spinner) findViewById(R.id.server_spinner);
        // Test switch and server picker exist only in debug builds; otherwise both are hidden and
        // no spinner listener is set.
        if(CommonConflict.DEBUG) {
            item_test_switch.setVisibility(View.VISIBLE);
            item_test_switch.setChecked(ChatroomTestCase.isEnabled());
            item_test_switch.setOnCheckedChangeListener(new SettingActTestSwitchListener(this));

            debug_server.setVisibility(View.VISIBLE);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ServerAddressUtils.qaHosts);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);
            // Restores the saved debug server, setting spinnerInitializing first so the selection
            // listener can tell a restore from a user choice; if several hosts match, the last
            // index wins.
            String url = ServiceConfigManager.getInstance(this).getDebugServerUrl();
            for (int index = 0; index < ServerAddressUtils.qaHosts.length; index++) {
                if (TextUtils.equals(ServerAddressUtils.qaHosts[index], url)) {
                    spinnerInitializing = true;
                    spinner.setSelection(index);
                }
            }

            // Attached after the restore so the listener sees the flag set by the loop above.
            spinner.setOnItemSelectedListener(new SettingActServerSelectedListener(this));
        } else {
            item_test_switch.setVisibility(View.GONE);
            debug_server.setVisibility(View.GONE);
        }

        View inviteItem = findViewById(R.id.item_invite);
        // The click listener is attached even when the row is hidden.
        if(TextUtils.isEmpty(inviteUrl)){
            inviteItem.setVisibility(View.GONE);
        } else {
            inviteItem.setVisibility(View.VISIBLE);
        }

        inviteItem.setOnClickListener(new SettingActInviteClickListener(this));

        socialAccountLayout = (LinearLayout) findViewById(R.id.layout_social_account);
        socialAccountLayout.setOnClickListener(new SettingActSocialAccountClickListener(this));

        // The first two slots are set by onReplay2 from the stored Instagram and Twitter bind
        // states; the third slot is only looked up here.
        instagramIcon = (ImageView) findViewById(R.id.img_sns_01);
        twitterIcon = (ImageView) findViewById(R.id.img_sns_02);
        thirdSnsIcon = (ImageView)findViewById(R.id.img_sns_03);
        socialAccountNewBadge = (ImageView) findViewById(R.id.img_social_account_new);
        // 清理缓存
        findViewById(R.id.item_clean_data).setOnClickListener(new SettingActCleanCacheClickListener(this));

        findViewById(R.id.item_host_check).setOnClickListener(new SettingActHostCheckClickListener(this));

        fondItem = findViewById(R.id.item_fond);
        fondItem.setOnClickListener(new SettingActFondClickListener(this));

        fondRedPoint = findViewById(R.id.fond_red_point);
        GuideDataManager manager = GuideDataManager.getInstance();
        // The flag is per user, for example user id 123 gives key fond_red_point_show_123.
        String key = "fond_red_point_show_".concat(String.valueOf(AccountManager.getInstance().getUserId()));
        boolean alreadyShow = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean(key, false);
        boolean showRedPoint = false;
        // The red point needs cloud config to enable the feature and the flag for this user not
        // set yet; while the guide is pending it also needs GuideDataManager to allow the point.
        if (manager.shouldShowGuide()) {
            showRedPoint = !alreadyShow && CloudConfigDefine.isFondShown() && GuideDataManager.shouldShowFondRedPoint();
        } else {
            showRedPoint = !alreadyShow && CloudConfigDefine.isFondShown();
        }

        // INVISIBLE rather than GONE keeps the row layout stable when the point is hidden.
        fondRedPoint.setVisibility(showRedPoint ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.contest_contact).setOnClickListener(new SettingActContactClickListener(this));
        // Passing true makes a successful fetch also rerun onReplay2 so the SNS icons match the
        // new data.
        refreshSnsBindState(true);
        // Page-view report with logs "1" and empty button fields; clicks use logs "2" in
        // reportSettingClick.
        BaseTracer tracer = new BaseTracerImpl("kewl_customer_feedback").putString("userid2", AccountManager.getInstance().getUserId())
                .putString("logs", "1");
        tracer.put("page1", 1);
        tracer.putString("pagebutton1", "").putString("pagebutton2", "").report();
    }

    private View fondItem;
    private View fondRedPoint;
    @Override
    public void onResume() {
        super.onResume();
        // Redraws icons and safety state from local data on every return to the screen, without
        // waiting for a network fetch.
        onReplay2();

        new BaseTracerImpl("kewl_40026").report();
        findViewById(R.id.item_like_us_on_facebook).setVisibility(View.GONE);
        // The full fetch is repeated only when the stored flag asks for it, and reload is false
        // because onReplay2 has just run.
        if(ServiceConfigManager.getInstance(this).getBoolean(bindRefreshKey, false)) {
            refreshSnsBindState(false);
            ServiceConfigManager.getInstance(this).saveBoolean(bindRefreshKey, false);
        }

    }

    private TextView accountSafetyDesc;
    private ServerImageView accountSafetyImg;
    private void refreshSnsBindState(final boolean reload) {
        // Asynchronous: the callback may arrive on another thread, so UI work is posted to
        // mainHandler.
        SnsBindPresenter.getInstance().fetchBindInfo(AccountManager.getInstance().getCurrentAccount(), new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object p2) {
                // Only result 1 updates the UI; any other result leaves the screen as it is.
                if(result == 1) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // The activity may be closing by the time the post runs, so views are
                            // left untouched in that case.
                            if(!isFinishing()&& !isDestroyed()) {
                                if (accountSafetyImg != null && accountSafetyDesc != null) {
                                    updateAccountSafety(SnsBindPresenter.getInstance().level);
                                }
                                if(reload) {
                                    onReplay2();
                                }
                            }

                        }
                    });
                }
            }
        });
    }

    private void updateAccountSafety(int level) {
        // Level 1 shows the risky icon and text, level 2 the unsafe icon and text, each in its own
        // color; any other level, for example 0, hides both views.
        if (level == riskyStatus) {
            accountSafetyImg.loadImageTag("ic_account_risky.png");
            accountSafetyDesc.setText(R.string.account_safe_risky);
            accountSafetyDesc.setTextColor(Color.parseColor("#FBB800"));
            accountSafetyImg.setVisibility(View.VISIBLE);
            accountSafetyDesc.setVisibility(View.VISIBLE);
        } else if (level == unsafeStatus) {
            accountSafetyImg.loadImageTag("ic_account_unsafe.png");
            accountSafetyDesc.setText(R.string.account_safe_unsafe);
            accountSafetyDesc.setTextColor(Color.parseColor("#F76260"));
            accountSafetyImg.setVisibility(View.VISIBLE);
            accountSafetyDesc.setVisibility(View.VISIBLE);
        } else {
            accountSafetyImg.setVisibility(View.GONE);
            accountSafetyDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SettingAct.this.finish();
    }

    /**
     * Level codes compared against SnsBindPresenter.level in updateAccountSafety.
     */
    private int riskyStatus = 1;
    private int unsafeStatus = 2;

    private ImageView instagramIcon = null;
    private ImageView twitterIcon = null;
    private ImageView thirdSnsIcon = null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus no longer delivers events to a finished
        // screen.
        EventBus.getDefault().unregister(this);

    }

    private void onReplay2() {
        boolean instaBind = false;
        boolean twitterbind = false;
        // A null list skips all icon updates, but the safety state below is still refreshed.
        ArrayList<DBSnsAcPo> list = DBInstanceController.getSnsAcManager().queryAll();
        if(list !=null){
            for (int i= 0;i<list.size();i++) {
                SnsAccountBO socialAccountBO = BeanUtil.convertToBo(list.get(i));

                // Rows are matched by display name; a name matching neither Instagram nor Twitter
                // changes no icon.
                if (socialAccountBO.snsName.equals(SocialConst.SnsName.Instagram.displayName)) {
                    // Bind status "1" means bound; any other value shows the disconnected icon.
                    if (socialAccountBO.bindStatus.equals("1")) {
                        //instagram已绑定
                        this.instagramIcon.setImageResource(R.drawable.ic_sns_instagram_connected);
                        instaBind = true;
                    } else {
                        this.instagramIcon.setImageResource(R.drawable.ic_sns_instagram_disconnected);
                    }
                }
                if (socialAccountBO.snsName.equals(SocialConst.SnsName.Twitter.displayName)) {
                    if (socialAccountBO.bindStatus.equals("1")) {
                        //twitter已绑定
                        this.twitterIcon.setImageResource(R.drawable.ic_sns_twitter_connected);
                        twitterbind = true;
                    } else {
                        this.twitterIcon.setImageResource(R.drawable.ic_sns_twitter_disconnected);
                    }
                }
            }
            if(!(instaBind||twitterbind)) {
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("sns_bind_hint", false);
            }
            // Hidden whenever the table could be read, whether or not any account is bound.
            socialAccountNewBadge.setVisibility(View.INVISIBLE);
        }

        // Uses the presenter's last known level, which refreshSnsBindState updates after a fetch.
        updateAccountSafety(SnsBindPresenter.getInstance().level);
    }


    public void onEventMainThread(HideFondRedPointEvent event) {
        // Only hides the point; nothing here sets the per-user shown flag.
        if (event == null) {
            return;
        }
        if (fondRedPoint != null) {
            fondRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    public static void openFacebookPage(Context context) {
        // Tries the Facebook app scheme first; NEW_TASK is needed because the context may not be
        // an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the intent only if some activity resolves it; otherwise falls back to the web
        // page.
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0) {
            CommonsSDK.startActivitySafely(context, intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage/"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app resolves the web URL either, nothing is started and no error is shown.
            final List<ResolveInfo> newlist = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (newlist != null && newlist.size() > 0) {
                CommonsSDK.startActivitySafely(context, intent);
            }
        }
    }

    // Reports a click on a settings entry
    static void reportSettingClick(int button) {
        // Click report: logs "2" with the clicked button code in pagebutton1, for the same user
        // and page as the page-view report.
        BaseTracer tracer = new BaseTracerImpl("kewl_customer_feedback").putString("userid2", AccountManager.getInstance().getUserId())
                .putString("logs", "2");
        tracer.put("page1", 1);
        tracer.put("pagebutton1", button);
        tracer.putString("pagebutton2", "").report();
    }

    // Shows the logout confirmation dialog
    static void showLogoutDialog(SettingAct act) {
        // Cancel and OK are handled by separate listener classes; createAndShow(true) builds and
        // shows the dialog in one call.
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
        builder.setMessage(R.string.confirm_logout_text);
        builder.setNegativeButton(R.string.cancel, new SettingActLogoutCancelListener(act));
        builder.setPositiveButton(R.string.ok, new SettingActLogoutConfirmListener(act));
        builder.createAndShow(true);
    }

}

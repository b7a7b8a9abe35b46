/*
 * Debug settings screen that shows device and install details and lets a tester flip stored
 * feature switches, pick a country code, a broadcast mode and a language, and copy account and
 * push identifiers. It can also start background stress loops that send letters to a chosen uid or
 * inject fake incoming letters. onCreate reads each saved value into its control before attaching
 * a listener, and the listeners write changes back. The stress threads run while the shared
 * LetterVersionUtil flags stay set, and they report progress to the UI through handler message
 * codes. onDestroy clears those flags and the handler queue.
 */
package com.cmcm.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.InfocUtil;
import com.cm.network.NetworkModule;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.GlobalEnvUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CampaignAdMessage;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.LetterTxtMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.LetterVersionUtil;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.CpuUtil;
import com.cmcm.shortvideo.presenter.BaseUploader;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.config.TestCountManager;
import com.torrovex.push.fcmpush.report.FcmPushReport;
import com.live.royal.R;
import com.calvatra.imutil.CMIMCalvatraClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestSwitchAct extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Label for the video upload service; onCreate appends the service value to whatever text the
     * layout already gives it.
     */
    private TextView vidServiceTv = null;
    /**
     * Stress-test counters. They are only changed on the handler's thread, and they are shown
     * before being incremented.
     */
    private int sendCount = 0;
    private int receiveCount = 0;
    private EditText receiveUidEdit;
    private TextView sendCountryCodeTv;
    private TextView sendNumTv;
    private TextView receiveTv;
    private TextView receiveNumTv;
    private TextView finalAreaTv;
    private Spinner bcastSpinner;
    private SwitchCompat videoInfoDebugSwitch;
    private View infocSwitchLayout;
    private TextView sendTv;
    private SwitchCompat networkRequestCountSwitch;
    private SwitchCompat gameLiveSwitch;
    private TextView requestAdTv;
    private EditText adCampaignEdit;
    private TextView uidTv;
    private TextView copyTv;
    private Spinner notifiSpinner;
    private SwitchCompat networkEnvSwitch;
    private SwitchCompat infocSwitch;
    private Spinner lanSpinner;
    /**
     * Fixed list of country choices backing notifiSpinner. Spinner positions are indexes into this
     * list, so its order decides which index selectCountry returns.
     */
    private List<CountryArea> countryAreas;
    AreaAdapter areaAdapter;
    CountryArea selectedArea;
    /**
     * Last code applied through the send-country-code button, kept as typed after upper-casing.
     */
    String countryCode;
    EditText countryCodeEdit;

    /**
     * Null-safe launcher: a null context starts nothing. Otherwise it builds the intent through
     * BaseActivity.createIntentWithPageFrom with page-from value 0.
     */
    public static void start2(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = BaseActivity.createIntentWithPageFrom(context,
                TestSwitchAct.class, (byte) 0);
        context.startActivity(intent);
    }
    /**
     * Static, so it lives beyond this activity instance. reallocateMemBuffer drops it before
     * asking the collector to run.
     */
    static byte[] memBuffer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test_switch);

        TextView cpuInfoTv = (TextView) findViewById(R.id.cpu_info_tv);
        // Shows the ABI list reported by Commons at screen creation; it is not refreshed later.
        cpuInfoTv.setText(Commons.getSupportedAbis());

        findViewById(R.id.apk_info_more).setOnClickListener(new TestSwitchActApkInfoToggleListener(this));

        apkInfoTv = (TextView) findViewById(R.id.apk_info_tv);
        // Multi-line summary of installer, CPU bit width, CPU family name and installed APK list,
        // built once in onCreate.
        String apkInfo = "installer : " + Commons.getInstaller() + "\n" +
                "arch_bit : " + CpuUtil.getArchBit() + "\n" +
                "cpu_family : " + CpuUtil.getArchName(CpuUtil.getCpuFamily()) + "\n" +
                Commons.getInstalledApks();

        apkInfoTv.setText(apkInfo);

        SwitchCompat batchSwitch = (SwitchCompat) findViewById(R.id.btn_batch);
        // Each stored switch is read with an explicit default. Here a missing batch_call entry
        // shows as on.
        boolean batchSwitchValue = ServiceConfigManager
                .getInstance(BloodEyeApplication.getInstance())
                .getBoolean("batch_call", true);
        batchSwitch.setChecked(batchSwitchValue);
        // The listener is attached after setChecked so that restoring the saved state does not
        // fire a write back to storage; the same order is kept for every switch below.
        batchSwitch.setOnCheckedChangeListener(new TestSwitchActBatchCallCheckListener(this));

        findViewById(R.id.layout_pre_publish);

        SwitchCompat switchLeak = (SwitchCompat) findViewById(R.id.switch_leak_canary);
        switchLeak.setChecked(ServiceConfigManager.getInstance(
                BloodEyeApplication.getInstance()).getBoolean
                ("leak_canary_switch", false));
        switchLeak.setOnCheckedChangeListener(new TestSwitchActLeakCanaryCheckListener(this));

        // 增加网络请求次数开关
        networkRequestCountSwitch = (SwitchCompat) findViewById(R.id.network_request_count);
        infocSwitchLayout = findViewById(R.id.infoc_switch_rl);
        // The infoc row is shown only in DEBUG builds, but its switch is still wired up below in
        // all builds.
        if (CommonConflict.DEBUG) {
            infocSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            infocSwitchLayout.setVisibility(View.GONE);
        }

        SwitchCompat websocketTknExpireSwitch = (SwitchCompat) findViewById(R.id.switch_websocket_token);
        websocketTknExpireSwitch.setChecked(ServiceConfigManager
                .getInstance(BloodEyeApplication.getInstance())
                .getBoolean("web_socket_token_expire", false));
        websocketTknExpireSwitch.setOnCheckedChangeListener(new TestSwitchActTokenExpireCheckListener(this));
        SwitchCompat switchCloudMsg = (SwitchCompat) findViewById(R.id.switch_rongyun_report);
        switchCloudMsg.setChecked(ServiceConfigManager.getInstance(
                BloodEyeApplication.getInstance()).getBoolean
                ("rongyun_msg_report", false));
        switchCloudMsg.setOnCheckedChangeListener(new TestSwitchActMsgReportCheckListener(this));

        SwitchCompat push_no_ack = (SwitchCompat) findViewById(R.id.switch_websocket_no_ack);
        push_no_ack.setChecked(ServiceConfigManager
                .getInstance(BloodEyeApplication.getInstance())
                .getBoolean("web_socket_push_no_ack", false));
        push_no_ack.setOnCheckedChangeListener(new TestSwitchActPushNoAckCheckListener(this));

        SwitchCompat cmimTestModeSwitch = (SwitchCompat) findViewById(R.id.switch_cmim_test_mode);
        // The three IM switches read live state from the IM client singleton rather than a stored
        // key.
        cmimTestModeSwitch.setChecked(CMIMCalvatraClient.sharedInstance().isDebugMode());
        cmimTestModeSwitch.setOnCheckedChangeListener(new TestSwitchActImDebugCheckListener(this));

        SwitchCompat cmimSwitch = (SwitchCompat) findViewById(R.id.switch_cmim_private);
        cmimSwitch.setChecked(CMIMCalvatraClient.sharedInstance().isPrivateEnabled());
        cmimSwitch.setOnCheckedChangeListener(new TestSwitchActImPrivateCheckListener(this));

        SwitchCompat cmimGroupSwitch = (SwitchCompat) findViewById(R.id.switch_cmim_group);
        cmimGroupSwitch.setChecked(CMIMCalvatraClient.sharedInstance().isGroupEnabled());
        cmimGroupSwitch.setOnCheckedChangeListener(new TestSwitchActGroupEnableCheckListener(this));

        SwitchCompat exportBigSizeImage = (SwitchCompat) findViewById(R.id.export_big_size_image);
        exportBigSizeImage.setChecked(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                .getBoolean("export_big_size_image", false));
        exportBigSizeImage.setOnCheckedChangeListener(new TestSwitchActBigImageExportCheckListener(this));

        networkEnvSwitch = (SwitchCompat) findViewById(R.id.network_env_switch);
        // Visibility depends on DEBUG, but the stored value and listener are applied either way; a
        // missing network_env key reads as on.
        if (CommonConflict.DEBUG) {
            networkEnvSwitch.setVisibility(View.VISIBLE);
        } else {
            networkEnvSwitch.setVisibility(View.GONE);
        }
        networkEnvSwitch.setChecked(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                .getBoolean("network_env", true));
        networkEnvSwitch.setOnCheckedChangeListener(new TestSwitchActNetworkEnvCheckListener(this));

        SwitchCompat sensorSwitch = (SwitchCompat) findViewById(R.id.sensor_switch);
        sensorSwitch.setChecked(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                .getBoolean("sensor_debug_switch", true));
        sensorSwitch.setOnCheckedChangeListener(new TestSwitchActSensorDebugCheckListener(this));

        SwitchCompat packageCaptureSwitch = (SwitchCompat) findViewById(R.id.package_capture_switch);
        // Reflects whether NetworkModule's monitor is currently enabled instead of reading a saved
        // preference.
        packageCaptureSwitch.setChecked(NetworkModule.isNetworkMonitorEnabled());
        packageCaptureSwitch.setOnCheckedChangeListener(new TestSwitchActHttpsCaptureCheckListener(this));

        infocSwitch = (SwitchCompat) findViewById(R.id.infoc_switch);
        infocSwitch.setChecked(InfocUtil.enabled);
        // These switches share this activity's onCheckedChanged, which dispatches on the view id.
        infocSwitch.setOnCheckedChangeListener(this);
        // The request-count switch state lives in TestCountManager's own store under
        // Test_Count_close, default off.
        networkRequestCountSwitch.setChecked(TestCountManager.getInstance().store.getBoolean("Test_Count_close", false));
        networkRequestCountSwitch.setOnCheckedChangeListener(this);
        notifiSpinner = (Spinner) findViewById(R.id.notifi_switch);

        uidTv = (TextView) findViewById(R.id.uidTv);
        copyTv = (TextView) findViewById(R.id.copyTv);
        copyTv.setOnClickListener(this);
        TextView copyPushInfoTv = (TextView) findViewById(R.id.copy_push_info_tv);
        copyPushInfoTv.setOnClickListener(this);

        countryCodeEdit = (EditText) this.findViewById(R.id.country_code_et);
        // Prefilled with the current ISO country code. The empty-string concatenation turns
        // whatever the getter returns into text.
        countryCodeEdit.setText(""+GlobalEnv.getIsoCountryCode());
        sendCountryCodeTv = (TextView) this.findViewById(R.id.send_country_code_tv);
        sendCountryCodeTv.setOnClickListener(this);
        View sendContainer = findViewById(R.id.sendContainer);
        View receiveContainer = findViewById(R.id.receiveContainer);
        // The letter send and receive stress controls are only visible in DEBUG builds.
        if (CommonConflict.DEBUG) {
            sendContainer.setVisibility(View.VISIBLE);
            receiveContainer.setVisibility(View.VISIBLE);
        } else {
            sendContainer.setVisibility(View.GONE);
            receiveContainer.setVisibility(View.GONE);
        }

        sendTv = (TextView) findViewById(R.id.send);
        // Sets the send button label from the shared flag before the click listener is attached.
        onClose();
        sendTv.setOnClickListener(this);

        receiveUidEdit = (EditText) findViewById(R.id.receiveUid);

        sendNumTv = (TextView) findViewById(R.id.sendNum);
        receiveTv = (TextView) findViewById(R.id.receiveTv);
        receiveTv.setOnClickListener(this);
        receiveNumTv = (TextView) findViewById(R.id.receiveNum);

        finalAreaTv = (TextView) findViewById(R.id.finalAreaTv);
        bcastSpinner = (Spinner) findViewById(R.id.bcast_spin);

        adCampaignEdit = (EditText) findViewById(R.id.ad_campaign);
        requestAdTv = (TextView) findViewById(R.id.request_ad_tv);
        requestAdTv.setOnClickListener(this);

        gameLiveSwitch = (SwitchCompat) findViewById(R.id.game_live_switch);
        // The game-live config is stored as an int, where 1 means on and any other value means
        // off, matching the 1/0 written in onCheckedChanged.
        gameLiveSwitch.setChecked(ConfigManager.getInstance().getInt("config_game_live_switch", 0) == 1);
        gameLiveSwitch.setOnCheckedChangeListener(this);

        videoInfoDebugSwitch = (SwitchCompat) findViewById(R.id.video_info_debug_switch);
        videoInfoDebugSwitch.setChecked(ConfigManager.getInstance().isVideoInfoSwitchOn());
        videoInfoDebugSwitch.setOnCheckedChangeListener(this);

        vidServiceTv = (TextView) findViewById(R.id.txt_vid_service);

        lanSpinner = (Spinner) findViewById(R.id.lan_spinner);

        Button genActivity = (Button) findViewById(R.id.bt_gen_activity);
        genActivity.setOnClickListener(new TestSwitchActActivityDumpClickListener(this));
        Button genDialog = (Button) findViewById(R.id.bt_gen_dialog);
        genDialog.setOnClickListener(new TestSwitchActDialogDumpClickListener(this));

        Button javaCrash = (Button) findViewById(R.id.btn_crash);
        javaCrash.setOnClickListener(new TestSwitchActCrashClickListener(this));

        // Memory allocation and low-memory config controls are created and wired only in DEBUG
        // builds; in other builds their listeners are never set.
        if (CommonConflict.DEBUG) {
            findViewById(R.id.layout_mem).setVisibility(View.VISIBLE);
            final EditText et_mem = (EditText) findViewById(R.id.et_mem);
            TextView tv_set_mem = (TextView) findViewById(R.id.tv_set_mem);
            tv_set_mem.setOnClickListener(new TestSwitchActMemAllocClickListener(this, et_mem));

            findViewById(R.id.layout_low_mem_config).setVisibility(View.VISIBLE);
            SwitchCompat sc_low_mem_config = (SwitchCompat) findViewById(R.id.sc_low_mem_config);
            sc_low_mem_config.setOnCheckedChangeListener(new TestSwitchActSdkFlagCheckListener(this));
        }

        notifiSpinner.setPopupBackgroundResource(R.drawable.area_drop_bg);
        notifiSpinner.setOnItemSelectedListener(new TestSwitchActCountrySelectListener(this));

        // The adapter has no areas until they are assigned below. Its getCount dereferences the
        // list, so the list must be set before the spinner is given the adapter.
        this.areaAdapter = new AreaAdapter(this);
        countryAreas = new ArrayList<>();
        countryAreas.add(new CountryArea("Canada", "CA"));
        countryAreas.add(new CountryArea("China", "CN"));
        countryAreas.add(new CountryArea("Hong Kong", "HK"));
        countryAreas.add(new CountryArea("Taiwan", "TW"));
        countryAreas.add(new CountryArea("United Kingdom", "GB"));
        countryAreas.add(new CountryArea("United States", "US"));
        countryAreas.add(new CountryArea("Japan", "JP"));

        countryAreas.add(new CountryArea("Indonesia", "ID"));
        countryAreas.add(new CountryArea("Korea", "KR"));
        areaAdapter.areas = countryAreas;
        notifiSpinner.setAdapter(areaAdapter);
        // Marks the current ISO code as selected. An unmatched code yields index 5, which in the
        // list above is United States.
        int country = areaAdapter.selectCountry(GlobalEnv.getIsoCountryCode());
        notifiSpinner.setSelection(country);
        uidTv.setText(getResources().getString(R.string.my_uid,
                AccountManager.getInstance().getUserId()));

        finalAreaTv.setText(AccountManager.getInstance().getCurrentAccount().area);
        bcastSpinner.setOnItemSelectedListener(new TestSwitchActForceBroadcastSelectListener(this));
        // Stored force-broadcast values are offset by one into spinner positions. The default -1
        // selects position 0, and a stored 2 selects position 3.
        bcastSpinner.setSelection(ConfigManager.getInstance().getInt("config_force_bcast", -1) + 1);

        String vidService = vidServiceTv.getText().toString()
                + BaseUploader.SERVICE.SERVICE_TENCENT.value;
        vidServiceTv.setText(vidService);

        lanSpinner.setOnItemSelectedListener(new TestSwitchActLanguageSelectListener(this));
        // Language spinner position comes straight from the stored app_lan index, defaulting to
        // the first entry.
        lanSpinner.setSelection(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getInt("app_lan", 0));
    }

    /**
     * testUids, testTags and testNumbers are parallel arrays. onReplay reads index i of each for
     * worker i, so all three need at least ten entries in matching order.
     */
    static final public String[] testUids = new String[]{
            "99901", "99902", "99903", "99904", "99905",
            "99906", "99907", "99908", "99909", "99910",
    };
    static final public String[] testTags = new String[]{
            "test_001", "test_002", "test_003", "test_004", "test_005",
            "test_006", "test_007", "test_008", "test_009", "test_010",
    };
    static final public int[] testNumbers = new int[]{
            11, 12, 13, 14, 15,
            16, 17, 18, 19, 20,
    };
    /**
     * Updates the send and receive counters shown on screen.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Posted by each sender thread after each send. Because of the post-increment, the
                // first message displays 0 and the screen lags the true send count by one.
                case 51: {
                    sendNumTv.setText(String.valueOf(sendCount++));
                    break;
                }
                // Posted by each fake-receive thread after each injected message, with the same
                // display-then-increment lag as the send counter.
                case 68: {
                    receiveNumTv.setText(String.valueOf(receiveCount++));
                    break;
                }
                default:

                    break;
            }

        }
    };

    /**
     * True only when the whole string is one or more ASCII-class digits: "12" gives true, while
     * "1a" and "" give false. The pattern is recompiled on every call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }


    TextView apkInfoTv;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only these four switch ids are dispatched here; the other switches on the screen have
        // dedicated listener objects.
        switch (compoundButton.getId()) {
            case R.id.infoc_switch:
                // Writes the static InfocUtil.enabled field directly, so the change takes effect
                // immediately and is not persisted here.
                InfocUtil.enabled = checked;
                break;
            case R.id.network_request_count:
                TestCountManager.getInstance().setCountClosed(checked);
                break;
            case R.id.game_live_switch:
                ConfigManager.getInstance().putInt("config_game_live_switch", checked ? 1 : 0);
                break;
            case R.id.video_info_debug_switch:
                ConfigManager.getInstance().putInt("config_video_info_switch", checked ? 1 : 0);
                break;
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles sending. If the flag is clear, onFallback tries to start the threads. If it
            // is set, clearing it makes each sender exit after its current 100 ms sleep and send.
            // onClose then relabels the button from the resulting flag.
            case R.id.send:
                if (!LetterVersionUtil.flagD) {
                    onFallback();
                } else {
                    LetterVersionUtil.flagD = false;
                }
                onClose();
                break;
            case R.id.receiveTv:
                // Same toggle for fake receiving. The label is set inline from flagE after the
                // change, so it reads "stop" while workers run.
                if (!LetterVersionUtil.flagE) {
                    onReplay();
                } else {
                    LetterVersionUtil.flagE = false;
                }
                if (receiveTv != null) {
                    receiveTv.setText(LetterVersionUtil.flagE ? "stop" : "start");
                }
                break;
            case R.id.send_country_code_tv:
                onReplay2();
                break;
            case R.id.copyTv:
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                myClipboard.setText(AccountManager.getInstance().getUserId());
                showToastRes(R.string.clipped);
                break;
            case R.id.request_ad_tv:
                // The campaign id is trimmed first, so input made only of spaces is treated as
                // empty and nothing is sent.
                String campaignId = adCampaignEdit.getText().toString().trim();
                if (TextUtils.isEmpty(campaignId)) {
                    showToastMessage("campaign is empty");
                } else {
                    // The loading state is shown before sending; the callback object receives this
                    // activity so the response can be handled on it.
                    showLoading();
                    CampaignAdMessage adMessage = new CampaignAdMessage(campaignId,
                            new TestSwitchActCampaignAdCallback(this));
                    HttpManager.getInstance();
                    HttpManager.send(adMessage);
                }
                break;
            case R.id.copy_push_info_tv:
                String regid = FcmPushReport.getInstance().getFcmToken();
                String aid = Commons.getSdkValue(BloodEyeApplication.getInstance());
                String openid = AccountManager.getInstance().getUserId();
                ClipboardManager myClipboard1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the FCM token, SDK value and user id as labelled lines, so each value
                // sits on its own line after its label.
                myClipboard1.setText("gcm_regid:\n" + regid + "\naid:\n" + aid
                        + "\nopenid:\n" + openid);
                showToastRes(R.string.clipped);
                break;
        }
    }

    /**
     * Spinner adapter over CountryArea items. The collapsed view shows only the formatted code,
     * and the drop-down rows show name, code, a selection mark and a divider.
     */
    public static class AreaAdapter extends ArrayAdapter {
        List<CountryArea> areas;
        private Context context;

        public AreaAdapter(Context context) {
            // Passes resource id 0 to the base class; both view methods are overridden, so that
            // resource is never inflated.
            super(context, 0, 0);
            this.context = context;
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        public final CountryArea getArea(int index) {
            return this.areas.get(index);
        }

        @Override
        public Object getItem(int position) {
            return this.getArea(position);
        }

        @Override
        public long getItemId(int i) {
            // CountryArea does not override hashCode, so item ids come from object identity and
            // stay stable only while the same objects are kept in the list.
            return (long) this.areas.get(i).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CountryArea area = this.areas.get(position);
            // Inflates a fresh view on every call instead of reusing the passed view. The cast
            // below needs the layout's root to be a TextView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.cash_area_list_text, null);
            if (area != null) {
                ((TextView) itemView).setText(context.getString(R.string.add_area,area.code));
            }
            return itemView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            CountryArea area = this.areas.get(position);
            ViewHolder holder = null;
            // Holder pattern: views are looked up once per inflated row, then reused through the
            // tag when the spinner recycles a row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cash_area_list, null);
                holder = new ViewHolder();
                holder.chooseView = convertView.findViewById(R.id.area_choose);
                holder.nameTv = (TextView) convertView.findViewById(R.id.area_name);
                holder.areaTv = (TextView) convertView.findViewById(R.id.area_area);
                holder.dividerView = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (area != null) {
                holder.nameTv.setText(area.name);
                holder.areaTv.setText(context.getString(R.string.add_area,area.code));
                if (area.selected) {
                    holder.chooseView.setVisibility(View.VISIBLE);
                } else {
                    holder.chooseView.setVisibility(View.INVISIBLE);
                }
                // Hides the divider on the last row only. With the nine areas set in onCreate,
                // position 8 gets no divider.
                if (position == this.getCount() - 1) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Marks the area with the given code as selected and returns its index,
         * or 5 when no area matches.
         */
        public final int selectCountry(String country) {
            // Every area's selected flag is rewritten, so after a call only codes equal to the
            // argument are marked. If codes repeated, the last matching index would win.
            int selectCountry = -1;
            if (this.areas != null) {
                int i = 0;
                for (int j = this.areas.size(); i < j; i++) {
                   CountryArea area = this.areas.get(i);
                    if (TextUtils.equals(country, area.code)) {
                        area.selected = true;
                        selectCountry = i;
                    } else {
                        area.selected = false;
                    }
                }
               this.notifyDataSetChanged();
            }
           // Example traces: "JP" returns 6. "FR" matches nothing and returns 5. A null list skips
           // the loop and notification and also returns 5.
           selectCountry = selectCountry >= 0 ? selectCountry : 5;
            return selectCountry;
        }

        private static final class ViewHolder {
            View chooseView;
            TextView nameTv;
            TextView areaTv;
            View dividerView;
        }
    }

    /**
     * Applies the typed country code. Known codes also move the spinner, but unknown codes are
     * still stored and applied.
     */
    private void onReplay2() {
        // Upper-cases with the default locale and does not trim, so " us" becomes " US" and will
        // not match a list code.
        String countryCode = countryCodeEdit.getText().toString().toUpperCase();
        List<String> countryNames = new ArrayList<>();
        for (int i = 0; i < countryAreas.size(); i++) {
            String name = countryAreas.get(i).code;
            countryNames.add(name);
        }
        if ("".equals(countryCode)) {
            ToastUtils.show(this, "You did not enter anything!", Toast.LENGTH_SHORT);
        } else {
            // Example: "jp" becomes "JP", found at index 6, so the spinner moves there. "fr"
            // becomes "FR" and is applied without moving the spinner.
            if (countryNames.contains(countryCode)) {
                int country = areaAdapter.selectCountry(countryCode);
                notifiSpinner.setSelection(country);
            }
            this.countryCode = countryCode;
            GlobalEnvUtil.setLocalCountryCode(this.countryCode);
            ToastUtils.show(this, "you have set the country code to " + countryCode, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts one fake-receive thread per test entry. The guard on the shared flag prevents a
     * second set of ten from starting while the first runs.
     */
    private void onReplay() {
        if (LetterVersionUtil.flagE) {
            return;
        }
        LetterVersionUtil.flagE = true;

        // Ten threads each posting about every 30 ms add up to roughly 330 counter updates per
        // second on the main thread.
        for (int i = 0; i < 10; i++) {
            final String uid = testUids[i];
            final String tag = testTags[i];
            final int number = testNumbers[i];
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Per-thread sequence number, starting at 1, that becomes each fake message's
                    // content. Different threads therefore produce the same numbers.
                    int iii = 1;
                    // Each worker loops until LetterVersionUtil.flagE is cleared, either by
                    // the receive button or by onDestroy. About every 30 ms it builds a message
                    // and posts 68.
                    while (LetterVersionUtil.flagE) {
                        SystemClock.sleep(30L);
                        LetterTxtMsgContent letterTxtMsgContent = new LetterTxtMsgContent(uid,
                                AccountManager.getInstance().getUserId(),
                                String.valueOf(System.currentTimeMillis()), 1, String
                                .valueOf(iii), "", tag, number, String.valueOf(DataDef
                                .VALUE_ONE), "http://cdn.example/small/app/d049baf8a1c8f1acd63abe22992f0b16_icon.jpeg", 3,
                                50008, "", 1, 1);
                        // A bare Rong message with only sent and received times set is handed to
                        // receiveMessage, which treats the built content as an incoming letter.
                        io.rong.imlib.model.Message msg = new io.rong.imlib.model.Message();
                        msg.setSentTime(System.currentTimeMillis());
                        msg.setReceivedTime(System.currentTimeMillis());
                        letterTxtMsgContent.letterMsg.receiveMessage(msg);
                        handler.sendEmptyMessage(68);
                        iii++;
                    }
                }
            }).start();
        }

    }

    /**
     * Starts three sender threads to the uid typed in the receive field.
     */
    private void onFallback() {
        if (LetterVersionUtil.flagD) {
            return;
        }
        final String receiveUid = receiveUidEdit.getText().toString().trim();

        // An empty uid returns before the flag is set, so the click handler's onClose leaves the
        // button reading "send".
        if ((TextUtils.isEmpty(receiveUid))) {
            return;
        }
        LetterVersionUtil.flagD = true;
        final String uid = AccountManager.getInstance().getUserId();
        // Three threads each sending about every 100 ms give roughly 30 sends per second.
        int sendThreadCount = 3;
        for (int i = 0; i < sendThreadCount; i++) {
            new Thread(new Runnable() {
                // Instance field of each Runnable, so every thread counts from 0 on its own.
                // Message bodies "0", "1" and so on repeat across the three threads.
                int iii = 0;

                @Override
                public void run() {

                    while (LetterVersionUtil.flagD) {
                        SystemClock.sleep(100L);
                        SendLetterMessage msg = new SendLetterMessage(uid, receiveUid, iii + "");
                        msg.localTime = System.currentTimeMillis();
                        LetterDispatcher.getInstance().sendLetter(msg, new LetterDispatcher.SendResultInterface() {
                            @Override
                            public UserInfo onSendResult(int errorCode, SendLetterMessage message) {
                                // The send result is ignored; the counter advances whether or not
                                // the send succeeds.
                                return null;
                            }
                        });
                        handler.sendEmptyMessage(51);
                        iii++;
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flags are static and shared with the worker threads. Clearing them lets every loop
        // end after its current sleep instead of outliving the screen.
        LetterVersionUtil.flagD = false;
        LetterVersionUtil.flagE = false;
        // Drops queued counter updates and any delayed task posted by reallocateMemBuffer that has
        // not yet run.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Releases the static buffer and asks the collector to run, then schedules the allocation task
     * one second later on this activity's handler, giving collection time before the next step.
     */
    static void reallocateMemBuffer(TestSwitchAct act, int i) {
        memBuffer = null;
        System.gc();
        act.handler.postDelayed(new TestSwitchActMemAllocRunnable(act, i), 1000L);
    }

    /**
     * The send button label mirrors the shared flagD: "stop" while senders run, "send" otherwise.
     * It tolerates being called before sendTv is bound.
     */
    private void onClose() {
        if (sendTv != null) {
            sendTv.setText(LetterVersionUtil.flagD ? "stop" : "send");
        }
    }

    /**
     * One spinner choice. The selected flag starts false and is changed only by
     * AreaAdapter.selectCountry, which drives the drop-down selection mark.
     */
    public static class CountryArea {
        public String name;
        public String code;
        public boolean selected;

        public CountryArea(String name, String code){
            this.name = name;
            this.code = code;
            this.selected = false;
        }
    }
}

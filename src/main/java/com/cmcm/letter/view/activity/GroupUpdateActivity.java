/*
 * Runs the screen that upgrades a group: the user picks a badge icon, edits a name and a
 * declaration, confirms a coin price and sends an update request. start() launches it for a result
 * with the group id, base price, host info and description as extras. onCreate fills the form from
 * those extras and loads the badge list and the group detail in the background. A badge click sets
 * the selected icon and the total price. The OK button checks the inputs, asks for confirmation
 * and sends a GroupUpdateMessage. Its result updates the cached group detail, and finish() hands
 * the group, the icon URL and any red-packet id back to the caller.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.GroupIconListMessage;
import com.cmcm.letter.message.GroupUpdateMessage;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.BO.GroupIconList;
import com.cmcm.letter.view.adapter.GroupBadgeAdapter;
import com.cmcm.report.GroupReport;
import com.cmcm.search.decoration.HorizontalItemOffsetDecoration;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.RoundRectImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;
import com.live.royal.R;

import java.util.ArrayList;

/**
 * 家族点亮页面
 */

public class GroupUpdateActivity extends BaseActivity implements View.OnClickListener {
    String groupId;
    /**
     * Filled from the update request's result object when the request succeeds; finish() adds it
     * to the result only when it is non-empty.
     */
    String redpktId;
    private String price;
    /**
     * Starts at "0" and changes only when computePrice parses both prices, so it keeps the last
     * good sum, or "0" if none has parsed yet.
     */
    private String totalPrice = "0";
    RoundRectImageView badgeImage;
    TextView coinNumText;
    EditText nameEdit;
    EditText declarationEdit;
    Button okButton;
    ProgressBar progressBar;
    /**
     * Stays null unless fetchGroupInfo reports code 1; while null, a successful update skips the
     * group-detail changes and the "group" extra.
     */
    GroupDetailBo groupDetail;
    String userId;
    /**
     * Null until a badge is clicked; the confirm action sends nothing while it is null.
     */
    GroupIconList.Icon selectedIcon;
    GroupBadgeAdapter badgeAdapter;
    private TextView nameNumText;
    private TextView declarationNumText;
    private RecyclerView badgeList;
    private RegisterInvalidTipView invalidTipView;
    private UserInfo hostInfo;
    private AutoRtlImageView backImage;

    /**
     * Request code 206 is also the code passed to the recharge screen in showResultError, so both
     * return through the same requestCode.
     */
    public static void start(Activity activity, String gid, UserInfo hostUserInfo, String price, String desc) {
        Intent i = new Intent();
        i.setClass(activity, GroupUpdateActivity.class);
        i.putExtra("update_gid", gid);
        i.putExtra("update_price", price);
        i.putExtra("update_source", 1);
        i.putExtra("update_hostinfo", hostUserInfo);
        i.putExtra("update_group_desc", desc);
        activity.startActivityForResult(i, 206);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group_update);
        this.progressBar = (ProgressBar)this.findViewById(R.id.pb);
        this.badgeImage = (RoundRectImageView)this.findViewById(R.id.img_badge);
        this.backImage = (AutoRtlImageView)this.findViewById(R.id.img_back);
        this.backImage.setOnClickListener(this);
        this.coinNumText = (TextView)this.findViewById(R.id.txt_coin_num);
        this.nameNumText = (TextView)this.findViewById(R.id.txt_name_num);
        this.nameEdit = (EditText)this.findViewById(R.id.edit_name);
        // Drives the character counter for the name; the watcher only updates the counter and does
        // not limit the text itself.
        this.nameEdit.addTextChangedListener(new MagicTextLengthWatcher(20, this.nameNumText));
        this.declarationNumText = (TextView)this.findViewById(R.id.txt_declaration);
        this.declarationEdit = (EditText)this.findViewById(R.id.edit_declaration);
        this.declarationEdit.addTextChangedListener(new MagicTextLengthWatcher(100, this.declarationNumText));
        this.okButton = (Button)this.findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener(this);
        this.badgeList = (RecyclerView)this.findViewById(R.id.rv_badge);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so badges scroll sideways.
        linearLayoutManager.setOrientation(0);
        this.badgeList.setLayoutManager(linearLayoutManager);
        this.badgeList.addItemDecoration(new HorizontalItemOffsetDecoration());
        this.badgeAdapter = new GroupBadgeAdapter(this);
        // A badge click does all selection work: it stores the icon, shows the summed price and
        // the badge image, and enables and restyles the OK button.
        this.badgeAdapter.listener = new GroupBadgeAdapter.OnItemClickListener() {
            public final void onBadgeClick(GroupIconList.Icon icon, int position) {
                GroupUpdateActivity.this.selectedIcon = icon;
                GroupUpdateActivity.this.coinNumText.setText(GroupUpdateActivity.this.computePrice(icon));
                GroupUpdateActivity.this.badgeImage.displayImage(icon.iconUrl, R.drawable.default_round_img);
                GroupUpdateActivity.this.okButton.setEnabled(true);
                GroupUpdateActivity.this.okButton.setTextColor(Color.parseColor("#231F1C"));
                GroupUpdateActivity.this.okButton.setBackground(GroupUpdateActivity.this.getResources().getDrawable(R.drawable.chat_update_group_ok_bg));
                // Changes the adapter's own icon objects in place, so the flags stay on the list
                // that is being shown.
                ArrayList<GroupIconList.Icon> iconList = GroupUpdateActivity.this.badgeAdapter.iconList.icons;

                // mark only the clicked badge as selected
                for(int i = 0; i < iconList.size(); ++i) {
                    if (i == position) {
                        iconList.get(i).flag = 1;
                    } else {
                        iconList.get(i).flag = 0;
                    }
                }

                // A full refresh is needed because the old selection's row also changes, not just
                // the clicked one.
                GroupUpdateActivity.this.badgeAdapter.notifyDataSetChanged();
            }
        };
        this.badgeList.setAdapter(this.badgeAdapter);
        this.invalidTipView = (RegisterInvalidTipView)this.findViewById(R.id.view_invalid_tip);
        Intent intent = this.getIntent();
        this.groupId = intent.getStringExtra("update_gid");
        this.price = intent.getStringExtra("update_price");
        this.hostInfo = (UserInfo)intent.getParcelableExtra("update_hostinfo");
        this.userId = AccountManager.getInstance().getUserId();
        if (this.hostInfo != null) {
            EditText editText = this.nameEdit;
            String name = this.hostInfo.userNickName;
            // Empty or null nicknames skip the replacement; a null name is turned into "" below
            // before it is shown.
            if (!TextUtils.isEmpty(name)) {
                String groupName = ApplicationDelegate.getContext().getString(R.string.groupname);
                // Replaces every occurrence of the group-name string in the nickname with the
                // kingdom string, so the prefilled name uses the upgraded wording.
                if (name.contains(groupName)) {
                    name = name.replace(groupName, ApplicationDelegate.getContext().getString(R.string._Kingdom));
                }
            }

            editText.setText(name == null ? "" : name);
        }

        this.declarationEdit.setText(intent.getStringExtra("update_group_desc"));
        // Shows the base price until a badge is chosen, when the badge click replaces it with the
        // sum.
        this.coinNumText.setText(this.price);
        String gid = this.groupId;
        String userId = this.userId;
        // The badge list is requested only when both the group id and the user id are present;
        // otherwise the list stays empty and no badge can be picked.
        if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(userId)) {
            GroupIconListMessage message = new GroupIconListMessage(gid, userId, new AsyncActionCallback() {
                public final void onResult(int resultCode, final Object result) {
                    // Any code other than 1, or a result of another type, leaves the adapter
                    // unchanged, with no error shown.
                    if (resultCode == 1 && result instanceof GroupIconList) {
                        // Posted to the main thread because adapter data and notifyDataSetChanged
                        // must change on the UI thread.
                        MainThreadHandler.post(new Runnable() {
                            public final void run() {
                                GroupUpdateActivity.this.badgeAdapter.iconList = (GroupIconList)result;
                                GroupUpdateActivity.this.badgeAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            });
            HttpManager.getInstance();
            HttpManager.send(message);
        }

        GroupPresenter.getInstance();
        String groupId = this.groupId;
        AsyncActionCallback callback = new AsyncActionCallback() {
            public final void onResult(int errorCode, Object data) {
                // Only code 1 stores the detail; on failure groupDetail stays null.
                if (errorCode == 1) {
                    GroupUpdateActivity.this.groupDetail = (GroupDetailBo)data;
                }

            }
        };
        GroupPresenter.fetchGroupInfo(groupId, callback);
    }

    /**
     * Always sets result -1 (RESULT_OK), even when the user leaves with back, and adds each extra
     * only if it has a value.
     */
    public void finish() {
        this.hideSoftInput();
        Intent intent = new Intent();
        if (this.groupDetail != null) {
            intent.putExtra("group", this.groupDetail);
        }

        if (this.selectedIcon != null) {
            intent.putExtra("icon_url", this.selectedIcon.iconUrl);
        }

        if (!TextUtils.isEmpty(this.redpktId)) {
            intent.putExtra("redpkt_id", this.redpktId);
        }

        // The caller tells a real upgrade from a plain exit by which extras are present, not by
        // the result code.
        this.setResult(-1, intent);
        super.finish();
    }

    /**
     * Runs on the main thread and always re-enables OK and hides the progress bar before it maps
     * the code to a message.
     */
    final void showResultError(final int resultCode) {
        MainThreadHandler.post(new Runnable() {
            public final void run() {
                GroupUpdateActivity.this.okButton.setEnabled(true);
                GroupUpdateActivity.this.progressBar.setVisibility(View.GONE);
                if (resultCode == 1) {
                    ToastUtils.showResId(ApplicationDelegate.getApplication(), R.string.upgraded_kingdom, 0);
                } else if (resultCode == 35221) {
                    GroupUpdateActivity.this.invalidTipView.showResText(R.string.upgrade_not_enough_coins);
                    RechargActivity.startRechargeForSource(GroupUpdateActivity.this, -1, 11, 206, null);
                    GroupUpdateActivity.this.finish();
                } else if (resultCode == 52000) {
                    GroupUpdateActivity.this.invalidTipView.showResText(R.string.upgrade_words_consored);
                } else if (resultCode == 51000) {
                    GroupUpdateActivity.this.invalidTipView.showResText(R.string.upgrade_only_1_kingdom);
                } else if (resultCode == 35232) {
                    GroupUpdateActivity.this.invalidTipView.showResText(R.string.upgrade_crest_taken);
                } else if (resultCode != 201812102 && resultCode != 201812101) {
                    if (resultCode == 35215) {
                        GroupUpdateActivity.this.invalidTipView.showResText(R.string.upgrade_failed_name_exist);
                    } else {
                        GroupUpdateActivity.this.invalidTipView.showResText(R.string.upgrade_failed);
                    }

                } else {
                    GroupUpdateActivity.this.invalidTipView.showResText(R.string.upgrade_fill_info);
                }
            }
        });
    }

    /**
     * Adds the icon price to the base price; for example, base "100" and icon "50" give "150". If
     * either string does not parse, the previous totalPrice is returned unchanged.
     */
    private String computePrice(GroupIconList.Icon icon) {
        String iconPrice = icon.price;

        try {
            int price = Integer.parseInt(this.price);
            price += Integer.parseInt(iconPrice);
            this.totalPrice = "" + price;
        } catch (NumberFormatException ignored) {
        }

        return this.totalPrice;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // 201812101 / 201812102: local codes for an empty name / declaration
                if (TextUtils.isEmpty(this.nameEdit.getText().toString())) {
                    this.showResultError(201812101);
                } else if (TextUtils.isEmpty(this.declarationEdit.getText().toString())) {
                    this.showResultError(201812102);
                } else if (WordChecker.getInstance().checkText(this.nameEdit.getText().toString(), "")) {
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.contain_bad_words, 0);
                } else if (WordChecker.getInstance().checkText(this.declarationEdit.getText().toString(), "")) {
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.contain_bad_words, 0);
                } else {
                    // The confirm text shows totalPrice, and falls back to the base price only
                    // when totalPrice is empty.
                    String msg = String.format(this.getResources().getString(R.string.upgrade_confirm_create_kingdom), TextUtils.isEmpty(this.totalPrice) ? this.price : this.totalPrice);
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            GroupReport.reportFamilyCreate(GroupUpdateActivity.this.groupId, "", "", "", 4);
                            final String gid = GroupUpdateActivity.this.groupId;
                            final String userId = GroupUpdateActivity.this.userId;
                            final GroupIconList.Icon icon = GroupUpdateActivity.this.selectedIcon;
                            final String name = GroupUpdateActivity.this.nameEdit.getText().toString();
                            final String declaration = GroupUpdateActivity.this.declarationEdit.getText().toString();
                            // Without both ids and a selected icon, a "yes" click closes the
                            // dialog and sends nothing.
                            if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(userId)) {
                                if (icon != null) {
                                    // Disabled while the request is pending so repeated taps
                                    // cannot send it twice; showResultError turns it back on.
                                    GroupUpdateActivity.this.okButton.setEnabled(false);
                                    GroupUpdateActivity.this.progressBar.setVisibility(View.VISIBLE);
                                    GroupUpdateMessage updateMessage = new GroupUpdateMessage(gid, userId, "" + icon.iconId, name, declaration, new AsyncActionCallback() {
                                        public final void onResult(int resultCode, final Object result) {
                                            // On success, the cached detail is rewritten locally
                                            // to match the upgraded group (type 1, level 1, new
                                            // name, description and avatar) so the caller receives
                                            // the new state.
                                            if (resultCode == 1 && GroupUpdateActivity.this.groupDetail != null) {
                                                GroupUpdateActivity.this.groupDetail.type = 1;
                                                GroupUpdateActivity.this.groupDetail.setGroupName(name);
                                                GroupUpdateActivity.this.groupDetail.desc = declaration;
                                                GroupUpdateActivity.this.groupDetail.setGroupAvatar(icon.iconUrl);
                                                GroupUpdateActivity.this.groupDetail.level = 1;
                                                // The success result object is read as the
                                                // red-packet id.
                                                GroupUpdateActivity.this.redpktId = (String)result;
                                                String prime = AccountManager.getInstance().getCurrentAccount().primeFamilyId;
                                                // The group is marked prime only when the current
                                                // account has no prime family id yet.
                                                if (TextUtils.isEmpty(prime)) {
                                                    GroupUpdateActivity.this.groupDetail.prime = 1;
                                                    LetterDispatcher.getInstance().updateGroupDetail(GroupUpdateActivity.this.groupDetail);
                                                }

                                                LetterDispatcher.getInstance().setShieldFlag(gid, 1);
                                                GroupPresenter.getInstance().refreshOwner(GroupUpdateActivity.this.groupDetail);
                                                // finish() packs the updated detail, the icon URL
                                                // and the red-packet id into the result.
                                                GroupUpdateActivity.this.finish();
                                            } else if (resultCode == 1) {
                                                GroupUpdateActivity.this.redpktId = (String)result;
                                                GroupUpdateActivity.this.finish();
                                            }

                                            // Runs for every code, success included, so success
                                            // also shows the upgraded toast and failures show
                                            // their tip.
                                            GroupUpdateActivity.this.showResultError(resultCode);
                                        }
                                    });
                                    HttpManager.getInstance();
                                    HttpManager.send(updateMessage);
                                }
                            }

                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Kept in a field so onBackPressed and the dismiss listener can cancel the
                    // same dialog.
                    this.dialog = builder.create();
                    this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public final void onDismiss(DialogInterface dialog) {
                            if (GroupUpdateActivity.this.dialog != null) {
                                GroupUpdateActivity.this.dialog.cancel();
                            }

                        }
                    });
                    this.dialog.setCanceledOnTouchOutside(true);
                    this.dialog.show();
                }
                break;
            case R.id.img_back:
                this.finish();
        }

    }

    MyAlertDialog dialog;

    public void onBackPressed() {
        // super.onBackPressed() runs this class's finish() first, so the dialog is cancelled after
        // the result has been set.
        super.onBackPressed();
        if (this.dialog != null) {
            this.dialog.cancel();
        }

    }

    /**
     * Shows the current text length in a counter view; a negative maximum is stored as 0.
     */
    public class MagicTextLengthWatcher implements TextWatcher {
        private int maxLength;
        private TextView counterView;

        public MagicTextLengthWatcher(int maxLength, TextView counterView) {
            if (maxLength >= 0) {
                this.maxLength = maxLength;
            } else {
                this.maxLength = 0;
            }

            this.counterView = counterView;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter updates only while the length is at most maxLength. With a maximum of
            // 20, typing a 21st character leaves the counter at "20".
            if (this.counterView != null && this.maxLength >= s.length()) {
                this.counterView.setText("" + s.length());
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }
}

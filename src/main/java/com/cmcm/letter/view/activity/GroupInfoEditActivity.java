/*
 * Lets the user edit a group's name, description and cover picture, then saves them back and
 * returns the updated group to the caller. onCreate asks GroupPresenter for the group; fetch, save
 * and avatar-upload callbacks all post to the shared handler, which switches on message.what (2
 * fetch, 3 save, 1 avatar) and treats arg1 == 1 as success. Text watchers and the crop/upload path
 * set the three changed flags and build changedFields, a comma-separated list of field codes sent
 * with the save request. The save button stays disabled until onClose sees a flag set.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.ToastManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public class GroupInfoEditActivity extends BaseActivity implements View.OnClickListener, UploadAvatarPresenter.OnUpdateAvatarListener, CropHandler {
    /**
     * AspectJ join-point descriptor for onClick, built once in the static block and reused by
     * every click so the click aspect can be run in onClick's finally block.
     */
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    private Activity activity;
    private ImageView backButton;
    /**
     * Set true when an image pick returns with request code 127; it enables saving and adds a
     * field-2 tracer report after a successful save.
     */
    private boolean coverChanged = false;
    private LinearLayout coverLayout;
    private CropParams cropParams;
    private EditText descEdit;
    private boolean descChanged = false;
    private LowMemImageView groupImage;
    private GroupDetailBo groupDetail;
    private String groupId;
    private EditText nameEdit;
    private boolean nameChanged = false;
    /**
     * Uploads the cropped bitmap and reports back through onAvatarResult.
     */
    private UploadAvatarPresenter avatarPresenter = null;
    /**
     * Comma-separated codes of edited fields: "1" name, "2" cover, "3" description. Each code is
     * added at most once, e.g. editing the name and then uploading a cover yields "1,2".
     */
    private String changedFields = "";

    private TextView saveButton;

    /**
     * Runs every async result on the main thread so views can be touched; callbacks fill only
     * what, arg1 and obj.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                default:
                    return;
                case 2:
                    GroupInfoEditActivity.this.hideLoading();
                    // On a successful fetch with a null body nothing is filled in and the loading
                    // view is already hidden.
                    if (message.arg1 == 1) {
                        GroupInfoEditActivity.this.groupDetail = ((GroupDetailBo) message.obj);
                        GroupDetailBo localGroupDetailBo = GroupInfoEditActivity.this.groupDetail;
                        if (localGroupDetailBo != null) {
                            if (!TextUtils.isEmpty(localGroupDetailBo.userInfo.icon)) {
                                GroupInfoEditActivity.this.groupImage.displayImage(localGroupDetailBo.userInfo.icon, R.drawable.fam_defaule_cover);
                            }
                            // Makes the cover a square as wide as the screen.
                            ViewGroup.LayoutParams localLayoutParams = GroupInfoEditActivity.this.groupImage.getLayoutParams();
                            localLayoutParams.width = DimenUtils.getScreenWidth();
                            localLayoutParams.height = localLayoutParams.width;
                            GroupInfoEditActivity.this.groupImage.setLayoutParams(localLayoutParams);
                            GroupInfoEditActivity.this.descEdit.setText(localGroupDetailBo.desc);
                            GroupInfoEditActivity.this.nameEdit.setText(localGroupDetailBo.userInfo.userNickName);
                            GroupInfoEditActivity.this.nameEdit.setSelection(GroupInfoEditActivity.this.nameEdit.getText().length());
                            // Watchers are added only after setText, so filling in the loaded
                            // values does not mark the fields as changed. Name is capped at 20
                            // characters, description at 100, each compared against its loaded
                            // value.
                            GroupInfoEditActivity.this.nameEdit.addTextChangedListener(new MagicTextLengthWatcher(20, localGroupDetailBo.userInfo.userNickName, 1));
                            GroupInfoEditActivity.this.descEdit.addTextChangedListener(new MagicTextLengthWatcher(100, localGroupDetailBo.desc, 2));
                            return;
                        }
                    } else {
                        showToastRes(R.string.network_unstable);
                        return;
                    }
                    break;
                case 3:
                    GroupInfoEditActivity.this.hideLoading();
                    if (message.arg1 == 1) {
                        if (GroupInfoEditActivity.this.descChanged) {
                            // One tracer event is sent per changed field, with field 3
                            // description, 1 name, 2 cover.
                            BaseTracer localBaseTracer2 = new BaseTracerImpl("kewl_fam008");
                            localBaseTracer2.put("field", 3);
                            localBaseTracer2.put("sex", AccountManager.getInstance().getCurrentAccount().sex).report();
                        }
                        if (GroupInfoEditActivity.this.nameChanged) {
                            BaseTracer localBaseTracer1 = new BaseTracerImpl("kewl_fam008");
                            localBaseTracer1.put("field", 1);
                            localBaseTracer1.put("sex", AccountManager.getInstance().getCurrentAccount().sex).report();
                        }
                        if (GroupInfoEditActivity.this.coverChanged) {
                            BaseTracer localBaseTracer = new BaseTracerImpl("kewl_fam008");
                            localBaseTracer.put("field", 2);
                            localBaseTracer.put("sex", AccountManager.getInstance().getCurrentAccount().sex).report();
                        }
                        showToastRes(R.string.group_info_update_success);
                        Intent localIntent = new Intent();
                        localIntent.putExtra("group", GroupInfoEditActivity.this.groupDetail);
                        // -1 is Activity.RESULT_OK; the caller gets the edited group under the
                        // "group" extra.
                        GroupInfoEditActivity.this.setResult(-1, localIntent);
                        GroupInfoEditActivity.this.finish();
                        return;
                    }
                    Object localObject = message.obj;
                    // On failure obj may carry an Integer server code; 411 and 432 get their own
                    // toasts, any other code or a non-Integer falls through to the generic network
                    // error.
                    if ((localObject != null) && ((localObject instanceof Integer))) {
                        switch (((Integer) localObject).intValue()) {
                            case 411:
                                showToastRes(R.string.name_hint);
                                return;
                            case 432:
                                showToastRes(R.string.group_sensitive);
                                return;
                        }
                        showToastRes(R.string.message_for_network_error);
                        return;
                    }
                    showToastRes(R.string.message_for_network_error);
                    return;
                case 1:
                    GroupInfoEditActivity.this.hideLoading();
                    if (message.arg1 == 1) {
                        // The cover upload succeeded, so "2" is added to changedFields: it becomes
                        // "2" if empty or gets ",2" appended, e.g. "1" becomes "1,2".
                        if (!GroupInfoEditActivity.this.changedFields.contains("2")) {
                            if (GroupInfoEditActivity.this.changedFields.length() == 0) {
                                GroupInfoEditActivity.this.changedFields += "2";
                                return;
                            }
                            GroupInfoEditActivity.this.changedFields = (GroupInfoEditActivity.this.changedFields + "," + "2");
                        }
                        return;
                    }
                    GroupInfoEditActivity.showToastMessage(ToastManager.buildErrorMessage("327684", "change image failed."));
                    return;
            }

        }
    };

    static {
        Factory localFactory = new Factory("GroupInfoEditActivity.java", GroupInfoEditActivity.class);
        ON_CLICK_STATIC_PART = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupInfoEditActivity", "android.view.View", "v", "", "void"), 234);
    }

    /**
     * Gets a Bitmap from the cropped image's Uri, shows it at once as the cover and starts the
     * upload; the loading view opened here is hidden when the avatar result reaches the handler as
     * what 1.
     */
    private void applyCroppedImage(Uri paramUri) {
        showLoading();
        Bitmap localBitmap = BitmapUtil.a(BloodEyeApplication.getInstance(), paramUri);
        this.groupImage.setImageBitmap(localBitmap);
        this.groupImage.invalidate();
        this.avatarPresenter.uploadAvatarFromBitmap(localBitmap);
    }

    /**
     * Opens the editor for the group id in the "gid" extra; the caller's onActivityResult receives
     * requestCode with the updated group when a save succeeds.
     */
    public static void launch(Activity paramActivity, String paramString, int paramInt) {
        Intent localIntent = new Intent();
        localIntent.setClass(paramActivity, GroupInfoEditActivity.class);
        localIntent.putExtra("gid", paramString);
        paramActivity.startActivityForResult(localIntent, paramInt);
    }

    /**
     * Enables and highlights the save button once any of the three fields has changed; nothing in
     * this class disables it again.
     */
    private void onClose() {
        if ((this.coverChanged) || (this.descChanged) || (this.nameChanged)) {
            this.saveButton.setClickable(true);
            this.saveButton.setEnabled(true);
            this.saveButton.setTextColor(getResources().getColor(R.color.ranking_list_home_tab_textcolor_selected));
        }
    }

    /**
     * Hands the activity's crop settings, created in onCreate, to the crop helper.
     */
    @Override
    public final CropParams c() {
        return this.cropParams;
    }

    @Override
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // Any result other than -1 is ignored. Request 128 is passed straight to CropHelper.a,
        // while 127 first marks the cover as changed and enables saving before doing the same.
        if (paramInt2 == -1) {
            if (paramInt1 == 128) {
                CropHelper.a(this, paramInt1, paramInt2, paramIntent);
            }
        } else {
            return;
        }
        if (paramInt1 == 127) {
            this.coverChanged = true;
            onClose();
            CropHelper.a(this, paramInt1, paramInt2, paramIntent);
        }
    }

    @Override
    public void onClick(View paramView) {
        // The join point is made before the switch so the finally block reports the click even
        // when a branch returns early.
        JoinPoint localJoinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, paramView);
        try {
            int i = paramView.getId();
            switch (i) {
                default:
                    return;
                case R.id.edit_group_img:
                    // The dialog's callback does nothing; the chosen picture comes back through
                    // onActivityResult and the CropHandler methods.
                    DialogUtils.showChangeHeadDialog(this.activity, this.cropParams, new AsyncActionCallback() {
                        @Override
                        public final void onResult(int paramInt, Object paramObject) {
                        }
                    }).show();
                    return;
                case R.id.group_edit_save:
                    String name = this.nameEdit.getText().toString();
                    // Newlines become spaces before trimming, so "  Fam\nClub " is saved as "Fam
                    // Club". Checks run in order: empty name, bad words in name, empty
                    // description, bad words in description, group not yet loaded; the first
                    // failure shows a toast and stops.
                    String desc = this.descEdit.getText().toString().replaceAll("\n", " ");
                    String trimmedName = name.replaceAll("\n", " ").trim();
                    String trimmedDesc = desc.trim();
                    if (TextUtils.isEmpty(trimmedName)) {
                        showToastRes(R.string.input_groupname_empty);
                        return;
                    }
                    if (WordChecker.getInstance().checkText(trimmedName, "")) {
                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.contain_bad_words, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (TextUtils.isEmpty(trimmedDesc)) {
                        showToastRes(R.string.input_groupdesc_empty);
                        return;
                    }
                    if (WordChecker.getInstance().checkText(trimmedDesc, "")) {
                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.contain_bad_words, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (this.groupDetail == null) {
                        showToastRes(R.string.network_unstable);
                        return;
                    }
                    showLoading();
                    // The loaded GroupDetailBo is edited in place, so the same object is returned
                    // to the caller after a successful save.
                    this.groupDetail.setGroupName(trimmedName);
                    this.groupDetail.desc = trimmedDesc;
                    GroupPresenter.getInstance().updateGroupInfo(this.groupDetail, this.changedFields, new AsyncActionCallback() {
                        @Override
                        public final void onResult(int paramInt, Object paramObject) {
                            Message message = Message.obtain();
                            message.obj = paramObject;
                            message.what = 3;
                            message.arg1 = paramInt;
                            handler.sendMessage(message);
                        }
                    });
                    return;
                // The back button falls through to finish(); ids not listed return without
                // finishing.
                case R.id.img_left:
            }
            finish();
            return;
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(localJoinPoint);
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_group_edit);
        this.groupId = getIntent().getStringExtra("gid");
        this.activity = this;
        this.avatarPresenter = new UploadAvatarPresenter(this.activity, this);
        this.cropParams = new CropParams(BloodEyeApplication.getInstance());
        this.backButton = ((ImageView) findViewById(R.id.img_left));
        this.groupImage = ((LowMemImageView) findViewById(R.id.edit_group_img));
        this.coverLayout = ((LinearLayout) findViewById(R.id.group_change_cover_layout));
        this.saveButton = ((TextView) findViewById(R.id.group_edit_save));
        this.nameEdit = ((EditText) findViewById(R.id.edit_group_name));
        this.descEdit = ((EditText) findViewById(R.id.edit_group_desc));
        // Save starts disabled and is enabled only by onClose after an edit.
        this.saveButton.setClickable(false);
        this.saveButton.setEnabled(false);
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.groupImage.setOnClickListener(this);
        // The loading view stays up until the fetch result is handled as what 2.
        showLoading();
        GroupPresenter.getInstance().fetchGroupInfo(this.groupId, new AsyncActionCallback() {
            @Override
            public final void onResult(int paramInt, Object paramObject) {
                Message localMessage = Message.obtain();
                localMessage.obj = paramObject;
                localMessage.what = 2;
                localMessage.arg1 = paramInt;
                handler.sendMessage(localMessage);
            }
        });
    }

    @Override
    public final void b() {
        // Shown when cropping is canceled; no flag or field is reset.
        ToastUtils.show(BloodEyeApplication.getInstance(), "Crop canceled!", Toast.LENGTH_LONG);
    }

    @Override
    public final void b(Uri paramUri) {
        applyCroppedImage(paramUri);
    }

    @Override
    public final void a(String paramString) {
        ToastUtils.show(BloodEyeApplication.getInstance(), "Crop failed: " + paramString, Toast.LENGTH_LONG);
    }

    @Override
    public final void a(Uri paramUri) {
        if (!this.cropParams.l) {
            applyCroppedImage(paramUri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the editor whenever the group's shield flag from LetterDispatcher is 1, checked
        // on every resume.
        Integer localInteger = LetterDispatcher.getInstance().getShieldFlag(this.groupId);
        if ((localInteger != null) && (localInteger.intValue() == 1)) {
            finish();
        }
    }

    @Override
    public final void onAvatarResult(int paramInt, Object paramObject) {
        // The upload outcome is forwarded as what 1 with arg1 1 on success and 2 on failure; on
        // success obj is cast to String and stored as the group avatar when the group has already
        // loaded.
        if (this.handler == null) {
            return;
        }
        Message localMessage = this.handler.obtainMessage();
        localMessage.what = 1;
        if (paramInt == 1) {
            localMessage.arg1 = 1;
            if (this.groupDetail != null) {
                this.groupDetail.setGroupAvatar((String) paramObject);
            }
            this.handler.sendMessage(localMessage);
            return;
        }
        localMessage.arg1 = 2;
        this.handler.sendMessage(localMessage);
    }

    @Override
    public final void onUpdateFinished() {
    }

    @Override
    public final void a(Intent paramIntent) {
        // Starts the given intent with request code 127, which onActivityResult treats as a cover
        // change.
        startActivityForResult(paramIntent, 127);
    }

    /**
     * Caps an EditText's length, marks its field as changed when the text differs from the loaded
     * value, and adds the field's code to changedFields. fieldType 1 is the name; any other value
     * is recorded as description code "3".
     */
    public class MagicTextLengthWatcher
            implements TextWatcher {
        /**
         * Index just past the most recently inserted text, set in onTextChanged; trimming deletes
         * backwards from here.
         */
        private int changeEnd = 0;
        private int fieldType;
        private int maxLength;
        private String original;

        public MagicTextLengthWatcher(int maxLength, String original, int fieldType) {
            this.fieldType = fieldType;
            // A negative limit is treated as 0.
            if (maxLength >= 0) {
                this.maxLength = maxLength;
            } else {
                this.maxLength = 0;
            }
            this.original = original;
        }

        @Override
        public void afterTextChanged(Editable paramEditable) {
            int i = 0;
            // Counts the characters and, while over the limit, deletes the character just before
            // changeEnd. Example: limit 20, 20 characters, 3 pasted at index 5 gives changeEnd 8,
            // so indices 7, 6 and 5 are removed and the length returns to 20. The loop stops once
            // changeEnd reaches 0 even if still too long.
            for (; ; ) {
                int j = paramEditable.length();
                int k = 0;
                while (k < j) {
                    paramEditable.charAt(k);
                    i += 1;
                    k += 1;
                }
                if ((i <= this.maxLength) || (this.changeEnd <= 0)) {
                    break;
                }
                this.changeEnd -= 1;
                paramEditable.delete(this.changeEnd, this.changeEnd + 1);
                i = 0;
            }
            // A null original never sets the changed flag; restoring the original text does not
            // clear a flag already set.
            if ((this.original != null) && (!this.original.equals(paramEditable.toString()))) {
                if (this.fieldType == 1) {
                    nameChanged = true;
                } else if (fieldType == 2) {
                    descChanged = true;
                }
                GroupInfoEditActivity.this.onClose();
            }
            // The field code is added on every call, whether or not the text differs from the
            // original; contains() keeps each code from being added twice.
            if (fieldType == 1) {
                if (!changedFields.contains("1")) {
                    if (changedFields.length() == 0) {
                        GroupInfoEditActivity.this.changedFields += "1";
                        return;
                    }
                    GroupInfoEditActivity.this.changedFields = (GroupInfoEditActivity.this.changedFields + "," + "1");
                }
            } else if (!changedFields.contains("3")) {
                if (changedFields.length() == 0) {
                    GroupInfoEditActivity.this.changedFields += "3";
                    return;
                }
                GroupInfoEditActivity.this.changedFields = (GroupInfoEditActivity.this.changedFields + "," + "3");
                return;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        }

        @Override
        public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
            // start + count is the end of the newly inserted text, e.g. 3 characters typed at
            // index 5 gives 8.
            this.changeEnd = (paramInt1 + paramInt3);
        }
    }
}

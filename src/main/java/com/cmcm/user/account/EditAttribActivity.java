/*
 * Runs the profile editor: it loads the current account from the server, shows it in editable
 * fields, switches, a photo grid and a video slot, and sends the edited copy back on save. The
 * load in onClose copies the shared account from AccountManager into accountInfo, and every edit
 * changes only that copy until saveProfile sends it. Uploads, deletes and cover changes come back
 * through callbacks as messages to messageHandler, which updates accountInfo, the grid adapters
 * and the shared account together. Cropped avatar images arrive through the CropHandler callbacks
 * and are uploaded by UploadAvatarPresenter, whose result is turned into message 5. EventBus is
 * registered in onCreate and unregistered in onDestroy, so video upload events reach
 * onEventMainThread only while the screen exists.
 */
package com.cmcm.user.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.shortvideo.presenter.NormalVidInfo;
import com.cmcm.user.ToastManager;
import com.cmcm.user.account.social.model.db.DBSnsAcPo;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.adapter.EditInterestsAdapter;
import com.cmcm.user.adapter.EditPosterImgAdapter;
import com.cmcm.user.adapter.EditPosterVideoAdapter;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.model.LoginManager;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FlowTagLayout;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.db.DBInstanceController;
import com.torrovex.tasksystem.TaskManager;
import com.torrovex.tasksystem.TaskRequestManager;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public class EditAttribActivity extends BaseActivity implements View.OnClickListener, UploadAvatarPresenter.OnUpdateAvatarListener, CropHandler {

	/**
	 * 事件来源
	 * */
	int sourceType;

	/**
	 * Working copy of the profile, rebuilt by each load in onClose; it stays null until the first
	 * load finishes, so handlers that read it assume that load has run.
	 */
	AccountInfo accountInfo;
	MyAlertDialog alertDialog;
	/**
	 * Built from HTML once, on the first sensitive-word rejection in saveProfile, and reused as
	 * the nickname hint after that.
	 */
	CharSequence blankUsernameHint;
	EditText nicknameInput;
	EditText signInput;
	ImageView nicknameClearView;
	private View interestAddView;
	private View genderLayout;
	TextView genderText;
	private TextView titleRightText;
	private View birthdayLayout;
	private View workLayout;
	private View schoolLayout;
	private TextView workContentText;
	private TextView schoolContentText;
	TextView birthdayText;
	private RecyclerView posterListView;
	private RecyclerView videoListView;
	private ImageView interestSwitchView;
	private ImageView birthdaySwitchView;
	private ImageView distanceSwitchView;
	private ImageView workSwitchView;
	private ImageView schoolSwitchView;
	private View workSwitchLayout;
	private View schoolSwitchLayout;
	private FlowTagLayout interestTagLayout;
	CropParams cropParams;
	private EditPosterImgAdapter posterImgAdapter;
	private EditPosterVideoAdapter posterVideoAdapter;
	private EditInterestsAdapter interestsAdapter;
	DatePickerDialog birthdayPicker;
	private TextView videoLevelText;
	private RelativeLayout avatarLinkLayout;
	private TextView linkUrlText;
	private Dialog tipDialog;
	private MagicTextLengthWatcher nicknameWatcher;
	private MagicTextLengthWatcher signWatcher;
	/**
	 * Points at this activity; it is set in onCreate and used as the Context for adapters, dialogs
	 * and toasts.
	 */
	EditAttribActivity context;

	Boolean isSaving = Boolean.FALSE;
	/**
	 * Set by markProfileChanged; while true, the delayed reload through message 8 is skipped so
	 * unsaved edits are not overwritten.
	 */
	boolean profileChanged = false;
	boolean nicknameEdited = false;
	boolean signEdited = false;
	/**
	 * Guards saveProfile against a second submit; set just before the nickname check request is
	 * sent and cleared by message 1.
	 */
	boolean isSubmitting = false;
	/**
	 * Sent as the "kid" value of the field-2 report on save when it is above zero.
	 */
	int fieldEditCount = 0;
	boolean defaultFlag = true;
	/**
	 * Empty until a date is picked through applyBirthday; saveProfile copies it into the outgoing
	 * profile only when it is non-empty, so a profile loaded with no birthday is not sent the
	 * displayed 1990-01-01.
	 */
	String birthdayString = "";
	/**
	 * Birth date used by the picker and the adult check, with a 1-based month; it defaults to
	 * 1990-01-01 and is overwritten when the loaded birthday parses.
	 */
	int birthYear = 1990;
	int birthMonth = 1;
	int birthDay = 1;
	/**
	 * 头像上传
	 */
	private UploadAvatarPresenter avatarPresenter = null;

	// 显示不同的界面
	private boolean facebookBound = false;

	/**
	 * 处理视频期间禁止返回
	 */
	boolean canExit = true;

	/**
	 * Applies the results of server actions on the main thread, keyed by message.what, where arg1
	 * == 1 means success. Cases 3 to 7 update accountInfo, the adapters and then AccountManager's
	 * current account, so all three stay in step. Case 8 reloads the profile.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			// 图片列表中的添加项
			Integer addImageItem = 2;
			// addImageItem is declared as Integer rather than int so that
			// items.remove(addImageItem) calls remove(Object) and deletes the add tile. With an
			// int it would call remove(int) and drop whatever sits at index 2.
			switch (message.what) {
				case 1:
					hideLoading();
					isSubmitting = false;
					finish();
					break;
				case 3:
					// 删除视频
					hideLoading();
					canExit = true;
					if (message.arg1 == 1) {
						if (posterVideoAdapter.items.size() == 1) {
							posterVideoAdapter.items.remove(0);
						}

						if (posterVideoAdapter.items.size() == 0) {
							posterVideoAdapter.items.add(Integer.valueOf(1));
						}
						posterVideoAdapter.notifyDataSetChanged();

						// In posters, an entry at index 0 without noCaption is the profile video,
						// so only that entry is dropped here and the photos stay.
						if (accountInfo.posters.size() > 0 && !accountInfo.posters.get(0).noCaption) {
							accountInfo.posters.remove(0);
							// 更新AccountManager
							AccountManager.getInstance().getCurrentAccount().face = accountInfo.face;
							AccountManager.getInstance().getCurrentAccount().bigFace = accountInfo.bigFace;
							AccountManager.getInstance().getCurrentAccount().posters = accountInfo.posters;
						}
					} else {
						showToastRes(R.string.network_unstable);
					}
					break;
				case 4:
					// 完成发布视频
					hideLoading();
					canExit = true;
					if (message.arg1 == 1) {
						posterVideoAdapter.items.clear();
						posterVideoAdapter.items.add((AccountInfo.PosterItem) message.obj);
						posterVideoAdapter.notifyDataSetChanged();
						if (accountInfo.posters.size() > 0 && !accountInfo.posters.get(0).noCaption) {
							accountInfo.posters.remove(0);
						}
						accountInfo.posters.add(0, (AccountInfo.PosterItem) message.obj);
						// 更新AccountManager
						AccountManager.getInstance().getCurrentAccount().face = accountInfo.face;
						AccountManager.getInstance().getCurrentAccount().bigFace = accountInfo.bigFace;
						AccountManager.getInstance().getCurrentAccount().posters = accountInfo.posters;
					} else {
						showToastRes(R.string.network_unstable);
					}

					break;
				case 5:
					// 新增Poster item返回结果
					hideLoading();
					if (message.arg1 == 1) {
						accountInfo.posters = (ArrayList<AccountInfo.PosterItem>) message.obj;
						// 更新AccountManager
						AccountManager.getInstance().getCurrentAccount().face = accountInfo.face;
						AccountManager.getInstance().getCurrentAccount().bigFace = accountInfo.bigFace;
						AccountManager.getInstance().getCurrentAccount().posters = accountInfo.posters;
						// Re-fetches the profile after 5 s through message 8, so server-side
						// changes to the new poster are picked up. Message 8 is ignored once the
						// activity is finishing or destroyed, or while the profile has unsaved edits.
						messageHandler.sendEmptyMessageDelayed(8, 5000L);
						AccountInfo.PosterItem newItem = accountInfo.posters.get(accountInfo.posters.size() - 1);
						// The grid holds at most 8 entries, counting the add tile. With 6 photos
						// and the tile (7), the tile is removed (6), the photo is added (7), and
						// the tile comes back (8). With 7 photos and the tile, the new photo fills
						// the eighth place and no tile is re-added.
						if (posterImgAdapter.items.contains(addImageItem)) {
							posterImgAdapter.items.remove(addImageItem);
						}
						posterImgAdapter.items.add(newItem);
						if (posterImgAdapter.items.size() < 8) {
							posterImgAdapter.items.add(addImageItem);
						}
						posterImgAdapter.notifyDataSetChanged();
						onReplay2();

						TaskManager.getInstance();
						// The task is consumed only while the task manager reports task 3 as
						// pending.
						if (TaskManager.hasTask(3) && context != null) {
							TaskRequestManager.getInstance().consumeTask(AccountManager.getInstance().getUserId(), "3", hashCode(), null);
						}

					} else {
						// toast
						final SpannableStringBuilder sb = ToastManager.buildErrorMessage("327684", "change image failed.");
						if (!isFinishing()) {
							try {
								ToastManager.getInstance().show(EditAttribActivity.this, sb, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Commons.showFeedback(EditAttribActivity.this, 1, sb.toString());
									}
								});
							} catch (Exception e2) {
							}
						}
					}
					break;
				case 6:
					// 设为封面返回结果
					hideLoading();
					if (message.arg1 == 1) {
						accountInfo.face = ((AccountInfo.PosterItem) message.obj).poster;
						accountInfo.bigFace = ((AccountInfo.PosterItem) message.obj).bigPoster;

						for (int i = 0; i < accountInfo.posters.size(); ++i) {
							if (accountInfo.posters.get(i).equals(message.obj)) {
								accountInfo.posters.remove(i);
								accountInfo.posters.add(0, (AccountInfo.PosterItem) message.obj);
								break;
							}
						}
						Object coverItem = message.obj;
						for (int i = 0; i < posterImgAdapter.items.size(); ++i) {
							if (posterImgAdapter.items.get(i).equals(coverItem)) {
								posterImgAdapter.items.remove(i);
								posterImgAdapter.items.add(0, coverItem);
								break;
							}
						}
						posterImgAdapter.notifyDataSetChanged();
						AccountManager.getInstance().getCurrentAccount().face = accountInfo.face;
						AccountManager.getInstance().getCurrentAccount().bigFace = accountInfo.bigFace;
						AccountManager.getInstance().getCurrentAccount().posters = accountInfo.posters;
						updateAvatarLinkVisibility(accountInfo.posters);
					} else {
						ToastUtils.showResId(context, R.string.network_unstable, Toast.LENGTH_LONG);
					}
					break;
				case 7:  // 删除Poster item返回结果
					// Photo deletion result: after removal, a grid of 8 photos with no tile drops
					// to 7, so the add tile is appended to make 8 again.
					hideLoading();
					if (message.arg1 == 1) {
						accountInfo.posters.remove(message.obj);
						Object deletedItem = message.obj;
						if (posterImgAdapter.items.contains(deletedItem)) {
							posterImgAdapter.items.remove(deletedItem);
							if (posterImgAdapter.items.size() == 7 && !posterImgAdapter.items.contains(addImageItem)) {
								posterImgAdapter.items.add(addImageItem);
							}
							posterImgAdapter.notifyDataSetChanged();
						}
						// The cover falls back to whatever poster is now first.
						accountInfo.face = accountInfo.posters.get(0).poster;
						accountInfo.bigFace = accountInfo.posters.get(0).bigPoster;
						onReplay2();
						AccountManager.getInstance().getCurrentAccount().face = accountInfo.face;
						AccountManager.getInstance().getCurrentAccount().bigFace = accountInfo.bigFace;
						AccountManager.getInstance().getCurrentAccount().posters = accountInfo.posters;
						updateAvatarLinkVisibility(accountInfo.posters);
					} else {
						ToastUtils.showResId(context, R.string.network_unstable, Toast.LENGTH_LONG);
					}
					break;
				case 8:
					// Delayed reload triggered by case 5; it is dropped once the screen is going
					// away or has unsaved edits.
					if (isFinishing() || isDestroyed() || profileChanged) {
						return;
					}
					onClose();
					break;

			}
		}
	};

	/**
	 * Drops the activity's alert dialog reference so showFbForbidDialog can build a new one; the
	 * return value is always null.
	 */
	static MyAlertDialog clearAlertDialog(EditAttribActivity activity) {
		activity.alertDialog = null;
		return null;
	}

	/**
	 * Clears the activity's reference to the birthday picker; the return value is always null.
	 */
	static DatePickerDialog clearBirthdayPicker(EditAttribActivity activity) {
		activity.birthdayPicker = null;
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views and listeners are wired first, and the profile load through onClose comes near the
		// end, because its callback fills the adapters and text fields created above.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_attrib);
		cropParams = new CropParams(BloodEyeApplication.getInstance());

		context = this;
		sourceType = getIntent().getIntExtra("key_source", 0);

		avatarPresenter = new UploadAvatarPresenter(this, this);

		findViewById(R.id.left_area).setOnClickListener(new EditAttribActivityBackClickListener(this));
		TextView mainTitle = (TextView) findViewById(R.id.title_left);
		mainTitle.setVisibility(View.GONE);
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.edit_attrib);
		titleRightText = ((TextView) findViewById(R.id.title_right));
		titleRightText.setText(R.string.edit_save);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setOnClickListener(new EditAttribActivitySaveClickListener(this));
		titleRightText.setTextAppearance(this, R.style.ProfileSaveUnChanged);

		((TextView) findViewById(R.id.birthday_tip)).setText("(" + getString(R.string.edit_info_birthday_tip) + ")");
		birthdayLayout = findViewById(R.id.id_birthday);
		birthdayText = (TextView) findViewById(R.id.edit_attr_tv_birthday);
		signInput = (EditText) findViewById(R.id.edit_sign);
		nicknameClearView = (ImageView) findViewById(R.id.edit_attrib_nickname_clear);
		nicknameClearView.setOnClickListener(new EditAttribActivityNicknameClearClickListener(this));

		nicknameInput = (EditText) findViewById(R.id.edit_user_name);

		nicknameInput.addTextChangedListener(new EditAttribActivityNicknameTextWatcher(this));
		nicknameInput.setOnFocusChangeListener(new EditAttribActivityNicknameFocusListener(this));
		birthdayLayout.setOnClickListener(new EditAttribActivityBirthdayClickListener(this));

		birthdaySwitchView = (ImageView) findViewById(R.id.edit_attr_show_bir);
		interestSwitchView = (ImageView) findViewById(R.id.edit_attr_show_interest);
		distanceSwitchView = (ImageView) findViewById(R.id.edit_attr_show_distance);
		schoolSwitchView = (ImageView) findViewById(R.id.edit_attr_show_school);
		workSwitchView = (ImageView) findViewById(R.id.edit_attr_show_work);

		birthdaySwitchView.setOnClickListener(this);
		interestSwitchView.setOnClickListener(this);
		distanceSwitchView.setOnClickListener(this);
		schoolSwitchView.setOnClickListener(this);
		workSwitchView.setOnClickListener(this);
		genderText = (TextView) findViewById(R.id.tv_gender);
		genderLayout = findViewById(R.id.id_gender);
		genderLayout.setOnClickListener(this);
		workLayout = findViewById(R.id.edit_work_layout);
		workContentText = (TextView) findViewById(R.id.edit_work_content);
		schoolLayout = findViewById(R.id.edit_school_layout);
		schoolContentText = (TextView) findViewById(R.id.edit_school_content);
		schoolLayout.setOnClickListener(this);
		workLayout.setOnClickListener(this);
		schoolSwitchLayout = findViewById(R.id.school_switch_layout);
		workSwitchLayout = findViewById(R.id.work_switch_layout);

		// 没获取到工作/学校，则主页展示布局隐藏
		if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().work)) {
			workLayout.setVisibility(View.GONE);
			workSwitchLayout.setVisibility(View.GONE);
		}

		// 没获取到工作/学校，则主页展示布局隐藏
		if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().school)) {
			schoolLayout.setVisibility(View.GONE);
			schoolSwitchLayout.setVisibility(View.GONE);
		}

		interestTagLayout = (FlowTagLayout) findViewById(R.id.edit_interest_layout);
		posterListView = (RecyclerView) findViewById(R.id.edit_poster_listview);
		posterListView.setLayoutManager(new GridLayoutManager(context, 4));
		videoListView = (RecyclerView) findViewById(R.id.edit_video_listview);
		videoListView.setLayoutManager(new GridLayoutManager(context, 4));

		// The video row is one grid row high. For example, if the screen is 1080 px wide,
		// dpToPx(15) gives 45 and dpToPx(6) gives 18, then the height is (1080 - 45) / 4 + 18 =
		// 258 + 18 = 276 px, using integer division.
		ViewGroup.LayoutParams videoViewParams = videoListView.getLayoutParams();
		videoViewParams.height =
				(DimenUtils.getScreenWidth() - DimenUtils.dpToPx(3 * 5.0f))
						/ 4 + DimenUtils.dpToPx(2 * 3.0f);
		videoListView.setLayoutParams(videoViewParams);

		interestsAdapter = new EditInterestsAdapter(context, 1);
		interestsAdapter.listener = new EditAttribActivityInterestDeleteListener(this);

		posterVideoAdapter = new EditPosterVideoAdapter(context, new EditAttribActivityVideoPosterClickListener(this));

		posterImgAdapter = new EditPosterImgAdapter(context, new EditAttribActivityPhotoPosterClickListener(this));

		posterListView.setAdapter(posterImgAdapter);
		videoListView.setAdapter(posterVideoAdapter);

		interestTagLayout.setAdapter(interestsAdapter);
		interestAddView = findViewById(R.id.edit_interest_add);
		interestAddView.setOnClickListener(this);
		videoLevelText = (TextView) findViewById(R.id.edit_video_level);
		// The privilege level text is always filled with "40".
		videoLevelText.setText(getString(R.string.user_video_privileges_level, "40"));

		avatarLinkLayout = (RelativeLayout) findViewById(R.id.avatar_link);
		linkUrlText = (TextView) findViewById(R.id.link_url);
		linkUrlText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		linkUrlText.getPaint().setAntiAlias(true);
		linkUrlText.setOnClickListener(new EditAttribActivityLinkUrlClickListener(this));
		onClose();

		BaseTracer tracerRole2 = new BaseTracerImpl("kewl_work_shchool");
		tracerRole2.put("kid", 1);
		tracerRole2.report();

		BaseTracer tracerFeatures2 = new BaseTracerImpl("kewl_work_shchool");
		tracerFeatures2.put("kid", 3);
		tracerFeatures2.report();

		EventBus.getDefault().register(this);

	}

	/**
	 * Loads the profile and fills every field. Loading shows first, and the server result replaces
	 * the shared account only when its userId matches the signed-in user. The UI is then rebuilt
	 * on the main thread from a copy of the shared account, so a failed or mismatched fetch still
	 * redraws from the existing account. It is called from onCreate and from message 8.
	 */
	private void onClose() {
		showLoading();
		AccountActionUtil.getProfile(AccountManager.getInstance().getUserId(), 1, new AsyncActionCallback() {
			@Override
			public final void onResult(int resultCode, Object objParam) {
				// Only a successful result is stored; any other code leaves the shared account as
				// it was.
				if (resultCode == 1) {
					AccountInfo info = (AccountInfo) objParam;
					if (AccountManager.getInstance().getUserId().equals(info.userId)) {
						// Carries over the locally kept location pair, so a fresh server profile does
						// not reset it.
						info.latitude = AccountManager.getInstance().getCurrentAccount().latitude;
						info.longitude = AccountManager.getInstance().getCurrentAccount().longitude;

						AccountManager.getInstance().setCurrentAccount(info);
					}
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						// A copy is edited so that the shared account changes only through the
						// message handler or a completed save.
						accountInfo = AccountManager.getInstance().getCurrentAccount().copy();

						//Birthday
						String dateString = accountInfo.birthday;
						if (!TextUtils.isEmpty(dateString)) {
							birthdayText.setText(dateString);
							try {
								// Expects "year-month-day". For "1995-07-20" the fields become
								// 1995, 7 and 20. A string that splits into some other number of
								// parts leaves the previous values, and a non-numeric part resets
								// all three to 1990, 1 and 1.
								String[] params = dateString.split("-");
								if (params.length == 3) {
									birthYear = Integer.parseInt(params[0]);
									birthMonth = Integer.parseInt(params[1]);
									birthDay = Integer.parseInt(params[2]);
								}
							} catch (Exception e) {
								e.printStackTrace();
								birthYear = 1990;
								birthMonth = 1;
								birthDay = 1;
							}

						} else {
							birthdayText.setText("1990-01-01");
						}

						//Username
						nicknameInput.removeTextChangedListener(nicknameWatcher);
						nicknameInput.setText(accountInfo.nickname);
						nicknameInput.setSelection(nicknameInput.getText().length());
						// Replaces the watcher on every refresh, so only one is active and it holds
						// the original text from the latest load.
						nicknameWatcher = new MagicTextLengthWatcher(20, accountInfo.nickname, 1);
						nicknameInput.addTextChangedListener(nicknameWatcher);

						// The signature field is filled from and saved to accountInfo.accessToken,
						// capped at width 600 with every character counting 1.
						signInput.removeTextChangedListener(signWatcher);
						signInput.setText(accountInfo.accessToken);
						signWatcher = new MagicTextLengthWatcher(600, accountInfo.accessToken, 2);
						signInput.addTextChangedListener(signWatcher);

						//Gender
						if (accountInfo.sex.equals("1")) {
							genderText.setText(R.string.male);
						} else if (accountInfo.sex.equals("0")) {
							genderText.setText(R.string.female);
						} else {
							genderText.setText(R.string.secret);
						}

						// Each switch keeps its on/off state as a Boolean tag, which
						// updateSwitchIcon reads and onClick flips along with the matching
						// accountInfo flag.
						interestSwitchView.setTag(accountInfo.showInterest);
						birthdaySwitchView.setTag(accountInfo.showBirthday);
						workSwitchView.setTag(accountInfo.showWork);
						schoolSwitchView.setTag(accountInfo.showSchool);
						distanceSwitchView.setTag(accountInfo.showDistance);

						updateSwitchIcon(interestSwitchView);
						updateSwitchIcon(birthdaySwitchView);
						updateSwitchIcon(schoolSwitchView);
						updateSwitchIcon(workSwitchView);
						updateSwitchIcon(distanceSwitchView);

						//photo wall images
						posterImgAdapter.items.clear();
						for (int i = 0; i < accountInfo.posters.size(); i++) {
							if (accountInfo.posters.get(i).noCaption) {
								posterImgAdapter.items.add(accountInfo.posters.get(i));
							}
						}
						if (posterImgAdapter.items.size() < 8) {
							posterImgAdapter.items.add(Integer.valueOf(2));
						}
						posterImgAdapter.notifyDataSetChanged();

						posterVideoAdapter.items.clear();
						if (accountInfo.posters.size() > 0 && !accountInfo.posters.get(0).noCaption) {
							posterVideoAdapter.items.add(accountInfo.posters.get(0));
						}
						if (posterVideoAdapter.items.size() == 0) {
							posterVideoAdapter.items.add(Integer.valueOf(1));
						}
						posterVideoAdapter.notifyDataSetChanged();

						interestsAdapter.setTags(accountInfo.interests);

						onReplay2();

						// facebookBound is set from the stored social account matching
						// SocialConst.SNS_NAMES[3]; if several match, the last one decides. It
						// chooses between "none" and the connect prompt for empty work or school.
						ArrayList<DBSnsAcPo> accounts = DBInstanceController.getSnsAcManager().queryAll();
						if (accounts != null) {
							for (DBSnsAcPo acPo : accounts) {
								if (acPo.getSnsName().equals(SocialConst.SNS_NAMES[3])) {
									facebookBound = acPo.getBindStatus().equals("1");
								}
							}
						}

						if (TextUtils.isEmpty(accountInfo.work)) {
							if (facebookBound) {
								workContentText.setText(R.string.none);
							} else {
								workContentText.setText(R.string.connect_to_facebook);
							}
						} else {
							workContentText.setText(accountInfo.work);
						}

						if (TextUtils.isEmpty(accountInfo.school)) {
							if (facebookBound) {
								schoolContentText.setText(R.string.none);
							} else {
								schoolContentText.setText(R.string.connect_to_facebook);
							}
						} else {
							schoolContentText.setText(accountInfo.school);
						}

						updateAvatarLinkVisibility(accountInfo.posters);
					}
				});
			}
		});
	}

	/**
	 * Shows the avatar link row when any poster has violation == 1 and hides it otherwise,
	 * including for a null or empty list.
	 */
	private void updateAvatarLinkVisibility(ArrayList<AccountInfo.PosterItem> posters) {
		if (avatarLinkLayout == null) {
			return;
		}
		boolean hasViolation = false;
		if (posters != null && !posters.isEmpty()) {
			for (int i = 0; i < posters.size(); i++) {
				if (posters.get(i).violation == 1) {
					hasViolation = true;
				}
			}
		}
		if (hasViolation) {
			avatarLinkLayout.setVisibility(View.VISIBLE);
		} else {
			avatarLinkLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the photo grid by item count, tile included. With more than 4 items it is two rows,
	 * otherwise one. For example, if the screen is 1080 px wide and dpToPx gives 45 for 15, 18 for
	 * 6 and 9 for 3, two rows give (1080 - 45) / 2 + 18 = 535 px and one row gives 258 + 9 = 267
	 * px. The new params are applied in a posted Runnable.
	 */
	private void onReplay2() {
		final ViewGroup.LayoutParams layoutParams = posterListView.getLayoutParams();
		if (posterImgAdapter.getItemCount() > 4) {
			layoutParams.height = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(3 * 5.0f))
					/ 2 + DimenUtils.dpToPx(2 * 3.0f);
		} else {
			layoutParams.height = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(3 * 5.0f)) / 4 + DimenUtils.dpToPx(3.0f);
		}

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				posterListView.setLayoutParams(layoutParams);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Calls the input method manager's declared windowDismissed(IBinder) by reflection with
		// this window's token. Any Throwable, such as the method being absent, is ignored so
		// destruction continues.
		Object imm = getSystemService(Context.INPUT_METHOD_SERVICE);
		// TypedObject pairs each argument with its declared parameter type, so getDeclaredMethod
		// is given IBinder.class even if the token is null.
		TypedObject[] typedArgs = {new TypedObject(getWindow().getDecorView().getWindowToken(), IBinder.class)};
		if (imm != null) {
			try {
				Class[] argTypes = new Class[1];
				Object[] argValues = new Object[1];
				for (int i = 0; i < typedArgs.length; i++) {
					argTypes[i] = typedArgs[i].type;
					argValues[i] = typedArgs[i].value;
				}
				Method method = imm.getClass().getDeclaredMethod("windowDismissed", argTypes);
				method.setAccessible(true);
				method.invoke(imm, argValues);
			} catch (Throwable e) {
			}
		}
		new TypedObject(null, View.class);
		super.onDestroy();
		// Unregisters from EventBus after super.onDestroy, then cancels any age-limit dialog still
		// showing.
		EventBus.getDefault().unregister(this);
		if (tipDialog != null) {
			tipDialog.cancel();
			tipDialog = null;
		}
	}

	/**
	 * True when the stored birth date counts as adult by UserUtils.isAdult; both save and birthday
	 * selection depend on it.
	 */
	final boolean onReplay() {
		return UserUtils.isAdult(birthYear, birthMonth, birthDay);
	}

	/**
	 * Shows the age-limit dialog once. The field stays set until the dialog is dismissed, so
	 * repeated calls while it is showing do nothing.
	 */
	final void onFallback() {
		if (tipDialog != null) {
			return;
		}
		tipDialog = DialogSdkUtil.createAgeLimitDialog(EditAttribActivity.this);
		tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				tipDialog = null;
			}
		});
		tipDialog.setCanceledOnTouchOutside(false);
		tipDialog.show();
	}

	// 上传视频的消息
	public void onEventMainThread(NormalVidInfo vidInfo) {
		// Only upload type 5 (the profile video) is uploaded. Back navigation is blocked by canExit until message 3
		// or 4 arrives. With no network, nothing is published and a toast is shown instead.
		if (vidInfo != null && vidInfo.uploadType == 5) {
			if (!NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
				showToastRes(R.string.network_unstable);
				return;
			}
			showLoading();
			canExit = false;
			vidInfo.upload(new EditAttribActivityVideoUploadListener(this, vidInfo));
		}
	}

	@Override
	public void onClick(View v) {
		// Each visibility switch first reports a tracking event with its own source number and
		// "kid" 2 when the item is currently shown, or 1 when it is hidden, taken before the
		// toggle. It then flips the tag and the accountInfo flag together and marks the profile
		// changed.
		switch (v.getId()) {
			case R.id.edit_work_layout:  // 绑定Facebook 工作
				// An empty work value leads to the account-binding prompt instead of the selection
				// list.
				if (TextUtils.isEmpty(accountInfo.work)) {
					onFirstLoad();
				} else {
					showWorkSchoolDialog(1);
					BaseTracer tracer = new BaseTracerImpl("kewl_work_shchool");
					tracer.put("kid", 2);
					tracer.report();
				}
				break;
			case R.id.edit_school_layout:  // 绑定Facebook 学校
				if (TextUtils.isEmpty(accountInfo.school)) {
					onFirstLoad();
				} else {
					showWorkSchoolDialog(2);
					BaseTracer tracer = new BaseTracerImpl("kewl_work_shchool");
					tracer.put("kid", 4);
					tracer.report();
				}
				break;
			case R.id.edit_attr_show_bir:      // 显示生日
				BaseTracer tracer1 = new BaseTracerImpl("kewl_kongzhi");
				tracer1.put("source", 1);
				tracer1.put("kid", accountInfo.showBirthday ? 2 : 1);
				tracer1.report();

				v.setTag(!(Boolean) v.getTag());
				accountInfo.showBirthday = !accountInfo.showBirthday;
				updateSwitchIcon((ImageView) v);
				markProfileChanged();
				break;
			case R.id.edit_attr_show_interest: // 显示兴趣
				BaseTracer tracer2 = new BaseTracerImpl("kewl_kongzhi");
				tracer2.put("source", 2);
				tracer2.put("kid", accountInfo.showInterest ? 2 : 1);
				tracer2.report();

				v.setTag(!(Boolean) v.getTag());
				accountInfo.showInterest = !accountInfo.showInterest;
				updateSwitchIcon((ImageView) v);
				markProfileChanged();
				break;
			case R.id.edit_attr_show_distance: // 显示距离
				BaseTracer tracer3 = new BaseTracerImpl("kewl_kongzhi");
				tracer3.put("source", 6);
				tracer3.put("kid", accountInfo.showDistance ? 2 : 1);
				tracer3.report();

				v.setTag(!(Boolean) v.getTag());
				accountInfo.showDistance = !accountInfo.showDistance;
				updateSwitchIcon((ImageView) v);
				markProfileChanged();
				break;
			case R.id.edit_attr_show_work: // 显示工作
				BaseTracer tracer4 = new BaseTracerImpl("kewl_kongzhi");
				tracer4.put("source", 5);
				tracer4.put("kid", accountInfo.showWork ? 2 : 1);
				tracer4.report();

				v.setTag(!(Boolean) v.getTag());
				accountInfo.showWork = !accountInfo.showWork;
				updateSwitchIcon((ImageView) v);
				markProfileChanged();
				break;
			case R.id.edit_attr_show_school: // 显示学校
				BaseTracer tracer5 = new BaseTracerImpl("kewl_kongzhi");
				tracer5.put("source", 4);
				tracer5.put("kid", accountInfo.showSchool ? 2 : 1);
				tracer5.report();

				v.setTag(!(Boolean) v.getTag());
				accountInfo.showSchool = !accountInfo.showSchool;
				updateSwitchIcon((ImageView) v);
				markProfileChanged();
				break;
			case R.id.id_gender: // 性别
				Dialog dialogSelectGender = DialogUtils.showGenderSelectDialog(context, new EditAttribActivityGenderSelectCallback(this));
				if (dialogSelectGender != null) {
					dialogSelectGender.show();
				}
				break;

			case R.id.edit_interest_add:
				// The chosen interests return through onActivityResult with request code 1 and the
				// "list" extra.
				EditInterestActivity.start(context, accountInfo.interests);   // 编辑兴趣
				break;
		}
	}

	// 首次使用绑定facebook
	private void onFirstLoad() {
		// Whatever result the binding prompt returns, the explanatory dialog from
		// showFbForbidDialog follows, and a report with kid 5 is sent.
		Dialog dialogFb = DialogUtils.showFbUpdateDialog(context, new AsyncActionCallback() {
			@Override
			public final void onResult(int resultCode, Object objParam) {
				showFbForbidDialog();

				BaseTracer tracer = new BaseTracerImpl("kewl_work_shchool");
				tracer.put("kid", 5);
				tracer.report();
			}
		});
		if (dialogFb != null) {
			dialogFb.show();
		}
	}

	/**
	 * @param type 1 工作 2 学校
	 */
	private void showWorkSchoolDialog(final int type) {
		// The profile is marked changed before the dialog opens, so even cancelling the selection
		// leaves the save button in its changed style.
		markProfileChanged();
		Dialog dialog = DialogUtils.showWorkSelectDialog(context, (type == 1 ? accountInfo.workList
				: accountInfo.schoolList), new AsyncActionCallback() {
			@Override
			public final void onResult(int resultCode, Object objParam) {
				// Result code 2 shows the explanatory dialog. Any other code treats objParam as
				// the chosen string, and an empty choice shows "none".
				if (resultCode == 2) {
					showFbForbidDialog();
				} else {
					if (type == 1) {
						accountInfo.work = (String) objParam;
						if (TextUtils.isEmpty(accountInfo.work)) {
							workContentText.setText(R.string.none);
						} else {
							workContentText.setText(accountInfo.work);
						}
					} else {
						accountInfo.school = (String) objParam;
						if (TextUtils.isEmpty(accountInfo.school)) {
							schoolContentText.setText(R.string.none);
						} else {
							schoolContentText.setText(accountInfo.school);
						}
					}
				}
			}
		});

		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Opens the profile editor from the given activity.
	 */
	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, EditAttribActivity.class));
	}

	/**
	 * The icon follows the Boolean tag: true shows check_on and false shows check_off. The tag
	 * must be set before this is called, as it is cast without a null check.
	 */
	private static void updateSwitchIcon(ImageView iv) {
		if ((Boolean) iv.getTag()) {
			iv.setImageResource(R.drawable.check_on);
		} else {
			iv.setImageResource(R.drawable.check_off);
		}
	}

	// for user profile
	final void markProfileChanged() {
		// Switches the save button to its changed style; nothing here resets it, so the style
		// stays until the screen closes.
		profileChanged = true;
		titleRightText.setTextAppearance(context, R.style.ProfileSaveChanged);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while canExit is false during a video upload or deletion. When opened
		// with source 1, leaving resets the account and opens the login screen before finishing.
		if (canExit) {
			if (sourceType == 1) {
				AccountManager.getInstance().resetAccount();
				LoginMainAct.openWithFlag(this, 0, 6);
			}
			finish();
		}
	}

	final void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow((this).getWindow()
						.getDecorView().getWindowToken(), 0);
	}

	final void showFbForbidDialog() {
		// A new dialog is built only when alertDialog is null; clearAlertDialog is the helper that
		// nulls it again.
		if (alertDialog == null) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setMessage(R.string.fb_forbid_work_edu_dialog_tip);
			builder.setPositiveButton(R.string.finish, new EditAttribActivityFinishDialogClickListener(this));
			alertDialog = builder.create();
			alertDialog.setOnDismissListener(new EditAttribActivityFinishDialogDismissListener(this));
			alertDialog.show();
		}
	}

	/**
	 * Opens the date picker on the stored date. When the account's birthdayEditState is 1, a toast
	 * is shown instead and the birthday cannot be changed. The keyboard is hidden first, and a
	 * failure to hide it is ignored.
	 */
	static void showBirthdayPicker(EditAttribActivity activity) {
		try {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.nicknameInput.getWindowToken(), 0);
		} catch (Exception e) {
		}
		if (AccountManager.getInstance().getCurrentAccount().birthdayEditState == 1) {
			ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.edit_info_birthday_tip, Toast.LENGTH_SHORT);
			return;
		}
		try {
			activity.birthdayPicker = new DatePickerDialog(activity, new EditAttribActivityBirthdaySetListener(activity),
					activity.birthYear, activity.birthMonth - 1, activity.birthDay);
			activity.birthdayPicker.getDatePicker().setMaxDate(System.currentTimeMillis());
			activity.birthdayPicker.setOnDismissListener(new EditAttribActivityBirthdayPickerDismissListener(activity));
			activity.birthdayPicker.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks back and shows loading until the delete result arrives as message 3.
	 */
	static void deleteVideoPoster(EditAttribActivity activity, AccountInfo.PosterItem item) {
		activity.canExit = false;
		activity.showLoading();
		AttribEditHelper.deleteUserVideo(item, new EditAttribActivityDeleteVideoCallback(activity));
	}

	/**
	 * Loading is not shown here, although the cover result (message 6) hides it.
	 */
	static void setAsPoster(EditAttribActivity activity, AccountInfo.PosterItem item) {
		AccountActionUtil.setPoster(item, new EditAttribActivitySetPosterCallback(activity, item));
	}

	static void removePoster(EditAttribActivity activity, AccountInfo.PosterItem item) {
		AccountActionUtil.deletePoster(item, new EditAttribActivityDeletePosterCallback(activity, item));
	}

	/**
	 * The picker's 0-based month is converted and zero-padded. Year 2000, month 0 and day 5 become
	 * "2000-01-05" with birthMonth 1. An under-age date still updates the fields and then shows
	 * the age-limit dialog.
	 */
	static void applyBirthday(EditAttribActivity activity, int year, int month, int day) {
		int realMonth = month + 1;
		activity.birthdayString = year + "-" + (realMonth < 10 ? "0" + String.valueOf(realMonth) : String.valueOf(realMonth)) + "-"
				+ (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day));
		activity.birthdayText.setText(activity.birthdayString);
		activity.birthYear = year;
		activity.birthMonth = realMonth;
		activity.birthDay = day;
		activity.markProfileChanged();
		if (!activity.onReplay()) {
			activity.onFallback();
		}
	}

	static void uploadUserVideo(EditAttribActivity activity, String key, String value) {
		AttribEditHelper.upUserVideo(key, value, new EditAttribActivityUpVideoCallback(activity, key, value));
	}

	/**
	 * Checks in order: nickname validity, adult age, then network. After that it reports which
	 * fields changed, builds a trimmed copy of the profile and sends a nickname check whose
	 * callback carries that copy.
	 */
	static void saveProfile(EditAttribActivity activity) {
		// Blocks a second save while one is in progress. The flag is cleared by message 1 or when the check answers with an error.
		if (activity.isSubmitting) {
			return;
		}
		activity.hideKeyboard();
		// Codes 1 and 2 show the length hint; code 3 shows the sensitive-word hint and sets the
		// blank-username hint on the field; any other code passes.
		int checkResult = AccountUtil.validateNickname(activity.nicknameInput.getText().toString());
		if (checkResult == 1 || checkResult == 2) {
			ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.hint_username_length_invalid, Toast.LENGTH_LONG);
			return;
		}
		if (checkResult == 3) {
			ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.hint_username_sensitive_word_invalid, Toast.LENGTH_LONG);
			EditText input = activity.nicknameInput;
			if (activity.blankUsernameHint == null) {
				activity.blankUsernameHint = Html.fromHtml(activity.getString(R.string.blank_username_tip));
			}
			input.setHint(activity.blankUsernameHint);
			return;
		}
		if (!activity.onReplay()) {
			activity.onFallback();
			return;
		}
		if (activity.ensureNetwork()) {
			if (activity.nicknameEdited) {
				BaseTracer tracer = new BaseTracerImpl("kewl_40023");
				tracer.put("field", 1);
				tracer.put("kid", 0);
				tracer.report();
			}
			if (activity.fieldEditCount > 0) {
				BaseTracer tracer = new BaseTracerImpl("kewl_40023");
				tracer.put("field", 2);
				tracer.put("kid", activity.fieldEditCount);
				tracer.report();
			}
			if (activity.signEdited) {
				BaseTracer tracer = new BaseTracerImpl("kewl_40023");
				tracer.put("field", 3);
				tracer.put("kid", 0);
				tracer.report();
			}
			if (activity.signInput.getText() == null || activity.signInput.getText().length() == 0) {
				activity.signInput.setText("");
			}
			activity.showLoading();
			activity.isSubmitting = true;
			AccountInfo info = activity.accountInfo.copy();
			// The nickname is trimmed, normalized, has newlines replaced with spaces and is
			// filtered before sending, so a nickname typed as "a\nb" goes out as "a b".
			info.nickname = StringUtil.filterText(StringUtil.normalize(activity.nicknameInput.getText().toString().trim()).replace('\n', ' '));
			if (info.nickname == null) {
				AccountInfo.reset();
			}
			info.accessToken = activity.signInput.getText().toString().trim();
			if (!TextUtils.isEmpty(activity.birthdayString)) {
				info.birthday = activity.birthdayString;
			}
			LoginManager.IsNickNameExistMessage message = new LoginManager.IsNickNameExistMessage(info,
					new EditAttribActivityNicknameCheckCallback(activity, info));
			HttpManager.getInstance();
			HttpManager.send(message);
		}
	}

	static void dismissLoading(EditAttribActivity activity) {
		activity.hideLoading();
	}

	/**
	 * Limits an EditText by a character width rather than by length, and records whether its text
	 * has moved away from the value it was created with. Type 1 is the nickname: it counts
	 * non-printable-ASCII characters as 2 and shows a toast and hides the keyboard on trimming.
	 * Type 2 is the signature.
	 */
	public class MagicTextLengthWatcher implements TextWatcher {

		private int inputType;

		/**
		 * A negative maxLen is clamped to 0. originalText is the loaded value used to tell whether
		 * the user edited the field; a null value means no change is ever recorded.
		 */
		public MagicTextLengthWatcher(int maxLen, String originalText, int inputType) {
			this.inputType = inputType;
			if (maxLen >= 0) {
				maxLength = maxLen;
			} else {
				maxLength = 0;
			}
			this.originalText = originalText;
		}

		private int maxLength;
		private int cursorEnd = 0;
		private String originalText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Stores the index just past the inserted text, which afterTextChanged uses as the
			// point to trim back from.
			cursorEnd = start + count;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the text is more than 10 over the limit and the cursor is past maxLength,
			// everything from maxLength up to the cursor is cut in one step; the loop below then
			// trims one character before the cursor at a time. For a nickname with max 20, typing
			// "中" after 19 ASCII characters gives width 21. The cursor is at 20, so the character
			// at 19 is deleted and the width returns to 19.
			int tl = countCharWidth(s);
			if (tl > maxLength + 10 && maxLength >= 0 && cursorEnd >= 0 && maxLength < cursorEnd
					&& cursorEnd <= s.length()) {
				s.delete(maxLength, cursorEnd);
				if (inputType == 1) {
					ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.nickname_length_too, Toast.LENGTH_SHORT);
					hideKeyboard();
				}
			}

			while (countCharWidth(s) > maxLength) {
				// Trimming stops when the cursor reaches 0, so text before the insertion point is
				// never deleted here.
				if (cursorEnd > 0) {
					cursorEnd = cursorEnd - 1;
					s.delete(cursorEnd, cursorEnd + 1);
					if (inputType == 1) {
						ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.nickname_length_too, Toast.LENGTH_SHORT);
						hideKeyboard();
					}
				} else {
					break;
				}
			}

			// An edit that returns the text exactly to its loaded value does not mark the profile
			// changed; an edit that leaves it different sets the changed style and the field's
			// edited flag.
			if (originalText == null || originalText.equals(s.toString())) {
				return;
			}

			markProfileChanged();

			if (inputType == 1) {
				nicknameEdited = true;
				return;
			}

			if (inputType == 2) {
				signEdited = true;
			}
		}

		/**
		 * 计算长度：昵称中可见ASCII字符按1个计算，其他字符按2个计算
		 */
		private int countCharWidth(CharSequence aText) {
			// For the nickname, "ab中" counts 1 + 1 + 2 = 4. For any other input type each
			// character counts 1, so the same text counts 3.
			int l = aText.length();
			int len = 0;
			char c;
			for (int i = 0; i < l; i++) {
				c = aText.charAt(i);

				if (c >= 32 && c <= 126 || inputType != 1) {
					len += 1;
				} else {
					len += 2;
				}
			}

			return len;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only RESULT_OK (-1) is handled. Request codes 127, 128 and 129 are passed to
		// CropHelper.a, and request 1 replaces the interests with the returned "list" and marks
		// the profile changed.
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.d("EditAttribActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		if (resultCode == -1) {
			if (requestCode == 128) {
				CropHelper.a(this, requestCode, resultCode,
						data);
			} else if (requestCode == 127) {
				CropHelper.a(this, requestCode, resultCode,
						data);
			} else if (requestCode == 129) {
				CropHelper.a(this, requestCode, resultCode,
						data);
			} else if (requestCode == 1) {
				if (accountInfo != null) {
					accountInfo.interests = data.getStringArrayListExtra("list");
					interestsAdapter.setTags(accountInfo.interests);
					markProfileChanged();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_attrib, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void a(Uri data) {
		// The uri goes to cropBitmap only when cropParams.l is false.
		if (!cropParams.l) {
			cropBitmap(data);
		}
	}

	@Override
	public final void b(Uri croppedFileUri) {
		// Every uri received here goes to cropBitmap.
		cropBitmap(croppedFileUri);
	}

	/**
	 * Shows loading and passes the Bitmap returned by BitmapUtil.a to the avatar presenter. A null
	 * bitmap only hides loading. The upload result comes back through onAvatarResult as message 5,
	 * which hides loading again.
	 */
	private void cropBitmap(Uri croppedFileUri) {
		showLoading();
		Bitmap bitmap = BitmapUtil.a(BloodEyeApplication.getInstance(),
				croppedFileUri);
		if (bitmap != null) {
			avatarPresenter.uploadRawAvatar(bitmap);
		} else {
			hideLoading();
		}
	}

	@Override
	public final void b() {
		// Shows a fixed message with no state change.
		ToastUtils.show(BloodEyeApplication.getInstance(), "Crop canceled!", Toast.LENGTH_LONG);
	}

	@Override
	public final void a(String errMsg) {
		// Shows a fixed prefix plus the given message.
		ToastUtils.show(BloodEyeApplication.getInstance(), "Crop failed: " + errMsg, Toast.LENGTH_LONG);
	}


	@Override
	public final void a(Intent intent) {
		// Starts the given intent with request code 127, so its result reaches the 127 branch of
		// onActivityResult.
		startActivityForResult(intent, 127);
	}

	@Override
	public final CropParams c() {
		// Returns the same CropParams instance created in onCreate.
		return cropParams;
	}

	@Override
	public final void onAvatarResult(int resultCode, Object objParam) {
		// Turns the upload result into message 5. Success sets arg1 to 1 with objParam as the new
		// poster list, and any other code sends arg1 2 with no object, which the handler shows as
		// a failure message.
		LogHelper.d("EditAttribActivity", "uploadAvatarAndCoverResult result = " + resultCode + ", objParam = " + objParam);
		if (messageHandler == null) {
			return;
		}
		Message msg = messageHandler.obtainMessage();
		msg.what = 5;
		if (resultCode == 1) {
			msg.arg1 = 1;
			msg.obj = objParam;
			messageHandler.sendMessage(msg);
		} else {
			msg.arg1 = 2;
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public final void onUpdateFinished() {

	}

	/**
	 * Opens the editor with source 0 from any Context. FLAG_ACTIVITY_NEW_TASK is added only when
	 * the Context is not an Activity and OSVersionUtils.requiresNewTaskFlag() is true. A null
	 * Context does nothing.
	 */
	public static void b(Context ctx) {
		if (ctx == null) {
			return;
		}

		Intent intent = new Intent(ctx, EditAttribActivity.class);
		intent.putExtra("key_source", 0);
		if (!(ctx instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);

	}

	/**
	 * Opens the editor with source 5 for a result under request code 260; a null activity does
	 * nothing.
	 */
	public static void a(Activity context) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent(context, EditAttribActivity.class);
		intent.putExtra("key_source", 5);
		context.startActivityForResult(intent, 260);
	}

	/**
	 * Holds an argument value together with the parameter type used to look up a method by
	 * reflection, as onDestroy does for windowDismissed.
	 */
	public static final class TypedObject {
		final Object value;
		final Class type;

		public TypedObject(Object value, Class type) {
			this.value = value;
			this.type = type;
		}
	}
}

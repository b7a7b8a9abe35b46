/*
 * Drives the screen shown before a broadcast starts, where the user edits a title with inline tag
 * suggestions, picks a cover image, topic, location and live mode, and then hands everything to
 * UpLiveActivity.startLiveWithInfo. onCreate reads account and cache flags, onCreateView builds
 * the view tree once and wires its listeners, and onViewCreated fills in location, topics, cover,
 * share icons and a preset title. A start tap runs checkTitleAndStart, then startLive, then
 * prepareAndStartLive. That last step either starts at once or first launches a share and finishes
 * in onResume through restartPending. liveMode is mirrored into liveActivity.videoType and decides
 * which views, reports and mode-picker entry apply.
 */
package com.cmcm.cmlive.activity.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.UpLiveActivityWarningClickListener;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.dialog.NineBeamTipDialog;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.cmcm.sticker.view.BeautyCommonReport;
import com.cmcm.user.ToastManager;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.user.login.view.ui.FrameRotateAnimationView;
import com.cmcm.user.tag.FlowTagAdapter;
import com.cmcm.user.tag.TagBean;
import com.cmcm.user.tag.TagInfo;
import com.cmcm.user.tag.TagManager;
import com.cmcm.user.tag.TagPreLiveAdapter;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.FlavorUtils;
import com.cmcm.util.LocationUtil;
import com.cmcm.util.UaHelper;
import com.cmcm.util.LogUtils;
import com.cmcm.util.PermissionUtil;
import com.cmcm.util.UIUtil;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.FlowTagLayout;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RelativeLayoutWrapper;
import com.cmcm.view.RoundRectImageView;
import com.cmcm.view.StringScrollPicker;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;
import com.torrovex.cmvideo.chat.request.param.VideoTopicRequest;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.SevenLiveReport;
import com.torrovex.cmvideo.chat.util.VideoTopicUtil;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenVCallCheckTypeMessage;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CompressImageUtils;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * Besides the click, share and avatar callbacks, the class acts as a CropHandler, whose
 * single-letter callbacks near the end of the class receive crop results. Callers must host it in
 * an UpLiveActivity, because onCreate casts getActivity() to that type.
 */
public class UpLivePrepareFragment extends PreShareBaseFragment implements View.OnClickListener, BaseShareModule.IShareResult, UploadAvatarPresenter.OnUpdateAvatarListener, CropHandler {

    /**
     * isCoverAllowed rejects a cover URL that contains any of these strings anywhere, since it
     * matches with a plain contains rather than by parsing the host.
     */
    public static final String[] blockedHosts = {
            "googleusercontent.com",
            "abs.twimg.com",
            "scontent.xx.fbcdn.net",
            "graph.facebook.com",
            "scontent.cdninstagram.com"};

    static String logTag = "UpLivePrepareFragment";
    String familyId = "";
    long shareElapsed;

    /**
     * Handler built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. loadCoverImage and onAvatarResult send messages here so the image
     * and colour updates happen on that thread. Every message is dropped once the activity is no
     * longer alive.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // The activity is fetched before the liveness check but is only used by the failure
            // branch, for its toast.
            BaseActivity activity = (BaseActivity) getActivity();
            if (!isActivityAlive()) {
                return;
            }
            // What 1 is sent by onAvatarResult after a successful upload; it only restores the
            // enabled colour of the start text.
            if (message.what == 1) {
                setStartTextColor(true);
                return;
            }
            // Sent by loadCoverImage with the decoded Bitmap in obj; a successful cover load also
            // counts as a usable cover for the start text colour.
            if (message.what == 257) {
                if (coverImage != null) {
                    coverImage.setImageBitmap((Bitmap) message.obj);
                }
                setStartTextColor(true);
                return;
            }
            // Sent by onAvatarResult on upload failure: the cover view goes back to whatever
            // getCoverUrl returns, discarding the locally shown crop.
            if (message.what == 2) {
                ToastUtils.show(activity, activity.getString(R.string.set_cover_failed), 0);
                if (coverImage != null) {
                    loadCoverImage(getCoverUrl());
                }
            } else if (message.what == 258) {
                // Nulling after dismiss lets the next show call create a fresh popup rather than
                // reuse a dismissed one.
                if (bubblePopup != null) {
                    bubblePopup.dismiss();
                    bubblePopup = null;
                }
            } else if (message.what == 259) {
                if (locationTipPopup != null) {
                    locationTipPopup.dismiss();
                    locationTipPopup = null;
                }
            } else if (message.what == 260 && coverImage != null) {
                // Reloads the account avatar (face), not the cover, into the cover view.
                loadCoverImage(AccountManager.getInstance().getCurrentAccount().face);
            }
        }
    };

    /**
     * Only msgCoverLoaded is sent by code in this class; handleMessage matches the same numbers as
     * literals.
     */
    private final int msgCoverLoaded = 257;
    private final int msgDismissBubble = 258;
    private final int msgDismissLocationTip = 259;
    protected final int msgRefreshAvatar = 260;
    protected View beautyIcon;
    protected LinearLayout startLiveLayout;
    /**
     * Set in onCreate from getActivity(); most methods dereference it without a null check, so
     * they assume onCreate has run.
     */
    protected UpLiveActivity liveActivity;
    /**
     * Passed to startLiveWithInfo and to AccountReportUtil.mapUserType in reportEvent, so it
     * affects both the start request and the report kind.
     */
    protected boolean isShareOnly;
    protected ViewGroup rootView;
    /**
     * Starts as the whole inflated root and is re-pointed at layout_prepare_for_live midway
     * through onCreateView; lookups before that point search the whole tree.
     */
    protected ViewGroup prepareRoot;

    /**
     * A state code that other methods read. onCreate and the end of animateSlideOut set 258,
     * onActivityResult forwards share results only while it is 258, handleBackPressed reacts to
     * 257 and 260, and setRootVisible sets 259 after a share has started.
     */
    protected int pendingAction;

    protected View closeView;


    /**
     * Only stores the values. They reach the title when initTopicViews runs or when a slide-out
     * starts (updateTopicTitle), and showTopicTags parses the id with Integer.parseInt, so a
     * non-numeric id throws there.
     */
    public final void setTopicInfo(final String id, String name) {
        topicId = id;
        topicName = name;
    }

    protected View topicRoot;
    protected FlowTagLayout topicTagsLayout;
    protected AutoRtlImageView topicBack;
    protected TextView topicTitle;
    protected TextView topicSelect;
    protected TextView startLiveText;
    protected RoundRectImageView coverImage;
    protected ImageView locationIcon;
    protected String liveId = "";
    View groupShareView;
    protected View shareContainer;
    /**
     * Set when a suggestion from the tag popup is picked; reportTags sends it as click 1, or 2
     * when no suggestion was used.
     */
    private boolean clickedTag = false;
    protected boolean animating = false;
    protected TextView topicArrow;
    /**
     * Set when a share was launched without starting the live; onResume then sends the start
     * parameters and hides the screen once the user returns.
     */
    private boolean restartPending = false;
    /**
     * Set once prepareAndStartLive passes validation; setRootVisible(false) then moves
     * pendingAction to 259.
     */
    private boolean sharePending = false;
    /**
     * Guards animateSlideOut: it is cleared when an animation starts and restored when it ends, so
     * a second slide-out cannot begin midway.
     */
    private boolean canAnimate = true;
    protected String topicId = "";
    protected String topicName = "";

    protected View topicPanel;

    /**
     * Topics shown as tags outside audio mode; loadTopics fills it only while it is empty, so
     * repeated loads do not duplicate entries.
     */
    List<VideoTopicInfo> topicList;

    private FlowTagAdapter topicTagAdapter;


    private FlowTagAdapter audioTagAdapter;



    /**
     * Snapshot of the account cover taken in onViewCreated; startLive compares it with the current
     * cover to report whether the user changed it.
     */
    private String initialCover;

    /**
     * Set by the caller before the view is created: 1 or 3 makes onViewCreated build the title
     * from preselectedTags, and 13 makes isModeSupported true on Lollipop and above.
     */
    public int entryType;

    protected EditText titleEdit;
    ValueAnimator panelAnimator;


    /**
     * Raised by setTitleText just before a programmatic setText so that titleWatcher skips exactly
     * that one change and lowers the flag again.
     */
    private boolean suppressTextWatch = false;
    /**
     * Never set in this class; when true, onCreateView inflates neither ViewStub and the new-liver
     * title and warning are skipped.
     */
    protected boolean gameMode = false;
    private View paidPanel;
    View paidEditPanel;
    View paidGold1Panel;
    View paidGold2Panel;
    EditText paidGold3Input;
    private EditText paidDescInput;
    private TextView paidGold1Text;
    private TextView paidGold2Text;
    /**
     * Price chosen on the paid panel; checkPaidInput requires it to be above zero in paid mode,
     * and reportEvent casts it to int.
     */
    long goldAmount;
    long lastTimeMs;
    /**
     * Stored by setBeautyLevel. A value of 1 adds the paid-mode entry in setupModePicker, and
     * reportEvent uses it to choose subType.
     */
    private int beautyLevel;
    private View nineBeamAudioLayout;
    CheckBox nineBeamAudioCheck;
    private TextView nameText;
    private TextView contentText;
    private View topicLayout;
    private View tipView;
    private TextView tipCloseView;
    private StringScrollPicker modePicker;
    private View layoutTopEdit;
    private View editDivideLine;
    protected View bottomRoot;

    /**
     * Mode code for the start request: 1 standard, 2 game, 6 paid, 8 multi-beam, 10 audio (the
     * value isAudioMode tests). Every switch method copies it into liveActivity.videoType.
     */
    protected int liveMode = 1;

    /**
     * showTopicTags and showTopicList return early until initTopicViews sets this. A load that
     * finishes sooner still stores its list, and initTopicViews shows it afterwards.
     */
    protected boolean topicsInitialized = false;
    private String shareTag = "";
    private String paidDesc = "";

    protected UploadAvatarPresenter avatarPresenter = null;

    /**
     * Toggled by the location icon, which only turns it on while lastLocation is known.
     */
    protected boolean locationEnabled;

    protected Location lastLocation;

    protected SevenLiveReport reporter = new SevenLiveReport();


    private TextView locationText;

    /**
     * Filled by reverseGeocodeTask from locality, then admin area, then country name, before
     * liveActivity.onLocationResolved is called.
     */
    public String locationCity;

    public final void setLiveId(String id) {
        liveId = id;
    }

    /**
     * Tags handed in by the caller: onViewCreated puts them into the title for entry types 1 and
     * 3, and reportTags uses them to tell preset tags from typed ones.
     */
    public ArrayList<String> preselectedTags;

    protected int sourceType;

    protected int sourceSubType;

    public final void setLiveMode(int mode) {
        liveMode = mode;
    }

    PopupWindow tagPopup;

    /**
     * The static helpers below let the separate listener classes reach private state. Each returns
     * the value it stored so the caller can use the call as an expression.
     */
    static void highlightStartText(UpLivePrepareFragment fragment) {
        fragment.setStartTextColor(true);
    }

    /**
     * Only forgets the reference; the popup is not dismissed here, so the caller is expected to do
     * that or to be reacting to a dismissal.
     */
    static PopupWindow clearBubblePopup(UpLivePrepareFragment fragment) {
        fragment.bubblePopup = null;
        return null;
    }

    static PopupWindow clearLocationTipPopup(UpLivePrepareFragment fragment) {
        fragment.locationTipPopup = null;
        return null;
    }

    static boolean markTagClicked(UpLivePrepareFragment fragment) {
        fragment.clickedTag = true;
        return true;
    }

    static PopupWindow clearTagPopup(UpLivePrepareFragment fragment) {
        fragment.tagPopup = null;
        return null;
    }

    /**
     * Lowers the flag that makes titleWatcher skip its next change.
     */
    static boolean resumeTextWatch(UpLivePrepareFragment fragment) {
        fragment.suppressTextWatch = false;
        return false;
    }

    /**
     * Runs before onCreateView, which needs isNewLiver to pick a ViewStub. It sets pendingAction
     * to 258, the value that lets onActivityResult forward results to the share manager. The
     * account listener added here is removed in onDestroy. The three LiveDataManager flags later
     * gate the multi-beam entry, the beauty icon and the audio entry.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivity = (UpLiveActivity) getActivity();
        pendingAction = 258;
        mCropParams = new CropParams(ApplicationDelegate.getContext());
        avatarPresenter = new UploadAvatarPresenter(getActivity(), this);
        topicList = new ArrayList<VideoTopicInfo>();
        AccountManager.getInstance().addStatusListener(mStatusChangeListener);
        isNewLiver = AccountManager.getInstance().getCurrentAccount().isNewLiverFlag();
        beamEnabled = LiveDataManager.isCached("prepare_beam");
        beautyEnabled = LiveDataManager.isCached("bottom_beauty");
        audioEnabled = LiveDataManager.isCached("prepare_audio");
    }


    public void onTopicSelected(String name) {

    }


    /**
     * Topics for audio mode, filled once when a result arrives with gTopic set; showTopicList
     * takes its first entry as selectedTopic, which sendLiveParams requires in audio mode.
     */
    List<VideoTopicInfo> allTopics = new ArrayList<VideoTopicInfo>();
    VideoTopicInfo selectedTopic = null;

    /**
     * The callback may arrive on another thread, so handling is posted to mainHandler and skipped
     * if the activity has gone. With status 1 the result goes to allTopics when gTopic is set,
     * otherwise to topicList, each only while that list is still empty. Any other status
     * redisplays the current topicList, which hides the tag layout when it is empty.
     */
    protected final void loadTopics(boolean isAudio) {
        VideoTopicUtil.fetchTopics(isAudio, new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isActivityAlive()){
                            return;
                        }
                        if (status == 1) {
                            VideoTopicRequest.Result topicResult = (VideoTopicRequest.Result) result;
                            // This local shadows the topicList field, which is why the field is
                            // reached through UpLivePrepareFragment.this below.
                            List<VideoTopicInfo> topicList = topicResult.topics;
                            if (topicResult.gTopic) {
                                if (allTopics.size() == 0) {
                                    allTopics.addAll(topicList);
                                    showTopicList(allTopics);
                                }
                            } else {
                                if (UpLivePrepareFragment.this.topicList.size() == 0) {
                                    UpLivePrepareFragment.this.topicList.addAll(topicList);
                                    showTopicTags(UpLivePrepareFragment.this.topicList);
                                }
                            }
                        } else {
                            showTopicTags(UpLivePrepareFragment.this.topicList);
                        }

                    }
                });
            }
        });
    }

    LowMemImageView audioBack = null;

    private LowMemImageView audioChangeTitle = null;

    private FrameLayout prepareTopNormal = null;

    private FrameLayout audioTopFrame = null;

    private FlowTagLayout audioTagsLayout = null;

    /**
     * Builds the view tree only while rootView is null; a later call returns the same tree, so
     * listeners are never attached twice. The rest of the class assumes every view looked up here
     * exists, which holds only when the layout and the inflated stub provide these ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = (ViewGroup) inflater.inflate(getLayoutId2(), container, false);
            ViewGroup root = this.rootView;
            prepareRoot = root;
            if (!gameMode) {
                // New livers get stub b, which also has a name line and a content preview that
                // titleWatcher keeps in sync with the title; others get stub a.
                if (isNewLiver) {
                    ((ViewStub) root.findViewById(R.id.layout_uplive_prepare_b)).inflate();
                    nameText = (TextView) findView(R.id.text_name);
                    contentText = (TextView) findView(R.id.text_content);
                    nameText.setText(AccountManager.getInstance().getCurrentAccount().nickname);
                    topicLayout = findView(R.id.layout_topic);
                    topicLayout.setOnClickListener(new UpLivePrepareFragmentPanelOutClickListener(this));
                } else {
                    ((ViewStub) root.findViewById(R.id.layout_uplive_prepare_a)).inflate();
                }
            }
            // These lookups still search the whole root, because prepareRoot is not re-pointed
            // until further down.
            closeView = prepareRoot.findViewById(R.id.img_close);
            startLiveText = (TextView) prepareRoot.findViewById(R.id.txt_video_start_live);
            startLiveLayout = (LinearLayout) prepareRoot.findViewById(R.id.startlive_lin);
            coverImage = (RoundRectImageView) prepareRoot.findViewById(R.id.edit_live_cover);
            shareContainer = prepareRoot.findViewById(R.id.share_container);
            editDivideLine = prepareRoot.findViewById(R.id.edit_divide_line);
            topicRoot = prepareRoot.findViewById(R.id.topic_root);
            topicArrow = (TextView) prepareRoot.findViewById(R.id.topic_arrow);
            topicTagsLayout = (FlowTagLayout) prepareRoot.findViewById(R.id.tags_layout);
            topicBack = (AutoRtlImageView) topicRoot.findViewById(R.id.topic_back);
            topicBack.setImageResource(R.drawable.new_anchor_back_white);
            topicTitle = (TextView) prepareRoot.findViewById(R.id.topic_title);
            topicTitle.setTextColor(-1);
            topicSelect = (TextView) prepareRoot.findViewById(R.id.topic_select);
            locationIcon = (ImageView) prepareRoot.findViewById(R.id.location_icon);
            groupShareView = prepareRoot.findViewById(R.id.group_share);
            // The adapter gets mainHandler and the subclass hook getTagType; its item clicks go to
            // tagItemClick, which rewrites the title.
            tagAdapter = new TagPreLiveAdapter(getActivity(), mainHandler, getTagType());
            tagAdapter.itemClickListener = tagItemClick;
            layoutTopEdit = prepareRoot.findViewById(R.id.layout_top_edit);
            View root1 = this.rootView;
            // Loading overlay used by setLoadingVisible: only the first icon rotates, the second
            // is hidden once here.
            loadingArea = root1.findViewById(R.id.loading_area);
            loadingIcon = (FrameRotateAnimationView) root1.findViewById(R.id.img_icon1);
            root1.findViewById(R.id.img_icon2).setVisibility(View.GONE);
            ((TextView) root1.findViewById(R.id.tv_under_title)).setText(R.string.photostrim_tag_str_loading);
            // From here on prepareRoot is the inner prepare layout, so later lookups and the
            // background changes in refreshModeViews apply to it.
            prepareRoot = (ViewGroup) findView(R.id.layout_prepare_for_live);
            titleEdit = (EditText) prepareRoot.findViewById(R.id.edt_video_title);
            // The watcher is attached before the new-liver text is set below, so that text also
            // passes through titleWatcher and can trigger tag handling.
            titleEdit.addTextChangedListener(titleWatcher);
            titleEdit.setOnEditorActionListener(new UpLivePrepareFragmentDoneActionListener(this));
            titleEdit.setOnClickListener(new UpLivePrepareFragmentTitleClickListener(this));
            titleEdit.setOnTouchListener(new UpLivePrepareFragmentClosure17(this));
            coverImage.setOnClickListener(new UpLivePrepareFragmentCoverClickListener(this));
            sizeChangeLayout = (RelativeLayoutWrapper) prepareRoot.findViewById(R.id.layout_sizechange);
            sizeChangeLayout.setActionCallback(new UpLivePrepareFragmentPanelHeightCallback(this));
            startLiveText.setOnClickListener(new UpLivePrepareFragmentStartLiveClickListener(this));
            prepareRoot.setOnClickListener(new UpLivePrepareFragmentHideKeyboardClickListener(this));
            titleEdit.setFocusable(true);
            titleEdit.setFocusableInTouchMode(true);
            titleEdit.requestFocus();
            if (isNewLiver && !gameMode) {
                // The welcome text differs for accounts registered today; the cursor is then put
                // at the end of the text.
                titleEdit.setText(UaHelper.isRegisteredToday() ? R.string.title_live_firstday : R.string.title_live_welcome);
                titleEdit.setSelection(titleEdit.getText().length());
            }
            closeView.setOnClickListener(new UpLivePrepareFragmentCloseClickListener(this));
            groupShareView.setSelected(false);
            groupShareView.setOnClickListener(new UpLivePrepareFragmentGroupShareClickListener(this));
            modePicker = (StringScrollPicker) findView(R.id.view_month);
            modePicker.setHorizontal(true);
            modePicker.setOnSelectedListener(new UpLivePrepareFragmentModePickListener(this));
            bottomRoot = (LinearLayout) findView(R.id.prepare_bottom_root);
            beautyIcon = findView(R.id.prepare_beauty_icon);
            beautyIcon.setOnClickListener(this);
            // Standard mode (2) is always recorded as shown; setupModePicker adds the optional
            // modes it offers.
            reporter.addShownMode(2, liveId);
            gameTips = (TextView) prepareRoot.findViewById(R.id.game_tips);
            setBeautyIconVisibility(View.VISIBLE);
            nineBeamAudioLayout = findView(R.id.ll_ninebeam_audio);
            nineBeamAudioCheck = (CheckBox) findView(R.id.cb_nine_beam_audio);
            nineBeamAudioCheck.setOnCheckedChangeListener(new UpLivePrepareFragmentNineBeamCheckListener(this));
            gameTips.setVisibility(View.GONE);
            // Paid and audio views must exist before refreshModeViews sets their visibility and
            // before setupModePicker fills the picker.
            initExtraViews();
            AccountInfo info = AccountManager.getInstance().getCurrentAccount();
            if (info != null) {
                // Only the value 2 marks a new anchor; setupModePicker reads this to hide the
                // game, multi-beam and paid entries, so it must be set before that call.
                isNewAnchor = info.isNewAnchor == 2;
            }
            refreshModeViews();
            setupModePicker();
        }
        return this.rootView;
    }

    /**
     * Overridable hook that wires the paid-mode and audio-mode views; onCreateView calls it before
     * the first refreshModeViews.
     */
    protected void initExtraViews() {
        paidPanel = findView(R.id.ll_paid);
        paidEditPanel = findView(R.id.ll_paid_edit);
        paidGold1Panel = findView(R.id.ll_paid_gold1);
        paidGold2Panel = findView(R.id.ll_paid_gold2);
        paidDescInput = (EditText) findView(R.id.et_paid_desc);
        paidGold1Text = (TextView) findView(R.id.tv_paid_gold1);
        // Preset prices come from cloud config as numbers. onClick later parses the shown text
        // back into goldAmount, so only a digits-only text changes the price.
        paidGold1Text.setText("" + CloudConfigDefine.getPaidLiveGold1());
        paidGold2Text = (TextView) findView(R.id.tv_paid_gold2);
        paidGold2Text.setText("" + CloudConfigDefine.getPaidLiveGold2());
        paidGold3Input = (EditText) findView(R.id.et_paid_gold3);
        paidGold1Panel.setOnClickListener(this);
        paidGold2Panel.setOnClickListener(this);
        paidDescInput.setOnTouchListener(new UpLivePrepareFragmentClosure41(this));
        paidGold3Input.setOnTouchListener(new UpLivePrepareFragmentClosure43(this));
        paidGold3Input.addTextChangedListener(new UpLivePrepareFragmentClosure2(this));
        audioBack = (LowMemImageView) findView(R.id.audio_back);
        prepareTopNormal = (FrameLayout) prepareRoot.findViewById(R.id.prepare_top_fra_normal);
        audioTopFrame = (FrameLayout) prepareRoot.findViewById(R.id.audio_top_fra);
        audioTagsLayout = (FlowTagLayout) prepareRoot.findViewById(R.id.audio_tags_layout);
        // Audio topic tags use checked mode 1 and require a selection; the adapter starts with
        // allTopics, which is still empty until loadTopics fills it.
        audioTagsLayout.setTagCheckedMode(1);
        audioTagsLayout.requireSelection = true;
        audioTagAdapter = new FlowTagAdapter(liveActivity);
        audioTagsLayout.setAdapter(audioTagAdapter);
        audioTagAdapter.setTopics(allTopics, true);
        audioChangeTitle = (LowMemImageView) findView(R.id.audio_change_title);
        audioBack.setBackgroundResource(R.color.voice_bg);
        audioChangeTitle.setOnClickListener(new UpLivePrepareFragmentRandomTitleClickListener(this));
        audioTagsLayout.setOnTagSelectListener(new UpLivePrepareFragmentAudioTopicSelectListener(this));
        locationText = (TextView) findView(R.id.location_tv);
        tagConfirmButton = (TextView) findView(R.id.tag_select_confirm_btn);
        // Confirming the tag selection closes the topic panel the same way the back arrow does.
        tagConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                animateSlideOut(topicRoot);
            }
        });
    }

    private TextView tagConfirmButton;




    /**
     * Searches rootView, so it only works after onCreateView has assigned it.
     */
    protected final View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Overridable layout resource for the prepare screen.
     */
    protected int getLayoutId2() {
        return R.layout.layout_uplive_prepare_new;
    }

    /**
     * Over 400 ms the target moves right by its own width and fades out while sizeChangeLayout
     * slides back from -width to 0. For a width of 1080 at fraction 0.5, the target sits at +540
     * with alpha 0.5 and sizeChangeLayout at -540. The width is read before the canAnimate check
     * and stays fixed for the run.
     */
    protected final void animateSlideOut(final View target) {
        final int width = target.getWidth();
        if (!canAnimate) {
            return;
        }
        final ValueAnimator va = ValueAnimator.ofFloat(0.0F, 1.0F);
        va.setDuration(400L);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator animation) {
                final float fraction = (Float) animation.getAnimatedValue();
                target.setTranslationX((float) width * fraction);
                target.setAlpha(1.0F - fraction);
                sizeChangeLayout.setTranslationX(-width * (1.0F - fraction));
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(final Animator animation) {
                // Blocking the start button and clearing canAnimate at the start keeps the user
                // from starting the live or launching another slide-out while the panel moves. The
                // topic title is refreshed right away so the chosen topic is already in the title.
                startLiveText.setClickable(false);
                canAnimate = false;
                updateTopicTitle();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the default action state so back presses and share results behave
                // normally again; requestLayout re-measures the edit area after its translation
                // returns to 0.
                setPendingAction(258);
                animating = false;
                canAnimate = true;
                startLiveText.setClickable(true);
                sizeChangeLayout.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }


    /**
     * With no topic chosen, the arrow shows a prompt (the game-setting text when a subclass
     * reports game mode); otherwise the topic goes into the title.
     */
    protected final void updateTopicTitle() {
        if (TextUtils.isEmpty(topicName)) {
            if(isGameMode()) {
                this.topicArrow.setText(R.string.game_live_setting);
            } else {
                this.topicArrow.setText(R.string.category_tip);
            }
        } else {
            applyTopicToTitle();
        }
    }

    // Puts "#topic " at the start of the title, at most 40 characters.
    private void applyTopicToTitle() {
        topicArrow.setText(topicName);
        // Any existing "#topic " copy is removed before it is prefixed again, so repeated calls do
        // not stack it: for topic "Music" and title "#Music hi" the result stays "#Music hi".
        // Cutting at 40 characters can drop the end of the user's own text.
        String s = titleEdit.getText().toString();
        if (s.contains(("#" + topicName + " "))) {
            s = s.replace(("#" + topicName + " "), "");
        }
        s = ("#" + topicName + " " + s);
        if (s.length() > 40) {
            s = s.substring(0, 40);
        }
        // setTitle places the cursor at the end and highlights any tags in the new text.
        setTitle(s);
    }

    /**
     * Overridable setup of the topic tag panel. The adapter must be attached and topicsInitialized
     * set before showTopicTags and loadTopics, or their results would be ignored. A topic preset
     * through setTopicInfo goes into the title here.
     */
    protected void initTopicViews() {
        topicTagsLayout.setTagCheckedMode(1);
        topicTagAdapter = new FlowTagAdapter(liveActivity);
        topicTagsLayout.setAdapter(topicTagAdapter);
        if (!TextUtils.isEmpty(topicName)) {
            applyTopicToTitle();
        }

        topicTagsLayout.setOnTagSelectListener(new UpLivePrepareFragmentTopicTagSelectListener(this));
        topicsInitialized = true;
        showTopicTags(topicList);
        loadTopics(true);
        topicBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                animateSlideOut(topicRoot);
            }
        });
        topicArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Topics are fetched again only when the list is still empty, using the current
                // mode, before the panel is animated in.
                if (topicList == null || topicList.size() == 0) {
                    loadTopics(isAudioMode());
                }
                reportEvent(105);
                animateOutPanel();
            }
        });
    }

    /**
     * Returns false when the back press was used to slide out an open panel (state 257 or 260),
     * and true to let the caller handle it.
     */
    public final boolean handleBackPressed() {
        if (pendingAction == 257) {
            animateSlideOut(topicRoot);
            return false;
        }
        if (pendingAction == 260) {
            animateSlideOut(topicPanel);
            return false;
        }
        return true;
    }

    /**
     * Shows or hides the topic tags. With a preset topic, it builds a probe VideoTopicInfo, finds
     * its index through indexOf (which relies on that class's equals), and performs a click on
     * that tag view so the select listener runs as if the user tapped it. If only one of id and
     * name is set, both are cleared so no half-set topic remains.
     */
    private void showTopicTags(List<VideoTopicInfo> list) {
        if (!topicsInitialized) {
            return;
        }

        if (list != null && !list.isEmpty()) {
            topicTagsLayout.setVisibility(View.VISIBLE);
            topicTagAdapter.setTopics(topicList, false);
            topicTagAdapter.notifyDataSetChanged();

            if (!TextUtils.isEmpty(topicId)
                    && !TextUtils.isEmpty(topicName)) {
                VideoTopicInfo temp = new VideoTopicInfo();
                temp.topicName = topicName;
                temp.topicId = Integer.parseInt(topicId);
                int position = list.indexOf(temp);
                // The index must also be below the child count, because the tags may not be laid
                // out yet; in that case the preset stays stored but no tag is marked.
                if (position < list.size() && position >= 0) {
                    if (position < topicTagsLayout.getChildCount()) {
                        View view = topicTagsLayout.getChildAt(position);
                        view.performClick();
                    }

                }
            } else {
                topicId = "";
                topicName = "";
            }
        } else {
            topicTagsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works only in audio mode and only after initTopicViews. The first topic of allTopics becomes
     * the default selection and its tag view is clicked, so a list of three topics selects index
     * 0. An empty list hides the audio tags.
     */
    private void showTopicList(List<VideoTopicInfo> list) {
        if (!topicsInitialized) {
            return;
        }
        if (!isAudioMode()) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            selectedTopic = allTopics.get(0);
            if (audioTagAdapter != null) {
                audioTagAdapter.setTopics(list, true);
                audioTagAdapter.notifyDataSetChanged();
            }
            if (audioTagsLayout != null) {
                audioTagsLayout.setVisibility(View.VISIBLE);
                if (selectedTopic != null) {
                    int position = list.indexOf(selectedTopic);
                    if (position < list.size() && position >= 0 && position < audioTagsLayout.getChildCount()) {
                        audioTagsLayout.getChildAt(position).performClick();
                    }
                }
            }
        } else {
            if (audioTagsLayout != null) {
                audioTagsLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The checkbox only counts in multi-beam mode (8); in any other mode its state is ignored.
     */
    private boolean isNineBeamChecked() {
        return liveMode == 8 && nineBeamAudioCheck.isChecked();
    }

    protected final boolean isAudioMode() {
        return liveMode == 10;
    }

    /**
     * Collects the title, topic, source, share and paid fields and asks the activity to start. In
     * audio mode the topic comes from selectedTopic, and if none is selected it returns without
     * starting anything. The nine-beam choice is sent as 1 or 0.
     */
    private void sendLiveParams(final int isPaid) {
        String topicId2 = "" + this.topicId;
        String topicName2 = "" + this.topicName;
        if (isAudioMode()) {
            if(selectedTopic == null) {
                return;
            }
            topicId2 = "" + selectedTopic.topicId;
            topicName2 = "" + selectedTopic.topicName;
        }
        this.liveActivity.startLiveWithInfo(titleEdit.getText().toString(), topicId2, topicName2, this.sourceType, this.sourceSubType, this.isShareOnly, isPaid, shareTag, goldAmount, paidDesc, isNineBeamChecked() ? 1 : 0, selectedTopic);
    }

    /**
     * Used when no share channel is selected. It saves the selected index as last_share_type,
     * starts the live, then hides this fragment and asks the activity to remove it.
     */
    private void startLiveWithShare(int isPaid) {
        ServiceConfigManager.getInstance(liveActivity).saveInt("last_share_type", selectedIndex);
        sendLiveParams(isPaid);
        nineBeamAudioLayout.setVisibility(View.GONE);
        setRootVisible(false);
        liveActivity.removePrepareFragment();
    }

    /**
     * Last step before going live. It needs a share URL and a video id, plus a valid paid setup in
     * paid mode; otherwise it shows a toast and returns. It builds videoInfo, optionally shares to
     * groups, then either starts now (no channel selected) or launches the chosen share. Channels
     * 100 and 101 start at once when already authorized; otherwise restartPending makes onResume
     * start the live after the user comes back.
     */
    private void prepareAndStartLive() {
        if (TextUtils.isEmpty(liveActivity.getShareUrl())) {
            ToastUtils.showResId(liveActivity, R.string.data_null_tip, 0);
            return;
        } else if (TextUtils.isEmpty(liveActivity.getVideoId())) {
            ToastUtils.showResId(liveActivity, R.string.data_null_tip, 0);
            return;
        }
        if (!checkPaidInput()) {
            return;
        }
        if (paidDescInput != null) {
            paidDesc = paidDescInput.getText().toString();
        }
        this.liveActivity.getShareUrl();
        this.liveActivity.getVideoId();
        this.videoInfo = buildVideoData();
        ServiceConfigManager.getInstance(this.liveActivity).setGroupShareSelected(AccountManager.getInstance().getUserId(), this.groupShareView.isSelected());
        // The group-share choice is saved per user before it is used, so the toggle keeps its
        // state the next time.
        if (this.groupShareView.isSelected()) {
            final BaseShareModule.LiveShareData data = new BaseShareModule.LiveShareData();
            data.videoInfo = this.videoInfo;
            data.shareType = 519;
            data.liveType = 114;
            data.fromType = 7;
            data.roomType = getShareType();
            this.shareMgr.shareVideo(data);
        }
        // The paid flag sent with the start request is 1 only in paid mode (6).
        int isPaidCmd = 0;
        if (liveMode == 6) {
            isPaidCmd = 1;
        }
        sharePending = true;
        if (this.selectedIndex == -1) {
            shareDone = false;
            // With videoType 8, the top editor is hidden and the start button disabled so it
            // cannot be tapped twice; the live starts only when playNineVcallAnimation reports its
            // end.
            if (liveActivity.videoType == 8) {
                if (layoutTopEdit != null) {
                    layoutTopEdit.setVisibility(View.GONE);
                }
                startLiveText.setEnabled(false);
                final int paid = isPaidCmd;
                liveActivity.playNineVcallAnimation(new NineVcallAniEndCallBack() {
                    @Override
                    public void onEnd() {
                        startLiveWithShare(paid);
                    }
                });
                nineBeamAudioLayout.setVisibility(View.GONE);
            } else {
                startLiveWithShare(isPaidCmd);
            }
        } else {
            // shareDone tells onResume that a share was launched; onResume passes it to
            // onShareComplete and then resets it.
            this.shareDone = true;
            this.liveShareData.liveType = shareResList.get(selectedIndex).shareType;
            this.liveShareData.shareType = 519;
            this.liveShareData.liveType = this.shareMgr.getPriorityChannels()[this.selectedIndex];
            this.liveShareData.videoInfo = this.videoInfo;
            this.liveShareData.extraInfo = this.liveShareData.getShareText(this.liveActivity);
            this.liveShareData.fromType = 7;
            this.liveShareData.roomType = getShareType();
            final int channelId = this.shareResList.get(this.selectedIndex).shareType;
            SevenLiveReport.reportShareChannel(channelId, this.liveId);
            // For channels 100 and 101 an authorized share manager lets the live start right away,
            // next to the share. Otherwise the start is left to onResume after the share returns.
            if (channelId == 100) {
                if (this.shareMgr != null && this.shareMgr.isAuthorized()) {
                    launchLive();
                    sendLiveParams(isPaidCmd);
                    nineBeamAudioLayout.setVisibility(View.GONE);
                    this.setRootVisible(false);
                } else {
                    this.restartPending = true;
                    launchLive();
                }
            } else if (channelId == 101) {
                if (this.shareMgr != null && this.shareMgr.isAuthorized()) {
                    launchLive();
                    sendLiveParams(isPaidCmd);
                    nineBeamAudioLayout.setVisibility(View.GONE);
                    this.setRootVisible(false);
                } else {
                    this.restartPending = true;
                    launchLive();
                }
            } else {
                this.restartPending = true;
                launchLive();
            }
        }
    }

    /**
     * Maps the live mode to the room type used in share data: 8 gives 5, 10 gives 15, and all
     * other modes give 1.
     */
    protected int getShareType() {
        return liveMode == 8 ? 5 : ((liveMode == 10)?15:1);
    }

    /**
     * Runs when the user returns, for example from a share. A pending restart sends the start
     * parameters with the paid flag for mode 6 and hides the screen. onShareComplete gets false as
     * its second argument for channels 100 and 101 and true otherwise. selectedIndex is checked
     * first so shareResList is indexed only when a channel is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLoadingVisible(false);
        if (restartPending) {
            sendLiveParams(liveMode == 6 ? 1 : 0);
            nineBeamAudioLayout.setVisibility(View.GONE);
            setRootVisible(false);
            restartPending = false;
        }
        if (selectedIndex != -1 && (shareResList.get(selectedIndex).shareType == 100 || shareResList.get(selectedIndex).shareType == 101)) {
            onShareComplete(shareDone, false);
        } else {
            onShareComplete(shareDone, true);
        }
        shareDone = false;
        if (lastLocation != null) {
            refreshLocation();
        }
    }

    /**
     * The switch methods share one pattern: return if already in that mode, report the switch, set
     * liveMode and copy it into videoType, set the camera state, show a toast, refresh the views
     * and send reports. Standard mode turns the camera back on and hides the multi-beam audio row.
     */
    protected void switchToStandardMode() {
        if (liveMode == 1) {
            return;
        }
        SevenLiveReport.reportModeSwitch(2, liveId);
        liveMode = 1;
        liveActivity.videoType = liveMode;
        liveActivity.setCameraOff(false);
        CustomToast.showTextRes(liveActivity, R.string.co_broadcast_prepare_mode_standard, 1000);
        refreshModeViews();
        reportPageButton(2);

        nineBeamAudioLayout.setVisibility(View.GONE);
        liveActivity.reportCoverState();

        PostALGDataUtil.postFunctionActive(1304);
    }

    /**
     * Game mode turns the camera off and hides the beauty icon through refreshModeViews.
     */
    protected final void switchToGameMode() {
        if (liveMode == 2) {
            return;
        }
        SevenLiveReport.reportModeSwitch(4, liveId);
        liveMode = 2;
        liveActivity.videoType = 2;
        liveActivity.reportCoverState();
        liveActivity.setCameraOff(true);
        refreshModeViews();
        reportPageButton(6);
        CustomToast.showTextRes(liveActivity, R.string.game_live_toast_tips, 1000);
        PostALGDataUtil.postFunctionActive(1305);
    }

    /**
     * liveMode is set before the topics are loaded, so isAudioMode() already passes true to
     * loadTopics. Topics already cached in allTopics are shown directly.
     */
    protected void switchToAudioMode() {
        if(isAudioMode()){
            return;
        }
        SevenLiveReport.reportModeSwitch(5, liveId);
        liveMode = 10;
        liveActivity.videoType = 10;
        liveActivity.setCameraOff(true);
        if (allTopics != null && allTopics.size() > 0) {
            showTopicList(allTopics);
        } else {
            loadTopics(isAudioMode());
        }
        liveActivity.reportCoverState();
        refreshModeViews();
        reportPageButton(13);
        PostALGDataUtil.postFunctionActive(5001);
    }

    /**
     * Paid mode shows the price and description panel; checkPaidInput then requires both before
     * the live can start.
     */
    protected void switchToPaidMode() {
        if (liveMode == 6) {
            return;
        }
        SevenLiveReport.reportModeSwitch(1, liveId);
        liveMode = 6;
        liveActivity.videoType = liveMode;
        liveActivity.setCameraOff(false);
        CustomToast.showTextRes(liveActivity, R.string.paid_live_paid_broadcast_toast, 1000);
        refreshModeViews();
        reportPageButton(5);
        if (paidPanel != null) {
            paidPanel.setVisibility(View.VISIBLE);
        }
        PostALGDataUtil.postFunctionActive(1306);
    }

    /**
     * Multi-beam mode asks the activity for the grid layout matching the current checkbox. It
     * shows the audio option unless the last check result has update 4. The camera state is left
     * as it was.
     */
    protected void switchToMultiBeamMode() {
        if (liveMode == 8) {
            return;
        }
        SevenLiveReport.reportModeSwitch(3, liveId);
        liveMode = 8;
        liveActivity.videoType = liveMode;
        liveActivity.reportCoverState();
        liveActivity.showNineGridLayout(isNineBeamChecked() ? 1 : 0);
        if (vcallCheckResult == null || vcallCheckResult.update != 4) {
            nineBeamAudioLayout.setVisibility(View.VISIBLE);
        }
        CustomToast.showTextRes(liveActivity, R.string.multi_live_toast_tips, 1000);
        PostALGDataUtil.postFunctionActive(1307);
        refreshModeViews();
    }

    /**
     * Handles the preset price panels, the tip close button and the beauty icon. Picking a preset
     * resets the custom price editor to tag "0" with its hint, the same inactive state that
     * access$10000 restores.
     */
    @Override
    public void onClick(View v) {
        if (v == paidGold1Panel) {
            String s = paidGold1Text.getText().toString().trim();
            // Only a digits-only text changes goldAmount; otherwise the previous price stays.
            if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) {
                goldAmount = UIUtil.Digital.parseLong(s);
            }
            paidGold1Panel.setSelected(true);
            paidGold2Panel.setSelected(false);
            paidEditPanel.setBackgroundResource(R.drawable.uplive_prepare_paid_normal_bg);
            paidEditPanel.setTag("0");
            paidGold3Input.clearFocus();
            paidGold3Input.setHint(R.string.paid_live_gold_adjust);
            reportPageButton(7);
            return;
        }

        if (v == paidGold2Panel) {
            String s = paidGold2Text.getText().toString().trim();
            if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) {
                goldAmount = UIUtil.Digital.parseLong(s);
            }
            paidGold1Panel.setSelected(false);
            paidGold2Panel.setSelected(true);
            paidEditPanel.setBackgroundResource(R.drawable.uplive_prepare_paid_normal_bg);
            paidEditPanel.setTag("0");
            paidGold3Input.clearFocus();
            paidGold3Input.setHint(R.string.paid_live_gold_adjust);
            reportPageButton(8);
            return;
        }

        if (v == tipView) {
            return;
        }

        if (v == tipCloseView) {
            tipView.setVisibility(View.GONE);
            return;
        }

        if (v == beautyIcon) {
            // The bottom bar is hidden while the sticker dialog is open and shown again when it
            // closes.
            liveActivity.showStickerDialog(BeautyCommonReport.PAGE_PREPARE, getChildFragmentManager(), new UpLiveActivity.UpLiveEffectDialogFragmentCallBack() {
                @Override
                public void onDialogShow() {
                    bottomRoot.setVisibility(View.GONE);
                }

                @Override
                public void onDialogDismiss() {
                    bottomRoot.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Reports the share channel with the same id-to-kid mapping as mapShareCode, as strings; for
     * example channel 109 gives "1". An unknown id sends an empty kid. If videoInfo has no vid
     * yet, it is filled from the activity's video id first.
     */
    private void reportShareEvent(final int id) {
        if (videoInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(videoInfo.vid)) {
            videoInfo.infoProxy.access_vid(liveActivity.getVideoId(), 2);
            videoInfo.refreshFromProxy();
        }
        String vid = videoInfo.vid;
        String userId = videoInfo.userId;
        String kid = "";
        switch (id) {
            case 100:
                kid = "5";
                break;
            case 101:
                kid = "6";
                break;
            case 106:
                kid = "4";
                break;
            case 107:
                kid = "7";
                break;
            case 108:
                kid = "8";
                break;
            case 109:
                kid = "1";
                break;
            case 110:
                kid = "9";
                break;
            case 111:
                kid = "2";
                break;
            case 112:
                kid = "10";
                break;
        }
        new BaseTracerImpl("kewl_190002").putString("kid", kid).putString("liveid2", vid).putString("userid2", userId).report();
    }

    /**
     * Returns 0 when no channel is selected or the list is empty, otherwise the share type of the
     * selected entry.
     */
    private int getPendingShareIdInternal() {
        if (selectedIndex == -1) {
            return 0;
        }
        if (shareResList == null || shareResList.size() == 0) {
            return 0;
        }
        return shareResList.get(selectedIndex).shareType;
    }

    protected RelativeLayoutWrapper sizeChangeLayout;

    /**
     * The loading views are assigned in onCreateView, so this must not be called before the view
     * exists; onResume calls it to hide the overlay.
     */
    public final void setLoadingVisible(boolean loading) {
        if (loading) {
            loadingArea.setVisibility(View.VISIBLE);
            loadingIcon.startRotation();
        } else {
            loadingIcon.stopRotation();
            loadingArea.setVisibility(View.GONE);
        }
    }

    private View loadingArea;
    private FrameRotateAnimationView loadingIcon;



    /**
     * Sets three crop parameters and starts the returned intent through the activity with request
     * code 127. If the intent is null or starting it throws, control falls through to
     * CropHelper.c().
     */
    protected void openCoverPicker() {
        mCropParams.b = CropHelper.a();
        (mCropParams).k = true;
        (mCropParams).l = CompressImageUtils.a();
        Intent intent = CropHelper.a(mCropParams);

        try {
            if (intent != null) {
                liveActivity.startActivityForResult(intent, 127);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("IMG_PICK", "UpLivePrepareFragment onEditCoverClick e = " + e.toString());
        }

        CropHelper.c();
    }

    /**
     * Uses the last known location, if any, to turn location on and resolve its text in the
     * background. With location off and permissions missing, it shows a one-time tip popup next to
     * the icon unless the uplive_prepare_location_show preference is set, and hides the location
     * text. Can run again after a permission grant, which rebuilds the popup and replaces the icon
     * listener.
     */
    protected void initLocation() {
        lastLocation = LocationUtil.getInstance().lastLocation;
        if (lastLocation == null) {
            locationEnabled = false;
        } else {
            locationEnabled = true;
            BackgroundThread.getHandler().post(locationShowTask);
        }
        locationIcon.setSelected(locationEnabled);
        LogHelper.d(logTag, "initLocation mLocationLast = " + lastLocation);
        if (!locationEnabled && PermissionUtil.hasAnyPermissionMissing(PermissionUtil.locationPermissions)) {
            if(isActivityAlive()) {
                if (!ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("uplive_prepare_location_show", false)) {
                    if (locationTipPopup == null || !locationTipPopup.isShowing()) {
                        LayoutInflater inflater = LayoutInflater.from(ApplicationDelegate.getContext());
                        View contentView = inflater.inflate(R.layout.live_prepare_pop_location_tip_layout, null);

                        locationTipPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        locationTipPopup.setTouchable(true);
                        locationTipPopup.setFocusable(false);
                        locationTipPopup.setOutsideTouchable(false);
                        locationTipPopup.setBackgroundDrawable(new BitmapDrawable());
                        locationTipPopup.setAnimationStyle(R.style.game_popupwindow_anim_style);
                        if (contentView != null) {
                            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Measuring with unspecified specs gives the popup a size before it is
                            // shown, and posting to the icon waits until the icon has been laid
                            // out so the popup can be positioned against it.
                            contentView.measure(0, 0);
                            if (locationIcon != null) {
                                locationIcon.post(new UpLivePrepareFragmentLocationTipRunnable(this, contentView));
                            }
                        }
                    }
                }
            }
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            if(!locationEnabled) {
                locationText.setText(R.string.nearby_header_location_unknown);
                reportEvent(102);
            }
        }
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only works while a location is known; otherwise the icon stays off and
                // location permission is requested, which comes back through
                // onRequestPermissionsResult with code 1.
                if(lastLocation != null) {
                    locationEnabled = !locationEnabled;
                    v.setSelected(locationEnabled);
                    refreshLocation();

                    if (locationEnabled) {
                        BackgroundThread.getHandler().post(locationShowTask);
                    } else {
                        locationText.setText(R.string.nearby_header_location_unknown);
                        reportEvent(102);
                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.uplive_prepare_location_closed, 0);
                    }
                } else {
                    locationEnabled = false;
                    v.setSelected(locationEnabled);
                    requestLocationPermission();
                }
            }
        });
    }

    protected final void requestLocationPermission() {
        // Request code 1 routes the answer to the location branch of onRequestPermissionsResult.
        PermissionUtil.requestPermissions(liveActivity, PermissionUtil.locationPermissions, 1);
    }

    PopupWindow locationTipPopup = null;

    /**
     * Code 1 is location and code 2 is storage: a grant re-runs initLocation or opens the cover
     * picker. A denial shows a dialog with request code 291, whose result onActivityResult uses to
     * check location again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (!PermissionUtil.hasAnyPermissionMissing(permissions)) {
                initLocation();
            } else {
                PermissionUtil.showPermissionDeniedDialog(liveActivity, permissions, false, 291);
            }
        }
        if (requestCode == 2) {
            // The storage branch checks the current storage permissions rather than the returned
            // arrays.
            if (!PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
                openCoverPicker();
            } else {
                PermissionUtil.showPermissionDeniedDialog(liveActivity, permissions, false, 291);
            }
        }
    }

    /**
     * Order matters: location and topic views first, then the start colour from isCoverAllowed,
     * the cover image and the initialCover snapshot that startLive compares against. For entry
     * types 1 and 3, each preset tag is appended with a leading space until the next one would
     * exceed title_max: with tags "a" and "bb" and a limit of 4, " a" fits, " a bb" (5 characters)
     * does not, and the title becomes " a ".
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.initLocation();

        this.initTopicViews();
        setStartTextColor(isCoverAllowed());
        this.loadCoverImage(getCoverUrl());
        initialCover = AccountManager.getInstance().getCurrentAccount().cover;

        // The share manager is created only once and reused if the view is created again.
        if (this.shareMgr == null) {
            this.shareMgr = new ShareMgr(this, 519);
        }

        this.bindShareIcons(shareContainer);
        if (entryType == 1 || entryType == 3) {
            String title = "";
            if (preselectedTags != null) {
                for (String tag : preselectedTags) {
                    String temp = title + " " + tag;
                    if (isTitleTooLong(temp)) {
                        break;
                    } else {
                        title = temp;
                    }
                }
            }
            if (!TextUtils.isEmpty(title)) {
                title = title + " ";
            }

            setTitle(title);
        }
        GroupPresenter.getInstance();
        GroupPresenter.listCreatedGroups(AccountManager.getInstance().getUserId(), new UpLivePrepareFragmentFamilyIdCallback(this));
    }

    /**
     * Hiding the screen after a share has started moves pendingAction to 259, which stops
     * onActivityResult from forwarding results to the share manager. Showing it reports the page,
     * and the page-button report is skipped in game mode.
     */
    public final void setRootVisible(final boolean visible) {
        if (rootView != null) {
            rootView.setVisibility((visible ? View.VISIBLE : View.GONE));
        }
        if (visible) {
            new BaseTracerImpl("kewl_60001").report();
            if (liveMode != 2) {
                reportPageButton(1);
            }
        }
        if (!visible) {
            if (sharePending) {
                pendingAction = 259;
            }
        }
    }

    private CropParams mCropParams;

    /**
     * Share results are forwarded only while pendingAction is 258. A result of -1 (RESULT_OK) for
     * codes 127 and 128 goes to CropHelper.a with this fragment as handler. Code 291 re-checks
     * location after the denial dialog, and code 2 reopens the cover picker once storage is
     * granted. The keyboard is hidden on every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareMgr != null && pendingAction == 258) {
            shareMgr.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == -1) {
            if (requestCode == 128) {
                CropHelper.a(this, requestCode, resultCode, data);
            } else if (requestCode == 127) {
                CropHelper.a(this, requestCode, resultCode, data);
            }
        }
        if (requestCode == 291) {
            if (!PermissionUtil.hasAnyPermissionMissing(PermissionUtil.locationPermissions)) {
                initLocation();
            }
        }
        if (requestCode == 2) {
            if (!PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
                openCoverPicker();
            }
        }
        hideSoftInput();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Undoes what onCreate and the view setup started: the account listener, popups, the pending
     * focus task, the keyboard and the animator. It also clears the list of modes recorded as
     * shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeStatusListener(mStatusChangeListener);
        dismissTagPopup();
        mainHandler.removeCallbacks(focusTitleTask);
        hideSoftInput();
        if (bubblePopup != null) {
            bubblePopup.dismiss();
            bubblePopup = null;
        }
        if (locationTipPopup != null) {
            locationTipPopup.dismiss();
            locationTipPopup = null;
        }
        if (panelAnimator != null) {
            panelAnimator.cancel();
        }
        reporter.shownModes.clear();
    }

    /**
     * Posted to the background thread by refreshLocation, because Geocoder.getFromLocation blocks.
     * On success the first address becomes locationCity on the UI thread and the activity is told.
     * An empty result notifies nobody, while an exception notifies the activity from the
     * background thread.
     */
    private Runnable reverseGeocodeTask = new Runnable() {
        @Override
        public void run() {
            if (lastLocation == null) {
                return;
            }
            Geocoder geocoder = new Geocoder(liveActivity, Locale.getDefault());
            try {

                List<Address> list = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if (list != null && list.size() > 0) {
                    Address addr = list.get(0);
                    liveActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String name = extractLocationName(addr);
                            if (!TextUtils.isEmpty(name)) {
                                locationCity = name;
                                liveActivity.onLocationResolved();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                liveActivity.onLocationResolved();
                LogHelper.d(UpLivePrepareFragment.logTag, "mLocationTask e = " + e.toString());
            }
        }
    };

    /**
     * May block while fetching a location synchronously, so it runs on the background thread. The
     * resolved text is applied on the main thread; reportEvent(101) runs before the liveness
     * check. An empty result shows the unknown-location text.
     */
    Runnable locationShowTask = new Runnable() {
        @Override
        public void run() {
            if (lastLocation == null) {
                lastLocation = LocationUtil.getInstance().getLocationSync();
            }
            if (lastLocation == null) {
                return;
            }
            String countryAndCity = LocationUtil.getInstance().reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
            LogHelper.d(UpLivePrepareFragment.logTag, "mLocationShowRunnable countryAndCity = " + countryAndCity);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportEvent(101);
                    if (!isActivityAlive()) {
                        return;
                    }
                    if (locationText == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(countryAndCity)) {
                        locationText.setText(countryAndCity);
                    } else {
                        locationText.setText(R.string.nearby_header_location_unknown);
                    }
                }
            });
        }
    };

    /**
     * Picks the most specific non-empty name: locality, then admin area, then country name, or
     * null when the address is null or all three are empty.
     */
    private static String extractLocationName(Address addr) {
        if (addr == null) {
            return null;
        }
        String name = addr.getLocality();
        if (TextUtils.isEmpty(name)) {
            name = addr.getAdminArea();
        }
        if (TextUtils.isEmpty(name)) {
            name = addr.getCountryName();
        }
        return name;
    }

    @Override
    public final void onUpdateFinished() {

    }

    /**
     * Loads the URL into the cover view with video_shot_default as default; a successful load is
     * passed to messageHandler as msgCoverLoaded with the bitmap. Failures are ignored.
     */
    private void loadCoverImage(String url) {
        if (coverImage == null) {
            return;
        }
        coverImage.loadImage(url, R.drawable.video_shot_default, new ImageUtils.LoadImageCallback() {
            @Override
            public void onLoaded(String imgUri, View view, Bitmap result) {
                Message message = messageHandler.obtainMessage(msgCoverLoaded);
                message.obj = result;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onLoadFailed(String url, View view, FailReason reason) {

            }
        });
    }

    /**
     * The account cover wins; the avatar (face) is used only when the cover is empty.
     */
    protected String getCoverUrl() {
        String cover = AccountManager.getInstance().getCurrentAccount().cover;
        String avatar = AccountManager.getInstance().getCurrentAccount().face;
        if (!TextUtils.isEmpty(cover)) {
            return cover;
        }
        return avatar;
    }

    /**
     * Removing before posting keeps at most one geocode request queued when calls come quickly.
     */
    protected final void refreshLocation() {
        BackgroundThread.getHandler().removeCallbacks(reverseGeocodeTask);
        BackgroundThread.getHandler().post(reverseGeocodeTask);
    }

    /**
     * Only changes the text colour; it does not enable or disable the start button.
     */
    void setStartTextColor(boolean isAbled) {
        if (isAbled) {
            startLiveText.setTextColor(liveActivity.getResources().getColor(R.color.white));
        } else {
            startLiveText.setTextColor(liveActivity.getResources().getColor(R.color.cannot_up_live_color));
        }
    }

    /**
     * Picks the cover the live would use: the account cover, else the avatar. In game mode the
     * game cover replaces it, or the avatar when the game cover is empty. An empty result, or one
     * containing any blockedHosts entry, returns false.
     */
    public final boolean isCoverAllowed() {
        String avatar = AccountManager.getInstance().getCurrentAccount().face;
        String cover = AccountManager.getInstance().getCurrentAccount().cover;
        String gameCover = AccountManager.getInstance().getCurrentAccount().gameCover;
        if (TextUtils.isEmpty(cover)) {
            cover = avatar;
        }
        if (this.isGameMode()) {
            if (TextUtils.isEmpty(gameCover)) {
                cover = avatar;
            } else {
                cover = gameCover;
            }
        }
        if (TextUtils.isEmpty(cover)) {
            return false;
        }
        String[] hosts = UpLivePrepareFragment.blockedHosts;
        for (String host : hosts) {
            if (cover.contains(host)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty title is never too long; otherwise its character count is compared with the
     * title_max integer resource.
     */
    private boolean isTitleTooLong(String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        int limit = liveActivity.getResources().getInteger(R.integer.title_max);
        return title.length() > limit;
    }

    /**
     * Returns true only when the texts differ and the tag lists from TagManager.extractTags differ
     * in presence, size or tag names in order. titleWatcher uses it to re-render highlights only
     * when the tag structure changes.
     */
    private static boolean isTagChanged(String before, String after) {
        if (!TextUtils.equals(before, after)) {
            List<TagBean> beforeList = TagManager.extractTags(before);
            List<TagBean> afterList = TagManager.extractTags(after);
            if (beforeList == null && afterList != null) {
                return afterList.size() > 0;
            } else if (afterList == null && beforeList != null) {
                return beforeList.size() > 0;
            } else {
                if (beforeList != null && afterList != null) {
                    if (beforeList.size() != afterList.size()) {
                        return true;
                    }
                }
                for (int i = 0; i < beforeList.size(); i++) {
                    TagBean beforeTagBean = beforeList.get(i);
                    TagBean afterTagBean = afterList.get(i);
                    if (!TextUtils.equals(beforeTagBean.tagName, afterTagBean.tagName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Text before the current edit, captured by beforeTextChanged, so afterTextChanged can tell
     * whether the tags changed.
     */
    private String beforeText = "";
    private String afterText;
    /**
     * Cursor position saved by titleWatcher and setTitleText, used to restore the cursor after the
     * text is re-rendered.
     */
    private int selectionPos = 0;

    /**
     * Keeps the title, its tag highlights and the suggestion popup in sync. A programmatic change
     * flagged by suppressTextWatch is skipped once. An empty title closes the popup. A change in
     * tag structure re-renders the text. A title over the limit gets no suggestions, and a tag
     * ending at the cursor filters the adapter and opens or updates the popup.
     */
    TextWatcher titleWatcher = new TextWatcher() {
        private boolean ignoreChange = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s != null) {
                beforeText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                return;
            }
            String strValue = s.toString();
            afterText = strValue;
            // The name-and-content preview from stub b mirrors every change, programmatic ones
            // included.
            if (contentText != null) {
                contentText.setText(afterText);
            }

            new StringBuilder("isTextBySetText = ").append(suppressTextWatch).append(" afterStr = ").append(afterText).append(" beforStr = ").append(beforeText);
            LogUtils.log();
            if (!suppressTextWatch) {
                selectionPos = titleEdit.getSelectionEnd();

                if (TextUtils.isEmpty(afterText)) {
                    dismissTagPopup();
                    return;
                }

                boolean tagChanged = isTagChanged(beforeText, afterText);
                if (tagChanged) {
                    // setTitleText raises suppressTextWatch and calls setText, so the nested
                    // afterTextChanged only lowers the flag; this outer call then carries on with
                    // the popup logic.
                    setTitleText(afterText, selectionPos);
                }
                if (isTitleTooLong(strValue)) {
                    dismissTagPopup();
                    return;
                }

                String tagName = getTagAtCursor(strValue, selectionPos);

                // The popup is created only once and later keystrokes just refilter it; with no
                // matching tag it is closed.
                if (tagAdapter.hasMatchingTag(tagName)) {
                    if (tagPopup == null) {
                        tagAdapter.filterTags(tagName);
                        showTagPopup();
                        LogUtils.log();
                    } else {
                        tagAdapter.filterTags(tagName);
                    }
                } else {
                    dismissTagPopup();
                }
            } else {
                suppressTextWatch = false;
            }
        }
    };

    public final void dismissTagPopup() {
        if (tagPopup != null) {
            tagPopup.dismiss();
            tagPopup = null;
        }
    }

    // Returns the tag that ends right at the cursor, or "".
    private static String getTagAtCursor(String strValue, int cursorPos) {
        if (TextUtils.isEmpty(strValue) || cursorPos > strValue.length()) {
            return "";
        }
        // The tag end index is inclusive, as onTagClick's substring(end + 1) also assumes, so a
        // tag ends at the cursor when its end equals left.length() - 1.
        String left = strValue.substring(0, cursorPos);
        List<TagBean> tags = TagManager.extractTags(left);
        if (tags != null && tags.size() > 0) {
            TagBean lastTag = tags.get(tags.size() - 1);
            if (lastTag.end == left.length() - 1) {
                return lastTag.tagName;
            }
        }

        return "";
    }

    TagPreLiveAdapter tagAdapter;

    /**
     * Focuses the title and opens the keyboard; checkTitleAndStart and onDestroy remove it so it
     * cannot run after starting or after teardown.
     */
    private Runnable focusTitleTask = new Runnable() {
        @Override
        public void run() {
            if (titleEdit != null) {
                titleEdit.requestFocus();
                showSoftInput();
            }
        }
    };

    private boolean audioEnabled = true;

    protected TextView gameTips = null;


    /**
     * Forces the keyboard for the title; any exception from the input service is only printed.
     */
    public final void showSoftInput() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) liveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(titleEdit, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideSoftInput() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) liveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title with the cursor at the end.
     */
    protected final void setTitle(String strValue) {
        setTitleText(strValue, strValue.length());
    }

    /**
     * For non-empty text, it raises suppressTextWatch before setText so the watcher skips the
     * change. It renders tags highlighted when there are any and then restores the cursor, which
     * must not exceed the text length or setSelection throws. Empty text goes through the watcher
     * normally, which closes the tag popup.
     */
    private void setTitleText(String strValue, int cursorPos) {
        selectionPos = cursorPos;
        if (!TextUtils.isEmpty(strValue)) {
            suppressTextWatch = true;
            List<TagBean> tags = TagManager.extractTags(strValue);
            if (tags != null && tags.size() > 0) {
                titleEdit.setText(TagManager.highlightTags(strValue, tags));
            } else {
                titleEdit.setText(strValue);
            }
            titleEdit.setSelection(selectionPos);
        } else {
            titleEdit.setText(strValue);
        }
    }


    /**
     * A small margin is 5 dp; otherwise the prepare_start_dis_low dimension is used. Skipped when
     * the activity is gone.
     */
    protected void setStartMargin(boolean isSmallMargin) {
        if(!isActivityAlive()) {
            return;
        }
        int smallMargin = DimenUtils.dpToPx(5.0F);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) startLiveLayout.getLayoutParams();
        if (isSmallMargin) {
            params.bottomMargin = smallMargin;
        } else {
            params.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.prepare_start_dis_low);
        }
        startLiveLayout.setLayoutParams(params);
    }

    /**
     * Runs before starting. The title is checked for bad words, and in paid mode the paid
     * description too; a hit shows a toast and stops. A new liver registered today, outside game
     * and audio mode, sees a one-time warning instead of starting: the panels are hidden, the
     * warning stub is inflated and has_uplive_warning is saved as false. Otherwise startLive runs.
     */
    protected void checkTitleAndStart() {
        mainHandler.removeCallbacks(focusTitleTask);
        final String tit = titleEdit.getEditableText().toString();
        boolean hasBadWord = WordChecker.getInstance().checkText(tit, "");
        if (!hasBadWord) {

            String desc = "";
            if (this.paidDescInput != null) {
                desc = this.paidDescInput.getText().toString();
            }
            if (liveMode == 6) {
                if (WordChecker.getInstance().checkText(desc, "")) {
                    hasBadWord = true;
                }
            }
        }
        if (hasBadWord) {
            if (liveActivity != null) {
                ToastUtils.show(liveActivity, liveActivity.getString(R.string.contain_bad_words), 1);
            }
        } else {
            boolean showWarning = UaHelper.isRegisteredToday() && !gameMode && isNewLiver
                    && ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("has_uplive_warning", true) && !isAudioMode();
            if (showWarning) {
                if (sizeChangeLayout != null) {
                    sizeChangeLayout.setVisibility(View.INVISIBLE);
                }
                if (topicRoot != null) {
                    topicRoot.setVisibility(View.INVISIBLE);
                }
                if (tipView != null) {
                    tipView.setVisibility(View.INVISIBLE);
                }

                UpLiveActivity activity = this.liveActivity;
                ViewStub stub = (ViewStub) activity.findViewById(R.id.viewstub_uplive_warning);
                // An inflated ViewStub leaves the hierarchy, so a second call finds no stub and
                // shows nothing more.
                if (stub != null) {
                    stub.inflate();
                    View warningView = activity.findViewById(R.id.layout_uplive_warning);
                    if (warningView != null) {
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("has_uplive_warning", false);
                        warningView.setOnClickListener(new UpLiveActivityWarningClickListener(activity, warningView));
                    }
                }
            } else {
                startLive();
            }
        }
    }

    /**
     * Reports the title's tags. type1 is 3 without tags or when they fall in neither group, 2 when
     * all tags were typed, 5 when all came from preselectedTags, and 6 when both kinds appear. For
     * example, one preset and one typed tag give 6, and kid is 1 with tags or 2 without.
     */
    private void reportTags(String title) {
        int tagCount = 0;
        String tagContent = "";
        int hasBeforeTag = 0;
        int hasAfterTag = 0;
        int tag1 = 3;
        if (!TextUtils.isEmpty(title)) {
            List<TagBean> tagBeans = TagManager.extractTags(title);
            if (tagBeans != null) {
                tagCount = tagBeans.size();
                for (TagBean bean : tagBeans) {
                    if (preselectedTags != null && preselectedTags.contains(bean.tagName)) {
                        hasBeforeTag = 1;
                    }
                    if (preselectedTags == null || !preselectedTags.contains(bean.tagName)) {
                        hasAfterTag = 1;
                    }
                    tagContent += bean.tagName;
                }
                if (hasAfterTag == 0 && hasBeforeTag != 0) {
                    tag1 = 5;
                } else if (hasAfterTag != 0 && hasBeforeTag != 0) {
                    tag1 = 6;
                } else {
                    tag1 = 3;
                }
                if (hasAfterTag != 0 && hasBeforeTag == 0) {
                    tag1 = 2;
                }
            }
        }
        int isHaveTag = tagCount == 0 ? 2 : 1;

        BaseTracer tracer = new BaseTracerImpl("kewl_live_tag");
        tracer.put("kid", isHaveTag);
        tracer.put("type1", tag1);
        tracer.put("click", clickedTag ? 1 : 2);
        tracer.put("count1", tagCount);
        tracer.putString("keyword", tagContent).putString("liveid2", liveId).report();
    }

    /**
     * Hides the keyboard and opens the topic panel over 400 ms, animating from 1 to 0 with the
     * edit area's width. The panel background is opaque purple for videoType 8 and about 30% black
     * otherwise.
     */
    protected final void animateOutPanel() {
        InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        if (liveActivity.videoType == 8) {
            topicRoot.setBackgroundColor(0xff380561);
        }else {
            topicRoot.setBackgroundColor(0x4d000000);
        }
        final int width = sizeChangeLayout.getWidth();
        ValueAnimator va = ValueAnimator.ofFloat(1.0F, 0.0F);
        va.setDuration(400L);
        va.addUpdateListener(new UpLivePrepareFragmentTopicExitUpdateListener(this, width));
        va.addListener(new UpLivePrepareFragmentTopicShowAnimListener(this));
        va.start();

        new BaseTracerImpl("kewl_60004").report();
    }

    /**
     * Reports kid 1 when the cover is still the one seen in onViewCreated and 2 when it changed.
     * It also reports the title tags, then runs prepareAndStartLive.
     */
    public final void startLive() {
        reportEvent(3);
        InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        String title = titleEdit.getEditableText().toString();
        int status = 2;
        if (TextUtils.equals(initialCover, AccountManager.getInstance().getCurrentAccount().cover)) {
            status = 1;
        }
        String statusStr = status + "";
        new BaseTracerImpl("kewl_60009").putString("kid", statusStr).report();
        reportTags(title);
        prepareAndStartLive();
    }

    /**
     * Keeps the start button label in sync with the selected share icon.
     */
    @Override
    protected final void setSelectedIcon(final int i) {
        super.setSelectedIcon(i);
        onIconSelected(i);
    }

    /**
     * Index -1 means no share channel, so the button reads as a plain start; any selection turns
     * it into share-and-start.
     */
    @Override
    protected final void onIconSelected(int index) {
        if (index != -1) {
            startLiveText.setText(R.string.share_to_broadcast);
        } else {
            startLiveText.setText(R.string.live_prepare_start);
        }

    }

    @Override
    public final int getLayoutId() {
        // The same value is passed to ShareMgr and used as the share type in prepareAndStartLive.
        return 519;
    }

    /**
     * Reports the upload result and sends message 1 on success or 2 on failure. On failure it also
     * shows an error toast with an action, as long as the fragment still has an activity.
     */
    @Override
    public final void onAvatarResult(int code, Object param) {
        Message message = messageHandler.obtainMessage();
        if (code == 1) {
            BaseTracer data = new BaseTracerImpl("kewl_uphoto");
            data.put("source", 2);
            data.put("kid", 0);
            data.report();
            message.what = 1;
            messageHandler.sendMessage(message);
        } else {
            BaseTracer data = new BaseTracerImpl("kewl_uphoto");
            data.put("source", 2);
            data.put("kid", 1);
            data.report();
            SpannableStringBuilder builder = ToastManager.buildErrorMessage("327682", "unknown error");
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                ToastManager.getInstance().show(activity, builder, new UpLivePrepareFragmentTextActionClickListener(this, builder));
            }
            message.what = 2;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Converts a share channel id into the share code for reportPageButton; for example 111 gives
     * 2, and an unknown id, including the 0 for no selection, gives 0.
     */
    private static int mapShareCode(int shareCode) {
        int shareType;
        switch (shareCode) {
            case 100:
                shareType = 5;
                break;
            case 101:
                shareType = 6;
                break;
            case 106:
                shareType = 4;
                break;
            case 107:
                shareType = 7;
                break;
            case 108:
                shareType = 8;
                break;
            case 109:
                shareType = 1;
                break;
            case 110:
                shareType = 9;
                break;
            case 111:
                shareType = 2;
                break;
            case 112:
                shareType = 10;
                break;
            default:
                shareType = 0;
                break;
        }
        return shareType;
    }



    String extraInfo = "";

    /**
     * kid is 52 for user types 2, 3 and 4 and 51 otherwise. subType is 2 only when both
     * beautyLevel and goldAmount are non-zero; for example beauty 1 with price 0 gives 1. The
     * price is cast to int.
     */
    protected final void reportEvent(final int event) {
        byte mapType = AccountReportUtil.mapUserType(liveMode, sourceType, isShareOnly);
        byte kid = mapType == 2 || mapType == 3 || mapType == 4 ? (byte) 52 : (byte) 51;

        byte subType;
        if (beautyLevel == 0 || goldAmount == 0) {
            subType = 1;
        } else {
            subType = 2;
        }

        AccountReportUtil.reportBroadcastStart((short) event, kid, mapType, liveId, subType, (int) goldAmount, titleEdit.getText().toString());
    }

    @Override
    public final void a(final Uri uri) {
        // The crop URI is used here only when the l parameter set in openCoverPicker is false;
        // b(Uri) uses it without that check.
        if (!(mCropParams).l) {
            setCroppedCover(uri);
        }

    }

    /**
     * Decodes the image, uploads it with the current live mode and shows it at once.
     * onAvatarResult later confirms, or restores the old cover on failure.
     */
    private void setCroppedCover(Uri uri) {
        if (coverImage == null) {
            return;
        }
        Bitmap bmp = BitmapUtil.a(ApplicationDelegate.getContext(), uri);
        avatarPresenter.uploadAvatarWithType(bmp, liveMode);
        coverImage.setImageBitmap(bmp);
        reportEvent(104);
    }

    @Override
    public final void b() {
        // Crop was canceled: only a toast.
        ToastUtils.show(ApplicationDelegate.getContext(), "Crop canceled!", 1);
    }

    @Override
    public final void a(String message) {
        // Crop failed: reported as kid 3 in the same event as upload results, then shown with the
        // message.
        BaseTracer tracer = new BaseTracerImpl("kewl_uphoto");
        tracer.put("source", 2);
        tracer.put("kid", 3);
        tracer.report();
        ToastUtils.show(ApplicationDelegate.getContext(), "Crop failed: " + message, 1);
    }

    @Override
    public final void a(Intent intent) {
        // Starts from the fragment with code 127, whereas openCoverPicker starts its intent
        // through the activity.
        startActivityForResult(intent, 127);
    }

    @Override
    public final void b(Uri uri) {
        setCroppedCover(uri);
    }

    @Override
    public final CropParams c() {
        return this.mCropParams;
    }

    /**
     * Acts only while the account has no cover: a change of type 2 reloads the avatar into the
     * cover view.
     */
    AccountManager.StatusChangeListener mStatusChangeListener = new AccountManager.StatusChangeListener() {
        @Override
        public final void onStatusChanged(int changeType) {
            if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().cover)) {
                return;
            }
            if (changeType == 2) {
                loadCoverImage(AccountManager.getInstance().getCurrentAccount().face);
            }
        }
    };

    /**
     * Hands a check result that came before this fragment was shown; unlike onVCallCheckResult it
     * neither reports nor touches the views.
     */
    public final void setSevenCheckResult(SevenVCallCheckTypeMessage.Result result) {
        vcallCheckResult = result;
    }

    /**
     * Stores and reports the check result. In multi-beam mode it refreshes the grid for the
     * current checkbox, and it shows the nine-beam tip dialog once per install when the anchor
     * level is high enough, saving config_nine_beam_audio so it is not shown again.
     */
    public final void onVCallCheckResult(SevenVCallCheckTypeMessage.Result msg) {
        vcallCheckResult = msg;
        SevenLiveReport.reportCheckResult(vcallCheckResult.update, liveId);
        if (liveActivity != null && isActivityAlive()) {
            if (nineBeamAudioCheck != null) {
                if (liveMode == 8) {
                    liveActivity.showNineGridLayout(isNineBeamChecked() ? 1 : 0);
                }
            }
        }
        if (isActivityAlive()) {
            if (isVCallLevelReached() && !ConfigManager.getInstance().getBoolean("config_nine_beam_audio", false)) {
                NineBeamTipDialog.bindDialogManager(liveActivity).show();
                ConfigManager.getInstance();
                ConfigManager.putBoolean("config_nine_beam_audio", true);
            }
        }
    }

    /**
     * True when a check result exists and the anchor level is at least its voiceAnchorLevel; for
     * example level 10 against a required 8 gives true.
     */
    final boolean isVCallLevelReached() {
        return vcallCheckResult != null &&
                AccountManager.getInstance().getCurrentAccount().anchorLevel >= vcallCheckResult.voiceAnchorLevel;
    }

    /**
     * Only paid mode is checked: a price above zero and a non-blank description are required, and
     * each failure shows its own toast.
     */
    private boolean checkPaidInput() {
        if (liveMode != 6) {
            return true;
        }
        if (goldAmount <= 0) {
            CustomToast.showTextRes(liveActivity, R.string.paid_live_gold_tip, 1000);
            return false;
        }
        if (TextUtils.isEmpty(paidDescInput.getText().toString().trim())) {
            CustomToast.showTextRes(liveActivity, R.string.paid_live_desc_tip, 1000);
            return false;
        }
        return true;
    }

    /**
     * Runs only in the share branch of prepareAndStartLive, after buildVideoData and with a
     * selected channel, since it indexes shareResList and reads videoInfo. With videoType 8 it
     * also shows the beam view before sharing.
     */
    private void launchLive() {
        if (liveActivity.videoType == 8) {
            if (layoutTopEdit != null) {
                layoutTopEdit.setVisibility(View.INVISIBLE);
            }
            liveActivity.showBeamView();
        }

        this.shareMgr.shareVideo(this.liveShareData);
        this.reportShareEvent(this.shareResList.get(this.selectedIndex).shareType);
        ServiceConfigManager.getInstance(liveActivity).saveInt("last_share_type", selectedIndex);
        new BaseTracerImpl("kewl_190001").putString("liveid2", this.videoInfo.vid).putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    /**
     * Builds share data from the current title, share URL, nickname, cover (or avatar when the
     * cover is empty), video id and user id. It also stores the result in videoInfo.
     */
    private VideoDataInfo buildVideoData() {
        VideoDataInfo vi = new VideoDataInfo("");
        vi.infoProxy.access_title(titleEdit.getText().toString(), 2);
        vi.infoProxy.access_shareurl(this.liveActivity.getShareUrl(), 2);
        vi.infoProxy.access_uname(AccountManager.getInstance().getCurrentAccount().nickname, 2);
        if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().cover)) {
            vi.infoProxy.access_videocapture(AccountManager.getInstance().getCurrentAccount().cover, 2);
        } else {
            vi.infoProxy.access_videocapture(AccountManager.getInstance().getCurrentAccount().face, 2);
        }

        vi.infoProxy.access_vid(this.liveActivity.getVideoId(), 2);
        vi.infoProxy.access_userid(AccountManager.getInstance().getUserId(), 2);
        vi.refreshFromProxy();
        videoInfo = vi;
        return vi;
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    public final boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Ignored in multi-beam mode, where launchLive and the animation path control the top editor.
     */
    public final void setTopEditVisible(boolean visible) {
        if (layoutTopEdit != null && liveMode != 8) {
            layoutTopEdit.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Resets every mode-specific view to its default, then shows the views for the current mode
     * and moves the picker to that mode's caption. Captions are found through modeNames, so a mode
     * whose entry was not added gets index -1. An unknown mode hides the picker.
     */
    protected void refreshModeViews() {
        if(!isActivityAlive()) {
            return;
        }
        if (paidPanel != null) {
            paidPanel.setVisibility(View.GONE);
        }
        if (nineBeamAudioLayout != null) {
            nineBeamAudioLayout.setVisibility(View.GONE);
        }
        if (prepareTopNormal != null) {
            prepareTopNormal.setVisibility(View.VISIBLE);
        }
        if (audioTopFrame != null) {
            audioTopFrame.setVisibility(View.GONE);
        }
        if (audioBack != null) {
            audioBack.setVisibility(View.GONE);
        }
        if (audioChangeTitle != null) {
            audioChangeTitle.setVisibility(View.GONE);
        }
        if (liveMode == 1) {
            prepareRoot.setBackgroundResource(0);
            setBeautyIconVisibility(View.VISIBLE);
            if (modePicker != null) {
                modePicker.setSelectedPosition(modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.uplive_prepare_mode_single_live)));
            }
        }else if (liveMode == 2) {
            setBeautyIconVisibility(View.GONE);
            if (modePicker != null) {
                modePicker.setSelectedPosition(modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.game_live_game_broadcast)));
            }
        } else if (liveMode == 6) {
            prepareRoot.setBackgroundResource(0);
            setBeautyIconVisibility(View.VISIBLE);

            if (paidPanel != null) {
                paidPanel.setVisibility(View.VISIBLE);
            }
            if (modePicker != null) {
                modePicker.setSelectedPosition(modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.paid_live_paid_broadcast)));
            }
        } else if (liveMode == 8) {
            prepareRoot.setBackgroundResource(0);
            nineBeamAudioLayout.setVisibility(View.VISIBLE);
            setBeautyIconVisibility(isNineBeamChecked() ? View.GONE : View.VISIBLE);
            if (modePicker != null) {
                modePicker.setSelectedPosition(modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.multi_beam)));
            }
        } else if (isAudioMode()) {
            prepareRoot.setBackgroundResource(R.drawable.fra_uplive_game_bg);
            if (audioBack != null) {
                audioBack.setVisibility(View.VISIBLE);
            }
            if (audioChangeTitle != null) {
                audioChangeTitle.setVisibility(View.VISIBLE);
            }
            setBeautyIconVisibility(View.GONE);
            if (modePicker != null) {
                modePicker.setSelectedPosition(modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.uplive_prepare_mode_audio_live)));
            }
            if (audioTopFrame != null) {
                audioTopFrame.setVisibility(View.VISIBLE);
            }
            if (prepareTopNormal != null) {
                prepareTopNormal.setVisibility(View.GONE);
            }
        } else {
            if (modePicker != null) {
                modePicker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs Lollipop or later; entry type 13 always qualifies, otherwise the cloud game-live flag
     * decides.
     */
    private boolean isModeSupported() {
        if (!isAndroidLollipop()) {
            return false;
        }
        if (entryType == 13) {
            return true;
        }
        return CloudConfigDefine.isGameLiveEnabled();
    }

    private static boolean isAndroidLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The paid entry depends on the beauty level, so the picker is rebuilt.
     */
    public final void setBeautyLevel(int level) {
        this.beautyLevel = level;
        setupModePicker();
    }

    /**
     * Captions in picker order; refreshModeViews and setupModePicker look up positions by caption
     * text.
     */
    List<String> modeNames = new ArrayList<String>();

    /**
     * Rebuilds the picker as audio, standard, multi-beam, game, paid, adding each optional entry
     * only when its flags allow it. The start position is the current mode's caption. For example,
     * with audio allowed, multi-beam off, game on, paid off and liveMode 2, the list is audio,
     * standard, game and the position is 2. Each optional entry shown is also recorded in the
     * reporter.
     */
    private void setupModePicker() {
        boolean modeSupported = isModeSupported();
        boolean audioAllowed = this.audioEnabled;
        boolean showGameMode = modeSupported && !isNewAnchor;
        boolean showNineBeam = CloudConfigDefine.isNineBeamEnabled() && !isNewAnchor && beamEnabled;
        boolean showPaidMode = beautyLevel == 1 && !isNewAnchor;
        modeNames.clear();
        int defaultPosition = 0;
        if (modePicker != null) {
            modePicker.setVisibility(View.VISIBLE);
        }


        if (audioAllowed) {
            String audioCaption = ApplicationDelegate.getContext().getResources().getString(R.string.uplive_prepare_mode_audio_live);
            modeNames.add(audioCaption);
            if (isAudioMode()) {
                defaultPosition = modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.uplive_prepare_mode_audio_live));
            }
        }
        String singleCaption = ApplicationDelegate.getContext().getResources().getString(R.string.uplive_prepare_mode_single_live);
        modeNames.add(singleCaption);
        if (liveMode == 1) {
            defaultPosition = modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.uplive_prepare_mode_single_live));
        }

        if (showNineBeam) {
            reporter.addShownMode(3, liveId);
            String multiCaption = ApplicationDelegate.getContext().getResources().getString(R.string.multi_beam);
            modeNames.add(multiCaption);
            if (liveMode == 8) {
                defaultPosition = modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.multi_beam));
            }
        }

        if (showGameMode) {

            reporter.addShownMode(4, liveId);
            String gameCaption = ApplicationDelegate.getContext().getString(R.string.game_live_game_broadcast);
            modeNames.add(gameCaption);
            if (gameMode == true || liveMode == 2) {
                defaultPosition = modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.game_live_game_broadcast));
            }
        }

        if (showPaidMode) {
            reporter.addShownMode(1, liveId);
            String paidCaption = ApplicationDelegate.getContext().getResources().getString(R.string.paid_live_paid_broadcast);
            modeNames.add(paidCaption);
            if (liveMode == 6) {
                defaultPosition = modeNames.indexOf(ApplicationDelegate.getContext().getResources().getString(R.string.paid_live_paid_broadcast));
            }
        }
        if (modePicker != null) {
            modePicker.setData(modeNames, defaultPosition);
        }
    }

    protected final void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    private boolean isNewAnchor = false;

    /**
     * Sends a page-button event. Only type 4 fills address, title, topic, price (paid mode only),
     * source and mapped share code; other types send "0" and zeros. In audio mode vtype is always
     * the live mode.
     */
    protected final void reportPageButton(final int type) {
        int gscreen = 0;
        int share = 0;
        int vtype = 0;
        String address = "0";
        String title = "0";
        String tag = "0";
        long gold = 0;
        if (type == 4) {
            address = locationEnabled ? "1" : "2";
            title = titleEdit.getText().toString();
            tag = TextUtils.isEmpty(topicName) ? "" : topicName;
            gold = liveMode == 6 ? goldAmount : 0;
            gscreen = sourceType;
            share = mapShareCode(getPendingShareIdInternal());
            vtype = liveMode;
        }
        if (isAudioMode()) {
            vtype = liveMode;
        }

        final BaseTracer tracer = new BaseTracerImpl("kewl_livehome_b");
        tracer.put("pagebutton", type);
        BaseTracer tracer2 = tracer.putString("userid2", AccountManager.getInstance().getUserId());
        tracer2.put("level", AccountManager.getInstance().getCurrentAccount().anchorLevel);
        BaseTracer tracer3 = tracer2.putString("liveid2", liveId).putString("address", address).putString("title", title).putString("tag", tag).putLong("gold", gold);
        tracer3.put("vtype", vtype);
        tracer3.put("gscreen", gscreen);
        tracer3.put("share", share);
        tracer3.put("cover", 0);
        tracer3.report();
    }

    /**
     * Always false here; a subclass can override it to change isCoverAllowed and the empty-topic
     * prompt.
     */
    protected boolean isGameMode() {
        return false;
    }

    /**
     * Tag type passed to the suggestion adapter, 0 unless a subclass overrides it.
     */
    protected int getTagType() {
        return 0;
    }

    /**
     * Shows the game tip once per install: the uplive_prepare_union_show preference is saved right
     * after showing it.
     */
    protected void showUnionTip() {
        if(!isModeSupported()) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }

        if (ServiceConfigManager.getInstance(liveActivity).getBoolean("uplive_prepare_union_show", false)) {
            return;
        }
        if (gameTips != null ) {
            gameTips.setVisibility(View.VISIBLE);
        }
        ServiceConfigManager.getInstance(liveActivity).saveBoolean("uplive_prepare_union_show", true);
    }

    private boolean beamEnabled = true;
    /**
     * Null until a check result arrives; checkVCallAllowed refuses while it is null, and
     * isVCallLevelReached returns false.
     */
    SevenVCallCheckTypeMessage.Result vcallCheckResult = null;

    private PopupWindow bubblePopup = null;

    /**
     * Only query types 2 and 3 apply, each shown once because the live_star_pop key plus type is
     * saved after showing. The popup is centred above the start text: a 800 px popup over a 200 px
     * button gives xOff -300, and a 300 px popup, 100 px button and 8 dp of 24 px give yOff -376.
     * Positioning is posted so the start text has been measured.
     */
    public final void showStarPopup(int queryType) {
        if (queryType == 2 || queryType == 3) {
            if (!ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("live_star_pop" + queryType, false) && startLiveText != null) {
                LayoutInflater inflater = LayoutInflater.from(ApplicationDelegate.getContext());
                final View contentView = inflater.inflate(R.layout.view_live_star_desc_pop, null);
                if (contentView == null) {
                    return;
                }
                final PopupWindow popup = new PopupWindow(contentView, DimenUtils.dpToPx(320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                bubblePopup = popup;
                popup.setTouchable(true);
                popup.setFocusable(false);
                popup.setOutsideTouchable(true);
                popup.setBackgroundDrawable(new BitmapDrawable());
                contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentView.measure(0, 0);
                LowMemImageView close = (LowMemImageView) contentView.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isActivityAlive()) {
                            return;
                        }
                        int xOffPx = -(contentView.getMeasuredWidth() / 2 - startLiveText.getMeasuredWidth() / 2);
                        int yOffPx = -(contentView.getMeasuredHeight() + startLiveText.getMeasuredHeight() - DimenUtils.dpToPx(8.0F));
                        new StringBuilder("UpLivePrepareFragment live star :: showNoLocationPermissionPopup xOff = ")
                                .append(xOffPx).append(" yOff = ").append(yOffPx);
                        popup.showAsDropDown(startLiveText, xOffPx, yOffPx);
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("live_star_pop" + queryType, true);
                    }
                });
            }
        }
    }

    /**
     * A 300 x 200 dp list of tag suggestions under the title. It is not focusable, so typing stays
     * in the title, and the adapter is set to selectable before it is attached.
     */
    private void showTagPopup() {
        LayoutInflater inflater = (LayoutInflater) (ApplicationDelegate.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        final View view = inflater.inflate(R.layout.tag_list, null);
        int width = DimenUtils.dpToPx(300.0F);
        int height = DimenUtils.dpToPx(200.0F);
        final PopupWindow popup = new PopupWindow(view,
                width, height, true);
        popup.setOnDismissListener(new UpLivePrepareFragmentTagPopupDismissListener(this));
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchable(true);
        popup.setOutsideTouchable(false);
        popup.setFocusable(false);
        popup.update();
        ListView tagList = (ListView) view.findViewById(R.id.tag_list);

        tagAdapter.isSelectable = true;
        tagList.setAdapter(tagAdapter);
        popup.showAsDropDown(titleEdit, 0, 0);
        tagPopup = popup;
    }

    /**
     * Replaces the tag being typed with the chosen tag. It looks for a tag whose name starts with
     * the adapter's query, ignoring case, and whose range holds the cursor. For "hi #mu" with tag
     * start 3, end 5 and cursor 6, it keeps "hi ", replaces the tag with tagInfo.name and, since
     * nothing follows, appends a space. A result over the limit shows a toast and keeps the old
     * title; the popup closes either way.
     */
    TagPreLiveAdapter.OnItemClick tagItemClick = new TagPreLiveAdapter.OnItemClick() {
        @Override
        public final void onTagClick(TagInfo tagInfo) {
            clickedTag = true;
            Editable content = titleEdit.getText();
            int select = titleEdit.getSelectionEnd();
            String contentStr = content != null ? content.toString() : "";
            int length = contentStr.length();
            String queryStr = tagAdapter.query;
            if (select > length) {
                dismissTagPopup();
                return;
            }
            TagBean selectedTag = null;
            List<TagBean> tags = TagManager.extractTags(contentStr);
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    TagBean tag = tags.get(i);
                    if (tag != null && tag.tagName.toLowerCase().startsWith(queryStr.toLowerCase())
                            && select > tag.start + 1 && tag.end >= select - 1) {
                        selectedTag = tag;
                        break;
                    }
                }
            }
            if (selectedTag == null) {
                dismissTagPopup();
                return;
            }
            String remainStrBefore = contentStr.substring(0, selectedTag.start);
            String remainStrAfter = contentStr.substring(selectedTag.end + 1, length);
            if (TextUtils.isEmpty(remainStrAfter)) {
                remainStrAfter = " ";
            }
            new StringBuilder("onItemClick content = ").append(selectedTag.tagName)
                    .append(" startindex = ").append(selectedTag.start)
                    .append(" endindex = ").append(selectedTag.end)
                    .append(" remainStrBefore = ").append(remainStrBefore)
                    .append(" remainStrAfter = ").append(remainStrAfter);
            LogUtils.log();
            String newTitle = remainStrBefore + tagInfo.name + remainStrAfter;
            if (!isTitleTooLong(newTitle)) {
                setTitle(newTitle);
            } else {
                ToastUtils.showResId(liveActivity, R.string.title_too_max, 0);
            }
            dismissTagPopup();
        }
    };

    private boolean isNewLiver = true;

    private boolean beautyEnabled = true;

    /**
     * The requested visibility applies only when both the flavor feature and the cached beauty
     * flag allow it; otherwise the icon is forced to GONE.
     */
    final void setBeautyIconVisibility(int visibility) {
        if(!FlavorUtils.isFeatureEnabled(liveActivity)) {
            visibility = View.GONE;
        }
        if(!beautyEnabled){
            visibility = View.GONE;
        }

        if (beautyIcon != null) {
            beautyIcon.setVisibility(visibility);
        }
    }

    /**
     * Called from listener classes: if the custom price editor is active (tag "1") but empty, it
     * goes back to the inactive look and hint. Focus leaves the editor in every case.
     */
    static void access$10000(UpLivePrepareFragment fragment) {
        if (fragment.paidEditPanel != null) {
            EditText input = fragment.paidGold3Input;
            if (input != null) {
                String s = input.getText().toString();
                if (fragment.paidEditPanel.getTag() != null && "1".equals(fragment.paidEditPanel.getTag()) && TextUtils.isEmpty(s)) {
                    fragment.paidEditPanel.setBackgroundResource(R.drawable.uplive_prepare_paid_normal_bg);
                    fragment.paidEditPanel.setTag("0");
                    fragment.paidGold3Input.setHint(R.string.paid_live_gold_adjust);
                }
                fragment.paidGold3Input.clearFocus();
            }
        }
    }

    /**
     * Asks for storage permissions when any is missing and returns, so the picker opens later from
     * the permission or result callbacks; otherwise it opens right away.
     */
    static void pickCoverWithPermission(UpLivePrepareFragment fragment) {
        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
            PermissionUtil.requestPermissions(fragment, PermissionUtil.storagePermissions);
            return;
        }
        fragment.openCoverPicker();
    }

    /**
     * True when the given height is under 70% of the screen; on a 2000 px screen, heights below
     * 1400 count.
     */
    static boolean isPanelShrunk(int height) {
        return height < (int) (DimenUtils.getScreenHeight() * 0.7F);
    }

    /**
     * Returns true only when a check result exists with update 0 and the device score is at least
     * 8. A non-zero update gets its own toast: 3 for a low level (showing the required level), 2
     * for the device, 4 for the area, others generic. A low score, or no result yet, shows the
     * unable toast.
     */
    static boolean checkVCallAllowed(UpLivePrepareFragment fragment) {
        SevenVCallCheckTypeMessage.Result result = fragment.vcallCheckResult;
        if (result != null && result.update != 0) {
            if (fragment.vcallCheckResult.update == 3) {
                SevenLiveReport.reportCheckResult(AccountManager.getInstance().getCurrentAccount().anchorLevel, fragment.liveId);
                CustomToast.showText(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getContext().getString(R.string.nine_vcall_level_disable, "" + fragment.vcallCheckResult.anchorLevel), 3000);
                return false;
            }
            if (fragment.vcallCheckResult.update == 2) {
                CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.live_vcall_tip_bad_device, 3000);
                return false;
            }
            if (fragment.vcallCheckResult.update == 4) {
                CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.live_switch_area_faild, 3000);
                return false;
            }
            CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.live_switch_other_faild, 3000);
            return false;
        }
        if (fragment.liveActivity.getDeviceScore() < 8) {
            SevenLiveReport.reportCheckResult(10, fragment.liveId);
            CustomToast.showTextRes(fragment.liveActivity, R.string.vcall_unable, 3000);
            return false;
        }
        if (fragment.vcallCheckResult == null) {
            CustomToast.showTextRes(fragment.liveActivity, R.string.vcall_unable, 3000);
            return false;
        }
        return true;
    }

    public interface TakePhotoListener{
    }

    /**
     * prepareAndStartLive passes one to playNineVcallAnimation, and its onEnd starts the live once
     * the animation ends.
     */
    public interface NineVcallAniEndCallBack {
        void onEnd();
    }
}

/*
 * Runs the publish screen for a generated short video. The user writes a description with #tags
 * and @mentions, picks a cover, and either shares to a channel or uploads. onCreateView builds the
 * share grid, finds the generate task for the "ID" argument and pre-fills the text. From then on
 * textWatcher caps the length, removes whole mentions, and opens the tag panel or follow page.
 * onTagSelected writes the chosen tag back into the text. Mentioned users live in a process-wide
 * list owned by FollowNameTagManager. tagPanelOpen, tagSelectionStart and textBeforeTag link the
 * watcher to onTagSelected. shareStarted tells onEditFinished2 whether to cancel the generate
 * task.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.AppInstallUtils;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.shortvideo.ShortTagListMessage;
import com.cmcm.shortvideo.ShortVidWatermarkManager;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.cmcm.user.VideoShortActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.FollowFra;
import com.cmcm.util.TagMatcher;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ShareItemView;
import com.cmcm.view.SoftKeyBoardListener;
import com.ralviria.recordlib.service.model.base.WrapBitmap;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives its own view clicks, share results through onShareResult, and tag picks from the child
 * ShortPublishTagFra through onTagSelected.
 */
public class PublishShortVideoFragment extends EditBaseFra implements View.OnClickListener, BaseShareModule.IShareResult, ShortPublishTagFra.TagFraCallBack {
    public static final String CANONICAL_NAME = PublishShortVideoFragment.class.getCanonicalName();
    public AccountInfo followAccount;
    public VideoDataInfo videoInfo;
    AnimationDrawable coverAnimation;
    TagMatcher tagMatcher;
    int fromSource;
    ImageView coverView;
    View roundBorderView;
    TextView editButton;
    EditText descriptionEdit;
    RelativeLayout tagInputLayout;
    private View rootView;
    ShareMgr shareManager = null;
    private GridLayout shareItemGrid;
    private LinearLayout tagChooseLayout = null;
    private LinearLayout noTagLayout = null;
    private LowMemImageView deleteButton = null;
    private TextView tagTextView = null;
    private ImageView tagInputView;
    private ImageView tagInputFollow;
    private FrameLayout tagFragmentContainer;
    /**
     * True from showTagPanel until hideTagPanel. It stops a second tag fragment from being added,
     * and it makes onEditFinished2 close the panel instead of leaving the screen.
     */
    private boolean tagPanelOpen = false;
    /**
     * Asks onResume to show the keyboard after a 500 ms delay. onResume resets it straight away.
     */
    private boolean showKeyboardOnResume;
    /**
     * Once any share has begun, onEditFinished2 no longer cancels the generate task or its upload.
     */
    private boolean shareStarted;
    private CheckBox saveCheckBox;
    private String shortVideoTag;
    private String shortListTag;
    private String videoId;
    ShortVideoGenerateManager.GenerateTask generateTask;
    private ShortVidWatermarkManager watermarkManager;
    public boolean hasCover;
    private ShortVideoGenerateManager.CoverCallback coverCallback;
    private TagSearchTask searchTask;
    /**
     * Cursor position recorded while the tag panel is open. onTagSelected compares the current
     * cursor with it to choose between replacing the typed tag and inserting at the cursor.
     */
    private int tagSelectionStart;
    /**
     * The description text up to, but not including, its last '#', captured while the tag panel is
     * open. onTagSelected rebuilds the text from it.
     */
    private String textBeforeTag = "";
    private ShortPublishTagFra tagFragment;
    private ShortVideoGenerateManager.OnGenFileListener genFileListener;

    /**
     * Lets the tag panel drive this screen through broadcasts. "finish" closes the panel;
     * "hasData" reveals its container, which stays hidden after the fragment is added until data
     * arrives.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("finish")) {
                hideTagPanel();
            } else if (action.equals("hasData")) {
                tagFragmentContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Arguments are always non-null, so the argument branch in onCreateView runs. Without an "ID"
     * no task lookup happens.
     */
    public static PublishShortVideoFragment newInstance() {
        PublishShortVideoFragment fragment = new PublishShortVideoFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suppressed = true;
        shareManager = new ShareMgr(this, 523);
        coverAnimation = new AnimationDrawable();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish");
        intentFilter.addAction("hasData");
        // Registered on the context here and unregistered in onDestroy. The two calls must stay
        // paired.
        getContext().registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_pulish_short_video, container, false);
        coverView = rootView.findViewById(R.id.iv_cover);
        roundBorderView = rootView.findViewById(R.id.round_border);
        editButton = rootView.findViewById(R.id.tv_edit);
        saveCheckBox = rootView.findViewById(R.id.check_box_save);
        saveCheckBox.setVisibility(View.GONE);

        descriptionEdit = rootView.findViewById(R.id.et_describe);

        shareItemGrid = rootView.findViewById(R.id.publish_item);

        tagChooseLayout = rootView.findViewById(R.id.short_pulish_choose);
        noTagLayout = rootView.findViewById(R.id.short_pulish_no_tag);

        deleteButton = rootView.findViewById(R.id.short_pulish_del);
        tagTextView = rootView.findViewById(R.id.short_pulish_tag_tv);
        tagInputLayout = rootView.findViewById(R.id.tag_input_rl);
        tagInputView = rootView.findViewById(R.id.tag_input_view);
        tagInputFollow = rootView.findViewById(R.id.tag_input_follow);
        tagFragmentContainer = rootView.findViewById(R.id.pulish_tag_fra);

        ((VideoEditActivity) getActivity()).setFragmentBackground(getResources().getColor(R.color.no_follow_bg));
        // The three arrays are read with the same index below, so badgeTypes and extraTypes must
        // be at least as long as priorityChannels.
        int[] priorityChannels = shareManager.getPriorityChannels();
        int[] badgeTypes = shareManager.getBadgeTypes();
        int[] extraTypes = shareManager.getExtraTypes();
        ShareItemView view;
        LinearLayout.LayoutParams params;
        for (int i = 0; i < priorityChannels.length; i++) {
            view = new ShareItemView(getContext());
            // Each share item is a quarter of the screen wide. Example: on a 1080 px screen each
            // item is 270 px.
            params = new LinearLayout.LayoutParams(DimenUtils.getScreenWidth() / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            view.setPaddingRelative(0, DimenUtils.dpToPx(10.0f), 0, 0);

            view.setIcon(badgeTypes[i]);
            view.setTitle(extraTypes[i]);
            // This Integer tag is the channel type that onClick's default branch casts back to
            // int.
            view.setTag(priorityChannels[i]);
            view.setOnClickListener(this);
            view.setTitleColor(R.color.texthint_color2);
            shareItemGrid.addView(view, i);
        }

        noTagLayout.setOnClickListener(this);
        tagInputView.setOnClickListener(this);
        tagInputFollow.setOnClickListener(this);
        tagInputLayout.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        tagTextView.setOnClickListener(this);
        descriptionEdit.setOnClickListener(new PublishShortVideoFragmentTagInputClickListener(this));

        SoftKeyBoardListener.create(getActivity(), new PublishShortVideoFragmentKeyboardChangeListener(this));
        rootView.findViewById(R.id.iv_back).setOnClickListener(new PublishShortVideoFragmentEditDoneClickListener(this));

        rootView.findViewById(R.id.tv_ok).setOnClickListener(new PublishShortVideoFragmentPublishClickListener(this));

        coverView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        initBaseView();
        tagMatcher = new TagMatcher();
        // Reads the source, the task ID and up to two tags to pre-fill the description.
        if (getArguments() != null) {
            fromSource = getArguments().getInt("from", 0);
            videoId = getArguments().getString("ID");
            if (videoId != null) {
                generateTask = ShortVideoGenerateManager.getInstance().findTask(videoId);
                // With no matching task the view returns early. The tag and label pre-fill below
                // is then skipped.
                if (generateTask == null) {
                    VideoEditActivity.showToastMessage(getString(R.string.gen_file_error));
                    dismissLoadingDialog();
                    return rootView;
                }
                // Both listener and cover callback are detached in onDestroyView, so the manager
                // stops calling into a destroyed view.
                genFileListener = new PublishShortVideoFragmentGenFileListener(this);
                ShortVideoGenerateManager.getInstance().addOnGenFileListener(genFileListener);
                coverCallback = new PublishShortVideoFragmentCoverReadyCallback(this);
                generateTask.setCoverCallback(coverCallback);
            }

            shortVideoTag = getArguments().getString("shortVideoTag");
            shortListTag = getArguments().getString("shortListTag");
            // The two tags are appended in order, each followed by a space. Example: "#a" and "#b"
            // give "#a #b ", with the cursor at the end.
            if (!TextUtils.isEmpty(shortVideoTag)) {
                descriptionEdit.setText(shortVideoTag + " ");
                descriptionEdit.setSelection(descriptionEdit.length());
                refreshTagMatches();
            }
            if (!TextUtils.isEmpty(shortListTag)) {
                String text = descriptionEdit.getText().toString() + shortListTag + " ";
                descriptionEdit.setText(text);
                descriptionEdit.setSelection(descriptionEdit.length());
                refreshTagMatches();
            }
        }
        // A non-empty label kept by the activity replaces any pre-filled tags. This restores the
        // text saved by onEditFinished2.
        if (activity != null && activity instanceof VideoEditActivity) {
            String label = ((VideoEditActivity) activity).label;
            if (!TextUtils.isEmpty(label)) {
                descriptionEdit.setText(label);
                descriptionEdit.setSelection(descriptionEdit.length());
                refreshTagMatches();
            }
        }
        // Posted 100 ms later, so it runs after the setText calls above have finished.
        mainHandler.postDelayed(new PublishShortVideoFragmentDescWatcherAttachRunnable(this), 100L);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The description always regains focus on resume. The keyboard is shown or hidden further
        // down.
        descriptionEdit.setFocusableInTouchMode(true);
        descriptionEdit.setFocusable(true);
        descriptionEdit.requestFocus();
        if (followAccount != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            if (descriptionEdit != null) {
                // If the text already ends in "@", only the nickname and a space are inserted;
                // otherwise "@" is added too. Example: "hi @" plus nickname bob gives "hi @bob ".
                // The insert happens at the cursor.
                String tag = descriptionEdit.getText().toString().endsWith("@") ? followAccount.nickname + " " : "@" + followAccount.nickname + " ";
                final Editable text = descriptionEdit.getText();
                text.insert(descriptionEdit.getSelectionStart(), tag);
                FeedBO.FollowNameTag followNameTag = new FeedBO.FollowNameTag(followAccount.userId, followAccount.nickname);
                FollowNameTagManager manager = FollowNameTagManager.getInstance();
                // Adds the mentioned user to the shared list only if an equal entry is not already
                // there.
                if (manager.followNameTags != null && !manager.followNameTags.contains(followNameTag)) {
                    manager.followNameTags.add(followNameTag);
                }
                showKeyboardOnResume = true;
                showKeyboard();
                refreshTagMatches();
                followAccount = null;
            }
        }
        // The keyboard is shown after 500 ms, which gives the resumed view time to be laid out.
        if (showKeyboardOnResume) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 500);
            showKeyboardOnResume = false;
        } else {
            hideKeyboard();
        }
    }

    @Override
    public void onClick(View v) {
        // Most tag controls and share items come through here. The description field uses its own
        // listener.
        switch (v.getId()) {
            case R.id.short_pulish_del: {
                clearTagText();
                break;
            }
            case R.id.tag_input_view: {
                int start = descriptionEdit.getSelectionStart();
                Editable editable = descriptionEdit.getText();
                // The '#' is inserted only while the text is under 140 characters, the same cap
                // the watcher uses.
                if (editable.length() < 140) {
                    editable.insert(start, "#");
                    String str = descriptionEdit.getText().toString();
                    // The text is set again and the cursor goes just after the inserted '#'.
                    // Example: inserting at 3 puts the cursor at 4.
                    descriptionEdit.setText(str);
                    descriptionEdit.setSelection(start + 1);
                    refreshTagMatches();
                }
                break;
            }
            case R.id.short_pulish_tag_tv: {
                clearTagText();
                break;
            }
            case R.id.short_pulish_no_tag: {
                showTagPanel();
                break;
            }
            case R.id.tag_input_follow: {
                showFollowPage();
                break;
            }
            // Opens the cover chooser. The cover and edit button are made unclickable so repeated
            // taps cannot stack chooser fragments.
            case R.id.iv_cover:
            case R.id.tv_edit: {
                ((VideoEditActivity) getActivity()).setPreviewVisibility(View.INVISIBLE);
                PublishChooseVideoFragment chooseCover = new PublishChooseVideoFragment();
                if (activity instanceof VideoEditActivity) {
                    ((VideoEditActivity) activity).setCurrentFragment(chooseCover);
                    ((VideoEditActivity) activity).showFragment(null);
                }
                trackPublishAction("1");
                hideKeyboard();
                hideTagPanel();
                coverView.setClickable(false);
                editButton.setClickable(false);
                if (activity instanceof VideoEditActivity) {
                    VideoEditActivity.reportAction(322);
                }
                break;
            }
            case R.id.tag_input_rl: {
                break;
            }
            default:
                // Only the share items set up in onCreateView use this listener without a case of
                // their own, so v.getTag() is the Integer set there.
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                int type = (int) v.getTag();
                if (type == 116) {
                    // For type 116 shareStarted is set even if the checks below stop the share.
                    // For other types it is set only after the checks pass.
                    shareStarted = true;
                }
                if (videoInfo == null) {
                    CustomToast.showTextRes(getContext(), R.string.data_null_tip, 2000);
                    break;
                }
                String shortVideoDesc = descriptionEdit.getText().toString();
                // Text that fails the word check blocks every share and leaves shareStarted as it
                // was, except for type 116.
                if (WordChecker.getInstance().checkText(shortVideoDesc, "")) {
                    BaseActivity.showToastMessage(getString(R.string.contain_bad_words));
                    break;
                }
                shareStarted = true;
                BaseShareModule.LiveShareData liveShareData = new BaseShareModule.LiveShareData();
                // The share works on a copy of videoInfo, so changes made by the share data do not
                // reach this fragment's field.
                liveShareData.videoInfo = videoInfo.copy();
                liveShareData.shareType = 523;
                liveShareData.liveType = shareManager.getShareTypes()[0];
                liveShareData.showWatermark = false;

                // getShareText runs while liveType still holds the first entry of getShareTypes.
                // The clicked type replaces it only on the next line.
                liveShareData.extraInfo = liveShareData.getShareText(getActivity());
                liveShareData.liveType = type;
                liveShareData.roomType = 22;

                // Type 116 only shows a toast here and needs no network. Every other type first
                // requires a network connection.
                if (type == 116) {
                    ToastUtils.showResId(getContext(), R.string.share_save_local, 0);
                } else {
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        ToastUtils.showResId(getContext(), R.string.tips_network_error, 0);
                        break;
                    }
                    if (type == 106) {
                        // The watermark manager is created on first use and then reused.
                        if (watermarkManager == null) {
                            watermarkManager = new ShortVidWatermarkManager(getActivity(), mainHandler,
                                    new PublishShortVideoFragmentWatermarkShareCallback(this, liveShareData));
                        }

                        // If the app for that package is missing, the user is told, the loading
                        // dialog is dismissed and the screen goes back.
                        if (!AppInstallUtils.isInstalled("com.instagram.android")) {
                            ToastUtils.show(activity, activity.getResources().getString(R.string.share_error_instagram_not_install), 0);
                            dismissLoadingDialog();
                            goBack();
                        } else {
                            // A loading dialog covers the watermark step. The watermark text is
                            // the current account's nickname, applied to the video at shareUrl.
                            showLoadingDialogRes(R.string.load_share);
                            String nickname = AccountManager.getInstance().getCurrentAccount().nickname;
                            ShortVidWatermarkManager.VideoWatermarkInfo videoWatermarkInfo = new ShortVidWatermarkManager.VideoWatermarkInfo();
                            videoWatermarkInfo.videoPath = videoInfo.shareUrl;
                            videoWatermarkInfo.watermarkText = nickname;
                            watermarkManager.applyWatermark(videoWatermarkInfo);
                        }
                    } else if (type == 117) {
                        // Tries a market URI first. If no activity can handle it, a web URI is
                        // tried instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.cmcm.shorts&referrer=utm_source%3D200010"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anf) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://details?id=com.cmcm.shorts&referrer=utm_source%3D200010"));
                            startActivity(intent);
                        }
                    } else {
                        shareManager.shareVideo(liveShareData);
                    }
                }
                // Each channel type maps to its own tracking action code. This runs after any
                // share that was not stopped by the earlier break statements.
                if (type == 100) {
                    trackPublishAction("2");
                } else if (type == 101) {
                    trackPublishAction("4");
                } else if (type == 106) {
                    trackPublishAction("3");
                } else if (type == 111) {
                    trackPublishAction("7");
                } else if (type == 114) {
                    trackPublishAction("16");
                } else if (type == 108) {
                    trackPublishAction("10");
                } else if (type == 109) {
                    trackPublishAction("6");
                } else if (type == 116) {
                    trackPublishAction("19");
                    if (activity instanceof VideoEditActivity) {
                        VideoEditActivity.reportAction(324);
                    }
                } else if (type == 117) {
                    trackPublishAction("20");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so ShareMgr can finish shares that went through another activity.
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard and opens FollowFra in the edit activity, listing the users the current
     * account follows.
     */
    private void showFollowPage() {
        hideKeyboard();
        FollowFra follow = new FollowFra();
        Bundle bundle = new Bundle();
        bundle.putSerializable("followType", UserUtils.FollowType.FOLLOWING);
        bundle.putSerializable("pageType", UserUtils.PageType.ME_TAG);
        bundle.putParcelable("accountInfo", AccountManager.getInstance().getCurrentAccount());
        bundle.putBoolean("showtitle", true);
        follow.setArguments(bundle);
        if (activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).setCurrentFragment(follow);
            ((VideoEditActivity) activity).showFragment(null);
        }
    }

    @Override
    public final void onEditFinished2() {
        super.onEditFinished2();
        //保存设置过的贴图位置,大小等
        VideoEditActivity editActivity = (VideoEditActivity) getActivity();
        // Each current sticker bitmap is rebuilt from its copy at its last scale and restored to
        // its old location, so edits made before this screen are preserved. Both lists are indexed
        // in step, so bitmapCopies must be at least as long as bitmaps.
        if (editActivity.videoEditHandler != null && editActivity.videoEditHandler.bitmapCopies.size() > 0
                && editActivity.videoEditHandler.bitmaps.size() > 0) {
            // The loop is bounded by bitmaps, so entries in bitmapCopies beyond that length are
            // ignored.
            int length = editActivity.videoEditHandler.bitmaps.size();
            for (int i = 0; i < length; i++) {
                WrapBitmap wrapBitmap = editActivity.videoEditHandler.bitmaps.get(i);
                WrapBitmap copyWrap = editActivity.videoEditHandler.bitmapCopies.get(i);
                // The current bitmap is recycled first. Its replacement is always built from the
                // copy, never from the recycled one.
                wrapBitmap.getBitmap().recycle();
                Matrix matrix = new Matrix();
                matrix.postScale(wrapBitmap.getLastScale(), wrapBitmap.getLastScale());
                Bitmap scaleBitmap = Bitmap.createBitmap(copyWrap.getBitmap(), 0, 0, copyWrap.getBitmap().getWidth(),
                        copyWrap.getBitmap().getHeight(), matrix, true);
                // Bitmap.createBitmap can return its source unchanged, for example at scale 1. A
                // fresh copy is then used so the sticker does not share its bitmap with
                // bitmapCopies.
                if (scaleBitmap != copyWrap.getBitmap()) {
                    wrapBitmap.setBitmap(scaleBitmap);
                } else {
                    wrapBitmap.setBitmap(copyWrap.copyBitmap());
                }
                if (wrapBitmap.getOldLoc() != null) {
                    wrapBitmap.getLoc().set(wrapBitmap.getOldLoc());
                }
            }
            editActivity.previewView.invalidate();
        }
        ((VideoEditActivity) getActivity()).setPreviewVisibility(View.VISIBLE);
        // The saved label lets onCreateView restore this text the next time the screen opens.
        if (activity != null && activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).label = descriptionEdit.getText().toString();
        }
        // Going back with the tag panel open only closes the panel and stays on this screen.
        if (tagPanelOpen) {
            hideTagPanel();
        } else {
            if (generateTask != null) {
                // Leaving without a started share cancels the upload client first and then the
                // generate task itself.
                if (!shareStarted) {
                    if (generateTask.client != null) {
                        generateTask.client.cancelUpload();
                    }
                    ShortVideoGenerateManager.getInstance().cancelTask(generateTask);
                }
            }
            hideKeyboard();
            setEditing(false);
            // Video playback resumes in the editor before going back.
            Mp4InputProcessor processor = getMp4InputProcessor();
            if (processor != null) {
                processor.goOnPlay(true);
            }
            if (isActivityAlive()) {
                goBack();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoadingDialog();
        ((VideoEditActivity) getActivity()).setFragmentBackground(Color.parseColor("#00000000"));
        if (generateTask != null) {
            generateTask.setCoverCallback((ShortVideoGenerateManager.CoverCallback) null);
        }
        ShortVideoGenerateManager.getInstance().removeOnGenFileListener(genFileListener);
        descriptionEdit.removeTextChangedListener(textWatcher);
        removeUnmentionedTags();
    }

    /**
     * Debounced tag search for the tag panel. It is posted with a 200 ms delay and replaced on
     * every keystroke.
     */
    final class TagSearchTask implements Runnable {
        private String tagText = "";

        public TagSearchTask(String tagText) {
            this.tagText = tagText;
        }

        @Override
        public final void run() {
            if (tagFragment != null) {
                ShortPublishTagFra fra = tagFragment;
                String keyword = this.tagText;
                // Each search starts again from the first page.
                fra.pageIndex = 1;
                fra.isSearch = true;
                // A missing '#' is added. Example: "fun" becomes "#fun" and calls requestTags("2",
                // "#fun"); an empty keyword becomes "#" and calls requestTags("1", "#").
                if (!keyword.startsWith("#")) {
                    fra.searchKeyword = "#" + keyword;
                } else {
                    fra.searchKeyword = keyword;
                }
                if (TextUtils.equals(fra.searchKeyword, "#")) {
                    fra.requestTags("1", "#");
                    return;
                }
                fra.requestTags("2", fra.searchKeyword);
            }
        }
    }

    /**
     * The text before the most recent change. afterTextChanged compares lengths against it to
     * detect a single-character delete or insert.
     */
    private String previousText;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
            previousText = text.toString();
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            new StringBuilder().append(s).append("  start ").append(start).append(" before ").append(before)
                    .append(" count ").append(count);
        }

        @Override
        public final void afterTextChanged(final Editable editable) {
            // The work runs 20 ms after the change, and not inside the TextWatcher callback.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int mxLen = 140;  //最大输入中文个数
                    // The watcher detaches itself while it rewrites the text, so its own setText
                    // calls do not trigger it again. The finally block reattaches it.
                    descriptionEdit.removeTextChangedListener(textWatcher);
                    try {
                        String s = editable.toString();
                        // 因为最大按照一个中文3个字节占用计算
                        String encode = "UTF-8";
                        //返回UTF-8编码下的byte
                        try {
                            // The length limit is the smaller of the character count and two
                            // thirds of the UTF-8 byte count, using integer division. Examples:
                            // 300 ASCII characters give min(300, 200) = 200 and are cut to 140.
                            // 150 three-byte characters give min(150, 300) = 150 and are also cut
                            // to 140.
                            int strLenMax = Math.min(s.length(), (s.getBytes(encode).length / 3) * 2);

                            if (strLenMax > mxLen) {
                                descriptionEdit.setText(s.substring(0, s.length() > mxLen ? mxLen : s.length()));
                                descriptionEdit.setSelection(descriptionEdit.length());
                                s = descriptionEdit.getText().toString();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A length drop of exactly one is treated as a single backspace. If the
                        // deleted character ended an "@name " mention and the name is in
                        // followNameTags, the whole mention is dropped. Example: "hi @bob |"
                        // becomes "hi " plus the text after the cursor. The new s is written back
                        // to the field and used for tag matching below.
                        if (s.length() == previousText.length() - 1) {
                            new StringBuilder(" getSelectionStart ").append(descriptionEdit.getSelectionStart());
                            // After a one-character delete the cursor sits where the removed
                            // character was. Taking previousText up to the cursor plus one
                            // therefore includes that character. substring1 is everything after
                            // it.
                            String substring = previousText.substring(0, descriptionEdit.getSelectionStart() + 1);
                            String substring1 = previousText.substring(descriptionEdit.getSelectionStart() + 1, previousText.length());
                            if (substring.endsWith(" ")) {
                                int i = substring.lastIndexOf("@"); //最后一个@
                                if (i >= 0) {
                                    // The name runs from after the last '@' to before the trailing
                                    // space. Example: "hi @bob " gives i = 3 and name "bob". The
                                    // kept text is s.substring(0, 3), "hi ", and the cursor goes
                                    // to 3.
                                    String name = substring.substring(i + 1, substring.length() - 1);
                                    boolean hasContainsTag = false;
                                    for (FeedBO.FollowNameTag followNameTag : followNameTags) {
                                        if (followNameTag.name != null && followNameTag.name.equals(name)) {
                                            hasContainsTag = true;
                                            break;
                                        }
                                    }
                                    if (hasContainsTag) {
                                        s = s.substring(0, i);
                                        descriptionEdit.setSelection(s.length());
                                        s = s + substring1;
                                        descriptionEdit.setText(s);
                                        descriptionEdit.setSelection(i);
                                    }
                                }
                            }
                        }
                        // Typing one character that leaves the text ending in '@' opens the follow
                        // page. An '@' typed in the middle of the text does not.
                        if (s.length() == previousText.length() + 1) {
                            if (s.endsWith("@")) {
                                descriptionEdit.setSelection(s.length());
                                showFollowPage();
                            }
                        }
                        if (tagMatcher == null) {
                            tagMatcher = new TagMatcher();
                        }
                        // tags holds the #tags found in the possibly rewritten s. The panel
                        // decision below depends only on the last tag and the cursor.
                        ArrayList<TagMatcher.Tag> tags = tagMatcher.findTags(s);
                        int selectionStart = descriptionEdit.getSelectionStart();
                        descriptionEdit.setSelection(selectionStart);
                        boolean inLastTag = false;
                        if (tags.size() > 0) {
                            TagMatcher.Tag lastTag = tags.get(tags.size() - 1);
                            int selectionEnd = descriptionEdit.getSelectionStart();
                            // The cursor counts as inside the last tag when it is after its start
                            // and at or before its end. Example: a tag spanning 4 to 8 matches
                            // cursor positions 5 to 8.
                            if (selectionEnd > lastTag.start && selectionEnd <= lastTag.end) {
                                inLastTag = true;
                            }
                        }
                        // The panel opens when the text ends in '#' or the cursor is in the last
                        // tag, and closes otherwise.
                        if (s.endsWith("#") || inLastTag) {
                            if (!tagPanelOpen) {
                                showTagPanel();
                            }
                        } else {
                            if (tagPanelOpen) {
                                hideTagPanel();
                            }
                        }

                        if (tagPanelOpen) {
                            // Records where the typed tag begins and where the cursor is.
                            // onTagSelected uses both to replace the typed fragment with the
                            // chosen tag.
                            textBeforeTag = descriptionEdit.getText().toString();
                            int hashIndex = textBeforeTag.lastIndexOf("#");
                            if (hashIndex != -1) {
                                textBeforeTag = textBeforeTag.substring(0, hashIndex);
                            }
                            tagSelectionStart = descriptionEdit.getSelectionStart();
                            String currentTagText = "";
                            boolean enterTagText = false;
                            if (tags.size() > 0) {
                                // A trailing '#' gives an empty keyword, which TagSearchTask turns
                                // into "#". Otherwise the text of the last tag is searched.
                                currentTagText = s.endsWith("#") ? "" : tags.get(tags.size() - 1).text;
                                enterTagText = true;
                            } else if (s.endsWith("#")) {
                                currentTagText = "#";
                                enterTagText = true;
                            }

                            if (enterTagText) {
                                // Any pending search is cancelled, so only the last edit within
                                // 200 ms sends a request.
                                if (searchTask != null) {
                                    mainHandler.removeCallbacks(searchTask);
                                }
                                // No search is sent once the text has reached 140 characters.
                                if (descriptionEdit.getEditableText().length() < 140) {
                                    searchTask = new TagSearchTask(currentTagText);
                                    mainHandler.postDelayed(searchTask, 200);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        descriptionEdit.addTextChangedListener(textWatcher);
                    }
                }
            }, 20);

        }
    };

    final void removeUnmentionedTags() {
        String text = descriptionEdit.getText().toString();
        if (followNameTags != null && text != null && text.length() > 0) {
            Iterator<FeedBO.FollowNameTag> it = followNameTags.iterator();
            while (it.hasNext()) {
                FeedBO.FollowNameTag followNameTag = it.next();
                if (!text.contains("@" + followNameTag.name)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard hides whichever view has focus.
     */
    final void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Requests the keyboard for the description field specifically.
     */
    final void showKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(descriptionEdit, 0);
    }

    @Override
    public final void onShareResult(boolean ok, int shareType) {
        dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (coverAnimation != null) {
            coverAnimation.stop();
            coverAnimation = null;
            coverAnimation = new AnimationDrawable();
        }
        getContext().unregisterReceiver(refreshReceiver);
    }

    /**
     * Reports one share or publish event. It carries the video id, whether a cover is set, the
     * source (1 stays 1, anything else becomes 2), the tag texts and the mentioned uids.
     */
    private void trackPublishAction(String action) {
        String videoId = videoInfo != null ? videoInfo.vid : null;
        String tagIds = "";
        if (tagMatcher != null && descriptionEdit != null) {
            ArrayList<TagMatcher.Tag> tags = tagMatcher.findTags(descriptionEdit.getText().toString());
            if (tags.size() > 0) {
                for (TagMatcher.Tag tag : tags) {
                    if (tag != null) {
                        // Each tag text is followed by a comma, including the last. Example: tags
                        // "#a" and "#b" give "#a,#b,".
                        tagIds += tag.text + ",";
                    }
                }
            }
        }

        String uids = "";
        List<String> uidList = new ArrayList<>();
        if (followNameTags != null && followNameTags.size() > 0) {
            StringBuilder uidResult = new StringBuilder();
            // Duplicate uids are skipped, and the final comma is removed. Example: uids a, b, a
            // give "a,b". The list is non-empty here, so the substring always has a comma to
            // remove.
            for (int i = 0; i < followNameTags.size(); i++) {
                String uid = followNameTags.get(i).uid;
                if (!uidList.contains(uid)) {
                    uidResult.append(uid).append(",");
                    uidList.add(uid);
                }
            }
            uids = uidResult.substring(0, uidResult.length() - 1);
        }

        BaseTracer builder = new BaseTracerImpl("kewl_video_share").putString("action", action).putString("videoid", videoId).putBoolean("cover", hasCover);
        // Assumes the host activity is VideoEditActivity, because fromSource is read from it.
        int source = ((VideoEditActivity) activity).fromSource;
        builder.put("source", source == 1 ? 1 : 2);
        builder.putString("tagid", tagIds).putString("friend", uids).report();

    }

    /**
     * Adds a new ShortPublishTagFra into the tag container and makes this fragment its callback.
     * The container itself becomes visible only when the "hasData" broadcast arrives.
     */
    private void showTagPanel() {
        if (tagPanelOpen || activity.isFinishing()) {
            return;
        }
        tagPanelOpen = true;
        tagFragment = ShortPublishTagFra.newInstance();
        FragmentManager fm = getChildFragmentManager();
        if (fm != null && !fm.isDestroyed()) {
            try {
                // commitAllowingStateLoss lets the panel open even after state has been saved. Any
                // exception is printed and not rethrown.
                fm.beginTransaction().add(R.id.pulish_tag_fra, tagFragment).commitAllowingStateLoss();
                tagFragment.tagCallBack = this;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        trackPublishAction("18");
    }

    public final void hideTagPanel() {
        // The container is hidden on every call. The panel state is reset only if a panel is open
        // and the activity is not finishing.
        tagFragmentContainer.setVisibility(View.INVISIBLE);
        if (tagPanelOpen && !activity.isFinishing() && tagFragment != null) {
            tagPanelOpen = false;
            descriptionEdit.setFocusableInTouchMode(true);
            descriptionEdit.setFocusable(true);
            descriptionEdit.requestFocus();
            FragmentManager fm = getChildFragmentManager();
            if (fm != null && !fm.isDestroyed()) {
                try {
                    fm.beginTransaction().remove(tagFragment).commitAllowingStateLoss();
                    // tagFragment is cleared only after the remove commits without throwing.
                    tagFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public final void onTagSelected(ShortTagListMessage.ShortTagInfo info) {
        if (isActivityAlive() && activity != null && activity instanceof VideoEditActivity && info != null && !TextUtils.isEmpty(info.title)) {
            // The title gets a leading '#' if it lacks one, plus a trailing space. Example: "fun"
            // becomes "#fun ".
            String title = (TextUtils.isEmpty(info.title) ? "" : (info.title.startsWith("#") ? info.title : "#" + info.title)) + " ";
            int start = descriptionEdit.getSelectionStart();
            String tagText;
            // If the cursor has not moved since the panel opened, the typed fragment after the
            // last '#' is replaced. Example: "hi #fu" with textBeforeTag "hi " becomes "hi #fun ".
            // Otherwise the tag is inserted at the cursor.
            if (start == tagSelectionStart) {
                descriptionEdit.setText(textBeforeTag);
                tagText = descriptionEdit.getText().append(title).toString();
                descriptionEdit.setText(tagText);
                descriptionEdit.setSelection(descriptionEdit.length());
            } else {
                descriptionEdit.getText().insert(start, title);
                tagText = descriptionEdit.getText().toString();
                descriptionEdit.setText(tagText);
                descriptionEdit.setSelection(start + title.length());
            }

            refreshTagMatches();
            hideTagPanel();
        }

    }

    /**
     * Empties only the separate tag label; the description text is not changed.
     */
    private void clearTagText() {
        tagTextView.setText("");
    }

    /**
     * Creates the matcher if needed and runs findTags on the current text. The cursor is put back
     * at its earlier position afterwards.
     */
    private void refreshTagMatches() {
        if (tagMatcher == null) {
            tagMatcher = new TagMatcher();
        }
        int selection = descriptionEdit.getSelectionStart();
        tagMatcher.findTags(descriptionEdit.getText().toString());
        descriptionEdit.setSelection(selection);
    }

    // Publishes the generated video with its description, hashtags and mentioned users.
    static void publishVideo(PublishShortVideoFragment fragment) {
        // The mention list is trimmed before the word check, so the uploaded mentions match the
        // text. Text that fails the check stops publishing before anything is launched or
        // uploaded.
        fragment.hideKeyboard();
        fragment.removeUnmentionedTags();
        String text = fragment.descriptionEdit.getText().toString();
        if (WordChecker.getInstance().checkText(text, "")) {
            BaseActivity.showToastMessage(fragment.getString(R.string.contain_bad_words));
            return;
        }
        HomePageDataMgr.getInstance().refreshShortVideo();
        new StringBuilder("subShortVideo ").append(HomePageDataMgr.getInstance().subShortVideo).append(" mFrom ").append(fragment.fromSource)
                .append(" shortVideo ").append(!Commons.isSdkFlagOne());
        VideoShortActivity.launchVideoShort(fragment.activity, (byte) 2);
        EventBus.getDefault().post(new ShortVidFra.FinishSelfEvent());
        // Mentions are matched against the shared followed-user list. Hashtags come from this
        // fragment's matcher.
        List<TagMatcher.Tag> mentionTags = TagMatcher.findMentionTags(text, FollowNameTagManager.getInstance().followNameTags);
        ArrayList<TagMatcher.Tag> tags = fragment.tagMatcher.findTags(text);
        // The upload carries the description, both tag lists and the editor's cut time. Afterwards
        // the publish is tracked with action code 5.
        ShortVideoGenerateManager.getInstance()
                .uploadTask(fragment.generateTask, text, tags, mentionTags, ((VideoEditActivity) fragment.getActivity()).mediaEditHelper.getCutTime());
        fragment.trackPublishAction("5");
    }

    // Plays the given frame images as a looping cover animation.
    static void playCoverFrames(PublishShortVideoFragment fragment, List list) {
        String.format("setAndAdapterView: path =%d", Integer.valueOf(list.size()));
        // Frames are appended to coverAnimation, which onCreate creates empty. Example: 10 paths
        // give a 1.2 s loop at 120 ms per frame.
        for (int i = 0; i < list.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile((String) list.get(i));
            fragment.coverAnimation.addFrame(new BitmapDrawable(bitmap), 120);
        }
        fragment.coverAnimation.setOneShot(false);
        fragment.coverView.setImageDrawable(fragment.coverAnimation);
        fragment.coverAnimation.start();
    }

    /**
     * Only makes the edit button visible; its clickable state is left as it is.
     */
    static void showEditButton(PublishShortVideoFragment fragment) {
        fragment.editButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same exact-name match as the backspace check in textWatcher.
     */
    static boolean hasFollowNameTag(PublishShortVideoFragment fragment, String name) {
        for (FeedBO.FollowNameTag followNameTag : fragment.followNameTags) {
            if (followNameTag.name != null && followNameTag.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the single process-wide list of mentioned followed users. Every fragment instance
     * reads and changes the same list.
     */
    public static class FollowNameTagManager {
        public volatile static FollowNameTagManager instance;

        public List<FeedBO.FollowNameTag> followNameTags;

        private FollowNameTagManager() {
            followNameTags = new ArrayList<>();
        }

        /**
         * Double-checked lazy creation. The volatile field makes a fully built instance visible to
         * other threads.
         */
        public static FollowNameTagManager getInstance() {
            if (instance == null) {
                synchronized (FollowNameTagManager.class) {
                    if (instance == null) {
                        instance = new FollowNameTagManager();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Points at the singleton's list when the fragment is constructed. The shown code never
     * reassigns that list, so changes made here and through the manager affect the same list.
     */
    List<FeedBO.FollowNameTag> followNameTags = FollowNameTagManager.getInstance().followNameTags;
}

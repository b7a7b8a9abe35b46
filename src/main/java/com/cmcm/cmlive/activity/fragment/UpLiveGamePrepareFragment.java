/*
 * Game-streaming version of the live prepare screen, built on UpLivePrepareFragment. The user
 * picks a landscape or portrait source, phone or PC capture, and a game from a tag list that
 * GameTypeListManager loads. Most taps go to one shared clickListener, which finds the tapped view
 * by comparing it with the fields. In PC mode, checkTitleAndStart slides in a panel and sets
 * pendingAction 260. The panel's start text then gets a video source URL through
 * VideoGetVSourceMessage and probes it on a background thread. Only after a successful probe does
 * a later tap fire the parent's start button with isShareOnly set. Background results are posted
 * to mainHandler before any view is touched.
 */
package com.cmcm.cmlive.activity.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.VideoGetVSourceMessage;
import com.cmcm.cmlive.activity.dialog.LiveGameCoverSelectDialog;
import com.cmcm.cmlive.activity.dialog.LiveGameOverlayTipDialog;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityAct;
import com.cmcm.record.game.GameFlowTagAdapter;
import com.cmcm.record.game.GameType;
import com.cmcm.record.game.GameTypeListManager;
import com.cmcm.record.game.GameTypeListMessage;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.user.tag.TagManager;
import com.cmcm.util.LocationUtil;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.OnTagSelectListener;
import com.ixvatra.security.util.MyAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UpLiveGamePrepareFragment extends UpLivePrepareFragment {

    /**
     * Hides the parent's field of the same name. Code that needs the parent's start button reaches
     * it through super or through a cast to UpLivePrepareFragment.
     */
    TextView startLiveText;
    ProgressBar waitProgress;
    /**
     * Set to true only on the main thread after a probe reads a byte. Nothing in this class resets
     * it, so once it is set, later start taps go to the share-only branch while pendingAction is
     * 260.
     */
    boolean obsConnecting;
    /**
     * Time of the last share tap that was accepted. Ignored taps do not update it. Math.abs keeps
     * the check working if the clock moves backwards.
     */
    long lastClickTime;
    /**
     * Set by the PC and phone image taps. checkTitleAndStart uses it to choose between sliding in
     * the panel and starting at once, and gameInstImage uses it to choose between the FAQ and
     * intro pages.
     */
    private boolean pcMode;
    /**
     * Filled by onTopicSelected and used in the share e-mail body. initExtraViews copies it into
     * pushUrlText.
     */
    private String pushUrl;
    private TextView pushUrlText;
    private TextView detailUrlText;
    /**
     * A single listener registered on many views in initExtraViews. Each branch matches by
     * reference equality, and a view that matches no field does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == landLayout) {
                landLayout.setAlpha(1f);
                portraitLayout.setAlpha(0.3f);
                // sourceType 1 goes with the land layout and 2 with the portrait layout. The
                // layout not chosen is dimmed to 0.3 alpha.
                sourceType = 1;
                reportEvent(203);
            } else if (v == portraitLayout) {
                landLayout.setAlpha(0.3f);
                portraitLayout.setAlpha(1f);
                reportEvent(204);
                sourceType = 2;
            } else if (v == pcLiveImage) {
                // PC choice: shows the tip, hides the orientation selector and moves the highlight
                // background. It clears isShareOnly, so getShareType returns 2 until a share-only
                // start sets it again.
                pcTipText.setVisibility(View.VISIBLE);
                selectorRootLayout.setVisibility(View.GONE);
                phoneLiveImage.setBackgroundResource(0);
                pcLiveImage.setBackgroundResource(R.drawable.uplive_prepare_game_pc_bg);
                pcMode = true;
                isShareOnly = false;
                reportEvent(201);
                reportPageButton(11);
            } else if (v == phoneLiveImage) {
                // Phone choice reverses the PC view changes but leaves isShareOnly as it is.
                pcTipText.setVisibility(View.GONE);
                selectorRootLayout.setVisibility(View.VISIBLE);
                pcLiveImage.setBackgroundResource(0);
                phoneLiveImage.setBackgroundResource(R.drawable.uplive_prepare_game_pc_bg);
                pcMode = false;
                reportEvent(202);
                reportPageButton(10);
            } else if (v == pcBackView) {
                // Slides the PC panel away through the parent's animateSlideOut.
                animateSlideOut(topicPanel);
            } else if (v == pcShareImage) {
                // ignore taps that come within 500 ms of the previous one
                boolean doubleClick;
                // Example: taps at 1000 and 1300 ms. The second is ignored and lastClickTime stays
                // 1000, so a tap at 1600 ms is accepted.
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500L) {
                    doubleClick = true;
                } else {
                    lastClickTime = System.currentTimeMillis();
                    doubleClick = false;
                }
                if (!doubleClick) {
                    // The login e-mail is both the recipient and the mailto target. The
                    // resolveActivity check skips startActivity when no app handles ACTION_SENDTO,
                    // which avoids ActivityNotFoundException.
                    String[] address = {AccountActionSdkUtil.getLoginEmail(activity)};
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + AccountActionSdkUtil.getLoginEmail(activity)));
                    intent.putExtra(Intent.EXTRA_EMAIL, address);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "URL address");
                    intent.putExtra(Intent.EXTRA_TEXT, "URL address : " + pushUrl);
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            } else if (v == startLiveText) {
                // Two-step start. The first tap only probes the source and, on success, sets
                // obsConnecting and changes the label. A later tap while pendingAction is 260 marks
                // the live as share-only and triggers the real start button.
                if (obsConnecting && pendingAction == 260) {
                    isShareOnly = true;
                    UpLiveGamePrepareFragment.super.startLiveText.performClick();
                } else {
                    // The progress bar doubles as an in-flight guard: while a probe or source
                    // request is running, further taps do nothing.
                    if (waitProgress.getVisibility() != View.VISIBLE) {
                        waitProgress.setVisibility(View.VISIBLE);
                        // When the URL is already known, it is probed on a new thread because
                        // network I/O cannot run on the main thread.
                        if (!TextUtils.isEmpty(videoSourceUrl)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed probe leaves obsConnecting false and hides the
                                    // progress, so the user can tap again.
                                    if (isTitleTooLong(videoSourceUrl)) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitProgress.setVisibility(View.GONE);
                                                obsConnecting = true;
                                                startLiveText.setText(R.string.live_game_pc_obs_connecting);
                                            }
                                        });
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitProgress.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            }, "getVideoSource").start();
                        } else {
                            // With no URL yet, the server is asked for one by liveId. On success
                            // the URL is stored and startLiveText is tapped again; the progress is
                            // hidden by then, so that tap takes the probe branch. On failure only
                            // the progress is hidden.
                            VideoGetVSourceMessage request = new VideoGetVSourceMessage(liveId, new AsyncActionCallback() {
                                @Override
                                public void onResult(final int resultCode, final Object reserved) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitProgress.setVisibility(View.GONE);
                                            if (resultCode == 1 && reserved instanceof String) {
                                                videoSourceUrl = (String) reserved;
                                                startLiveText.performClick();
                                            }
                                        }
                                    });
                                }
                            });
                            HttpManager.getInstance().send(request);
                        }
                    }
                }
            } else if (v == detailUrlText) {
                // Opens the FAQ page with an empty title.
                ActivityAct.launchWithTitle(activity, GAME_FAQ_URL, "");
            } else if (v == pushUrlText) {
                // The clipboard text has an empty label.
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently shown, which onTopicSelected and initExtraViews keep
                // equal to pushUrl.
                ClipData clipData = ClipData.newPlainText("", pushUrlText.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.show(activity, activity.getResources().getString(R.string.clipped), Toast.LENGTH_SHORT);
            } else if (v == gameInstImage) {
                // The help image opens the FAQ page in PC mode and the intro page otherwise. Both
                // cases report the same events.
                if (pcMode) {
                    ActivityAct.launchWithTitle(activity, GAME_FAQ_URL, "");
                } else {
                    ActivityAct.launchWithTitle(activity, GAME_INTRO_URL, "");
                }
                reportEvent(207);
                reportPageButton(12);
            }
        }
    };
    /**
     * Non-null only while a probe-failure dialog exists. The retry button, the cancel button,
     * dismissal and onDestroy each set it back to null.
     */
    MyAlertDialog errorDialog;
    /**
     * Created by checkTitleAndStart the first time overlay permission is missing. onDestroy
     * cancels it only if it is still showing.
     */
    LiveGameOverlayTipDialog overlayTipDialog;
    /**
     * One list, created in initTopicViews, that the load callback fills and then passes to
     * showTopicTags.
     */
    List<GameType> gameTypes;
    private GameFlowTagAdapter tagAdapter;
    private AutoRtlImageView gameInstImage;
    private LowMemImageView landCheckImage;
    private LowMemImageView portraitCheckImage;
    private View landLayout;
    private View portraitLayout;
    private View selectorRootLayout;
    private View pcBackView;
    private TextView pcTipText;
    private LowMemImageView pcLiveImage;
    private LowMemImageView phoneLiveImage;
    private LowMemImageView pcShareImage;
    private View pcSelectLayout;
    private LowMemImageView gameFlagImage;
    private LiveGameCoverSelectDialog coverSelectDialog;
    private View redTipView;
    /**
     * Limits the overlay-permission tip to one start attempt per fragment instance.
     */
    private boolean floatTipShown;
    /**
     * Filled from the VideoGetVSourceMessage result and kept, so later start taps probe without
     * asking the server again.
     */
    String videoSourceUrl;
    /**
     * Set from the selected game tag. While it is empty, checkTitleAndStart opens the game panel
     * instead of starting and the start text shows disabled.
     */
    String gameName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this fragment marks itself as game mode from creation
        // onward.
        gameMode = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    protected final int getLayoutId2() {
        // Layout that the parent inflates for this screen.
        return R.layout.layout_uplive_prepare_game;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for request codes 127 or 128 hides the game flag. Other codes, and
            // any cancelled result, leave it as it is.
            if (requestCode == 128 || requestCode == 127) {
                gameFlagImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final void openCoverPicker() {
        // Shows the game cover dialog in place of the parent's picker. Item 1 requests avatar
        // info; any other item falls back to the parent's picker.
        coverSelectDialog = LiveGameCoverSelectDialog.bindDialogManager(activity);
        coverSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // Cleared on dismiss so onDestroy does not cancel a dialog that is already gone.
                coverSelectDialog = null;
            }
        });
        coverSelectDialog.itemClickListener = new LiveGameCoverSelectDialog.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                if (position == 1) {
                    if (avatarPresenter != null) {
                        UploadAvatarPresenter.requestAvatarInfo(new AsyncActionCallback() {
                            @Override
                            public final void onResult(final int resultCode, Object reserved) {
                                // Drops the result if the activity is gone, before any view work
                                // is posted.
                                if (!isActivityAlive()) {
                                    return;
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (resultCode == 1) {
                                            // On success the flag is shown and message 260 is sent
                                            // to mainHandler, which the parent handles.
                                            gameFlagImage.setVisibility(View.VISIBLE);
                                            mainHandler.sendEmptyMessage(260);
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    UpLiveGamePrepareFragment.super.openCoverPicker();
                }
            }
        };
        coverSelectDialog.show();
    }

    private static final String GAME_INTRO_URL = "http://www.live-app.example/activity/2017/gameapplyandguideline/index.html";
    private static final String GAME_FAQ_URL = "http://www.live-app.example/faq/game.html";

    @Override
    protected final void initTopicViews() {
        // Each call replaces the list. The load runs asynchronously, and its callback posts to the
        // main thread.
        gameTypes = new ArrayList<>();
        GameTypeListManager.getInstance().loadGameTypes(new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object reserved) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // A failed load still calls showTopicTags with the current list, which
                        // hides the tags if the list is empty. A successful load with no types
                        // changes nothing.
                        if (resultCode == 1 && reserved != null && reserved instanceof GameTypeListMessage.Result) {
                            GameTypeListMessage.Result result = (GameTypeListMessage.Result) reserved;
                            if (result.types != null && result.types.size() > 0) {
                                // Appends to the shared list, then shows it. This only shows tags
                                // if topicsInitialized was set by then.
                                gameTypes.addAll(result.types);
                                showTopicTags(gameTypes);
                            }
                        } else {
                            showTopicTags(gameTypes);
                        }
                    }
                });
            }
        });
        topicTagsLayout.setTagCheckedMode(1);
        tagAdapter = new GameFlowTagAdapter(activity);
        topicTagsLayout.setAdapter(tagAdapter);
        if (!TextUtils.isEmpty(topicName)) {
            topicArrow.setText(topicName);
        }
        topicTagsLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onTagSelected(List<Integer> list) {
                // Choosing a game resets topicId to empty. Unchecking clears gameName, which
                // makes checkTitleAndStart open the game panel instead of starting.
                if (!list.isEmpty()) {
                    // Only the first selected index is used. The tag's typeId becomes
                    // sourceSubType and its name becomes gameName and the arrow text.
                    GameType gameType = (GameType) tagAdapter.getItem(list.get(0));
                    sourceSubType = gameType.typeId;
                    gameName = gameType.name;
                    topicArrow.setText(gameType.name);
                    topicId = "";
                    validateStartButton();
                } else {
                    sourceSubType = 0;
                    gameName = null;
                    topicArrow.setText(topicName);
                    validateStartButton();
                }
            }
        });
        // topicsInitialized must be set before this call, or showTopicTags returns early. Results from the
        // load callback can arrive before or after this point.
        topicsInitialized = true;
        showTopicTags(gameTypes);
        topicBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateSlideOut(topicRoot);
            }
        });
        topicArrow.setText(R.string.game_live_setting);
        // Opens the game panel and saves a per-user flag, so the red tip stays hidden from then
        // on.
        topicArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOutPanel();
                ServiceConfigManager.getInstance(activity).saveBoolean(
                        "prepare_red_point" + String.valueOf(AccountManager.getInstance().getUserId()), true);
                redTipView.setVisibility(View.GONE);
            }
        });
        // The key is "prepare_red_point" plus the user id, so each account has its own flag. Once
        // it is saved, the red tip is hidden when the views are built.
        if (ServiceConfigManager.getInstance(activity).getBoolean(
                "prepare_red_point" + String.valueOf(AccountManager.getInstance().getUserId()), false)) {
            redTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void initLocation() {
        // Location starts enabled only if LocationUtil already has a cached location.
        lastLocation = LocationUtil.getInstance().lastLocation;
        if (lastLocation == null) {
            locationEnabled = false;
        } else {
            locationEnabled = true;
        }
        locationIcon.setSelected(locationEnabled);
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cached location the tap toggles the setting and refreshes it. Without one
                // it forces the setting off and asks for permission.
                if(lastLocation != null) {
                    locationEnabled = !locationEnabled;
                    v.setSelected(locationEnabled);
                    refreshLocation();
                } else {
                    locationEnabled = false;
                    v.setSelected(locationEnabled);
                    requestLocationPermission();
                }
            }
        });
    }

    /**
     * The name is stored as the push URL. The view may not exist yet, and initExtraViews copies
     * pushUrl into it once created.
     */
    @Override
    public final void onTopicSelected(String topicName) {
        if (pushUrlText != null) {
            pushUrlText.setText(topicName);
        }
        pushUrl = topicName;
    }

    @Override
    protected final String getCoverUrl() {
        // Returns the account's game cover when it is non-empty, otherwise the face. Example:
        // gameCover "" and face "f.jpg" give "f.jpg".
        String coverUrl = AccountManager.getInstance().getCurrentAccount().gameCover;
        String avatar = AccountManager.getInstance().getCurrentAccount().face;
        if (!TextUtils.isEmpty(coverUrl)) {
            avatar = coverUrl;
        }
        return avatar;
    }

    /**
     * Does nothing until topicsInitialized is set in initTopicViews. An empty or null list hides the tag
     * layout but keeps its space (INVISIBLE).
     */
    private void showTopicTags(List<GameType> gameTypes) {
        if (!topicsInitialized) {
            return;
        }
        if (gameTypes == null || gameTypes.isEmpty()) {
            topicTagsLayout.setVisibility(View.INVISIBLE);
        } else {
            topicTagsLayout.setVisibility(View.VISIBLE);
            tagAdapter.addTags(gameTypes);
            tagAdapter.notifyDataSetChanged();
            // Restores an earlier game choice. A GameType carrying only that typeId is looked up
            // with indexOf, and the child at that index is clicked so the select listener restores
            // gameName and the arrow text. A result of -1, or an index past the list or the
            // layout's children, is skipped.
            if (sourceSubType != 0) {
                GameType gameType = new GameType();
                gameType.typeId = sourceSubType;
                int position = gameTypes.indexOf(gameType);
                if (position < gameTypes.size() && position >= 0 && position < topicTagsLayout.getChildCount()) {
                    topicTagsLayout.getChildAt(position).performClick();
                }
            } else {
                sourceSubType = 0;
            }
        }
    }

    @Override
    protected final void setStartMargin(boolean measureFirst) {
        // After the parent's margins are set, the PC tip gets a 12 dp bottom margin when
        // measureFirst is true and 24 dp otherwise. The null check covers calls made before
        // initExtraViews assigns pcTipText.
        super.setStartMargin(measureFirst);
        if (pcTipText != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pcTipText.getLayoutParams();
            if (measureFirst) {
                layoutParams.bottomMargin = DimenUtils.dpToPx(12.0f);
            } else {
                layoutParams.bottomMargin = DimenUtils.dpToPx(24.0f);
            }
            pcTipText.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    protected final void refreshModeViews() {
        super.refreshModeViews();
    }
    
    @Override
    protected final void showUnionTip() {
        super.showUnionTip();
    }

    @Override
    protected final void switchToStandardMode() {
        // Each mode switch calls the parent first, then returns the activity to prepare mode and
        // hides the game tips.
        super.switchToStandardMode();
        liveActivity.showPrepareMode();
        gameTips.setVisibility(View.GONE);
    }

    @Override
    protected final void switchToPaidMode() {
        super.switchToPaidMode();
        liveActivity.showPrepareMode();
        gameTips.setVisibility(View.GONE);
    }
    
    @Override
    protected final void switchToMultiBeamMode() {
        super.switchToMultiBeamMode();
        liveActivity.showPrepareMode();
        gameTips.setVisibility(View.GONE);
    }

    @Override
    protected final void switchToAudioMode() {
        super.switchToAudioMode();
        liveActivity.showPrepareMode();
        gameTips.setVisibility(View.GONE);
    }

    /**
     * Opens the URL with 5-second connect and read timeouts and reads one byte of the body. It
     * returns true if a byte came back, and false at end of stream or on any IOException, which
     * includes a malformed URL. It blocks and runs only on the getVideoSource thread.
     */
    private boolean isTitleTooLong(String title) {
        int responseCode = -1;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(title);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            InputStream inputStream = urlConnection.getInputStream();
            // Holds the first body byte (0 to 255), or -1 when the body is empty. Example: an
            // empty body gives -1, so the method returns false.
            responseCode = inputStream.read();
            inputStream.close();
        } catch (IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    waitProgress.setVisibility(View.GONE);
                    // errorDialog being non-null keeps repeated failures from stacking dialogs.
                    // The dialog also appears only while pendingAction is 260 and the fragment is
                    // ready.
                    if (errorDialog == null && isActivityAlive() && pendingAction == 260) {
                        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                        builder.setMessage(R.string.live_game_pc_obs_error);
                        builder.setPositiveButton(R.string.live_game_pc_obs_dialog_retry,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry taps start again. The progress was hidden at the
                                        // start of this runnable, so the tap begins a new probe.
                                        startLiveText.performClick();
                                        errorDialog = null;
                                    }
                                });
                        builder.setNegativeButton(R.string.live_game_pc_obs_dialog_cancle,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        errorDialog = null;
                                    }
                                });
                        errorDialog = builder.create();
                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                errorDialog = null;
                            }
                        });
                        errorDialog.show();
                    }
                }
            });
            return false;
        } finally {
            // Runs after both the normal path and the catch return, so the connection is always
            // released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return responseCode == -1 ? false : true;
    }

    @Override
    protected final void checkTitleAndStart() {
        // Shows the overlay tip only on API 23 or later, when the overlay permission is missing,
        // the tip has not been shown, and the server config allows it (default true). This call
        // then ends without starting; the next call skips the tip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity) && !floatTipShown && ConfigManager.getInstance().getBoolean("config_uplive_game_float", true)) {
            floatTipShown = true;
            overlayTipDialog = LiveGameOverlayTipDialog.bindDialogManager(activity);
            overlayTipDialog.show();
        } else if (TextUtils.isEmpty(gameName)) {
            // With no game chosen, opens the game panel through the topic arrow's click handler.
            topicArrow.performClick();
        } else {
            // PC mode before a successful probe: hides the keyboard and slides sizeChangeLayout
            // left over 400 ms. The panel is shown at the start and pendingAction 260 is set at
            // the end.
            if (pcMode && !obsConnecting) {
                InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                final int editMargin = sizeChangeLayout.getWidth();
                ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                animator.setDuration(400);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float friction = (float) animation.getAnimatedValue();
                        // Example: width 1080 and animated value 0.5 put the layout at x -540. At
                        // the end, with value 0, it sits at -1080.
                        sizeChangeLayout.setX(-editMargin * (1 - friction));
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        topicPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setPendingAction(260);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            } else {
                // Phone mode, or PC after a successful probe: matches a topic id from the title
                // text, then runs the parent's start.
                topicId = TagManager.getInstance().matchTopicId(titleEdit.getText().toString());
                super.checkTitleAndStart();
            }
        }
    }

    /** The start text shows enabled once the cover is allowed and a game is chosen. */
    private void validateStartButton() {
        setStartTextColor(isCoverAllowed() && !TextUtils.isEmpty(gameName));
    }

    @Override
    protected final int getTagType() {
        // Tag type the parent uses for this screen.
        return 1;
    }
    
    @Override
    protected final int getShareType() {
        // 3 after a share-only start from the PC panel, otherwise 2.
        return isShareOnly ? 3 : 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any dialog still held, so none outlives the fragment.
        if (errorDialog != null) {
            errorDialog.cancel();
            errorDialog = null;
        }
        if (coverSelectDialog != null) {
            coverSelectDialog.cancel();
            coverSelectDialog = null;
        }
        if (overlayTipDialog != null && overlayTipDialog.isShowing()) {
            overlayTipDialog.cancel();
            overlayTipDialog = null;
        }
    }

    @Override
    protected final void initExtraViews() {
        rootView.setBackgroundResource(R.drawable.fra_uplive_game_bg);

        selectorRootLayout = findView(R.id.game_selector_root_layout);
        selectorRootLayout.setVisibility(View.VISIBLE);
        landLayout = rootView.findViewById(R.id.rl_land_layout);
        portraitLayout = rootView.findViewById(R.id.rl_portrait_layout);
        landCheckImage = (LowMemImageView) rootView.findViewById(R.id.iv_land_check);
        portraitCheckImage = (LowMemImageView) rootView.findViewById(R.id.iv_portrait_check);
        gameInstImage = (AutoRtlImageView) rootView.findViewById(R.id.iv_game_inst);
        gameTips = (TextView) rootView.findViewById(R.id.game_tips);
        landLayout.setOnClickListener(clickListener);
        // The listener must be set before this performClick. The click selects landscape by
        // default, sets sourceType 1 and reports event 203.
        landLayout.performClick();
        portraitLayout.setOnClickListener(clickListener);
        gameInstImage.setOnClickListener(clickListener);

        topicTitle.setText(R.string.live_game_broadcast_setting);
        topicSelect.setText(R.string.live_game_mode_select_game);

        redTipView = rootView.findViewById(R.id.red_tip);

        gameFlagImage = (LowMemImageView)findView(R.id.iv_game_flag);
        // The game flag starts visible only for userType 2.
        if (AccountManager.getInstance().getCurrentAccount().userType == 2) {
            gameFlagImage.setVisibility(View.VISIBLE);
        } else {
            gameFlagImage.setVisibility(View.GONE);
        }

        pcSelectLayout = findView(R.id.rl_pc_select);
        pcLiveImage = (LowMemImageView) findView(R.id.iv_pc_live);
        pcLiveImage.setOnClickListener(clickListener);
        phoneLiveImage = (LowMemImageView) findView(R.id.iv_phone_live);
        phoneLiveImage.setOnClickListener(clickListener);
        pcTipText = (TextView) findView(R.id.tv_pc_tip);
        // The highlight follows pcMode, which keeps its value if the views are built again.
        if (pcMode) {
            phoneLiveImage.setBackgroundResource(0);
            pcLiveImage.setBackgroundResource(R.drawable.uplive_prepare_game_pc_bg);
        } else {
            pcLiveImage.setBackgroundResource(0);
            phoneLiveImage.setBackgroundResource(R.drawable.uplive_prepare_game_pc_bg);
        }

        topicPanel = findView(R.id.pc_tip_root);
        pcBackView = findView(R.id.pc_back);
        pushUrlText = (TextView) findView(R.id.tv_push_url);
        // Copies in any pushUrl that onTopicSelected stored before this view existed.
        pushUrlText.setText(pushUrl);
        pcShareImage = (LowMemImageView) findView(R.id.iv_pc_share);
        startLiveText = (TextView) findView(R.id.txt_pc_video_start_live);
        waitProgress = (ProgressBar) findView(R.id.progress_wait);
        detailUrlText = (TextView)findView(R.id.tv_detail_url);
        // Adds underlining to the detail link while keeping its existing paint flags.
        detailUrlText.setPaintFlags(detailUrlText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        pushUrlText.setOnClickListener(clickListener);
        pcBackView.setOnClickListener(clickListener);
        pcShareImage.setOnClickListener(clickListener);
        startLiveText.setOnClickListener(clickListener);
        detailUrlText.setOnClickListener(clickListener);
        beautyIcon.setVisibility(View.GONE);
        // Calls the parent's showUnionTip directly instead of this class's final override, which
        // only delegates.
        super.showUnionTip();
    }

    @Override
    protected final boolean isGameMode() {
        return true;
    }

    /**
     * With animated value v, moves topicPanel by offset times v, sets its alpha to 1 minus v, and
     * moves sizeChangeLayout by minus offset times (1 minus v). Example: offset 1000 and v 0.25
     * give panel 250, alpha 0.75 and layout -750. At v 0 the panel is in place and the layout is a
     * full offset to the left.
     */
    static final class TopicPanelSlideListener implements ValueAnimator.AnimatorUpdateListener {
        final int offset;
        final UpLiveGamePrepareFragment fragment;

        TopicPanelSlideListener(UpLiveGamePrepareFragment upLiveGamePrepareFragment, int i) {
            this.fragment = upLiveGamePrepareFragment;
            this.offset = i;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            this.fragment.topicPanel.setTranslationX(((float) this.offset) * floatValue);
            this.fragment.topicPanel.setAlpha(1.0f - floatValue);
            this.fragment.sizeChangeLayout.setTranslationX(((float) -this.offset) * (1.0f - floatValue));
        }
    }

    /**
     * At start, shows the panel and makes the parent's start text unclickable. At end, sets
     * pendingAction 260 and clears animating. The cast reaches the parent's startLiveText, which
     * this class's field of the same name hides.
     */
    static final class TopicPanelShowListener implements Animator.AnimatorListener {
        final UpLiveGamePrepareFragment fragment;

        TopicPanelShowListener(UpLiveGamePrepareFragment upLiveGamePrepareFragment) {
            this.fragment = upLiveGamePrepareFragment;
        }

        @Override
        public final void onAnimationStart(Animator animator) {
            this.fragment.topicPanel.setVisibility(View.VISIBLE);
            ((UpLivePrepareFragment) this.fragment).startLiveText.setClickable(false);
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            this.fragment.setPendingAction(260);
            this.fragment.animating = false;
            ((UpLivePrepareFragment) this.fragment).startLiveText.setClickable(false);
        }

        @Override
        public final void onAnimationCancel(Animator animator) {
        }

        @Override
        public final void onAnimationRepeat(Animator animator) {
        }
    }
}

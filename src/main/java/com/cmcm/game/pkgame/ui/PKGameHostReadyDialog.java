/*
 * Runs a dialog anchored at the bottom of the screen where a host picks a PK game opponent: a
 * random match, a friend from a list, or a noscreen wait. It also shows progress while the server
 * pairs them. The showType enum decides which views applyShowType reveals. The int state records
 * the join path: -1 after choosing, 1 for a random or friend path, 2 for a noscreen wait. Both
 * values are reported to the owner through IPKGameHostDialogCallBack. Each network reply is
 * reposted on the shared handler before it touches views, and one MyCountDownTimer drives the
 * waiting hint and the timeout. The view fields exist only after show() has called createDialog.
 */
package com.cmcm.game.pkgame.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.pkgame.PKGameReportControl;
import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.net.PKGameGetFriendListMessage;
import com.cmcm.game.pkgame.net.PKGameGetGameInfoMessage;
import com.cmcm.game.pkgame.net.PKGameGetHeadListMessage;
import com.cmcm.game.pkgame.net.PKGameInviteManageMessage;
import com.cmcm.game.pkgame.net.PKGameJoinGameMessage;
import com.cmcm.game.pkgame.net.PKGameNoscreenJoinMessage;
import com.cmcm.game.pkgame.net.PKGameNoscreenStopJoinMessage;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

import java.util.ArrayList;
import android.graphics.Bitmap;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

/**
 * Listens for every button click in the dialog and receives invite taps from the friend list
 * adapter through onInvite.
 */
public class PKGameHostReadyDialog implements View.OnClickListener, PKGameDialogFriendAdapter.ListInviteCallBack {
    private TextView titleText;
    private LinearLayout matchLayout = null;
    private FrameLayout randomButton = null;
    private FrameLayout friendButton = null;
    FrameLayout noscreenButton = null;
    FrescoImageWarpper noscreenIcon = null;
    TextView noscreenTitle = null;
    private TextView friendNumText = null;
    private RoundImageView applyIconOne = null;
    private RoundImageView applyIconTwo = null;
    private RoundImageView applyIconThree = null;
    private FrameLayout loadingLayout = null;
    private RoundImageView selfHead = null;
    RoundImageView opponentHead = null;
    private LowMemImageView noPeopleImage = null;
    private TextView loadingText = null;
    private LowMemImageView loadingImage = null;
    private LowMemImageView loadingButton = null;
    private LowMemImageView onlineImage = null;
    private String opponentId = null;
    private String opponentHeadUrl = null;
    /**
     * The screen the dialog shows, or will show on its next show(). setShowType can change it
     * while the dialog is hidden.
     */
    SHOW_TYPE showType = SHOW_TYPE.CHOOSE;
    private FrameLayout friendsFrame = null;
    private PullToRefreshListView friendsList = null;
    private TextView noPeopleText = null;
    LowMemImageView inviteButton = null;
    private FrameLayout dialogView;
    String loadingHint;
    /**
     * Re-posts itself through showRandomOpponentHead every second, so it must be removed from the
     * handler to stop the head rotation.
     */
    Runnable randomHeadTask;
    /**
     * Null until show() builds it, and set back to null by the cancel and dismiss listeners.
     * show() relies on this to decide whether to rebuild.
     */
    public MyAlertDialog dialog;
    private Context context;
    Handler handler;
    /**
     * Sent with every request and report this dialog makes.
     */
    String gameId;
    private String matchKey;
    private String matchToken;
    public IPKGameHostDialogCallBack callback;
    private ImageView backButton = null;
    LinearLayout recordButton = null;
    TextView diamondsText = null;
    TextView winNumText = null;
    /**
     * Page number passed to PKGameGetFriendListMessage. In the shown code it stays at 1.
     */
    private int friendPage = 1;
    private PKGameDialogFriendAdapter mAdapter;
    private MyCountDownTimer countdownTimer;
    /**
     * Head image URLs from PKGameGetHeadListMessage, written by HeadListCallback. The rotation
     * needs at least 10 entries.
     */
    ArrayList<String> headUrls;
    private final int maxPlayers = 50;
    /**
     * Whether the noscreen button may be shown. GameInfoCallback updates it from the server's
     * simplePkOn flag.
     */
    boolean canNoscreen;
    /**
     * True while a noscreen stop request is in flight, so stopNoscreenJoin sends only one at a
     * time.
     */
    private boolean isStopping;
    /**
     * Join path passed to onStateChanged and onTimeout: -1 after choosing, 1 for random or friend,
     * 2 for noscreen.
     */
    public int state = -1;

    /**
     * Clears the dialog reference of the given instance and returns the value just stored (null).
     * A caller can then reset the field inside an expression.
     */
    static MyAlertDialog clearDialog(PKGameHostReadyDialog hostDialog) {
        hostDialog.dialog = null;
        return null;
    }

    /**
     * Clears the in-flight stop flag of the given instance and returns the stored false.
     */
    static boolean clearStopping(PKGameHostReadyDialog hostDialog) {
        hostDialog.isStopping = false;
        return false;
    }

    /**
     * Puts the given instance back into the unjoined state -1 and returns that value.
     */
    static int resetJoinState(PKGameHostReadyDialog hostDialog) {
        hostDialog.state = -1;
        return -1;
    }

    /**
     * Gives code outside the instance a way to call the private head rotation step.
     */
    static void showRandomOpponentHeadFor(PKGameHostReadyDialog hostDialog) {
        hostDialog.showRandomOpponentHead();
    }

    /**
     * Only stores its arguments. No views exist until show() runs createDialog. handler is used to
     * move every network reply onto the thread that owns the views.
     */
    public PKGameHostReadyDialog(Context context, String gameId, String matchKey, String matchToken, Handler handler, IPKGameHostDialogCallBack callback) {
        this.canNoscreen = true;
        this.loadingHint = "";
        this.randomHeadTask = new Runnable() {
            public final void run() {
                showRandomOpponentHead();
            }
        };
        this.isStopping = false;
        this.context = context;
        this.gameId = gameId;
        this.matchKey = matchKey;
        this.matchToken = matchToken;
        this.handler = handler;
        this.callback = callback;
    }

    /**
     * Stops the random head rotation, so no task of this dialog stays queued on the handler.
     */
    public final void release() {
        // Only the head rotation is removed. The countdown timer and the dialog window are left as
        // they are, so cancelCountdown and dismiss are separate calls.
        handler.removeCallbacks(randomHeadTask);
    }

    // Shows a random head from the loaded list and repeats every second while waiting for an opponent
    private void showRandomOpponentHead() {
        // opponentHead is null before the first createDialog. With fewer than 10 URLs the method
        // returns without re-posting, which ends the rotation.
        if (opponentHead != null && headUrls != null && headUrls.size() >= 10) {
            // The product lies in [0, size - 1). With 12 URLs it is below 11, so the truncated
            // index is 0 to 10.
            int index = (int) (Math.random() * ((double) (headUrls.size() - 1)));
            noPeopleImage.setVisibility(View.GONE);
            opponentHead.setVisibility(View.VISIBLE);
            // The image loads asynchronously. OpponentHeadLoadCallback puts the bitmap into
            // opponentHead once it arrives.
            CommonsSDK.loadImage(headUrls.get(index), new OpponentHeadLoadCallback(this));
            // Re-posting here keeps the loop running until applyShowType or release removes
            // randomHeadTask.
            handler.postDelayed(randomHeadTask, 1000);
        }
    }

    @Override
    public final void onInvite(PKGameUserData user) {
        LiveCommonReport.reportSingleClick(13, 1, gameId, 3);
        mAdapter.inviteCallBack = null;
        if (callback != null) {
            callback.onUserPicked(user);
        }
    }

    /**
     * Builds a new MyAlertDialog and inflates a new view tree on every call, so each view field is
     * replaced and the old listeners are dropped with the old views.
     */
    private void createDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
        dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pkgame_host_ready, null);
        builder.setViewWithFlag(dialogView).setViewZeroPadding(dialogView);
        dialog = builder.create();
        dialog.applyLtrLayout();
        dialog.setCanceledOnTouchOutside(true);
        // Both cancel and dismiss null the dialog field. The next show() then sees no showing
        // dialog and builds a fresh one.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog2) {
                dialog = null;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface dialog2) {
                dialog = null;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface dialog2) {
            }
        });
        titleText = (TextView) dialogView.findViewById(R.id.dialog_title);
        backButton = (ImageView) dialogView.findViewById(R.id.pkgame_dialog_back);
        recordButton = (LinearLayout) dialogView.findViewById(R.id.pkgame_dialog_record);
        diamondsText = (TextView) dialogView.findViewById(R.id.pkgame_diamonds);
        winNumText = (TextView) dialogView.findViewById(R.id.pkgame_winnum);
        matchLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_pk_match);
        randomButton = (FrameLayout) dialogView.findViewById(R.id.dialog_pk_random);
        friendButton = (FrameLayout) dialogView.findViewById(R.id.dialog_pk_friend);
        friendNumText = (TextView) dialogView.findViewById(R.id.dialog_pk_friend_num);
        noscreenButton = (FrameLayout) dialogView.findViewById(R.id.dialog_pk_noscreen);
        noscreenIcon = (FrescoImageWarpper) dialogView.findViewById(R.id.noscreen_icon);
        noscreenTitle = (TextView) dialogView.findViewById(R.id.noscreen_title);
        applyIconOne = (RoundImageView) dialogView.findViewById(R.id.apply_ico_one);
        applyIconTwo = (RoundImageView) dialogView.findViewById(R.id.apply_ico_two);
        applyIconThree = (RoundImageView) dialogView.findViewById(R.id.apply_ico_three);
        // Same one-pixel white border on each of the three friend preview heads.
        applyIconOne.setBorder(1, Color.parseColor("#FFFFFFFF"));
        applyIconTwo.setBorder(1, Color.parseColor("#FFFFFFFF"));
        applyIconThree.setBorder(1, Color.parseColor("#FFFFFFFF"));
        loadingLayout = (FrameLayout) dialogView.findViewById(R.id.dialog_pk_loading);
        selfHead = (RoundImageView) dialogView.findViewById(R.id.pkgame_dialog_shead);
        // The own head and the opponent head get different border colours so the two sides can be
        // told apart.
        selfHead.setBorder(1, Color.parseColor("#FFff42ff"));
        loadingButton = (LowMemImageView) dialogView.findViewById(R.id.pk_dialog_loading_button);
        loadingText = (TextView) dialogView.findViewById(R.id.loading_tv);
        loadingImage = (LowMemImageView) dialogView.findViewById(R.id.loading_image);
        onlineImage = (LowMemImageView) dialogView.findViewById(R.id.pkgame_online);
        opponentHead = (RoundImageView) dialogView.findViewById(R.id.pkgame_dialog_ohead);
        opponentHead.setBorder(1, Color.parseColor("#FF00FDFF"));
        noPeopleImage = (LowMemImageView) dialogView.findViewById(R.id.pkgame_dialog_nopeople);
        friendsFrame = (FrameLayout) dialogView.findViewById(R.id.pkgame_friends_fra);
        friendsList = (PullToRefreshListView) dialogView.findViewById(R.id.pkgame_friends_list);
        noPeopleText = (TextView) dialogView.findViewById(R.id.list_no_people);
        inviteButton = (LowMemImageView) dialogView.findViewById(R.id.pk_dialog_invite);
        // Pull-to-refresh is off, so the list changes only when loadFriendList delivers a reply.
        friendsList.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new PKGameDialogFriendAdapter(context);
        // The adapter needs this dialog as its invite callback before it is attached, so that taps
        // reach onInvite.
        bindFriendAdapter();
        friendsList.setAdapter(mAdapter);
        backButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        noscreenButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        loadingButton.setOnClickListener(this);
    }

    /**
     * First resets every optional view to a hidden base state, then turns on the views for the
     * requested type. It dereferences the view fields, so it needs a prior createDialog.
     */
    private void applyShowType(SHOW_TYPE showType2) {
        loadingLayout.setVisibility(View.GONE);
        noPeopleImage.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        matchLayout.setVisibility(View.GONE);
        opponentHead.setVisibility(View.GONE);
        friendsFrame.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        onlineImage.setVisibility(View.GONE);
        // Visibility follows canNoscreen, but the button stays disabled until GameInfoCallback
        // confirms simplePkOn and enables it.
        noscreenButton.setVisibility(canNoscreen ? View.VISIBLE : View.GONE);
        noscreenButton.setEnabled(false);
        applyIconOne.setVisibility(View.GONE);
        applyIconTwo.setVisibility(View.GONE);
        applyIconThree.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        // Any screen change stops the head rotation. In RANDOM_LOADING it restarts only after
        // HeadListCallback receives enough URLs.
        handler.removeCallbacks(randomHeadTask);
        // A true tag makes the loading button end the wait in onClick. setButtonState can set it
        // to false so that a tap retries the join instead.
        loadingButton.setTag(true);
        if (showType2 == SHOW_TYPE.CHOOSE) {
            matchLayout.setVisibility(View.VISIBLE);
            // The choose screen refreshes the friend count and previews, and asks for game info to
            // show the record and noscreen entries. It also drops any running countdown and the
            // join state.
            loadFriendList();
            PKGameGetGameInfoMessage message = new PKGameGetGameInfoMessage(gameId, new GameInfoCallback(this));
            HttpManager.getInstance();
            HttpManager.send(message);
            cancelCountdown();
            state = -1;
        } else if (showType2 == SHOW_TYPE.RANDOM_LOADING) {
            noPeopleImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            loadingButton.setVisibility(View.VISIBLE);
            loadingText.setText(loadingHint);
            loadingButton.setImageResource(R.drawable.pk_dialog_end);
            // The signed-in account's face URL, with default_icon as the placeholder.
            selfHead.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
            opponentHead.setVisibility(View.GONE);
            // The random wait starts with the placeholder image. Heads rotate only once
            // HeadListCallback stores the list and posts randomHeadTask.
            PKGameGetHeadListMessage message = new PKGameGetHeadListMessage(new HeadListCallback(this));
            HttpManager.getInstance();
            HttpManager.send(message);
        } else if (showType2 == SHOW_TYPE.FRIEND_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            opponentHead.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            loadingButton.setVisibility(View.VISIBLE);
            noPeopleImage.setVisibility(View.GONE);
            loadingText.setText(loadingHint);
            selfHead.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
            // The opponent head comes from setOpponentInfo. With an empty URL the view keeps
            // whatever it showed before.
            if (!TextUtils.isEmpty(opponentHeadUrl)) {
                opponentHead.displayImage(opponentHeadUrl, R.drawable.default_icon);
            }
        } else if (showType2 == SHOW_TYPE.MATCHING) {
            loadingLayout.setVisibility(View.VISIBLE);
            opponentHead.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            noPeopleImage.setVisibility(View.GONE);
            // While matching, both the back button and the loading button are hidden. onClick also
            // ignores the loading button in this state, so the user cannot leave.
            backButton.setVisibility(View.GONE);
            loadingButton.setVisibility(View.GONE);
            selfHead.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
            if (!TextUtils.isEmpty(opponentHeadUrl)) {
                opponentHead.displayImage(opponentHeadUrl, R.drawable.default_icon);
            }
            cancelCountdown();
        } else if (showType2 == SHOW_TYPE.FRIENDS_LSIT) {
            friendsFrame.setVisibility(View.VISIBLE);
            // Re-attaches the invite callback that onInvite cleared, so a pick works again each
            // time the list opens.
            bindFriendAdapter();
            loadFriendList();
            friendPage = 1;
            cancelCountdown();
        }
        // Reads state as it is at this moment. joinNoscreen sets state to 2 before switching
        // screens so the noscreen title appears.
        titleText.setText(state == 2 ? R.string.pk_nonscreen_dialog_title : R.string.pkgame_host_dialog_title);
    }

    public final void bindFriendAdapter() {
        if (mAdapter != null) {
            mAdapter.inviteCallBack = this;
        }
    }

    /**
     * Views are updated at once only while the dialog is showing. Otherwise the new type waits for
     * the next show(). With refresh true, show() returns early if the dialog is already visible.
     * Example: joinRandomGame on a visible dialog updates it in place, and on a hidden dialog it
     * builds and shows it.
     */
    public final void setShowType(SHOW_TYPE showType2, boolean refresh) {
        showType = showType2;
        if (dialog != null && dialog.isShowing()) {
            applyShowType(showType);
        }
        if (showType2 == SHOW_TYPE.CHOOSE) {
            // Choosing again always clears the join path, even when the dialog is hidden and
            // applyShowType did not run.
            state = -1;
        }
        if (refresh) {
            show();
        }
    }

    /**
     * Only stores the values. FRIEND_LOADING and MATCHING read them the next time applyShowType
     * runs.
     */
    public final void setOpponentInfo(String opponentHeadUrl2, String opponentId2) {
        opponentHeadUrl = opponentHeadUrl2;
        opponentId = opponentId2;
    }

    public final void show() {
        // context must be an Activity because of the cast. Nothing happens if it is finishing or
        // destroyed, or if a dialog is already showing.
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed() && (dialog == null || !dialog.isShowing())) {
            if (showType == SHOW_TYPE.FRIENDS_LSIT) {
                // The friend list is never reopened directly. A later show() starts from the
                // choose screen.
                showType = SHOW_TYPE.CHOOSE;
                applyShowType(showType);
            }
            if (showType == SHOW_TYPE.CHOOSE) {
                LiveCommonReport.reportSingleClick(2, 0, gameId, 0);
            } else {
                LiveCommonReport.reportSingleClick(3, 0, gameId, 0);
            }
            // Each show builds a fresh dialog and applies the current type to the new views before
            // displaying them.
            createDialog();
            applyShowType(showType);
            if (dialog != null) {
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                // The window attributes are changed after dialog.show(). The width becomes the
                // full screen width, and gravity 80 (Gravity.BOTTOM) pins the sheet to the bottom
                // edge.
                params.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
                dialogWindow.setGravity(80);
                dialogWindow.setAttributes(params);
                dialogWindow.setWindowAnimations(R.style.bonus_dialog_anim);
            }
        }
    }

    /**
     * The hint is kept in loadingHint for later applyShowType calls. The visible text changes only
     * while the dialog is showing.
     */
    public final void setLoadingHint(final String hint) {
        loadingHint = hint;
        if (dialog != null && dialog.isShowing()) {
            if (loadingText != null) {
                loadingText.setText(hint);
            }
        }
    }

    /**
     * Does nothing while matching. When enabled, the button ends the wait. When disabled, it shows
     * the timeout icon and the placeholder head, and its tag is true only in FRIEND_LOADING. A
     * timeout in a friend wait therefore ends on tap, while a random or noscreen wait retries.
     */
    public final void setButtonState(boolean enabled) {
        if (showType != SHOW_TYPE.MATCHING && loadingButton != null) {
            loadingButton.setVisibility(View.VISIBLE);
            if (enabled) {
                loadingButton.setTag(true);
                loadingButton.setImageResource(R.drawable.pk_dialog_end);
                return;
            }
            noPeopleImage.setVisibility(View.VISIBLE);
            opponentHead.setVisibility(View.GONE);
            loadingButton.setTag(showType == SHOW_TYPE.FRIEND_LOADING);
            loadingButton.setImageResource(R.drawable.pk_dialog_timeout);
        }
    }

    /**
     * With match false, the offline marker and timeout icon appear and the countdown stops. The
     * tag stays true, so the next tap ends the wait rather than retrying.
     */
    public final void updateOnlineState(boolean match) {
        if (match) {
            loadingButton.setTag(true);
            loadingButton.setImageResource(R.drawable.pk_dialog_end);
            onlineImage.setVisibility(View.GONE);
            return;
        }
        loadingButton.setTag(true);
        loadingButton.setImageResource(R.drawable.pk_dialog_timeout);
        onlineImage.setVisibility(View.VISIBLE);
        cancelCountdown();
    }

    public final void dismiss() {
        // Dismissing fires the dismiss listener, which sets dialog back to null.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void loadFriendList() {
        if (inviteButton != null) {
            // The invite toggle stays disabled until a successful reply arrives. If the reply is
            // not successful, nothing re-enables it here.
            inviteButton.setEnabled(false);
        }
        PKGameGetFriendListMessage message = new PKGameGetFriendListMessage(gameId, friendPage, new AsyncActionCallback() {
            public final void onResult(int code, final Object data) {
                if (code == 1 && data instanceof PKGameGetFriendListMessage.Result) {
                    handler.post(new Runnable() {
                        public final void run() {
                            PKGameGetFriendListMessage.Result result = (PKGameGetFriendListMessage.Result) data;
                            // totalNum is the server's total, which can differ from the number of
                            // friends returned on this page.
                            friendNumText.setText(ApplicationDelegate.getContext().getString(R.string.pkgame_live_friend_num, "" + result.totalNum));
                            LiveCommonReport.reportSingleClick(13, 0, gameId, result.totalNum);
                            // At most three previews are used, placed in reverse. With three or
                            // more friends, icon one shows index 2 and icon three shows index 0.
                            // With two, icon one shows index 1. Icons left unset stay hidden from
                            // applyShowType.
                            if (result.friends != null && result.friends.size() >= 3) {
                                applyIconOne.setVisibility(View.VISIBLE);
                                applyIconTwo.setVisibility(View.VISIBLE);
                                applyIconThree.setVisibility(View.VISIBLE);
                                applyIconOne.displayImage(result.friends.get(2).headUrl, R.drawable.default_icon);
                                applyIconTwo.displayImage(result.friends.get(1).headUrl, R.drawable.default_icon);
                                applyIconThree.displayImage(result.friends.get(0).headUrl, R.drawable.default_icon);
                            } else if (result.friends != null && result.friends.size() == 2) {
                                applyIconOne.setVisibility(View.VISIBLE);
                                applyIconTwo.setVisibility(View.VISIBLE);
                                applyIconOne.displayImage(result.friends.get(1).headUrl, R.drawable.default_icon);
                                applyIconTwo.displayImage(result.friends.get(0).headUrl, R.drawable.default_icon);
                            } else if (result.friends != null && result.friends.size() == 1) {
                                applyIconOne.setVisibility(View.VISIBLE);
                                applyIconOne.displayImage(result.friends.get(0).headUrl, R.drawable.default_icon);
                            }
                            // The server's allowed flag becomes the local invite setting, which
                            // onClick and InviteToggleCallback read later.
                            ConfigManager.getInstance().setPkGameInvite(result.allowed == 1);
                            if (inviteButton != null) {
                                if (result.allowed == 1) {
                                    inviteButton.setImageResource(R.drawable.check_on_blue);
                                } else {
                                    inviteButton.setImageResource(R.drawable.check_off);
                                }
                                inviteButton.setEnabled(true);
                            }
                            // An empty or missing list swaps the list view for the no-people text
                            // and leaves the adapter's old data as it was.
                            if (result.friends == null || result.friends.size() <= 0) {
                                friendsList.setVisibility(View.GONE);
                                noPeopleText.setVisibility(View.VISIBLE);
                                return;
                            }
                            noPeopleText.setVisibility(View.GONE);
                            friendsList.setVisibility(View.VISIBLE);
                            mAdapter.setData(result.friends);
                        }
                    });
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    @Override
    public void onClick(View v) {
        boolean allowInvite = false;
        // Dispatches on the id of the clicked view. Each branch reports the click before acting.
        int id = v.getId();
        if (id == R.id.pkgame_dialog_back) {
            if (showType == SHOW_TYPE.CHOOSE) {
                LiveCommonReport.reportSingleClick(2, 1, gameId, 3);
            } else if (showType == SHOW_TYPE.FRIENDS_LSIT) {
                LiveCommonReport.reportSingleClick(13, 1, gameId, 4);
            } else {
                LiveCommonReport.reportSingleClick(3, 1, gameId, 1);
            }
            cancelCountdown();
            // Leaving a noscreen wait first asks the server to stop the join. The owner then
            // receives the current screen and state and decides what to show next.
            if (state == 2) {
                stopNoscreenJoin();
            }
            if (callback != null) {
                callback.onStateChanged(showType, state);
            }
        } else if (id == R.id.pkgame_dialog_record) {
            LiveCommonReport.reportSingleClick(2, 1, gameId, 2);
            if (callback != null) {
                callback.onRecordClicked();
            }
        } else if (id == R.id.dialog_pk_friend) {
            LiveCommonReport.reportSingleClick(2, 1, gameId, 4);
            // The friend list opens before state becomes 1, so its title is chosen with the
            // previous state.
            setShowType(SHOW_TYPE.FRIENDS_LSIT, false);
            state = 1;
        } else if (id == R.id.dialog_pk_random) {
            joinRandomGame();
        } else if (id == R.id.dialog_pk_noscreen) {
            LiveCommonReport.reportSingleClick(34, 1, gameId, 0);
            joinNoscreen();
        } else if (id == R.id.pk_dialog_invite) {
            // The toggle stays disabled until InviteToggleCallback handles the reply,
            // which blocks double toggles.
            if (inviteButton != null) {
                inviteButton.setEnabled(false);
            }
            // The request asks for the opposite of the stored setting: when invites are on,
            // allowInvite stays false and the request turns them off.
            if (ConfigManager.getInstance().isPkGameInvite()) {
                LiveCommonReport.reportSingleClick(13, 1, gameId, 1);
            } else {
                LiveCommonReport.reportSingleClick(13, 1, gameId, 2);
                allowInvite = true;
            }
            PKGameInviteManageMessage message = new PKGameInviteManageMessage(gameId, allowInvite, new InviteToggleCallback(this));
            HttpManager.getInstance();
            HttpManager.send(message);
            state = 1;
        } else if (id == R.id.pk_dialog_loading_button) {
            if (showType == SHOW_TYPE.MATCHING) {
                return;
            }
            cancelCountdown();
            if (callback != null) {
                // A false tag means the wait timed out, so a tap retries the same path: noscreen
                // if state is 2, random otherwise. A true tag ends the wait, stops a noscreen join
                // first, and hands control to the owner.
                if (!((Boolean) loadingButton.getTag()).booleanValue()) {
                    if (state == 2) {
                        joinNoscreen();
                    } else {
                        LiveCommonReport.reportSingleClick(3, 1, gameId, 2);
                        joinRandomGame();
                    }
                } else {
                    if (state == 2) {
                        stopNoscreenJoin();
                    }
                    LiveCommonReport.reportSingleClick(3, 1, gameId, 3);
                    callback.onStateChanged(showType, state);
                }
            }
        }
    }

    /**
     * Sets state to 2 before switching screens so applyShowType picks the noscreen title. The join
     * request starts the wait; on success the countdown lasts waitingCount seconds, so 45 gives
     * 45000 ms. On failure, or when data is not a Result, the dialog goes back to the choose
     * screen, which resets state to -1.
     */
    private void joinNoscreen() {
        state = 2;
        // Shows a zero time until the server reply starts the real countdown.
        setLoadingHint(MyCountDownTimer.formatMinutesSeconds(0) + "");
        setShowType(SHOW_TYPE.RANDOM_LOADING, true);
        PKGameReportControl.reportPkMatch(0, 3, gameId, "", 0, 0, 60, "");
        PKGameNoscreenJoinMessage message = new PKGameNoscreenJoinMessage(gameId, matchKey, matchToken, new AsyncActionCallback() {
            public final void onResult(final int code, final Object data) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (code == 1 && data instanceof PKGameNoscreenJoinMessage.Result) {
                            IPKGameHostDialogCallBack currentCallback = callback;
                            PKGameNoscreenJoinMessage.Result result = (PKGameNoscreenJoinMessage.Result) data;
                            startCountdown(result.waitingCount * 1000L);
                            if (titleText != null) {
                                // Sets the title again once the reply confirms the wait, since the
                                // view could have been rebuilt in between.
                                titleText.setText(R.string.pk_nonscreen_dialog_title);
                            }
                            PKGameReportControl.reportPkMatch(1, 3, gameId, "", 0, 0, result.waitingCount, "");
                            return;
                        }
                        setShowType(SHOW_TYPE.CHOOSE, true);
                    }
                });
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void stopNoscreenJoin() {
        // While a stop is in flight, further calls return without sending. The flag clears on the
        // handler whatever the result code was.
        if (!isStopping) {
            isStopping = true;
            PKGameReportControl.reportPkMatch(3, 3, gameId, "", 0, 0, 60, "");
            PKGameNoscreenStopJoinMessage message = new PKGameNoscreenStopJoinMessage(gameId, new AsyncActionCallback() {
                public final void onResult(int code, Object data) {
                    handler.post(new Runnable() {
                        public final void run() {
                            isStopping = false;
                        }
                    });
                }
            });
            HttpManager.getInstance();
            HttpManager.send(message);
        }
    }

    /**
     * Marks the random path with state 1, shows the random waiting screen, then sends the join. On
     * success the returned info gets mode 3 and enabled true before the owner receives it, and a
     * 60-second countdown starts. On failure the dialog returns to the choose screen.
     */
    private void joinRandomGame() {
        LiveCommonReport.reportSingleClick(2, 1, gameId, 1);
        state = 1;
        setShowType(SHOW_TYPE.RANDOM_LOADING, true);
        PKGameJoinGameMessage message = new PKGameJoinGameMessage(gameId, matchKey, matchToken, new AsyncActionCallback() {
            public final void onResult(final int code, final Object data) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (code == 1 && data instanceof PKGameInfoData) {
                            new StringBuilder("onJoinGameSuccess:    PKGameInfoData:  ").append(data);
                            PKGameInfoData info = (PKGameInfoData) data;
                            info.mode = 3;
                            info.enabled = true;
                            if (callback != null) {
                                callback.onJoinSuccess(info);
                            }
                            startCountdown(60000L);
                            return;
                        }
                        setShowType(SHOW_TYPE.CHOOSE, true);
                    }
                });
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    private void startTimer(Long expires, MyCountDownTimer.CountDownLitener timeListener) {
        // Cancelling first guarantees that only one timer ever ticks. Every tick is 1000 ms apart.
        cancelCountdown();
        countdownTimer = new MyCountDownTimer(expires, 1000L);
        MyCountDownTimer timer = countdownTimer;
        timer.listener = timeListener;
        timer.start();
    }

    public final void cancelCountdown() {
        if (countdownTimer != null) {
            // Detaching the listener before cancelling keeps any tick or finish that was already
            // queued from reaching the callback.
            countdownTimer.listener = null;
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public final void startCountdown(Long countTime) {
        // Each tick forwards the remaining milliseconds to the owner, updates the hint, and keeps
        // the loading button in end mode.
        startTimer(countTime, new MyCountDownTimer.CountDownLitener() {
            public final void onTick(long milliseconds) {
                if (callback != null) {
                    callback.onCountdownTick(milliseconds);
                }
                setLoadingHint(MyCountDownTimer.formatMinutesSeconds(milliseconds) + "");
                setButtonState(true);
            }

            // The callback receives the state as it was at timeout. After the callback returns,
            // state is reset to -1, except for a noscreen wait, which keeps state 2.
            public final void onFinish() {
                setLoadingHint(MyCountDownTimer.formatMinutesSeconds(0) + "");
                // Switches the button to timeout mode, which decides whether the next tap retries
                // or ends the wait.
                setButtonState(false);
                if (callback != null) {
                    callback.onTimeout(state);
                }
                if (state != 2) {
                    state = -1;
                }
            }
        });
    }

    /**
     * Implemented by the dialog's owner. Every method is called on the handler thread or from a
     * click.
     */
    public interface IPKGameHostDialogCallBack {
        void onTimeout(int state);

        void onCountdownTick(long millis);

        void onJoinSuccess(PKGameInfoData gameInfo);

        void onStateChanged(SHOW_TYPE showType, int state);

        void onUserPicked(PKGameUserData user);

        void onRecordClicked();
    }

    /**
     * Selects which group of views applyShowType reveals.
     */
    public enum SHOW_TYPE {
        CHOOSE,
        MATCHING,
        RANDOM_LOADING,
        FRIEND_LOADING,
        FRIENDS_LSIT
    }

    /**
     * Stores the head list, then posts randomHeadTask to start the rotation. A list of fewer than
     * 10 URLs is kept but never rotated.
     */
    static final class HeadListCallback implements AsyncActionCallback {
        final PKGameHostReadyDialog dialog;

        HeadListCallback(PKGameHostReadyDialog pKGameHostReadyDialog) {
            this.dialog = pKGameHostReadyDialog;
        }

        @Override
        public final void onResult(int resultCode, Object obj) {
            if (resultCode == 1 && obj != null && (obj instanceof ArrayList)) {
                this.dialog.headUrls = (ArrayList) obj;
                if (this.dialog.headUrls != null && this.dialog.headUrls.size() >= 10) {
                    this.dialog.handler.post(this.dialog.randomHeadTask);
                }
            }
        }
    }

    /**
     * Puts the loaded bitmap into the current opponentHead. A failed load leaves the previous
     * image in place.
     */
    static final class OpponentHeadLoadCallback implements ImageUtils.LoadImageCallback {
        final PKGameHostReadyDialog dialog;

        OpponentHeadLoadCallback(PKGameHostReadyDialog pKGameHostReadyDialog) {
            this.dialog = pKGameHostReadyDialog;
        }

        @Override
        public final void onLoaded(String str, View view, Bitmap bitmap) {
            if (this.dialog.opponentHead != null) {
                this.dialog.opponentHead.setImageBitmap(bitmap);
            }
        }

        @Override
        public final void onLoadFailed(String str, View view, FailReason failReason) {
        }
    }

    /**
     * Handles the invite toggle reply. It always re-enables the toggle, and on success it flips
     * the local setting rather than reading a value from the reply.
     */
    static final class InviteToggleCallback implements AsyncActionCallback {
        final PKGameHostReadyDialog dialog;

        InviteToggleCallback(PKGameHostReadyDialog pKGameHostReadyDialog) {
            this.dialog = pKGameHostReadyDialog;
        }

        @Override
        public final void onResult(final int resultCode, Object obj) {
            this.dialog.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (dialog.inviteButton != null) {
                        dialog.inviteButton.setEnabled(true);
                    }
                    if (resultCode == 1) {
                        ConfigManager.getInstance();
                        // The icon below is taken from the flipped value, so it shows the new
                        // setting.
                        ConfigManager.setPkGameInvite(!ConfigManager.getInstance().isPkGameInvite());
                        if (dialog.inviteButton == null) {
                            return;
                        }
                        if (ConfigManager.getInstance().isPkGameInvite()) {
                            dialog.inviteButton.setImageResource(R.drawable.check_on_blue);
                        } else {
                            dialog.inviteButton.setImageResource(R.drawable.check_off);
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the game info only if the dialog is still on the choose screen when the posted task
     * runs. Otherwise the reply is dropped.
     */
    static final class GameInfoCallback implements AsyncActionCallback {
        final PKGameHostReadyDialog dialog;

        GameInfoCallback(PKGameHostReadyDialog pKGameHostReadyDialog) {
            this.dialog = pKGameHostReadyDialog;
        }

        @Override
        public final void onResult(int resultCode, final Object obj) {
            if (resultCode == 1 && obj != null && (obj instanceof PKGameGetGameInfoMessage.Result)) {
                this.dialog.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (dialog.showType == PKGameHostReadyDialog.SHOW_TYPE.CHOOSE) {
                            PKGameGetGameInfoMessage.Result result = (PKGameGetGameInfoMessage.Result) obj;
                            dialog.recordButton.setVisibility(View.VISIBLE);
                            dialog.diamondsText.setText("" + result.diamonds);
                            // The win count gets a " x" prefix, so a winCount of 5 shows " x5".
                            dialog.winNumText.setText(String.valueOf(" x" + result.winCount));
                            // simplePkOn shows and enables the noscreen entry with the server's
                            // logo and text. Otherwise the entry is hidden and canNoscreen becomes
                            // false, which later applyShowType calls honour.
                            if (result.simplePkOn) {
                                dialog.noscreenIcon.displayImage(result.logoUrl, R.drawable.bg_pkgame_item_dialog, null);
                                dialog.noscreenTitle.setText(result.content);
                                dialog.noscreenButton.setVisibility(View.VISIBLE);
                                dialog.noscreenButton.setEnabled(true);
                                dialog.canNoscreen = true;
                                LiveCommonReport.reportSingleClick(34, 0, dialog.gameId, 0);
                                return;
                            }
                            dialog.canNoscreen = false;
                            dialog.noscreenButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }
}

/*
 * Shows the end-of-match result of a PK game: both players' avatars and names, cup and status
 * images chosen by the result code, the left player's diamonds and win streak, and a supporter
 * list fetched from the server. show() builds the window, initViews() binds the views and adapter
 * callbacks, and requestRankList() then sends the rank request. Network and follow/thanks results
 * arrive on their own callbacks and are passed as Messages through messageHandler, which is the
 * only code that updates the adapter and the empty view. The memoryDialog reference doubles as the
 * open flag: show() returns early while it is set, and the dismiss and cancel listeners clear it.
 */
package com.cmcm.game.pkgame.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.game.pkgame.PkRankAdapter;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.net.PKGameRankMessage;
import com.cmcm.game.pkgame.net.PKGameThanksMessage;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.view.StrokeTextView;

import java.util.List;

public class PKGameEndDialog {

    /**
     * Created without a Looper, so it runs on the thread that constructs this object; the senders
     * below use what 1 for the rank list result, 2 for a toggled follow on one supporter, and 3
     * for a finished thanks request.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A result code other than 1, a null payload or a non-List payload shows the
                    // empty view and leaves the adapter's current rows untouched.
                    if (msg.arg1 != 1 || msg.obj == null || !(msg.obj instanceof List)) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    rankAdapter.setSupporters((List<PKGameRankMessage.Supporter>) msg.obj);
                    // The empty view is chosen from the adapter's count after the update, so a
                    // successful reply with zero supporters still shows it.
                    emptyView.setVisibility(rankAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    if (msg.obj instanceof PKGameRankMessage.Supporter) {
                        rankAdapter.updateSupporter((PKGameRankMessage.Supporter) msg.obj);
                    }
                    break;
                case 3:
                    // The supporter is marked checked only when the result code is 1, but
                    // thanksPending is cleared on every result, so after a failed send the user
                    // can tap again.
                    if (msg.arg1 == 1) {
                        ((PKGameRankMessage.Supporter) msg.obj).checked = true;
                        rankAdapter.updateSupporter((PKGameRankMessage.Supporter) msg.obj);
                    }
                    thanksPending = false;
                    break;
            }
        }
    };

    private Context      context;
    private MemoryDialog memoryDialog;

    private String                pkGameId;
    private String                roomId;
    private PkRankAdapter         rankAdapter;
    private IDialogCallBack       callBack;
    private PKGameUserData        leftUserData;
    private PKGameUserData        rightUserData;
    private boolean               showAll = false;
    private int                   gameResult;
    private RecyclerView          rankRecyclerView;
    /**
     * Lets only one thanks request be in flight at a time; set on the click path and cleared by
     * the what 3 message.
     */
    private boolean               thanksPending = false;

    private LowMemImageView  statusImage;
    private TextView         diamondsText;
    private StrokeTextView   winStreakText;
    private RoundImageView   leftUserImage;
    private RoundImageView   rightUserImage;
    private TextView         leftNameText;
    private TextView         rightNameText;
    private LowMemImageView  leftCupImage;
    private ServerImageView  rightCupImage;
    private View             closeButton;
    private View             emptyView;

    public PKGameEndDialog(Context context, String roomId, String pkGameId, PKGameUserData leftUserData,
                           PKGameUserData rightUserData, int gameResult, IDialogCallBack callBack) {
        this.context = context;
        this.roomId = roomId;
        this.pkGameId = pkGameId;
        this.callBack = callBack;
        this.rightUserData = rightUserData;
        this.leftUserData = leftUserData;
        this.gameResult = gameResult;
        // showAll ends up true for every instance built here; initViews reads it once when it
        // creates the adapter.
        showAll = true;
    }

    /**
     * Must run after setContentView in show(), since every lookup goes through memoryDialog; both
     * user data objects must be non-null because their fields are read directly.
     */
    private void initViews() {
        rankRecyclerView = (RecyclerView) memoryDialog.findViewById(R.id.recyclerview_rank);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        rankAdapter = new PkRankAdapter(context, showAll, roomId, new PkRankAdapter.ClickCallBack() {
            @Override
            public void onHeadClicked(final PKGameRankMessage.Supporter supporter) {
                // Asks for the opposite of the current relation; on success the local flag is
                // flipped and the row refreshed through what 2, while onError does nothing, so the
                // row keeps its old state.
                FollowCommonManager.followUser(supporter.uid, !supporter.relation,
                         new FollowCommonManager.FollowCommonCallBack() {
                            @Override
                            public void onSuccess(Object object, boolean isFollow) {
                                supporter.relation = !supporter.relation;
                                final Message message = messageHandler.obtainMessage();
                                message.what = 2;
                                message.obj = supporter;
                                messageHandler.sendMessage(message);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }

            @Override
            public void onSendClicked(final PKGameRankMessage.Supporter supporter) {
                // A second tap while a thanks request is outstanding is dropped without any
                // feedback.
                if (thanksPending) {
                    return;
                }
                thanksPending = true;
                final PKGameThanksMessage message = new PKGameThanksMessage(supporter.uid, pkGameId,
                        new AsyncActionCallback() {
                            @Override
                            public void onResult(int resultCode, Object result) {
                                final Message message = messageHandler.obtainMessage();
                                message.what = 3;
                                message.arg1 = resultCode;
                                message.obj = supporter;
                                messageHandler.sendMessage(message);
                            }
                        });
                HttpManager.getInstance();
                HttpManager.send(message);
            }
        });
        rankRecyclerView.setAdapter(rankAdapter);
        closeButton = memoryDialog.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        emptyView = memoryDialog.findViewById(R.id.txt_empty);
        leftUserImage = (RoundImageView) memoryDialog.findViewById(R.id.img_user_left);
        leftNameText = (TextView) memoryDialog.findViewById(R.id.txt_name_left);
        leftCupImage = (LowMemImageView) memoryDialog.findViewById(R.id.img_cup_left);
        rightUserImage = (RoundImageView) memoryDialog.findViewById(R.id.img_user_right);
        rightNameText = (TextView) memoryDialog.findViewById(R.id.txt_name_right);
        rightCupImage = (ServerImageView) memoryDialog.findViewById(R.id.img_cup_right);

        leftUserImage.loadImage(leftUserData.headUrl, R.drawable.default_icon);
        leftNameText.setText(leftUserData.nickname);
        rightUserImage.loadImage(rightUserData.headUrl, R.drawable.default_icon);
        // The left player gets a pink 1-pixel border and the right a blue one, matching the two
        // sides of the match.
        leftUserImage.setBorder(1, Color.parseColor("#FF2CC2"));
        rightUserImage.setBorder(1, Color.parseColor("#2CD1FF"));
        rightNameText.setText(rightUserData.nickname);



        diamondsText = (TextView) memoryDialog.findViewById(R.id.pk_end_diamonds);
        // Diamonds show only for a positive count; for example 120 is displayed as " 120" with a
        // leading space, while 0 or a negative value hides the text.
        if (leftUserData.diamonds > 0) {
            diamondsText.setText(" " + leftUserData.diamonds);
            diamondsText.setVisibility(View.VISIBLE);
        } else {
            diamondsText.setVisibility(View.GONE);
        }
        statusImage = (LowMemImageView) memoryDialog.findViewById(R.id.img_status);
        winStreakText = (StrokeTextView) memoryDialog.findViewById(R.id.txt_win_steak);
        // Cases are read from the left player's side: 0 means the left lost, 1 the left won, 2 a
        // draw; any other value leaves the images and streak text as the layout defines them.
        switch (gameResult) {
            case 0:
                leftCupImage.setImageResource(R.drawable.pkgame_lose);
                rightCupImage.setImageResource(R.drawable.pkgame_win);
                statusImage.setImageResource(R.drawable.pkgame_lose);
                winStreakText.setVisibility(View.GONE);
                break;
            case 1:
                leftCupImage.setImageResource(R.drawable.pkgame_win);
                rightCupImage.setImageResource(R.drawable.pkgame_lose);
                statusImage.setImageResource(R.drawable.pkgame_win);
                // A streak appears only from two wins up, so 3 renders as "X3" and 1 hides the
                // text; this branch never sets VISIBLE, so it relies on the layout's own
                // visibility.
                if (leftUserData.winStreakCount >= 2) {
                    winStreakText.setText("X" + leftUserData.winStreakCount);
                } else {
                    winStreakText.setVisibility(View.GONE);
                }
                break;
            case 2:
                leftCupImage.setImageResource(R.drawable.pkgame_draw);
                rightCupImage.setImageResource(R.drawable.pkgame_draw);
                statusImage.setImageResource(R.drawable.pkgame_draw);
                winStreakText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Requests the supporters of this game, keyed by room, game and the left user's uid; the
     * callback forwards the raw result code and payload as what 1 so the handler validates them on
     * its own thread.
     */
    private void requestRankList() {
        final PKGameRankMessage message = new PKGameRankMessage(roomId, pkGameId, leftUserData.uid,
                new AsyncActionCallback() {
                    @Override
                    public void onResult(int resultCode, Object result) {
                        Message message = messageHandler.obtainMessage();
                        message.what = 1;
                        message.arg1 = resultCode;
                        message.obj = result;
                        messageHandler.sendMessage(message);
                    }
                });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void show() {
        // A non-null reference means a dialog is already built, so repeated calls never stack a
        // second dialog.
        if (memoryDialog != null) {
            return;
        }
        memoryDialog = new MemoryDialog(context, R.style.cashDialogStyle);
        memoryDialog.setCanceledOnTouchOutside(false);

        memoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memoryDialog.setContentView(R.layout.dialog_pkgame_end);
        final Window window = memoryDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // A fixed 288 by 360 dp box, converted to pixels for the current screen density.
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = DimenUtils.dpToPx(360.0F);
        window.setAttributes(params);

        memoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callBack != null && memoryDialog != null) {
                    callBack.onDismissed();
                }
                // Clearing the reference lets a later show() build a fresh dialog.
                memoryDialog = null;
            }
        });
        // Replaces the false set above, so a touch outside the window cancels the dialog and goes
        // through the cancel listener.
        memoryDialog.setCanceledOnTouchOutside(true);
        // Cancel runs before its dismiss and clears the reference, so the callback fires once and
        // the reference is cleared either way.
        memoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.onDismissed();
                }
                memoryDialog = null;
            }
        });
        initViews();
        // Views and adapter are bound before the request goes out, so rankAdapter and emptyView
        // exist before any result message can be posted.
        requestRankList();
        memoryDialog.show();
    }

    /**
     * One notification covers both ways the dialog can close, dismiss and cancel.
     */
    public static interface IDialogCallBack {
        public void onDismissed();
    }

    /**
     * Goes through the dismiss listener, which reports onDismissed and clears the reference; it
     * does nothing when no dialog is open.
     */
    public final void dismiss() {
        if (memoryDialog != null) {
            memoryDialog.dismiss();
        }
    }
}

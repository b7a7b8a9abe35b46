/*
 * Shows the end-of-game card for the eat game, with the score, a message built from the nickname
 * and top score, an optional cover screenshot and buttons to close, open the rank list, play again
 * or share. Each click reports a stat code, and every click except the rank button then dismisses
 * the dialog. The save checkbox keeps saveToLocal and the host activity's saveEatGameVideo flag in
 * step. On dismiss the listener is told, and unless sharing was chosen the recording is finished
 * with the save flag; onDestroy repeats those steps only when dismiss has not run.
 */
package com.cmcm.game.eat.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.eat.EatDataController;
import com.cmcm.game.eat.EatGameManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.notification.TransparentActivityAct;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;

/**
 * 游戏结束后分享对话框
 *
 */
public class EatGameEndDialogFragment extends BaseGameEndDialogFragment implements View.OnClickListener {
    private View rootView;
    private View closeView;
    private TextView scoreTv;
    private TextView descTv;
    private ImageView rankIv;
    private TextView shareTv;
    private ImageView againIv;
    private CheckBox saveCb;
    private ImageView screenshotIv;
    /**
     * Needed by onClick and reportStat; while it is null, clicks do nothing and no stats are sent.
     */
    private VideoDataInfo videoInfo;
    private int score;
    public String nickName;
    /**
     * A value of -1 selects the message that shows only the nickname; any other value is shown in
     * the message too.
     */
    public int topScore;

    /**
     * Mirrors the checkbox and is passed to finishRecord, sent as the "save" stat and copied to
     * isUploading when sharing.
     */
    boolean saveToLocal = false; // 是否保存
    private boolean canOperateWhenDismiss = true; //对话框dismiss的时候能否删除录像文件
    /**
     * Set by dismiss so that onDestroy does not notify the listener or finish the recording a
     * second time.
     */
    private boolean dismissHandled = false;
    public OnDialogListener listener;
    private VidInfo vidInfo;
    private EatGameManager mEatGameManager;

    public static EatGameEndDialogFragment newInstance(VideoDataInfo dataInfo,
                                                       int score,
                                                       String nickName,
                                                       int topScore,
                                                       VidInfo vidInfo,
                                                       EatGameManager gameManager) {
        EatGameEndDialogFragment eatGameShareDialogFragment = new EatGameEndDialogFragment();
        eatGameShareDialogFragment.videoInfo = dataInfo;
        eatGameShareDialogFragment.score = score;
        eatGameShareDialogFragment.nickName = nickName;
        eatGameShareDialogFragment.topScore = topScore;
        eatGameShareDialogFragment.vidInfo = vidInfo;
        eatGameShareDialogFragment.mEatGameManager = gameManager;
        return eatGameShareDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built in onCreateDialog, for the
        // no-title theme to apply.
        setStyle(STYLE_NO_TITLE, R.style.recordShareDialog);
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Taps outside the card do not close it, so it is closed only through its own controls.
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.dialog_eat_game_end, container, false);
        closeView = rootView.findViewById(R.id.dialog_close_iv);
        closeView.setOnClickListener(this);
        scoreTv = (TextView) rootView.findViewById(R.id.score_tv);
        descTv = (TextView) rootView.findViewById(R.id.dialog_desc_tv);
        saveCb = (CheckBox) rootView.findViewById(R.id.game_save_cb);
        // Writes the choice both locally and to the activity, so the next dialog shown by the same
        // activity starts with it.
        saveCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveToLocal = isChecked;
                if (isActive()) {
                    ((UpLiveActivity) getActivity()).saveEatGameVideo = isChecked;
                }
            }
        });
        // Restores the activity's stored choice; if setChecked changes the box, the listener above
        // writes the same value back.
        if (isActive()) {
            saveToLocal = ((UpLiveActivity) getActivity()).saveEatGameVideo;
            saveCb.setChecked(saveToLocal);
        }
        screenshotIv = (ImageView) rootView.findViewById(R.id.dialog_screenshot_iv);
        screenshotIv.setOnClickListener(this);
        shareTv = (TextView) rootView.findViewById(R.id.game_share_tv);
        shareTv.setOnClickListener(this);
        againIv = (ImageView) rootView.findViewById(R.id.game_again_iv);
        againIv.setOnClickListener(this);
        rankIv = (ImageView) rootView.findViewById(R.id.game_rank_iv);
        rankIv.setOnClickListener(this);
        // The rank button is shown only when the cloud config enables the game rank list.
        if (CloudConfigDefine.isGameRankListEnabled()) {
            rankIv.setVisibility(View.VISIBLE);
        } else {
            rankIv.setVisibility(View.GONE);
        }

        // Transparent, centred window 288 dp wide (converted to pixels) whose height follows the
        // content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = DimenUtils.dp2px(288.0F);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        // init data
        scoreTv.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_score, String.valueOf(score)) + " ");
        // A score of 0 gets a fixed text; otherwise topScore chooses between the two formatted
        // messages.
        if (score == 0) {
            descTv.setText(R.string.eatgame_score_equals_0);
        } else {
            if (topScore == -1) {
                String roomName = ApplicationDelegate.getContext().getString(R.string.eatgame_score_between_0_200, nickName);
                SpannableString spannableString = new SpannableString(roomName);
                int start = roomName.indexOf(nickName);
                // The span starts at the first indexOf match of the nickname and covers its length
                // in #FFCE00.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCE00")), start, start + nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descTv.setText(spannableString);
            } else {
                String roomName = ApplicationDelegate.getContext().getString(R.string.eatgame_score_more_than_200, String.valueOf(topScore), nickName);
                SpannableString spannableString = new SpannableString(roomName);
                // For example, with topScore 350 the first "350" in the text is found and its 3
                // characters are coloured.
                int topStart = roomName.indexOf(String.valueOf(topScore));
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCE00")), topStart, topStart + String.valueOf(topScore).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int nickNameStart = roomName.indexOf(nickName);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCE00")), nickNameStart, nickNameStart + nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descTv.setText(spannableString);
            }
        }

        LogHelper.d("EatGame", "EatGameEndDialogFragment :: initData() mVidInfo.coverPath = " + (vidInfo == null ? "mVidInfo = null" : vidInfo.coverPath));
        // The cover is loaded only for a non-empty path; BitmapFactory.decodeFile returns null for
        // an unreadable file, which leaves the image empty.
        if (vidInfo != null && !TextUtils.isEmpty(vidInfo.coverPath)) {
            File cover = new File(vidInfo.coverPath);
            LogHelper.d("EatGame", "EatGameEndDialogFragment :: initData() cover exist = " + cover.exists() + " file length = " + cover.length());
            Bitmap bitmap = BitmapFactory.decodeFile(vidInfo.coverPath);
            screenshotIv.setImageBitmap(bitmap);
        }

        // Stat code 1 marks the card being shown.
        reportStat(1);
        return rootView;
    }

    @Override
    public final boolean isActive() {
        // Guards the casts to UpLiveActivity and the dismiss call: the activity must be attached,
        // not finishing and not destroyed.
        return getActivity() != null && isAdded() && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    @Override
    public void onClick(View view) {
        // An early return also skips the dismiss at the end, so the dialog stays open.
        if (view == null || !isActive() || videoInfo == null) {
            return;
        }
        if (view == closeView) {
            reportStat(5);
        } else if (view == rankIv) {
            // Opens the rank list for the video's area in a transparent activity; the dialog stays
            // open behind it.
            TransparentActivityAct.startWithUrl(getActivity(), AccountActionSdkUtil.getGameListUrl(videoInfo.area));
            reportStat(2);
            if (listener != null) {

            }
        } else if (view == againIv) {
            if (listener != null) {
                listener.onPlayAgain();
            }
            reportStat(3);
        } else if (view == shareTv || view == screenshotIv) {
            // Sharing keeps the recording, so checkNeedDeleteVideo must not pass it to
            // finishRecord on dismiss.
            canOperateWhenDismiss = false;
            // Hands the save choice to EatDataController before the listener starts sharing.
            EatDataController.getInstance().isUploading = saveToLocal;
            if (listener != null) {
                listener.onShare();
            }

            if (view == shareTv) {
                reportStat(6);
            } else {
                reportStat(4);
            }
        }

        // Close, play-again and share clicks all end here; only the rank button keeps the card on
        // screen.
        if (isAdded() && getFragmentManager() != null && view != rankIv) {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends one event with user id, live id, the action code (0 destroy, 1 shown, 2 rank, 3 again,
     * 4 screenshot, 5 close, 6 share) and save as "1" or "2".
     */
    private void reportStat(int logs) {
        if (videoInfo == null) {
            return;
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_cdyq_card")
                .putString("userid2", AccountManager.getInstance().getUserId())
                .putString("liveid2", videoInfo.vid);
        tracer.put("logs", logs);
        tracer.putString("save", saveToLocal ? "1" : "2").report();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismiss can already have run these steps; they run here only when it has not.
        if (!dismissHandled) {
            if (listener != null)
                listener.onDismissed();
            checkNeedDeleteVideo();
        }
        // Code 0 is reported on every destroy, whether or not dismiss ran first.
        reportStat(0);
    }

    @Override
    public void dismiss() {
        // Set before anything else so that a later onDestroy skips the listener call and the
        // recording step.
        dismissHandled = true;
        super.dismiss();
        if (listener != null)
            listener.onDismissed();
        checkNeedDeleteVideo();
    }

    private void checkNeedDeleteVideo() {
        // Runs finishRecord with the save flag unless a share click cleared canOperateWhenDismiss.
        if (canOperateWhenDismiss && mEatGameManager != null) {
            mEatGameManager.finishRecord(saveToLocal);
        }
    }

    /**
     * Host callbacks: play again, share, and a notice sent once when the card goes away.
     */
    public interface OnDialogListener {
        void onPlayAgain();

        void onShare();

        void onDismissed();
    }
}

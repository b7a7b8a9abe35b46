package com.torrovex.cmvideo.chat.whisper.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.user.account.AccountInfo;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperConvPresenter;

import java.util.List;

/**
 * The host's whisper dialog in a live room: the whisper conversation list, with a chat opened over it.
 */
public class WhisperDialogFra extends WhisperBaseFra implements WhisperContracts.OnChatListener, WhisperContracts.OnConvListener {
    private AccountInfo anchorInfo;
    private WhisperConvFra convFra;
    private VideoDataInfo videoDataInfo;
    private int containerId;
    // A chat asked for before the dialog's view exists opens once it is created.
    private WhisperContracts.SOURCE pendingSource;
    private UserInfo pendingUser;

    public static WhisperDialogFra newInstance(AccountInfo anchorInfo, VideoDataInfo videoDataInfo) {
        WhisperDialogFra fra = new WhisperDialogFra();
        Bundle args = new Bundle();
        args.putParcelable("PARAM_ANCHOR_INFO", anchorInfo);
        args.putParcelable("PARAM_VIDEO_INFO", videoDataInfo);
        fra.setArguments(args);
        return fra;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.anchorInfo = args.getParcelable("PARAM_ANCHOR_INFO");
            this.videoDataInfo = args.getParcelable("PARAM_VIDEO_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        this.containerId = View.generateViewId();
        root.setId(this.containerId);
        this.contentView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.convFra = WhisperConvFra.newInstance(WhisperContracts.SOURCE.WHISPER);
        this.convFra.setListener(this);
        new WhisperConvPresenter(this.anchorInfo, this.videoDataInfo).attachView(this.convFra);
        onChatUpdated();
        getChildFragmentManager().beginTransaction()
                .replace(this.containerId, this.convFra)
                .commitAllowingStateLoss();
        if (this.pendingUser != null) {
            onSourceInfo(this.pendingSource, this.pendingUser);
            this.pendingSource = null;
            this.pendingUser = null;
        }
    }

    /** Opens the chat with user over the conversation list; back returns to the list. */
    @Override
    public final void onSourceInfo(WhisperContracts.SOURCE source, UserInfo user) {
        if (this.contentView == null || !isAdded()) {
            this.pendingSource = source;
            this.pendingUser = user;
            return;
        }
        WhisperChatFra chatFra = WhisperChatFra.newInstance(source, user, this.anchorInfo, this.videoDataInfo);
        chatFra.chatListener = this;
        getChildFragmentManager().beginTransaction()
                .replace(this.containerId, chatFra)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** A conversation row opens its chat. */
    @Override
    public void onConvSourceChanged(WhisperContracts.SOURCE source, MsgBO msg) {
        onSourceInfo(source, msg.user);
    }

    /** The list reads the recent whispers again (as MsgPresenter.loadWhisperInitial) and shows them. */
    @Override
    public void onChatUpdated() {
        DataController.getInstance().queryUnreadMsgs(3, 30, 0, new DataController.DataControllCb() {
            @Override
            public void onUserListLoaded(int type, List<UserInfo> users) {
                MsgPresenter.getInstance().onUserListLoaded(type, users);
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        convFra.refresh();
                    }
                });
            }
        });
    }

    /** The chat's close closes the panel, as the room's back does. */
    @Override
    public void onViewClicked() {
        dismissAllowingStateLoss();
    }

    /** The chat's back returns to the list. */
    @Override
    public void onChatSourceChanged(WhisperContracts.SOURCE source, UserInfo userInfo, LetterChatInfo chatInfo) {
        getChildFragmentManager().popBackStack();
        onChatUpdated();
    }
}

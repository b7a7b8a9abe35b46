package com.torrovex.cmvideo.chat.whisper.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.user.account.AccountInfo;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;

/**
 * The host's whisper dialog in a live room: the whisper conversation list, with a chat opened over it.
 */
public class WhisperDialogFra extends WhisperBaseFra {
    private AccountInfo anchorInfo;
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
        getChildFragmentManager().beginTransaction()
                .replace(this.containerId, WhisperConvFra.newInstance(WhisperContracts.SOURCE.WHISPER))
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
        getChildFragmentManager().beginTransaction()
                .replace(this.containerId, WhisperChatFra.newInstance(source, user, this.anchorInfo, this.videoDataInfo))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}

/*
 * Runs a one-to-one chat screen. newInstance packs source, peer, anchor and video data into
 * arguments; onViewCreated reads them back, creates the presenter, builds the adapter and input
 * panel, then clears the unread count, loads messages and refreshes the user. Click, refresh,
 * touch, scroll and input listeners are attached in onStart, and the input and scroll listeners
 * are detached again in onStop. The presenter's view-update callbacks post their work to
 * mainHandler. The package-private fields presenter, adapter, inputMethod, refreshLayout, peerInfo
 * and chatListener are the state the small listener classes in this package read or call.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.util.BlockadeDialog;
import com.cmcm.letter.view.chat.LetterChatChooseGiftFragment;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.letter.view.chat.LetterChatRecyclerView;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.torrovex.cmvideo.chat.whisper.adapter.WhisperChatAdapter;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperChatPresenter;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;
import com.live.royal.R;

import java.util.List;
import org.aspectj.runtime.internal.AroundClosure;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 聊天页面
 */
public class WhisperChatFra extends BaseFra implements WhisperContracts.ChatView {

    /**
     * Assigned only through setPresenter; it is package-private so the listener classes can call
     * it directly.
     */
    WhisperContracts.ChatPresenter presenter;

    /** 来源 */
    private WhisperContracts.SOURCE source = WhisperContracts.SOURCE.WHISPER;

    /** 聊天页面状态监听器*/
    WhisperContracts.OnChatListener chatListener;

    /** 对方信息*/
    UserInfo peerInfo;

    /** 房间主播信息 */
    private AccountInfo anchorInfo;

    /** 数据分析参数 */
    private VideoDataInfo videoInfo;

    private ImageView backButton;

    private ImageView closeButton;

    private TextView peerNameView;

    private ImageView followButton;

    private FrameLayout followHintLayout;

    /**
     * ChatScrollListener drives its enabled flag, and onMessagesLoaded and notifyDataChanged clear
     * its spinner.
     */
    SwipeRefreshLayout refreshLayout;

    private LetterChatRecyclerView chatRecyclerView;

    /**
     * Kept so that onStop can remove exactly the instance added in onStart.
     */
    private RecyclerView.OnScrollListener chatScrollListener;

    /**
     * Created in onViewCreated over the presenter's message list and user cache; blockade
     * callbacks and showNewMessage go through it.
     */
    WhisperChatAdapter adapter;

    /**
     * The input panel view; every touch and scroll handler here closes it through resetPanel.
     */
    WhisperInputMethod inputMethod;

    @Override
    public void setPresenter(WhisperContracts.ChatPresenter presenter) {
        this.presenter = (WhisperContracts.ChatPresenter) presenter;
    }

    /**
     * 创建实例
     * @param source {@link WhisperContracts.SOURCE}
     * @param user 对方信息
     * @param anchorInfo 主播信息
     * @param videoDataInfo 数据分析参数
     * @return Fragment
     */
    public static WhisperChatFra newInstance(WhisperContracts.SOURCE source, UserInfo user,
                                             AccountInfo anchorInfo, VideoDataInfo videoDataInfo) {
        // The source enum is stored by ordinal and restored with values()[ordinal] in
        // onViewCreated, so both sides depend on the order of its constants.
        WhisperChatFra fra = new WhisperChatFra();
        Bundle args = new Bundle();
        args.putInt("PARAM_SOURCE", source.ordinal());
        args.putParcelable("PARAM_PEER_INFO", user);
        args.putParcelable("PARAM_ANCHOR_INFO", anchorInfo);
        args.putParcelable("PARAM_VIDEO_INFO", videoDataInfo);
        fra.setArguments(args);
        return fra;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout params are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fra_whisper_chat, null);
        backButton = rootView.findViewById(R.id.img_back);
        closeButton = rootView.findViewById(R.id.img_close);
        peerNameView = rootView.findViewById(R.id.txt_peer_name);
        followButton = rootView.findViewById(R.id.btn_follow);
        followHintLayout = rootView.findViewById(R.id.layout_follow_hint);
        refreshLayout = rootView.findViewById(R.id.layout_refresh);
        chatRecyclerView = rootView.findViewById(R.id.list_msg);
        inputMethod = rootView.findViewById(R.id.input_whisper);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays true unless peer info is found; in debug builds that case fails fast with
        // IllegalArgumentException.
        boolean lackParams = true;
        Bundle args = getArguments();
        if (args != null) {
            anchorInfo = args.getParcelable("PARAM_ANCHOR_INFO");
            peerInfo = args.getParcelable("PARAM_PEER_INFO");
            // A missing source key reads as 0, which selects the first constant.
            source = WhisperContracts.SOURCE.values()[args.getInt("PARAM_SOURCE")];
            videoInfo = args.getParcelable("PARAM_VIDEO_INFO");
            if (peerInfo != null) {
                lackParams = false;
                // The new presenter is not kept here; this.presenter is set only through
                // setPresenter, and the lines below use it, so they rely on that call having
                // happened during this construction.
                new WhisperChatPresenter(this, peerInfo, anchorInfo, videoInfo);
            }
        }
        if (lackParams && CommonConflict.isDebug) {
            throw new IllegalArgumentException("lackParams");
        }

        chatRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Reverse layout draws adapter position 0 at the bottom, so element 0 of the message list
        // sits lowest and scrollToPosition(0) shows the bottom of the chat.
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setReverseLayout(true);
        llm.setStackFromEnd(false);
        chatRecyclerView.setLayoutManager(llm);
        // The adapter is built over the presenter's message list and user cache, and the callbacks
        // below redraw it with notify calls.
        adapter = new WhisperChatAdapter(presenter.getMessages(), presenter.getUserCache(), getActivity(), mainHandler);
        adapter.blockade = new BlockadeStateListener(this);
        chatRecyclerView.setAdapter(adapter);
        peerNameView.setText(presenter.getUser().userNickName);

        // 打开界面即清除未读消息
        presenter.clearUnreadCount();
        // 加载消息
        presenter.loadMessages();
        // 刷新当前用户信息
        presenter.refreshUser();

        // The input panel gets the same presenter and a back reference to this fragment; video
        // info is passed only when present.
        inputMethod.setPresenter(presenter);
        inputMethod.setParentFra(this);
        if (videoInfo != null && inputMethod != null){
            inputMethod.setVideoInfo(videoInfo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so set-style listeners are simply
        // replaced, while the add-style scroll listener is removed again in onStop so duplicates
        // do not stack.
        followHintLayout.setOnClickListener(new FollowHintClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        followButton.setOnClickListener(new FollowClickListener(this));
        // The close button uses the listener that also reports the click to the click-analytics
        // aspect.
        closeButton.setOnClickListener(new ChatViewClickListener(this));

        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        // A touch on the refresh area and a press on the list both close the input panel.
        refreshLayout.setOnTouchListener(new InputHideTouchListener(this));

        chatScrollListener = new ChatScrollListener(this);
        chatRecyclerView.addOnScrollListener(chatScrollListener);

        chatRecyclerView.setOnTouchEventCallBack(new RecyclerTouchCallback(this));

        // The same inputListener feeds both the adapter and the input panel, so sends and resends
        // from either one reach the presenter.
        if (adapter != null) {
            adapter.inputListener = inputListener;
        }
        inputMethod.setOnInputListener(inputListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart by detaching the input listeners and the scroll listener, so no input
        // callbacks reach the presenter while the fragment is stopped.
        if (adapter != null) {
            adapter.inputListener = null;
        }
        inputMethod.setOnInputListener(null);
        if (chatScrollListener != null) {
            chatRecyclerView.removeOnScrollListener(chatScrollListener);
            // Cleared so the next onStart installs a fresh one.
            chatScrollListener = null;
        }
        // 关闭界面即清除未读消息
        presenter.clearUnreadCount();
        // 隐藏所有输入界面的元素
        inputMethod.toggleKeyboard(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Receivers are unregistered here with the view rather than in onStop, so they stay
        // registered while the fragment is only stopped.
        if (presenter != null) {
            presenter.unregisterReceivers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reports the source, the presenter's user and element 0 of the message list, or null when
     * that list is null or empty; nothing is sent unless both a chat listener and a presenter
     * exist.
     */
    public final void notifyChatListener() {
        if (chatListener != null) {
            LetterChatInfo last = null;
            if (presenter != null) {
                List<LetterChatInfo> msgs = presenter.getMessages();
                if (msgs != null && msgs.size() != 0) {
                    last = msgs.get(0);
                }
                chatListener.onChatSourceChanged(source, presenter.getUser(), last);
            }
        }
    }

    /*-- MVP View --*/

    /** 消息加载完成时回调 */
    @Override
    public final void onMessagesLoaded() {
        // Posted to mainHandler so the presenter can call this from any thread; the isAdded check
        // drops the update once the fragment is detached.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /** 重刷列表显示 */
    @Override
    public final void notifyDataChanged() {
        // Same as onMessagesLoaded plus a jump to position 0, which under the reverse layout is
        // the bottom of the chat.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    chatRecyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /** 更新某一条消息*/
    @Override
    public final void notifyItemChanged(final int position) {
        // Redraws a single adapter position after the presenter changes one message, and is
        // dropped once the fragment is detached.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        });
    }

    /** 当前查看的用户信息更新*/
    @Override
    public final void onUserLoaded() {
        // Only the not-following case changes the views, by showing the hint and setting the
        // follow icon; hiding the hint is left to setFollowing(true).
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = presenter.getUser();
                WhisperContracts.ChatPresenter presenter = WhisperChatFra.this.presenter;
                if (!AccountInfo.isFollowing(userInfo.followStatus)) {
                    followHintLayout.setVisibility(View.VISIBLE);
                    followButton.setImageResource(R.drawable.follow);
                }
            }
        });
    }

    /**
     * 更新关注后的显示状态
     * @param following true-关注
     */
    @Override
    public final void setFollowing(final boolean following) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a true value acts, by hiding the follow hint, while false leaves the views
                // as they are; the activity and attachment checks stop the update after teardown.
                if (isActivityAlive() && isAdded() && following) {
                    followHintLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 输入面板是否打开*/
    public final boolean isInputShowing(){
        // False when the input panel view was never created.
        return inputMethod != null && inputMethod.isPanelOpen();
    }

    /** 隐藏输入键盘*/
    public final void hideInput(){
        if (inputMethod != null) {
            inputMethod.resetPanel();
        }
    }

    /*-- 发送消息后的回调*/
    @Override
    public final void onSendResult(final Object note, final boolean result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (inputMethod != null) {
                    WhisperInputMethod method = inputMethod;
                    // 无消息且成功时只刷新礼物面板上的余额
                    if (note == null && result) {
                        if (method.giftFragment != null) {
                            LetterChatChooseGiftFragment giftFragment = method.giftFragment;
                            if (giftFragment.isResumed && giftFragment.myCoinsText != null) {
                                giftFragment.myCoinsText.setText("" + AccountManager.getInstance().getCurrentAccount().gold);
                            }
                        }
                        return;
                    }
                    // In every other case the result goes on to the input panel, posted again on
                    // the handler for its context, but only when a send-result callback is
                    // registered.
                    if (method.sendResultCallback != null) {
                        Commons.getHandler(method.context).post(new WhisperInputMethod.SendResultRunnable(method, result, note));
                    }
                }
            }
        });
    }

    /** 更新输入面板上的数据显示*/
    @Override
    public final void refreshHeader() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (inputMethod != null) {
                    WhisperInputMethod method = inputMethod;
                    // The refresh is delegated to the input panel's greeting-hint runnable, posted
                    // on the handler obtained for the panel's context.
                    Commons.getHandler(method.context).post(new WhisperInputMethod.GreetingHintRunnable(method));
                }
            }
        });
    }

    /** 更新已有消息的显示*/
    @Override
    public final void showNewMessage(final LetterChatInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Finds the stored message with indexOf, which matches by equals, copies the new
                // content into it, and rebinds the translation only if that row is currently bound
                // as a text row. For example, with five messages and a match at index 2, the
                // holder at layout position 2 is rebound, while a miss gives -1 and nothing
                // happens.
                WhisperChatAdapter chatAdapter = adapter;
                RecyclerView view = chatRecyclerView;
                if (info != null && view != null) {
                    int index = chatAdapter.messages.indexOf(info);
                    int size = chatAdapter.messages.size();
                    if (index < size && size > 0 && index >= 0) {
                        LetterChatInfo current = chatAdapter.messages.get(index);
                        current.content = info.content;
                        chatAdapter.getItemCount();
                        RecyclerView.ViewHolder holder = view.findViewHolderForLayoutPosition(index);
                        if (holder instanceof WhisperChatAdapter.TextViewHolder) {
                            WhisperChatAdapter.TextViewHolder textHolder = (WhisperChatAdapter.TextViewHolder) holder;
                            if (textHolder != null && current.equals(info)) {
                                // The int stored as the row root's tag is passed through to
                                // bindTranslation.
                                WhisperChatAdapter.bindTranslation(textHolder, info,
                                        ((Integer) textHolder.root.getTag()).intValue());
                            }
                        }
                    }
                }
            }
        });
    }

    /** 根据拉黑状态弹出对应的对话框*/
    static void handleBlockadeState(WhisperChatFra fra, boolean blocked) {
        // Skipped once the activity is no longer alive.
        if (fra.isActivityAlive()) {
            if (!blocked) {
                // For an unblocked flag, a default-type dialog for the peer is shown with
                // BlockadeExitHandler as its exit callback, and the action is reported with the
                // codes 4, 0 and 1.
                BlockadeDialog dialog = new BlockadeDialog(fra.getActivity(), BlockadeDialog.TYPE_DEFAULT,
                        fra.peerInfo.userId, 4, new BlockadeExitHandler(fra));
                dialog.show();
                BlockadeDialog.reportBlockAction(4, 0, 1);
                return;
            }
            // For a blocked flag, removal goes through removeFromBlacklist with mainHandler and
            // BlockadeConfirmHandler as its callback.
            BlockadeDialog.removeFromBlacklist(fra.getActivity(), fra.peerInfo.userId, fra.mainHandler,
                    new BlockadeConfirmHandler(fra));
        }
    }

    /** 输入界面交互回调*/
    private WhisperContracts.OnInputListener inputListener = new WhisperContracts.OnInputListener() {

        @Override
        public final void onSendMessage(BaseMsg msg) {
            // Both callbacks are dropped silently when no presenter exists.
            if (presenter != null) {
                presenter.sendMessage(msg);
            }
        }

        @Override
        public final void onResendMessage(LetterChatInfo messageInfo) {
            if (presenter != null) {
                presenter.resendMessage(messageInfo);
            }
        }
    };

    /**
     * This is an around-advice closure whose state holds the fragment at index 0 and the inflater
     * at index 1. Its run method calls onCreateView with those two and a null container and saved
     * state.
     */
    public static class InflateViewClosure
      extends AroundClosure
    {
      public InflateViewClosure(Object[] paramArrayOfObject)
      {
        super(paramArrayOfObject);
      }

      @Override
      public final Object run(Object[] args)
      {
        return ((WhisperChatFra)this.state[0]).onCreateView((LayoutInflater)this.state[1], null, null);
      }
    }

    /**
     * This is the close button listener. It forwards the click to the chat listener's
     * onViewClicked when one is set, then always passes a join point for the click to the
     * click-analytics aspect.
     */
    static class ChatViewClickListener
      implements View.OnClickListener
    {
      /**
       * Built once when the class loads and reused to create a join point on every click.
       */
      private static final JoinPoint.StaticPart onClickJoinPoint;
      final WhisperChatFra fragment;

      static
      {
        Factory localFactory = new Factory("WhisperChatFra.java", ChatViewClickListener.class);
        onClickJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onClick", "com.torrovex.cmvideo.chat.whisper.view.WhisperChatFra$5", "android.view.View", "v", "", "void"), 241);
      }

      ChatViewClickListener(WhisperChatFra paramWhisperChatFra)
      {
        this.fragment = paramWhisperChatFra;
      }

      @Override
      public void onClick(View paramView)
      {
        try
        {
          JoinPoint localJoinPoint = Factory.makeJP(onClickJoinPoint, this, this, paramView);
          try
          {
            if (this.fragment.chatListener != null) {
              this.fragment.chatListener.onViewClicked();
            }
          }
          finally
          {
            // Placed in finally so the aspect records the click even when onViewClicked throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(localJoinPoint);
          }
        }
        catch (Throwable localThrowable)
        {
          // Lets any throwable leave onClick unchanged, since onClick cannot declare checked
          // exceptions.
          throw sneakyThrow(localThrowable);
        }
      }

      // Rethrows any throwable without having to declare it
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
      {
        throw (T) thrown;
      }
    }
}

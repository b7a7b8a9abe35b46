/*
 * Shows a paged list of gift notices for short videos and lets the user send a thank-you letter to
 * a gift's sender. Loading starts once the view exists and the fragment is visible: loadGifts asks
 * NoticePresenter for a page, and the callback hands the result to a Handler that fills the
 * adapter and switches between the list and the empty layout. Tapping thanks on an item stores
 * that sender in fields and opens the input area. Sending checks the text, fetches the sender's
 * profile, builds and posts a letter, then maps the result code to a toast and an item update on
 * the main handler. View creation, visibility changes and send clicks are also routed through
 * analytics aspects.
 */
package com.cmcm.dynamic.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerCacheImpl;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.dynamic.view.adapter.LetterNoticeGiftAdapter;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import android.widget.ListView;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import android.view.KeyEvent;
import com.cm.common.http.HttpManager;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendImgTxtMessage;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.user.account.AccountInfo;
import org.aspectj.runtime.internal.AroundClosure;

public class LetterNoticeGiftFra extends BaseFra implements LetterNoticeGiftAdapter.Callback {

    private static final JoinPoint.StaticPart onCreateViewPart;
    private static final JoinPoint.StaticPart setUserVisibleHintPart;

    /**
     * Created once in initView; its notices list is read and changed directly by the handler and
     * the send-result task.
     */
    LetterNoticeGiftAdapter adapter;

    /**
     * The target of the current thank-you, set by onThanksRequested and read when the letter is
     * built and when its item is marked afterwards.
     */
    String senderName;
    String videoId;
    String vuid;
    String senderUid;
    private boolean viewCreated;
    private NoticePresenter presenter;
    private boolean userVisible;
    private FrameLayout noticeNoLayout;
    private PullToRefreshListView giftList;
    public RelativeLayout inputArea;
    private RelativeLayout sendLayout;
    TextView mContentEdit;

    /**
     * Set after the first load is started and never cleared here, so automatic loading happens
     * once per fragment instance.
     */
    private boolean dataLoaded;

    /**
     * Next page to request; it starts at 1 and advances only after a page that returned at least
     * one gift.
     */
    private int page = 1;
    /**
     * Comes from the arguments and is sent as shownum with each tracking event.
     */
    private long unreadGiftCount = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The view setup runs through the analytics aspect
            JoinPoint point = Factory.makeJP(onCreateViewPart, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            // The closure carries the fragment and the inflate arguments, so the aspect gets the
            // view by running it, which calls initView.
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(args).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            // rethrow lets any Throwable, checked or not, pass out unwrapped; its return type only
            // gives the compiler a value to throw.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        presenter = NoticePresenter.getInstance();
        if(getArguments()!= null){
            // The argument must be a decimal string, because Long.parseLong throws for null or
            // non-numeric text.
            unreadGiftCount = Long.parseLong(getArguments().getString("unread_gift_count"));
        }
        if (getUserVisibleHint()) {
            // loadIfReady also needs the userVisible field, which only setUserVisibleHint sets, so
            // this loads only if that was already called with true.
            loadIfReady();
            reportAction(1);
        }
    }

    final void loadGifts() {
        // The callback may run off the main thread, so the result is passed to handler instead of
        // touching views here; resultCode goes in arg1 and the result object in obj.
        presenter.requestFeedNotices("short_video_gift", page, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 51;
                msg.arg1 = resultCode;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        try {
            JoinPoint point = Factory.makeJP(setUserVisibleHintPart, this, this, Conversions.booleanObject(visible));
            try {
                // The finally block makes sure the aspect is told about the call even if the body
                // throws.
                super.setUserVisibleHint(visible);
                userVisible = visible;
                // A fragment made visible before its view exists loads later, when onViewCreated
                // calls loadIfReady.
                loadIfReady();
            } finally {
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Both flags are needed because the view and the visibility hint can arrive in either order;
     * dataLoaded stops a second automatic load.
     */
    private void loadIfReady() {
        if (viewCreated && userVisible && !dataLoaded) {
            showLoadingDialog();
            loadGifts();
            dataLoaded = true;
        }
    }

    /**
     * Built with the default constructor, so it runs messages on the looper of the thread that
     * created the fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            // Late results after the activity is gone, or after the fragment is detached, are
            // dropped so no view is touched.
            if (msg == null || getActivity() == null || getActivity().isFinishing()
                    ||getActivity().isDestroyed() || !isAdded()) {
                return;
            }
            switch (msg.what){
                // result of a gift notice request
                case 51:
                    giftList.i();
                    dismissLoadingDialog();
                    if (msg.arg1 == 1 && msg.obj != null && msg.obj instanceof NoticePresenter.NoticeResult) {
                        final NoticePresenter.NoticeResult result = (NoticePresenter.NoticeResult) msg.obj;
                        // A first page replaces the list and decides between list and empty
                        // layout; later pages only append. Example: page 1 with 10 gifts shows the
                        // list and moves page to 2; a later empty page appends nothing and page
                        // stays 2.
                        if (page == 1) {
                            adapter.notices.clear();
                            boolean showView = (result.gifts == null || result.gifts.size() == 0);
                            if (showView) {
                                giftList.setVisibility(View.GONE);
                                noticeNoLayout.setVisibility(View.VISIBLE);
                            } else {
                                giftList.setVisibility(View.VISIBLE);
                                noticeNoLayout.setVisibility(View.GONE);
                            }
                        }
                        if (result.gifts != null) {
                            adapter.notices.addAll(result.gifts);
                        }
                        adapter.notifyDataSetChanged();
                        if (result.gifts != null && result.gifts.size() > 0) {
                            page = page + 1;
                        }
                    } else {
                        // A failed first page shows the empty layout; a failed later page leaves
                        // the rows already shown.
                        if (page == 1) {
                            giftList.setVisibility(View.GONE);
                            noticeNoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public final void onThanksRequested(String feedId, String senderName, String senderUid, String videoId) {
        this.senderName = senderName;
        this.vuid = feedId;
        this.senderUid = senderUid;
        this.videoId = videoId;
        inputArea.setVisibility(View.VISIBLE);
        // When the edit view is missing the window is asked to show the keyboard; otherwise the
        // edit view takes focus and the keyboard is shown for it.
        View focusView = mContentEdit;
        if (activity != null) {
            if (focusView == null) {
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    focusView.requestFocus();
                    imm.showSoftInput(focusView, 0);
                }
            }
        }

        reportAction(2);

    }

    @Override
    public final void onVideoPlayed() {
        // Also called after a send and from onPause; both checks let it run before the view or
        // activity exists.
        if (inputArea == null || activity == null) {
            return;
        }
        inputArea.setVisibility(View.GONE);

        // The keyboard is hidden through whichever view holds focus, since the window token comes
        // from it.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        manager.hideSoftInputFromWindow(
                currentFocus.getWindowToken(),
                0);
    }

    public final void clearPending() {
        // Marks the current target's item only when both its name and uid are non-empty.
        if (adapter != null && !TextUtils.isEmpty(senderName) & !TextUtils.isEmpty(senderUid)) {
            adapter.markItemChecked(senderName, senderUid);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the page hides the input and keyboard and marks the pending item, so nothing is
        // left open on return.
        onVideoPlayed();
        clearPending();
    }

    private void reportAction(int action) {
        // Empty target values are reported as "0". Action 1 is sent when the page is shown, 2 when
        // thanks is requested and 3 on a send click.
        String senduid = TextUtils.isEmpty(senderUid)?"0":senderUid;
        String vid = TextUtils.isEmpty(videoId)?"0":videoId;
        BaseTracer mReport = new BaseTracerCacheImpl("kewl_video_notify");
        mReport.put("action", action);
        mReport.put("shownum", unreadGiftCount)
                .putString("senduid", senduid)
                .putString("secvuid", AccountManager.getInstance().getUserId())
                .putString("videoid", vid)
                .report();
    }

    static void reportSendClick(LetterNoticeGiftFra fragment) {
        fragment.reportAction(3);
    }

    static void sendThanks(LetterNoticeGiftFra fragment, String text) {
        if (TextUtils.isEmpty(text)) {
            // An empty message is replaced by the default thanks text, so a letter always has
            // content.
            text = fragment.activity.getResources().getString(R.string.short_video_gift_thanks_hint);
        }
        if (WordChecker.getInstance().checkText(text, "")) {
            // text with blocked words is not sent
            ToastUtils.show(fragment.activity, fragment.activity.getString(R.string.contain_bad_words), 1);
            return;
        }
        // The letter needs the sender's profile, so sending goes on in ThanksProfileCallback once
        // it arrives.
        AccountActionUtil.getProfile(fragment.senderUid, 0, new ThanksProfileCallback(fragment, text));
    }

    static {
        // Builds the static join-point descriptions for onCreateView and setUserVisibleHint once,
        // before any instance uses them.
        Factory factory = new Factory("LetterNoticeGiftFra.java", LetterNoticeGiftFra.class);
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.dynamic.view.fragment.LetterNoticeGiftFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 102);
        setUserVisibleHintPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "com.cmcm.dynamic.view.fragment.LetterNoticeGiftFra", "boolean",
                "isVisibleToUser", "", "void"), 189);
    }

    static final View initView(LetterNoticeGiftFra fragment, LayoutInflater inflater, ViewGroup container) {
        // The views, adapter and listeners are set up only on the first inflate; later calls
        // return the same root view.
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fragment_notice_gift, container, false);
            fragment.noticeNoLayout = (FrameLayout)fragment.rootView.findViewById(R.id.notice_no_layout);
            fragment.giftList = (PullToRefreshListView)fragment.rootView.findViewById(R.id.gift_list);
            fragment.inputArea = (RelativeLayout)fragment.rootView.findViewById(R.id.input_area);
            fragment.sendLayout = (RelativeLayout)fragment.rootView.findViewById(R.id.rl_send);
            fragment.mContentEdit = (TextView)fragment.rootView.findViewById(R.id.et_content);
            // Pull from the end only, so the list pages forward and never reloads from the top.
            fragment.giftList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            fragment.giftList.setOnRefreshListener(new LoadMoreRefreshListener(fragment));
            fragment.adapter = new LetterNoticeGiftAdapter(fragment.activity, fragment);
            fragment.giftList.setAdapter(fragment.adapter);
            fragment.sendLayout.setOnClickListener(new SendThanksClickListener(fragment));
            fragment.mContentEdit.setOnEditorActionListener(new SendEditorActionListener(fragment));
        }

        return fragment.rootView;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Keeps the fragment so a pull can call loadGifts, which requests whatever page is next.
     */
    static final class LoadMoreRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        final LetterNoticeGiftFra fragment;

        LoadMoreRefreshListener(LetterNoticeGiftFra fragment) {
            this.fragment = fragment;
        }

        // loads the next page when pulled from the end
        @Override
        public final void b(PullToRefreshBase<ListView> refreshView) {
            this.fragment.loadGifts();
        }

        /**
         * Does nothing.
         */
        @Override
        public final void a(PullToRefreshBase<ListView> refreshView) {
        }
    }

    static class SendThanksClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickPart;
        final LetterNoticeGiftFra fragment;

        static {
            // Builds this listener's onClick join-point description for the click aspect.
            Factory factory = new Factory("LetterNoticeGiftFra.java", SendThanksClickListener.class);
            onClickPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.dynamic.view.fragment.LetterNoticeGiftFra$3", "android.view.View",
                    "v", "", "void"), 152);
        }

        SendThanksClickListener(LetterNoticeGiftFra fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(onClickPart, this, this, v);
                try {
                    // Any text is passed on; sendThanks swaps in the default text for an empty
                    // one.
                    String text = this.fragment.mContentEdit.getText().toString().trim();
                    LetterNoticeGiftFra.sendThanks(this.fragment, text);
                    // The input is hidden and the click reported whether or not sendThanks went on
                    // to send.
                    this.fragment.onVideoPlayed();
                    LetterNoticeGiftFra.reportSendClick(this.fragment);
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static final class SendEditorActionListener implements TextView.OnEditorActionListener {
        final LetterNoticeGiftFra fragment;

        SendEditorActionListener(LetterNoticeGiftFra fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only editor action id 4 sends and consumes the event; others return false so the
            // view handles them. This path does not report a send click.
            if (actionId == 4) {
                LetterNoticeGiftFra.sendThanks(this.fragment, this.fragment.mContentEdit.getText().toString().trim());
                this.fragment.onVideoPlayed();
                return true;
            } else {
                return false;
            }
        }
    }

    static final class ThanksSendResultTask implements Runnable {
        final int code;
        final ThanksSendCallback outer;

        ThanksSendResultTask(ThanksSendCallback outer, int code) {
            this.outer = outer;
            this.code = code;
        }

        @Override
        public final void run() {
            // Runs on the main handler; it does nothing if the activity or adapter is gone.
            if (this.outer.outer.fragment.activity != null && outer.outer.fragment.adapter != null) {
                String toastText;
                // 262 is handled as success: the item is updated, the input cleared and the
                // success text shown. The other listed codes each pick a failure text.
                if (this.code == 262) {
                    LetterNoticeGiftAdapter adapter = this.outer.outer.fragment.adapter;
                    String senderName = this.outer.senderName;
                    String senderUid = this.outer.senderUid;
                    // marks the matching gift as thanked
                    if (adapter.notices.size() > 0) {
                        for (int index = 0; index < adapter.notices.size(); index++) {
                            // Compares each notice's feed.feedId with the captured senderName and
                            // its sender uid with senderUid; only the first match gets reply set
                            // to 1.
                            if (adapter.notices.get(index).feed.feedId.equals(senderName)
                                    && adapter.notices.get(index).from.uid.equals(senderUid)) {
                                adapter.notices.get(index).giftInfo.reply = 1;
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    outer.outer.fragment.mContentEdit.setText("");
                    toastText = outer.outer.fragment.activity.getString(R.string.short_video_gift_thanks_success);
                } else if (this.code == 259) {
                    toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_send_fail_block_others);
                } else if (this.code == 258) {
                    toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_send_fail_block_self);
                } else if (this.code == 273) {
                    toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_send_fail_block_others);
                } else if (this.code == 257) {
                    toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_send_fail_network);
                } else if (this.code == 276) {
                    toastText = outer.outer.fragment.activity.getString(R.string.contain_bad_words);
                } else if (this.code == 275) {
                    toastText = outer.outer.fragment.activity.getString(R.string.letter_chat_tip_rejected);
                } else {
                    // An unlisted code gets empty text, so no toast is shown.
                    toastText = "";
                }

                // Every code except 262, listed or not, marks the item checked. Example: code 257
                // marks it and shows the network failure text.
                if (this.code != 262) {
                    outer.outer.fragment.adapter.markItemChecked(outer.senderName, outer.senderUid);
                }

                if (!TextUtils.isEmpty(toastText)) {
                    ToastUtils.show(outer.outer.fragment.activity, toastText, 0);
                }
            }
        }
    }

    static final class ThanksSendCallback implements AsyncActionCallback {
        final ThanksProfileCallback outer;
        /**
         * Copied from the fragment when the letter is built, so a later thanks request cannot
         * change which item this result updates.
         */
        String senderUid;
        String senderName;

        ThanksSendCallback(ThanksProfileCallback outer) {
            this.outer = outer;
            this.senderName = this.outer.fragment.senderName;
            this.senderUid = this.outer.fragment.senderUid;
        }

        @Override
        public final void onResult(int code, Object result) {
            // Results are posted to the main handler because they update views and show toasts.
            this.outer.fragment.mainHandler.post(new ThanksSendResultTask(this, code));
        }
    }

    static final class ThanksProfileCallback implements AsyncActionCallback {
        final String content;
        final LetterNoticeGiftFra fragment;

        ThanksProfileCallback(LetterNoticeGiftFra fragment, String content) {
            this.fragment = fragment;
            this.content = content;
        }

        @Override
        public final void onResult(int code, Object result) {
            // Code 1 builds and sends the letter; code 2 shows a failure toast and marks the item
            // on the main handler; any other code does nothing.
            if (code == 1) {
                // On success the result must be an AccountInfo, or the cast throws.
                UserInfo targetUserInfo = UserInfo.fromAccountInfo((AccountInfo)result);
                MessageTools.ThanksMsg thanksMsg = new MessageTools.ThanksMsg();
                thanksMsg.type = 1;
                // The letter's extras are filled from the target fields in the fragment as they
                // are now.
                thanksMsg.feedId = this.fragment.senderName;
                thanksMsg.vid = this.fragment.videoId;
                thanksMsg.coverUrl = this.fragment.vuid;
                LetterMsg msg = LetterUtil.createLetterMsg(26, targetUserInfo);
                msg.content = this.content;
                msg.extra = MessageTools.thanksMsgToJson(thanksMsg);
                msg.extra1 = MessageTools.thanksMsgToVidJson(thanksMsg);
                ThanksSendCallback callback = new ThanksSendCallback(this);
                // The letter was created with type 26 just above; any other type throws instead of
                // sending.
                if (msg.type == 26) {
        			msg.bindUser(targetUserInfo, true);
        			// The server callback wraps ThanksSendCallback, so the send result reaches
        			// ThanksSendResultTask on the main handler.
        			SendImgTxtMessage impactMessage = new SendImgTxtMessage(msg.sid, msg.rid, msg.content, msg.extra, msg.extra1, msg.type, msg.new ServerCallback(callback, targetUserInfo));
        			HttpManager.getInstance();
        			HttpManager.send(impactMessage);
        		} else {
        			throw new IllegalArgumentException("type is illegal");
        		}
            } else if (code == 2) {
                this.fragment.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Unlike the send result, this reads the target from the fragment when it
                        // runs, so it marks the current target.
                        if (ThanksProfileCallback.this.fragment.activity != null && ThanksProfileCallback.this.fragment.adapter != null) {
                            ToastUtils.show(ThanksProfileCallback.this.fragment.activity, ThanksProfileCallback.this.fragment.activity.getResources().getString(R.string.short_video_gift_thanks_failed), 0);
                            ThanksProfileCallback.this.fragment.adapter.markItemChecked(ThanksProfileCallback.this.fragment.senderName, ThanksProfileCallback.this.fragment.senderUid);
                        }

                    }
                });
            }
        }
    }

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // Ignores the array passed in and uses the one held since construction: fragment,
            // inflater, container, saved state and join point. Only the first three are used.
            args = this.state;
            return LetterNoticeGiftFra.initView((LetterNoticeGiftFra)args[0], (LayoutInflater)args[1], (ViewGroup)args[2]);
        }
    }
}

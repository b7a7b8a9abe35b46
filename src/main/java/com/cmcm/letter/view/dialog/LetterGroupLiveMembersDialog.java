/*
 * A full-height panel pinned to the right edge that lists the live members of one room and loads
 * more pages as the user scrolls. showDialog builds and shows it, which runs onCreate; onCreate
 * sets up the list and registers the adapter under the key "109" as a listener for shared list
 * data. loadMembers asks the downloader for a page, and the downloader posts the result back to
 * the handler, which clears the loading flag and sets the adapter's footer state. onStop
 * unregisters the adapter, and when no listeners or open dialogs remain it clears the shared data
 * for the adapter's channel.
 */
package com.cmcm.letter.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.letter.view.adapter.LetterGroupLiveAdapter;
import com.cmcm.report.GroupReport;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LetterGroupLiveMembersDialog extends MemoryDialog implements View.OnClickListener {

    public interface LetterClickCallBack {
        void onItemClick();
    }

    // Number of open dialogs; the shared list data is cleared when the last one stops.
    private static int instanceCount;
    // Join point handed to the click analytics aspect.
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    Context context;
    LetterClickCallBack callBack;
    /**
     * Key for the shared list data; its string form is used for the listener registry, the config
     * version and the player launch.
     */
    int listId = 109;
    private RecyclerView membersView;
    LetterGroupLiveAdapter adapter;
    public int reportSource;
    public String liveRoomId;
    /**
     * Latest state reported by the scroll listener.
     */
    int scrollState = 0;
    /**
     * Blocks overlapping requests: loadMembers sets it and the handler clears it when a result
     * message arrives.
     */
    boolean loading = false;
    boolean hasMore = true;
    private VideoListDownloadWrapperImpl downloader;
    /**
     * Bound to the looper of the thread that builds the dialog, so results from the downloader are
     * handled on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message message) {
            // Only messages with what == 1 count as a load result; any other message leaves
            // loading set.
            if (message.what == 1) {
                loading = false;
                VideoListDownloadWrapper.MsgResultInfo result = (VideoListDownloadWrapper.MsgResultInfo)message.obj;
                // Result code 1 sets the footer flag to 1 and every other code sets it to 2; a new
                // page request sets it back to 0 first.
                switch (result.resultCode) {
                    default:
                        adapter.lastCardFlag = 2;
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        adapter.lastCardFlag = 1;
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };

    static {
        Factory factory = new Factory("LetterGroupLiveMembersDialog.java", LetterGroupLiveMembersDialog.class);
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.dialog.LetterGroupLiveMembersDialog",
                        "android.view.View", "view", "", "void"), 213);
    }

    /**
     * Private, so dialogs are made through showDialog; each one raises the count that onStop
     * lowers.
     */
    private LetterGroupLiveMembersDialog(Context context, LetterClickCallBack callBack) {
        super(context, R.style.liveMemberDialog);
        this.context = context;
        this.callBack = callBack;
        instanceCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        instanceCount--;
        // The downloader is made in onCreate, so a dialog that was never created has nothing
        // registered to undo.
        if (downloader != null) {
            VideoListDownloadWrapper.removeDataListener(listId + "", adapter);
            // Shared data is cleared only when the registry has no listeners left for this key and
            // no other dialog is still counted.
            if (VideoListDownloadWrapper.getDataListeners(listId + "") == null &&
                    adapter != null) {
                if (instanceCount == 0) {
                    HomePageDataMgr.getInstance().clearHomeAndLiveData(adapter.channelId);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Drops result messages still queued so they cannot update the adapter after the dialog
        // stops.
        handler.removeCallbacksAndMessages(null);
    }

    public static LetterGroupLiveMembersDialog showDialog(Context ctx, LetterClickCallBack callBack) {
        LetterGroupLiveMembersDialog dialog = new LetterGroupLiveMembersDialog(ctx, callBack);
        dialog.setCanceledOnTouchOutside(true);
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before show builds the
        // content.
        dialog.requestWindowFeature(1);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_letter_live_members);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Content width, full height and right gravity make the dialog a side panel.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT;
        window.setAttributes(lp);

        downloader = new VideoListDownloadWrapperImpl();
        membersView = (RecyclerView) findViewById(R.id.member_list_view);
        membersView.setLayoutManager(new LinearLayoutManager(context));
        membersView.setItemAnimator(null);
        membersView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Pages only once scrolling settles, so a fling does not send a request for each
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // This is the last visible item, even if it is only partly shown. With 20
                    // items the target is 19, so a partly visible row 19 starts the next page.
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int targetItemCount = recyclerView.getLayoutManager().getItemCount() - 1;
                    if (lastCompletelyVisibleItemPosition == targetItemCount &&
                            !loading && hasMore) {
                        // Shows the footer in its loading state before the request, and asks for
                        // the next page with setNull false.
                        adapter.lastCardFlag = 0;
                        adapter.notifyDataSetChanged();
                        loadMembers(false);
                    }
                }
            }
        });
        adapter = new LetterGroupLiveAdapter(context);
        // Picking a video runs the callback, opens the player with this list's key, closes the
        // panel, then sends report code 12.
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo videoInfo, Bitmap thumb, int posInList) {
                if (callBack != null) {
                    callBack.onItemClick();
                }
                CMVideoPlayerFragment.launch(context, null, videoInfo, null, thumb, listId, null, -1, null, null, (byte) 0, (byte) 0);
                LetterGroupLiveMembersDialog.this.dismiss();
                GroupReport.reportFamilyChat(liveRoomId, AccountManager.getInstance().getUserId(),
                        reportSource, 12, 2, 0, 0);
            }
        };
        adapter.cardListener = new OnCardListener() {
            @Override
            public void onCardClick(int pos, CardDataBO dataBO) {
            }

            @Override
            public void onCardAction(byte actionId, Object params) {
                GroupReport.reportFamilyChat(liveRoomId, AccountManager.getInstance().getUserId(),
                        reportSource, 11, 2, 0, 0);
            }
        };
        // Registered before the adapter is attached; onStop removes it under the same key.
        VideoListDownloadWrapper.addDataListener(listId + "", adapter);
        membersView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, v);
            try {
                dismiss();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unwrapped; the RuntimeException
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns at once while a request is in flight. With setNull true the stored config version is
     * reset to 1 first, so total is 1; otherwise the stored version is passed as is. Needs
     * onCreate to have run, because the downloader is made there.
     */
    public final void loadMembers(boolean setNull) {
        if (loading) {
            return;
        }
        loading = true;
        if (setNull) {
            HomePageDataMgr.getInstance().setConfigVersion(listId + "", 1);
        }
        int total;
        total = HomePageDataMgr.getInstance().getConfigVersion(listId + "");
        downloader.loadLiveMembers(handler, setNull, liveRoomId, total, listId + "");
    }
}

/*
 * Shows a centred, fixed-size dialog listing a PK game's supporters for the given room, host and
 * PK ids, and lets the viewer follow or unfollow a supporter by tapping their head. showDialog
 * builds the window, wires the views through initViews, starts the rank request through loadRank
 * and then shows the dialog. Network and follow callbacks never touch views directly; they post
 * messages to the handler, which fills or updates the adapter and toggles the empty view. The
 * dialog field doubles as the open flag: showDialog sets it and dismiss or cancel nulls it, so
 * showDialog does nothing while a dialog is open.
 */
package com.cmcm.game.pkgame.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.game.pkgame.PkRankAdapter;
import com.cmcm.game.pkgame.net.PKGameRankMessage;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.FollowCommonManager;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

import java.util.List;

public class PKGameTopListDialog {
    private Context context;
    private MemoryDialog dialog;
    private PkRankAdapter adapter;
    private View closeView;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Told about dismiss and cancel; may be null, which both listeners check.
     */
    private IDialogCallBack callBack;

    private String roomId;
    private String hostId;
    private String pkId;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object. Message 2 redraws one supporter after a follow change; message 1 carries the
     * rank result, with arg1 holding the error code.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (msg.obj instanceof PKGameRankMessage.Supporter) {
                        adapter.updateSupporter((PKGameRankMessage.Supporter) msg.obj);
                    }
                    break;
                case 1:
                    // Only arg1 == 1 with a List payload fills the adapter; any other code, a null
                    // result or a non-list payload falls through and shows the empty view.
                    if (msg.arg1 == 1) {
                        if (msg.obj != null) {
                            if (msg.obj instanceof List) {
                                adapter.setSupporters((List) msg.obj);
                                // A successful but empty list also shows the empty view, because
                                // it depends on the adapter's item count.
                                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                                return;
                            }
                        }
                    }
                    emptyView.setVisibility(View.VISIBLE);

            }
        }
    };

    public PKGameTopListDialog(Context context, String roomId, String hostId, String pkId, IDialogCallBack callBack) {
        this.context = context;
        this.roomId = roomId;
        this.hostId = hostId;
        this.pkId = pkId;
        this.callBack = callBack;
    }

    /**
     * Needs the dialog's content view already set, since every view is looked up from the dialog;
     * showDialog calls it after setContentView.
     */
    private void initViews() {
        recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerview_rank);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new PkRankAdapter(context, false, roomId, new PkRankAdapter.ClickCallBack() {
            @Override
            public final void onHeadClicked(final PKGameRankMessage.Supporter supporter) {
                LiveCommonReport.reportSingleClick(28, 1, roomId, 1);
                // Requests the opposite of the supporter's current relation, so a tap follows an
                // unfollowed user and unfollows a followed one.
                FollowCommonManager.followUser(supporter.uid, !supporter.relation,
                        new FollowCommonManager.FollowCommonCallBack() {

                            @Override
                            public final void onSuccess(Object obj, boolean isFollow) {
                                // The local relation flips only on success, then message 2 redraws
                                // that supporter; onError leaves everything unchanged.
                                supporter.relation = !supporter.relation;
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                msg.obj = supporter;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public final void onError() {
                            }
                        });
            }

            @Override
            public final void onSendClicked(final PKGameRankMessage.Supporter supporter) {
            }
        });
        recyclerView.setAdapter(adapter);

        closeView = dialog.findViewById(R.id.img_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        emptyView = dialog.findViewById(R.id.txt_empty);
    }

    private void loadRank() {
        // The callback hands errCode and result to the handler as message 1 instead of updating
        // views on the callback's thread.
        PKGameRankMessage msg = new PKGameRankMessage(roomId, hostId, pkId, new AsyncActionCallback() {
            @Override
            public final void onResult(int errCode, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = errCode;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        HttpManager.getInstance().send(msg);
    }

    public final void showDialog() {

        // Returns early while a dialog is open, so repeated calls don't stack dialogs or send
        // extra rank requests.
        if (null != dialog) return;

        LiveCommonReport.reportSingleClick(28, 0, roomId, 0);

        this.dialog = new MemoryDialog(context, R.style.cashDialogStyle);
        // setCanceledOnTouchOutside(true) further down overrides this, so an outside touch does
        // cancel the dialog.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_pkgame_toplist);

        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Fixed window size of 288 by 400 dp, converted to pixels.
        lp.width = DimenUtils.dpToPx(288f);
        lp.height = DimenUtils.dpToPx(400f);
        window.setAttributes(lp);

        // Both the dismiss and the cancel listener notify callBack and clear the dialog field so a
        // later showDialog can open a new one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.onDismiss();
                }
                PKGameTopListDialog.this.dialog = null;
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.onDismiss();
                }
                PKGameTopListDialog.this.dialog = null;
            }
        });

        // initViews must run before loadRank, because the rank result handled by the handler uses
        // adapter and emptyView.
        initViews();

        loadRank();

        this.dialog.show();
    }

    /**
     * Does nothing when no dialog is open; otherwise the dismiss listener clears the field and
     * notifies callBack.
     */
    public final void dismissDialog() {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }

    }


    public interface IDialogCallBack {
        void onDismiss();
    }
}

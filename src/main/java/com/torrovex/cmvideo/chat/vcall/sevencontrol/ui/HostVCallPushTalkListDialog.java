/*
 * Builds and shows a bottom-anchored, screen-wide dialog that lists participants in a four-column
 * grid so the host can pick one for push-to-talk. Calling show again while the dialog is open only
 * refreshes the adapter's data and selection; otherwise a new dialog is built. A grid tap is held
 * back for 500 ms through one reused PendingTalkTask posted on the shared handler, so only the
 * last tap in a quick series reaches refreshItem. refreshItem then reports the user through
 * DialogCallback.onUserClick. The back key and the back button both report onCancel.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.adapter.OnItemClickListener;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.manager.entry.EntryItemDecoration;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import java.lang.ref.WeakReference;
import java.util.List;

public class HostVCallPushTalkListDialog implements View.OnClickListener {

    private MyAlertDialog dialog;
    private Context context;
    VcallPushTalkAdapter adapter;
    /**
     * Position last passed to show. refreshItem re-applies this value, not the tapped position, so
     * the highlight only moves when the caller calls show again.
     */
    protected int selectedIndex;
    /**
     * Main-thread handler for the delayed tap. It is cleared on each new tap and when the dialog
     * is dismissed, so a queued tap cannot fire after the dialog closes.
     */
    final Handler handler = new Handler();
    /**
     * One task, created in the constructor and reused for every tap. Each tap overwrites its data
     * and position before it is reposted.
     */
    PendingTalkTask pendingTalkTask;
    private ViewGroup contentView;
    private TextView titleView;
    private ImageView backButton;

    DialogCallback callback;

    public interface DialogCallback {
        void onCancel();

        void onUserClick(VCallUser user);
    }

    public HostVCallPushTalkListDialog(Context context, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
        pendingTalkTask = new PendingTalkTask(this);
    }

    public final void show(int selectedIndex, List<SevenVcallData> data) {
        this.selectedIndex = selectedIndex;
        // When the dialog is already open, only the adapter is refreshed. The dialog keeps its
        // window and listeners.
        if (dialog != null && dialog.isShowing()) {
            if (adapter != null) {
                adapter.setSelectedPosition(this.selectedIndex);
                adapter.setData(data);
            }
            return;
        }
        // A new MyAlertDialog and adapter are built on every show after a dismiss, so views from
        // an earlier dialog are never reused.
        createDialog(context);
        dialog.show();
        if (adapter != null) {
            adapter.setSelectedPosition(this.selectedIndex);
            adapter.setData(data);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is forced to the full screen width in pixels, and gravity pins the dialog to the
        // bottom. Attributes are applied after show(), once the window exists.
        lp.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.bonus_dialog_anim);
    }

    public final void dismiss() {
        // The adapter is cleared before dismissing, so the next show starts from the data passed
        // in.
        if (adapter != null)
            adapter.clear();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void createDialog(final Context context) {

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_vcall_push_talk_list, null);
        builder.setViewWithFlag(contentView).setViewZeroPadding(contentView);
        dialog = builder.create();

        dialog.applyLtrLayout();

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent keyEvent) {
                // Fires on ACTION_UP only, so one back press reports onCancel once rather than
                // twice. Returning false lets the dialog still handle the key in its default way.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }
                return false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });

        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(R.string.beam_talk_control);
        backButton = (ImageView) contentView.findViewById(R.id.bt_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        mRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.addItemDecoration(new EntryItemDecoration());
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        mRecyclerView.setLayoutManager(manager);
        manager.setOrientation(GridLayoutManager.VERTICAL);

        adapter = new VcallPushTalkAdapter(this.context, new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Object obj = adapter.getItem(i);
                if (obj != null) {
                    SevenVcallData sevenVcallData = (SevenVcallData) obj;
                    if (handler != null) {
                        // Removes any earlier queued tap. Example: taps on items 2 and 5 within
                        // 500 ms deliver only item 5.
                        handler.removeCallbacksAndMessages(null);
                    }
                    // The item is held weakly. If it is collected before the delay ends,
                    // refreshItem receives null and does nothing.
                    pendingTalkTask.data = new WeakReference<SevenVcallData>(sevenVcallData);
                    pendingTalkTask.position = i;
                    handler.postDelayed(pendingTalkTask, 500);
                }
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            switch (v.getId()) {
                case R.id.bt_back:
                default:
                    callback.onCancel();
                    break;
            }
        }
    }

    static final class PendingTalkTask implements Runnable {
        public PendingTalkTask(HostVCallPushTalkListDialog activity) {
            dialogRef = new WeakReference<HostVCallPushTalkListDialog>(activity);
        }

        private WeakReference<HostVCallPushTalkListDialog> dialogRef;
        WeakReference<SevenVcallData> data;
        int position;

        @Override
        public void run() {
            // The dialog is held weakly, so a queued task does not keep a dropped dialog alive. It
            // quietly skips the work once the dialog is gone.
            if (data != null && dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().refreshItem(data.get(), position);
            }
        }
    }


    /**
     * Only items with a non-null vCallUser are reported. The callback runs first, then the tapped
     * cell is redrawn with the stored selectedIndex. Any exception thrown along the way is caught
     * and ignored.
     */
    public final void refreshItem(SevenVcallData data, int position) {
        try {
            if (data != null && data.vCallUser != null) {
                if (callback != null)
                    callback.onUserClick(data.vCallUser);

                if (adapter != null) {
                    adapter.setSelectedPosition(selectedIndex);
                    adapter.notifyItemChanged(position);
                }
            }
        } catch (Exception e) {
        }
    }

}

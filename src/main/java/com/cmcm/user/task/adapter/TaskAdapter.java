package com.cmcm.user.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.bo.CheckInBO;
import com.cmcm.user.checkin.presenter.info.CheckInResult;
import com.cmcm.user.task.CheckInTaskInfo;
import com.cmcm.user.task.TaskInfoNew;
import com.cmcm.user.task.WatchLiveTaskInfo;
import com.cmcm.user.task.message.TaskDoneMessage;

import java.util.ArrayList;
import android.app.Dialog;
import android.content.DialogInterface;
import com.cmcm.user.checkin.view.dialog.CoinExpDialog;

/**
 * List adapter of the task screen: the check-in entry, the star header (task 99), the watch-live
 * group and the plain tasks; source 3 draws on a transparent background with white text.
 */
public class TaskAdapter extends RecyclerView.Adapter {
    static final int TYPE_NORMAL = 0;
    static final int TYPE_HEADER = 1;
    static final int TYPE_WATCH_LIVE = 2;
    static final int TYPE_CHECK_IN = 3;

    public interface OnStarChangeListener {
        void onStarChanged();
    }

    public interface FragmentCallback {
        void onCheckIn(CheckInBO checkInResult);
    }

    Context context;
    ArrayList<TaskInfoNew> tasks;
    int source;
    Handler handler;
    FragmentCallback checkInListener;
    public View.OnClickListener popClickListener;
    public OnStarChangeListener starChangeListener;

    public TaskAdapter(Context context, ArrayList<TaskInfoNew> tasks, int source, Handler handler, FragmentCallback callback) {
        this.context = context;
        this.tasks = tasks;
        this.source = source;
        this.handler = handler;
        this.checkInListener = callback;
    }

    /**
     * The reward dialog may be shown only while the hosting activity is alive.
     */
    static boolean isHostActivityAlive(TaskAdapter adapter) {
        if (!(adapter.context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) adapter.context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public int getItemViewType(int position) {
        TaskInfoNew task = tasks.get(position);
        if (task instanceof CheckInTaskInfo) {
            return TYPE_CHECK_IN;
        }
        if (task instanceof WatchLiveTaskInfo) {
            return TYPE_WATCH_LIVE;
        }
        if (task.taskId == 99) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_CHECK_IN:
                return new CheckInViewHolder(inflater.inflate(R.layout.task_check_in_item, parent, false));
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.task_header_item, parent, false));
            case TYPE_WATCH_LIVE:
                return new WatchLiveViewHolder(inflater.inflate(R.layout.task_watch_live_item, parent, false));
            default:
                return new NormalViewHolder(this, inflater.inflate(R.layout.task_normal_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskInfoNew task = tasks.get(position);
        holder.itemView.setBackgroundColor(source == 3 ? Color.TRANSPARENT : Color.WHITE);
        if (holder instanceof CheckInViewHolder) {
            ((CheckInViewHolder) holder).bind((CheckInTaskInfo) task);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(task);
        } else if (holder instanceof WatchLiveViewHolder) {
            ((WatchLiveViewHolder) holder).bind((WatchLiveTaskInfo) task);
        } else {
            ((NormalViewHolder) holder).bind(task, position);
        }
    }

    int textColor() {
        return source == 3 ? 0xFFFFFFFF : 0xFF333333;
    }

    /**
     * The check-in entry: the days checked in so far, the exp of the next day and the check-in
     * button.
     */
    final class CheckInViewHolder extends RecyclerView.ViewHolder {
        TextView daysText;
        TextView expText;
        TextView checkInButton;

        CheckInViewHolder(View view) {
            super(view);
            daysText = (TextView) view.findViewById(R.id.tv_check_in_days);
            expText = (TextView) view.findViewById(R.id.tv_check_in_exp);
            checkInButton = (TextView) view.findViewById(R.id.check_in_btn);
        }

        void bind(final CheckInTaskInfo info) {
            int days = info.statusInfo != null ? info.statusInfo.continuousDays : 0;
            daysText.setText(String.valueOf(days));
            daysText.setTextColor(textColor());
            // labels hold the exp of days 1 to 7; the next day is shown, or day 1 after a full week.
            String exp = info.labels != null ? info.labels.get(days % 7 + 1) : null;
            expText.setText(exp != null ? "+" + exp : "");
            if (!info.checkedIn) {
                checkInButton.setText(R.string.task_daily_btn_checked_in);
                checkInButton.setEnabled(false);
                checkInButton.setOnClickListener(null);
                return;
            }
            checkInButton.setText(R.string.task_daily_btn_check_in);
            checkInButton.setEnabled(true);
            checkInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkInButton.setEnabled(false);
                    CheckInPresenter.getInstance().requestCheckIn(new AsyncActionCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            if (resultCode == 1 && result instanceof CheckInResult) {
                                CheckInResult checkInResult = (CheckInResult) result;
                                info.checkedIn = false;
                                if (info.statusInfo != null) {
                                    info.statusInfo.signStatus = 1;
                                }
                                CheckInBO bo = new CheckInBO();
                                bo.signed = checkInResult.isSigned;
                                bo.day = checkInResult.count;
                                String exp = info.labels != null ? info.labels.get(checkInResult.count) : null;
                                bo.count = exp != null ? Integer.parseInt(exp.trim()) : 0;
                                bo.reward = checkInResult.rewardList == null ? 0 : checkInResult.rewardList.size();
                                handler.post(new CheckInDoneTask(TaskAdapter.this, checkInButton, bo, bo.day));
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkInButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Task 99: the lit-star count, with a button that opens the explanation popup.
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView starText;
        View helpButton;

        HeaderViewHolder(View view) {
            super(view);
            starText = (TextView) view.findViewById(R.id.tv_task_star_num);
            helpButton = view.findViewById(R.id.iv_task_help);
        }

        void bind(TaskInfoNew task) {
            starText.setText(String.valueOf(task.isLight));
            starText.setTextColor(textColor());
            helpButton.setOnClickListener(popClickListener);
        }
    }

    /**
     * The watch-live group: its child tasks in a nested list.
     */
    final class WatchLiveViewHolder extends RecyclerView.ViewHolder {
        RecyclerView watchList;

        WatchLiveViewHolder(View view) {
            super(view);
            watchList = (RecyclerView) view.findViewById(R.id.rv_watch_live);
            watchList.setLayoutManager(new LinearLayoutManager(context));
        }

        void bind(WatchLiveTaskInfo info) {
            WatchListAdapter watchAdapter = new WatchListAdapter(context, source, info.tasks, handler);
            watchAdapter.starChangeListener = starChangeListener;
            watchList.setAdapter(watchAdapter);
        }
    }

    /**
     * A plain task: done / total, its star reward and a claim button while status is 2.
     */
    final class NormalViewHolder extends RecyclerView.ViewHolder {
        final TaskAdapter adapter;
        TextView titleText;
        TextView progressText;
        TextView starText;
        TextView actionButton;
        TaskInfoNew task;
        int position;

        NormalViewHolder(TaskAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            titleText = (TextView) view.findViewById(R.id.tv_task_name);
            progressText = (TextView) view.findViewById(R.id.tv_task_progress);
            starText = (TextView) view.findViewById(R.id.tv_task_star);
            actionButton = (TextView) view.findViewById(R.id.tv_task_btn);
        }

        void bind(final TaskInfoNew task, int position) {
            this.task = task;
            this.position = position;
            int nameId = context.getResources().getIdentifier("task_name_" + task.taskId, "string", context.getPackageName());
            titleText.setText(nameId != 0 ? context.getString(nameId) : "");
            titleText.setTextColor(textColor());
            progressText.setText(task.done + "/" + task.taskTotal);
            starText.setText("+" + task.starNumber);
            int textId = R.string.task_watch_waiting;
            switch (task.status) {
                case 1:
                    textId = R.string.task_watch_watching;
                    break;
                case 2:
                    textId = R.string.task_watch_claim;
                    break;
                case 3:
                    textId = R.string.task_watch_claimed;
                    break;
                default:
                    break;
            }
            actionButton.setText(textId);
            actionButton.setEnabled(task.status == 2);
            actionButton.setBackgroundResource(task.status == 2 ? R.drawable.bg_btn_checkin_pink : 0);
            if (task.status != 2) {
                actionButton.setOnClickListener(null);
                return;
            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionButton.setEnabled(false);
                    HttpManager.getInstance().send(new TaskDoneMessage(task.taskId, task.lightId, new ClaimResultCallback(NormalViewHolder.this)));
                }
            });
        }

        /**
         * Applies a claim result on the handler's thread.
         */
        void onClaimResult(int resultCode, Object result) {
            if (resultCode != 1 || !(result instanceof TaskDoneMessage.Result)) {
                actionButton.setEnabled(true);
                return;
            }
            TaskDoneMessage.Result res = (TaskDoneMessage.Result) result;
            if (res.status == 4001 || res.status == 4003) {
                actionButton.setEnabled(true);
                return;
            }
            task.status = 3;
            if (res.status != 4002) {
                if (res.star != 0) {
                    AccountManager.getInstance().updateStar(res.star);
                }
                if (res.addStar != 0 && starChangeListener != null) {
                    starChangeListener.onStarChanged();
                }
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Hands a claim result to its holder on the adapter's handler thread.
     */
    static final class ClaimResultTask implements Runnable {
        final ClaimResultCallback closure;
        final int resultCode;
        final Object result;

        ClaimResultTask(ClaimResultCallback closure, int resultCode, Object result) {
            this.closure = closure;
            this.resultCode = resultCode;
            this.result = result;
        }

        @Override
        public final void run() {
            this.closure.viewHolder.onClaimResult(this.resultCode, this.result);
        }
    }

    /**
     * Callback for a holder's async action; the result may come on another thread, so it is handed to
     * the adapter's handler before touching views.
     */
    static final class ClaimResultCallback implements AsyncActionCallback {
        final TaskAdapter.NormalViewHolder viewHolder;

        ClaimResultCallback(NormalViewHolder normalViewHolder) {
            this.viewHolder = normalViewHolder;
        }

        @Override
        public final void onResult(int resultCode, Object result) {
            this.viewHolder.adapter.handler.post(new ClaimResultTask(this, resultCode, result));
        }
    }

    /**
     * Runs after a successful check-in: marks the button done, notifies listeners, updates gold and
     * may show the reward dialog.
     */
    static final class CheckInDoneTask implements Runnable {
        final TaskAdapter adapter;
        final TextView view;
        final CheckInBO bo;
        final int position;

        CheckInDoneTask(TaskAdapter taskAdapter, TextView textView, CheckInBO checkInBO, int i) {
            this.adapter = taskAdapter;
            this.view = textView;
            this.bo = checkInBO;
            this.position = i;
        }

        @Override
        public final void run() {
            this.view.setText(R.string.task_daily_btn_checked_in);
            this.view.setEnabled(false);
            if (this.adapter.checkInListener != null) {
                this.adapter.checkInListener.onCheckIn(this.bo);
            }
            // A non-zero status is passed to the account as the gold amount, so zero skips the update.
            if (this.bo.status != 0) {
                AccountManager.getInstance().updateGold(this.bo.status);
            }
            if (this.adapter.starChangeListener != null) {
                this.adapter.starChangeListener.onStarChanged();
            }
            // Reward 1 with count 0 means nothing to show; otherwise a dialog appears only when count
            // is non-zero.
            if (!(this.bo.reward == 1 && this.bo.count == 0)) {
                if (this.bo.count != 0) {
                    Dialog createDialog = CoinExpDialog.create(this.adapter.context, this.position, this.bo.count);
                    createDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                        }
                    });
                    // The dialog is shown, and the check-in date saved, only when this adapter check
                    // passes.
                    if (TaskAdapter.isHostActivityAlive(this.adapter)) {
                        createDialog.show();
                        CheckInPresenter.getInstance().saveCheckInDate();
                    }
                }
            }
        }
    }
}

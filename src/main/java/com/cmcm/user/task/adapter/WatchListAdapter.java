/*
 * Lists watch-time star tasks and lets the user claim stars for a finished task. Each row shows
 * the task's star count, a status label, colours and a progress bar. onBindViewHolder passes each
 * task and its position to the holder's bind, which reads the previous task to size the progress
 * segment. A claim sends a TaskDoneMessage through HttpManager, and the reply is posted to the
 * supplied Handler. There it changes the task's status in the shared list, rebinds that row, and
 * may update the account's stars and notify starChangeListener. mode sets the row background and
 * text colours, and mode 3 picks a transparent style.
 */
package com.cmcm.user.task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.task.TaskInfoNew;
import com.cmcm.user.task.message.TaskDoneMessage;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.util.CustomToast;

import java.util.ArrayList;

public class WatchListAdapter extends RecyclerView.Adapter {

    /**
     * Called after a successful claim that added stars; may be null.
     */
    TaskAdapter.OnStarChangeListener starChangeListener;
    /**
     * Shared with the caller; a claim changes a task's status in place.
     */
    private ArrayList<TaskInfoNew> tasks;
    private Context context;
    /**
     * Claim replies are posted here, so their UI changes run on this handler's thread.
     */
    private Handler handler;
    /**
     * Mode 3 gives transparent rows and white star text; other values give white rows.
     */
    private int mode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseWatchViewHolder viewHolder = (BaseWatchViewHolder) holder;
        viewHolder.bind(tasks.get(position), position);
    }

    public WatchListAdapter(Context context, int mode, ArrayList<TaskInfoNew> tasks, Handler handler) {
        this.tasks = tasks;
        this.context = context;
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets layout params that suit
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.fra_task_watchlive_item_list_item, parent,
                false);
        return new WatchViewHolder(view);

    }

    final class WatchViewHolder extends BaseWatchViewHolder {
        LowMemImageView starImage;
        TextView starText;
        TextView actionButton;
        ProgressBar progressBar;

        public WatchViewHolder(View view) {
            super(view);
            starImage = (LowMemImageView) itemView.findViewById(R.id.iv_watch_star1);
            starText = (TextView) itemView.findViewById(R.id.tv_watch_star1);
            actionButton = (TextView) itemView.findViewById(R.id.tv_star1_btn);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            // The background is set once, when the holder is created, because mode is only
            // assigned in the constructor.
            if (mode == 3) {
                view.setBackgroundColor(Color.TRANSPARENT);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
        }

        // Task status: 0 waiting, 1 watching, 2 ready to claim, 3 claimed
        @Override
        public void bind(final TaskInfoNew task, final int position) {
            // A filled star for ready-to-claim and claimed tasks, an empty star otherwise.
            starImage.showResource(task.status == 2 ||
                    task.status == 3 ? R.drawable.task_star_icon :
                    R.drawable.task_star_unachieve_icon);
            starText.setText("" + task.starNumber + " " + ApplicationDelegate.getContext().
                    getString(R.string.task_watch_stars));
            // Claimed tasks use one fixed colour in every mode; otherwise mode 3 gives white and
            // other modes a translucent dark grey.
            starText.setTextColor(task.status == 3 ?
                    0xFFFF42FF : mode == 3 ? 0xFFffffff : 0x99333333);
            // An unknown status value falls back to the watching label.
            int actionBtnTextResourceId = R.string.task_watch_watching;
            switch (task.status) {
                case 0:
                    actionBtnTextResourceId = R.string.task_watch_waiting;
                    break;
                case 1:
                    actionBtnTextResourceId = R.string.task_watch_watching;
                    break;
                case 2:
                    actionBtnTextResourceId = R.string.task_watch_claim;
                    break;
                case 3:
                    actionBtnTextResourceId = R.string.task_watch_claimed;
                    break;
                default:
                    break;
            }
            actionButton.setText(actionBtnTextResourceId);

            // The default for waiting, claimed and unknown statuses; watching and claimable
            // override it.
            int actionBtnTextColor = 0x4D333333;
            switch (task.status) {
                case 1:
                    actionBtnTextColor = 0xFFBE00E5;
                    break;
                case 2:
                    actionBtnTextColor = 0xFFFFFFFF;
                    break;
                default:
                    break;
            }
            actionButton.setTextColor(actionBtnTextColor);

            switch (task.status) {
                case 0:
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    actionButton.setBackgroundResource(0);
                    break;
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    actionButton.setBackgroundResource(0);
                    if (position == 0) {
                        // The first task's bar runs from zero up to taskTotal times 60.
                        long max = task.taskTotal * 60 - 0;
                        progressBar.setMax((int) max);
                        long process = task.secondNumber - 0;
                        progressBar.setProgress((int) process);
                    } else if (position > 0) {
                        // A later task measures only its own segment past the previous task.
                        // Example: a previous taskTotal of 5, this taskTotal of 10 and
                        // secondNumber 420 give max 300 and progress 120.
                        TaskInfoNew beforeTask = tasks.get(position - 1);
                        long max = task.taskTotal * 60 - beforeTask.taskTotal * 60;
                        progressBar.setMax((int) max);
                        long process = task.secondNumber - beforeTask.taskTotal * 60;
                        progressBar.setProgress((int) process);
                    }
                    break;
                case 2:
                    // INVISIBLE, unlike GONE, keeps the bar's space in the row.
                    progressBar.setVisibility(View.INVISIBLE);
                    actionButton.setBackgroundResource(R.drawable.bg_btn_checkin_pink);
                    break;
                case 3:
                    // Claimed tasks show an empty bar.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    actionButton.setBackgroundResource(0);
                    break;
                default:
                    break;
            }
            // Only claimed tasks are disabled here; other states re-enable a recycled button.
            if (task.status == 3) {
                actionButton.setEnabled(false);
                actionButton.setClickable(false);
            } else {
                actionButton.setEnabled(true);
            }

            // Only claimable tasks get a listener; other states clear any older listener.
            if (task.status == 2) {
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // task and position are captured at bind time, so the reply updates this
                        // task object and rebinds that position.
                        TaskDoneMessage message = new TaskDoneMessage(task.taskId, task.taskTotal, new
                                AsyncActionCallback() {

                                    @Override
                                    public void onResult(final int resultCode, final Object result) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Any failure code, or a result of another type,
                                                // shows a failure toast for 1000 ms and leaves the
                                                // task unchanged.
                                                if (resultCode != 1 || result == null || !(result instanceof TaskDoneMessage.Result)) {
                                                    CustomToast.showTextRes(context, R.string.task_star_done_failed, 1000);
                                                    return;
                                                }

                                                TaskDoneMessage.Result res = (TaskDoneMessage.Result) result;
                                                // These two statuses end the claim silently and
                                                // leave the task unchanged.
                                                if (res.status == 4001 || res.status == 4003) {
                                                    return;
                                                }
                                                // 4002 marks the task claimed without touching the
                                                // account's stars.
                                                if (res.status == 4002) {
                                                    task.status = 3;
                                                    notifyItemChanged(position);
                                                } else {
                                                    // res.star goes to AccountManager only when it is
                                                    // nonzero.
                                                    if (res.star != 0) {
                                                        AccountManager.getInstance().updateStar(res.star);
                                                    }

                                                    task.status = 3;
                                                    notifyItemChanged(position);

                                                    // Stars are refreshed when the claim added some.
                                                    if (res.addStar != 0) {
                                                        if (starChangeListener != null) {
                                                            starChangeListener.onStarChanged();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });

                        // The row stays as it is until the reply arrives through the callback.
                        HttpManager.getInstance().send(message);
                    }
                });
            } else {
                actionButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Every holder is cast to this base type in onBindViewHolder; subclasses fill their views in
     * bind.
     */
    abstract class BaseWatchViewHolder extends RecyclerView.ViewHolder {
        public BaseWatchViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives the task and its adapter position; the position picks the progress segment and
         * the row to rebind after a claim.
         */
        public abstract void bind(TaskInfoNew task, int position);
    }
}

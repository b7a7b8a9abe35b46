/*
 * Binds a list of TaskInfo entries to grid cells built from task_grid_item, recycling cells
 * through a ViewHolder kept in each view's tag. Every bind gives the cell's background view a
 * fresh OnItemClickListener for that entry. On click, the listener branches on taskId: 3 sets a
 * first-look flag and opens a web page, 4 passes the click to the listener given to the
 * constructor, and 2 starts the player on the first video of the first live-room card. Every
 * click, whatever its id, is then handed to the click-tracking aspect.
 */
package com.cmcm.user.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.Commons;
import com.cmcm.notification.ActivityAct;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TaskGridAdapter extends BaseAdapter {
    /**
     * Used only for task id 4 clicks and receives the clicked view; when null, those clicks do
     * nothing beyond being tracked.
     */
    private View.OnClickListener taskClickListener;

    private Context context;
    /**
     * Stored by reference as given, so entries the caller changes later show up on the next
     * redraw.
     */
    private ArrayList<TaskInfo> taskList;
    private LayoutInflater inflater;

    public TaskGridAdapter(Context context, ArrayList<TaskInfo> taskList,
            View.OnClickListener taskClickListener) {
        this.context = context;
        this.taskList = taskList;
        this.inflater = LayoutInflater.from(context);
        this.taskClickListener = taskClickListener;
    }

    @Override
    public int getCount() {
        // A null list given to the constructor counts as empty.
        if (this.taskList != null) {
            return this.taskList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // A position at or past the end gives null instead of throwing.
        if (i < this.taskList.size()) {
            return this.taskList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not stay with an entry when the list changes.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        TaskInfo taskInfo = (TaskInfo)getItem(i);
        // Only a fresh cell is inflated and searched for its children; a recycled cell brings its
        // ViewHolder in its tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.task_grid_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_task_name);
            viewHolder.coinText = (TextView) view.findViewById(R.id.tv_coin_num);
            viewHolder.imageView = (LowMemImageView) view.findViewById(R.id.iv_task_img);
            viewHolder.backgroundView = view.findViewById(R.id.rl_task_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.titleView.setText(taskInfo.taskName);
        // coinNum is a String, so this shows the text itself rather than looking up a string
        // resource.
        viewHolder.coinText.setText(taskInfo.coinNum);
        viewHolder.imageView.showResource(taskInfo.imageRes);
        viewHolder.backgroundView.setBackgroundResource(taskInfo.backgroundRes);
        // A new listener is set on every bind so that a recycled cell acts for the task it now
        // shows, not the one it showed before.
        viewHolder.backgroundView.setOnClickListener(new OnItemClickListener(this.context, taskInfo));
        return view;
    }

    static final class ViewHolder {
        TextView coinText;
        LowMemImageView imageView;
        View backgroundView;
        TextView titleView;

        ViewHolder() {
        }
    }

    /**
     * An inner class rather than a static one, so that task id 4 can reach the adapter's
     * taskClickListener.
     */
    class OnItemClickListener implements View.OnClickListener {

        Context context;

        TaskInfo info;

        static {
            // Builds the join-point description for onClick once per class; each click combines it
            // with its own target and view.
            Factory factory = new Factory("TaskGridAdapter.java", OnItemClickListener.class);
            pointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.task.TaskGridAdapter$OnItemClickListener", "android.view.View", "v", "", "void"), 108);
        }

        public OnItemClickListener(Context context2, TaskInfo taskInfo) {
            this.context = context2;
            this.info = taskInfo;
        }


        private static final JoinPoint.StaticPart pointStaticPart;

        @Override
        public void onClick(View view) {
            JoinPoint point = Factory.makeJP(pointStaticPart, this, this, view);
            try {
                // Any other task id does nothing here, but the click is still tracked in the
                // finally block.
                switch (this.info.taskId) {
                    case 3:
                        // The flag is stored before the page opens, so it is set even if the
                        // launch fails.
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setInviteFriendsFirstLook(Boolean.TRUE);
                        ActivityAct.launchWithUrl(this.context, Commons.getInviteUrl(), false);
                        break;
                    case 4:
                        if (TaskGridAdapter.this.taskClickListener != null) {
                            TaskGridAdapter.this.taskClickListener.onClick(view);
                            break;
                        }
                        break;
                    case 2: //watch live
                        // Only the first card and its first video are used; if the card list, the
                        // card or its videos are missing or empty, the click does nothing.
                        ArrayList cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.LIVE_ROOM, "1");
                        if (cards != null && cards.size() != 0) {
                            CardDataBO cardDataBO = (CardDataBO) cards.get(0);
                            if (cardDataBO != null && cardDataBO.videos != null && cardDataBO.videos.size() > 0) {
                                CMVideoPlayerFragment.launch(this.context, null, cardDataBO.videos.get(0), null, null, 24, null, -1, null, null, (byte) 0, (byte) 0);
                                break;
                            }
                        }
                        break;
                }
            } finally {
                // Placed in finally so the click is tracked even when a launch throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }

        }
    }
}

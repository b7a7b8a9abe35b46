/*
 * Shows a dialog listing a group live's contributors ranked by groupDivideDiamond, with the top
 * contributor in a header row and the rest in a pull-to-refresh list. The constructor builds the
 * dialog and starts the first load. Pulling down reloads and replaces the list, and pulling up
 * merges new entries into it. Each server reply is posted through a handler before it touches any
 * view, and dismissDialog clears that handler's queue first. The contributors list is shared with
 * the adapter, which sorts it in place, so index 0 feeds the header and adapter row n shows index
 * n+1.
 */
package com.torrovex.cmvideo.chat.grouplive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.HandlerUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.grouplive.message.UnionLiveContributeMessage;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupLiveContributionListDialog implements View.OnClickListener {

    /**
     * Public so callers can check whether it is showing; dismiss through dismissDialog so queued
     * results are dropped first.
     */
    public Dialog dialog;

    private Activity activity;
    private String liveId;
    private String liveType;
    private LinearLayout rootLayout;
    private PullToRefreshListView contributionList;
    private ImageView closeButton;
    private TextView nullTip;
    private ProgressBar progressBar;
    private View headerView;
    private RoundImageView topAvatar;
    private TextView topName;
    private TextView topNum;

    private ListView listView = null;
    private ContributionAdapter adapter;
    private OnDialogListener listener = null;
    /**
     * Taken from HandlerUtils for the activity; loadContributions posts results to it and
     * dismissDialog empties its queue.
     */
    private Handler handler = null;

    /**
     * After a pull-down refresh this is the list returned by the server, and the adapter holds the
     * same object, so appends and sorts here are what the rows display.
     */
    private List<VCallUser> contributors = new ArrayList<VCallUser>();

    public GroupLiveContributionListDialog(Activity activity, String liveId, String liveType, OnDialogListener listener) {
        this.activity = activity;
        this.liveId = liveId;
        this.handler = HandlerUtils.getHandler(this.activity);
        this.liveType = liveType;
        this.listener = listener;

        // The content is set after requestWindowFeature, because Android rejects feature requests
        // once content has been added.
        dialog = new MemoryDialog(this.activity, R.style.anchorDialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.anchor_dialog_anim);
        dialog.setCanceledOnTouchOutside(true);
        // The current attributes are passed back unchanged, so the window keeps the style's
        // sizing.
        WindowManager.LayoutParams lp = window.getAttributes();
        dialog.onWindowAttributesChanged(lp);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.group_live_contribution_list_layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        rootLayout = (LinearLayout) dialog.findViewById(R.id.dialog_root);
        contributionList = (PullToRefreshListView) dialog.findViewById(R.id.contribution_list);
        closeButton = (ImageView) dialog.findViewById(R.id.apply_close_btn);
        closeButton.setOnClickListener(this);
        nullTip = (TextView) dialog.findViewById(R.id.contribution_null_tip);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_wait);

        headerView = LayoutInflater.from(this.activity).inflate(R.layout.union_contribution_no_01, null);
        topAvatar = (RoundImageView)headerView.findViewById(R.id.contribution_no1_img);
        topName = (TextView)headerView.findViewById(R.id.contribution_no1_name);
        topNum = (TextView)headerView.findViewById(R.id.contribution_no1_num);
        topAvatar.setOnClickListener(this);
        topName.setOnClickListener(this);
        topNum.setOnClickListener(this);

        ListView actualListView = contributionList.getRefreshableView();
        // The header is added before setAdapter below, which older ListView versions require, and
        // it occupies list position 0 ahead of the adapter rows.
        actualListView.addHeaderView(headerView);
        // BOTH enables pull-down and pull-up, which map to a replacing load and a merging load in
        // the listener below.
        contributionList.setMode(PullToRefreshBase.Mode.BOTH);
        contributionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadContributions(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadContributions(false);
            }
        });
        listView = contributionList.getRefreshableView();
        adapter = new ContributionAdapter(this.activity, this.listener);
        listView.setAdapter(adapter);
        // The first load replaces the empty initial list, just as a pull-down does.
        loadContributions(true);
    }

    /**
     * Pending posted results are dropped before dismissing, so a late response does not touch the
     * views. onDismissed reaches the listener once, from the dismiss listener.
     */
    public final void dismissDialog() {
        handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close button, the header avatar, the header name and the header amount are the only
        // views registered with this listener.
        if (id == R.id.apply_close_btn) {
            dismissDialog();
        } else if (id == R.id.contribution_no1_img) {
            // The size check keeps get(0) from running before any data has arrived or after an
            // empty refresh; the name and amount branches below repeat this logic.
            if (listener != null && contributors != null && contributors.size() > 0) {
                VCallUser fan = contributors.get(0);
                HeadIcon headIcon = new HeadIcon(fan.uid, fan.nickname, fan.face, null, 2, 0);
                // isSelf is true when the top contributor's uid equals the signed-in account's
                // user id.
                boolean isSelf = TextUtils.equals(fan.uid, AccountManager.getInstance().getUserId());
                listener.onHeadClicked(headIcon, isSelf);
            }
        } else if (id == R.id.contribution_no1_name) {
            if (listener != null && contributors != null && contributors.size() > 0) {
                VCallUser fan = contributors.get(0);
                HeadIcon headIcon = new HeadIcon(fan.uid, fan.nickname, fan.face, null, 2, 0);
                boolean isSelf = TextUtils.equals(fan.uid, AccountManager.getInstance().getUserId());
                listener.onHeadClicked(headIcon, isSelf);
            }
        } else if (id == R.id.contribution_no1_num) {
            if (listener != null && contributors != null && contributors.size() > 0) {
                VCallUser fan = contributors.get(0);
                HeadIcon headIcon = new HeadIcon(fan.uid, fan.nickname, fan.face, null, 2, 0);
                boolean isSelf = TextUtils.equals(fan.uid, AccountManager.getInstance().getUserId());
                listener.onHeadClicked(headIcon, isSelf);
            }
        }
    }

    /**
     * refresh true replaces the whole list and refreshes the header, and false appends only
     * entries not already present. Both paths end by hiding the progress bar and completing the
     * pull gesture.
     */
    private void loadContributions(final boolean refresh) {
        UnionLiveContributeMessage msg = new UnionLiveContributeMessage(liveId, liveType, new AsyncActionCallback() {
            @Override
            public void onResult(final int status, final Object obj) {

                // The network callback only captures status and obj; every view change happens in
                // the posted Runnable, which dismissDialog can cancel.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any status other than 1 leaves the list unchanged and falls through to
                        // the cleanup at the end.
                        if (status == 1) {
                            if (obj == null) {
                                // A null result hides the progress bar, ends the refresh and
                                // returns early.
                                progressBar.setVisibility(View.GONE);
                                contributionList.onRefreshComplete();
                                return;
                            }

                            List asList = (List) obj;
                            if (asList != null) {
                                if (refresh) {
                                    // From here the adapter and this dialog hold the same list
                                    // object.
                                    contributors = asList;
                                    // This call sorts the list before index 0 is read below, so
                                    // the header shows the largest groupDivideDiamond; for amounts
                                    // 30, 50 and 10 it shows 50.
                                    adapter.updateFansList(contributors);
                                    if (contributors == null || contributors.isEmpty()) {
                                        headerView.setVisibility(View.INVISIBLE);
                                    } else {
                                        headerView.setVisibility(View.VISIBLE);
                                        VCallUser fan0 = contributors.get(0);
                                        topName.setText(fan0.nickname);
                                        topAvatar.loadImage(fan0.face, R.drawable.default_icon);
                                        topAvatar.setVirefiedType(Integer.parseInt(fan0.verifyType));
                                        topNum.setText(fan0.groupDivideDiamond + "");
                                    }
                                } else {
                                    // A load-more reply is merged without duplicates, and indexOf
                                    // relies on VCallUser equality, so a user already in the list
                                    // is not added a second time.
                                    for (VCallUser a : (List<VCallUser>)asList) {
                                        if (contributors.indexOf(a) < 0) {
                                            contributors.add(a);
                                        }
                                    }
                                }
                                // The adapter adopts an empty list too, so an empty refresh clears
                                // the rows from earlier results.
                                adapter.updateFansList(contributors);
                            } else {
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("UnionLiveContributeMessage result:");
                                stringBuilder.append(status);

                            }
                        }
                        // Reached after every non-null reply, whether or not status was 1, so the
                        // spinner and the pull gesture never stay active.
                        progressBar.setVisibility(View.GONE);
                        contributionList.onRefreshComplete();
                    }
                });
            }
        });
        HttpManager.getInstance().send(msg);
    }

    /**
     * Implemented by the dialog's creator; onHeadClicked receives the chosen user and whether that
     * user is the signed-in account.
     */
    public interface OnDialogListener {
        void onHeadClicked(HeadIcon headIcon, boolean isSelf);

        void onDismissed();
    }

    /**
     * Renders every contributor except the first, which the dialog's header row shows instead.
     */
    public static class ContributionAdapter extends BaseAdapter {

        private Context context = null;
        private OnDialogListener listener = null;
        // 通过set方法设进来
        List<VCallUser> items = new ArrayList<>();

        /**
         * Private, so only the enclosing dialog can create it.
         */
        private ContributionAdapter(Context ctx, OnDialogListener listener) {
            this.context = ctx;
            this.listener = listener;
        }

        /**
         * A null list is ignored and the previous items are kept. Any other list is
         * adopted without copying and sorted in place.
         */
        public void updateFansList(List<VCallUser> items) {
            // With a null argument nothing is re-sorted and no change is announced.
            if (items == null) {
                return;
            }

            this.items = items;
            // The comparator sorts by groupDivideDiamond in descending order, and ties or null
            // entries compare as equal, so their order is left unchanged.
            Collections.sort(this.items, new Comparator() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    VCallUser a = (VCallUser) obj1;
                    VCallUser b = (VCallUser) obj2;
                    if (a != null && b != null ) {
                        if (a.groupDivideDiamond > b.groupDivideDiamond) {
                            return -1;
                        } else if (a.groupDivideDiamond < b.groupDivideDiamond) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }

                    return 0;
                }
            });
            // Signals the ListView to rebind its rows from the new contents.
            notifyDataSetChanged();
        }

        // The first contributor is shown in the header view, so the list starts at the second one.
        @Override
        public int getCount() {
            // With an empty list this returns -1, which together with the header gives zero rows.
            return items != null ? items.size() - 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // Adapter positions skip the header entry, so position 0 is items[1].
            return items.get(position + 1);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the user's hashCode rather than the position.
            return items.get(position + 1).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // pos is the index into items, which is one greater than the adapter position.
            final int pos = position + 1;
            ViewHolder holder = null;

            VCallUser fan = items.get(pos);

            // A recycled view brings its ViewHolder along in its tag, so the findViewById lookups
            // run only once for each inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.union_contribution_item, null);
                holder = new ViewHolder();
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.contribution_item_root);
                holder.numImage = (ImageView) convertView.findViewById(R.id.contribution_item_num_img);
                holder.numText = (TextView) convertView.findViewById(R.id.contribution_item_num_text);
                holder.avatar = (RoundImageView)convertView.findViewById(R.id.contribution_item_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.contribution_item_name);
                holder.contriText = (TextView) convertView.findViewById(R.id.contribution_item_contri_num);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (fan != null) {
                // pos 1 and pos 2 are ranks two and three, and each gets a medal image; every
                // other row shows its rank as text.
                if (pos == 1 || pos == 2) {
                    holder.numImage.setVisibility(View.VISIBLE);
                    holder.numText.setVisibility(View.GONE);
                    holder.numImage.setImageResource(pos == 1 ? R.drawable.top_fan_no2_40 : R.drawable.top_fan_no3_40);
                } else {
                    holder.numImage.setVisibility(View.GONE);
                    holder.numText.setVisibility(View.VISIBLE);
                    // The rank is pos + 1, so items[3] shows "4".
                    holder.numText.setText((pos + 1) + "");
                }
                holder.nameText.setText(fan.nickname);
                holder.avatar.loadImage(fan.face, R.drawable.default_icon);
                holder.avatar.setVirefiedType(Integer.parseInt(fan.verifyType));
                holder.contriText.setText(fan.groupDivideDiamond + "");
                // The listener is replaced on each bind, so a recycled row reports the user it
                // currently shows.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null && fan != null) {
                            HeadIcon headIcon = new HeadIcon(fan.uid, fan.nickname, fan.face, null, 2, 0);
                            boolean isSelf = TextUtils.equals(fan.uid, AccountManager.getInstance().getUserId());
                            listener.onHeadClicked(headIcon, isSelf);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches one row's child views for reuse with recycled rows.
         */
        static final class ViewHolder {
            public RelativeLayout rootLayout;
            public ImageView numImage;
            public TextView numText;
            public RoundImageView avatar;
            public TextView nameText;
            public TextView contriText;
        }
    }
}

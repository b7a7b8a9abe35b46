/*
 * Renders a channel's programme schedule as RecyclerView rows. Each row is either a loading
 * placeholder with a repeating flash sweep or a filled row showing time, host name, subject, cover
 * and a follow icon. The systemTime of the held OfficialChannelListInfo decides whether an entry
 * is drawn as ended (dimmed) or live (status badge and highlighted background). Tapping a row
 * passes the host to the OnHeadClickListener. Tapping the follow icon toggles following through
 * FollowCommonManager, and on success it updates every entry by that user and redraws the list on
 * the context's handler.
 */
package com.torrovex.cmvideo.chat.official.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelInfo;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelListInfo;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

import java.util.ArrayList;

public class OfficialChannelAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * This is the same list object that listInfo holds, so follow updates written here show in
     * that list too. It keeps its previous value when a null listInfo is passed to updateData.
     */
    ArrayList<OfficialChannelInfo> channels;
    OfficialChannelListInfo listInfo;
    String sourceTag;

    public OfficialChannelAdapter(Context context, OfficialChannelListInfo listInfo, String sourceTag) {
        this.context = context;
        this.listInfo = listInfo;
        if (this.listInfo != null) {
            channels = this.listInfo.channels;
        }
        this.sourceTag = sourceTag;
    }

    public OnHeadClickListener listener;

    public interface OnHeadClickListener {
        void onHeadClick(HeadIcon headIcon);
    }

    /**
     * A null listInfo clears listInfo but keeps the previous channels. Rows still render, while
     * ended and live styling turn off and the report channel id falls back to "0".
     */
    public final void updateData(OfficialChannelListInfo listInfo) {
        this.listInfo = listInfo;
        if (this.listInfo != null) {
            channels = this.listInfo.channels;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // 0 when no list was ever set or the list array was empty or absent.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.official_channel_list_pop_item, parent, false);
        return new ChannelHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a ChannelHolder because onCreateViewHolder ignores viewType, so the cast
        // holds. channels is non-null here because getItemCount returned a positive count.
        BaseChannelHolder baseChannelHolder = (BaseChannelHolder) holder;
        OfficialChannelInfo channelInfo = channels.get(position);
        baseChannelHolder.bind(channelInfo);
    }

    abstract class BaseChannelHolder extends RecyclerView.ViewHolder {
        public BaseChannelHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(OfficialChannelInfo channelInfo);
    }

    final class ChannelHolder extends BaseChannelHolder {
        TextView timeView;
        LowMemImageView followView;
        RoundImageView avatarView;
        TextView nameView;
        TextView subjectView;
        View contentView;
        View statusView;
        View loadingView;
        View contentLayout;
        View flashView;
        /**
         * These hold the animator and runnable from the last bind. Holders are recycled, so bind
         * cancels them before reuse.
         */
        ObjectAnimator flashAnimator;
        Runnable flashRunnable;
        public ChannelHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            followView = (LowMemImageView) itemView.findViewById(R.id.iv_follow);
            avatarView = (RoundImageView) itemView.findViewById(R.id.iv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            subjectView = (TextView) itemView.findViewById(R.id.tv_subject);
            contentView = itemView.findViewById(R.id.rl_content);
            statusView = itemView.findViewById(R.id.fl_status);
            loadingView = itemView.findViewById(R.id.layout_loading);
            contentLayout = itemView.findViewById(R.id.layout_content);
            flashView = itemView.findViewById(R.id.img_flash);
        }

        @Override
        public final void bind(final OfficialChannelInfo info) {
            // Stops any sweep left from a previous item before rebinding. The pending runnable is
            // removed so it cannot start a new animator on a row that now shows content, and a
            // running animator is cancelled and dropped.
            flashView.clearAnimation();
            loadingView.removeCallbacks(flashRunnable);
            if (flashAnimator != null) {
                flashAnimator.cancel();
                flashAnimator = null;
            }
            // 没有节目id和用户id时显示加载占位，并播放闪光动画
            if (TextUtils.isEmpty(info.programId) && TextUtils.isEmpty(info.userId)) {
                loadingView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                flashView.setVisibility(View.VISIBLE);
                flashRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        flashView.setVisibility(View.VISIBLE);
                        // The width is read when the posted runnable runs, not during bind. The
                        // sweep goes from a third of the width left of the view to its full width,
                        // using integer division; for example, width 300 moves from -100 to 300.
                        flashAnimator = ObjectAnimator.ofFloat(flashView, View.TRANSLATION_X,
                                -loadingView.getWidth() / 3,
                                loadingView.getWidth());
                        flashAnimator.setDuration(800);
                        // A repeat count of 8 means nine 800 ms passes in total, about 7.2
                        // seconds, after which the end listener hides the flash view.
                        flashAnimator.setRepeatCount(8);
                        flashAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                flashView.setVisibility(View.GONE);
                            }
                        });
                        flashAnimator.start();
                    }
                };
                loadingView.post(flashRunnable);
                return;
            }
            // Content rows hide the placeholder views explicitly because a recycled holder may
            // have shown them.
            flashView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            timeView.setText(info.timeText);
            nameView.setText(info.userName);
            subjectView.setText(info.subject);
            avatarView.loadImage(info.coverUrl, R.drawable.default_icon);
            // Only 1 counts as followed; any other value, including a missing key parsed as 0,
            // shows the add icon.
            if (info.followed == 1) {
                followView.setImageResource(R.drawable.official_followed);
            } else {
                followView.setImageResource(R.drawable.follow_add_ico);
            }
            // Hides the icon on the current user's entry and shows it on every other row.
            if (TextUtils.equals(info.userId, AccountManager.getInstance().getUserId())) {
                followView.setVisibility(View.INVISIBLE);
            } else {
                followView.setVisibility(View.VISIBLE);
            }
            // An entry counts as ended when its end time is strictly before the server time. For
            // example, with systemTime 1000, an endTime of 999 dims the row, but an endTime of
            // 1000 does not.
            boolean finished = info != null && listInfo != null && ((info.endTime < listInfo.systemTime));
            if (finished) {
                timeView.setTextColor(0x4DFFFFFF);
                nameView.setTextColor(0x4DFFFFFF);
                avatarView.setAlpha(0.7f);
            } else {
                timeView.setTextColor(0x7AFFFFFF);
                nameView.setTextColor(0xCCFFFFFF);
                avatarView.setAlpha(1.0f);
            }
            // An entry is live when systemTime falls within startTime and endTime inclusive, so an
            // entry ending exactly at systemTime is live. Because ended requires endTime below
            // systemTime, a row is never both ended and live.
            boolean now = info != null && listInfo != null &&
                    (info.startTime <= listInfo.systemTime && (listInfo.systemTime <= info.endTime));
            if (now) {
                statusView.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundResource(R.drawable.bg_offical_isnow);
            } else {
                statusView.setVisibility(View.GONE);
                // Color 0 is fully transparent, which clears the background a live row may have
                // left on a recycled holder.
                contentLayout.setBackgroundColor(0);
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        HeadIcon icon = new HeadIcon(info.userId, info.userName, info.coverUrl, "",
                                0, 0);
                        listener.onHeadClick(icon);
                    }
                }
            });
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow state is read from the entry at tap time. The success callback
                    // updates that entry, so the next tap sends the opposite request.
                    final boolean follow = info.followed == 1;
                    AccountReportUtil.reportFollowFromSource(14, info.userId,
                            listInfo != null ? listInfo.channelId : "0");
                    // The same source code 14 goes to the report and to the follow call, and the
                    // request asks for the opposite of the current state.
                    FollowCommonManager.followUserWithDetails(info.userId, !follow, 0, 14,
                            sourceTag, new FollowCommonManager.FollowCommonCallBack() {
                                @Override
                                public void onSuccess(Object o, final boolean isAccountSubscribeOperation) {
                                    // The list change and redraw are posted to the context's
                                    // handler, so they run on that handler's thread rather than
                                    // the callback's.
                                    HandlerUtils.getHandler(context).post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (channels != null) {
                                                // Every entry with the same userId gets the new
                                                // state, so rows for several programmes by one host
                                                // show the same icon.
                                                for (int i = 0; i < channels.size(); i++) {
                                                    if (channels.get(i) != null && TextUtils.equals(channels.get(i).userId, info.userId)) {
                                                        if (isAccountSubscribeOperation) {
                                                            channels.get(i).followed = 1;
                                                        } else {
                                                            channels.get(i).followed = 0;
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Without a list, only the tapped entry is updated.
                                                if (isAccountSubscribeOperation) {
                                                    info.followed = 1;
                                                } else {
                                                    info.followed = 0;
                                                }
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onError() {

                                }
                            });
                }
            });
        }
    }
}

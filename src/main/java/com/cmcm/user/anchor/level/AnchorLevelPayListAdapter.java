/*
 * Backs a ranked list of gift senders (HotList rows) for one anchor. Each row shows a rank medal
 * or number, avatar, badge, name, gold sent, a follow toggle and a thanks button. getView binds
 * each row from hotList and wires two click paths: the shared onClick for the follow area, which
 * finds its row through the view tag, and a per-row listener for the thanks icon. Both paths send
 * a request, post the result through the HandlerUtils handler, update the matching HotList entry
 * in place and log through BroadcastRewardListAct.trackAction with anchorId. The first row can
 * also show a tip popup once, with its shown state saved in ServiceConfigManager.
 */
package com.cmcm.user.anchor.level;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class AnchorLevelPayListAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    /**
     * Set only when the context is a BaseActivity; every lifecycle check below treats null as
     * "leave the activity alone", so the loading overlay and tip popup are skipped for other
     * contexts.
     */
    BaseActivity activity;
    /**
     * Static, so every adapter instance shares it; it is raised at the start of onClick and
     * lowered at the end of the follow-area branch.
     */
    public static boolean isClickInProgress = false;
    /**
     * Rows in display order; index plus one is both the rank shown and the position sent to
     * tracking.
     */
    public List<AnchorLevelGrowthMessage.HotList> hotList = new ArrayList<>();
    /**
     * Passed unchanged to every trackAction call and to BroadcastRewardThanksMessage.
     */
    String anchorId;
    /**
     * Kept so getView does not build a second tip popup while one is still showing.
     */
    PopupWindow thanksPopup = null;

    public AnchorLevelPayListAdapter(Context context) {
        this.context = context;
        if (context != null && (context instanceof BaseActivity)) {
            this.activity = (BaseActivity) context;
        }
    }

    /**
     * The tag set in getView carries the HotList row, and the icon is flipped at once, before the
     * server answers. Example: relation "1" shows as "0" and followUser is asked to unfollow; an
     * empty or any other value shows as "1" and followUser is asked to follow.
     */
    public void onClick(View v) {
        isClickInProgress = true;
        if (v.getId() == R.id.ranking_list_follow_click_area) {
            Object object = v.getTag();
            if (object != null && (object instanceof AnchorLevelGrowthMessage.HotList)) {
                final AnchorLevelGrowthMessage.HotList item = (AnchorLevelGrowthMessage.HotList) object;
                // The icon is looked up inside the tapped area, so the area's layout must contain
                // it.
                final ImageView followIcon = (ImageView) v.findViewById(R.id.ranking_list_item_follow_img);
                String relation = item.relation;
                if (relation == null || TextUtils.isEmpty(relation)) {
                    relation = "1";
                } else if ("1".equals(relation)) {
                    relation = "0";
                } else {
                    relation = "1";
                }
                bindFollowIcon(followIcon, relation, item.uid);
                // The follow flag comes from the unchanged item.relation: true unless it is
                // already "1".
                FollowCommonManager.followUser(item.uid, item.relation == null || TextUtils.isEmpty(item.relation) || !"1".equals(item.relation), new FollowCommonManager.FollowCommonCallBack() {
                    public void onSuccess(Object object, final boolean isFollowing) {
                        HandlerUtils.getHandler(AnchorLevelPayListAdapter.this.context).post(new Runnable() {
                            public void run() {
                                // item.relation is rewritten from the server's isFollowing, not
                                // from the optimistic value, so the stored row ends up matching
                                // the server.
                                if (isFollowing) {
                                    item.relation = "1";
                                } else {
                                    item.relation = "0";
                                }
                                AnchorLevelPayListAdapter.bindFollowIcon(followIcon, item.relation, item.uid);
                                // 1-based position of the item in the list, 0 if it is not there
                                int position = 0;
                                // The rank is looked up by uid because the list may have changed
                                // since the tap; a match at index 2 gives position 3.
                                if (item != null && !(AnchorLevelPayListAdapter.this.hotList == null || AnchorLevelPayListAdapter.this.hotList.isEmpty())) {
                                    for (int i = 0; i < AnchorLevelPayListAdapter.this.hotList.size(); i++) {
                                        AnchorLevelGrowthMessage.HotList hotList = AnchorLevelPayListAdapter.this.hotList.get(i);
                                        if (hotList != null && TextUtils.equals(hotList.uid, item.uid)) {
                                            position = i + 1;
                                            break;
                                        }
                                    }
                                }
                                // Action code 4 is what the follow path logs; the last argument is
                                // 1 when now following and 2 otherwise.
                                BroadcastRewardListAct.trackAction(4, AnchorLevelPayListAdapter.this.anchorId, item.uid, position, TextUtils.equals(item.relation, "1") ? 1 : 2);
                            }
                        });
                    }

                    public void onError() {
                        HandlerUtils.getHandler(AnchorLevelPayListAdapter.this.context).post(new Runnable() {
                            public void run() {
                                // Rebinding with the unchanged item.relation undoes the optimistic
                                // icon flip made before the request.
                                AnchorLevelPayListAdapter.bindFollowIcon(followIcon, item.relation, item.uid);
                                // 1-based position of the item in the list, 0 if it is not there
                                int position = 0;
                                if (item != null && !(AnchorLevelPayListAdapter.this.hotList == null || AnchorLevelPayListAdapter.this.hotList.isEmpty())) {
                                    for (int i = 0; i < AnchorLevelPayListAdapter.this.hotList.size(); i++) {
                                        AnchorLevelGrowthMessage.HotList hotList = AnchorLevelPayListAdapter.this.hotList.get(i);
                                        if (hotList != null && TextUtils.equals(hotList.uid, item.uid)) {
                                            position = i + 1;
                                            break;
                                        }
                                    }
                                }
                                // Logged on failure too, with the relation that was kept.
                                BroadcastRewardListAct.trackAction(4, AnchorLevelPayListAdapter.this.anchorId, item.uid, position, TextUtils.equals(item.relation, "1") ? 1 : 2);
                            }
                        });
                    }
                });
            }
            isClickInProgress = false;
        }
    }

    /**
     * Appends; null or empty input is ignored. notifyDataSetChanged is not called here, so new
     * rows appear only after the caller triggers a refresh.
     */
    public final void addHotList(List<AnchorLevelGrowthMessage.HotList> rankMemberList) {
        if (rankMemberList != null && rankMemberList.size() > 0) {
            this.hotList.addAll(rankMemberList);
        }
    }

    public int getCount() {
        return this.hotList.size();
    }

    public Object getItem(int position) {
        return this.hotList.get(position);
    }

    /**
     * Ids are plain positions, so they do not stay with a row when the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Recycles convertView through the ViewHolder kept in its tag. The rank icon or text and the
     * badge visibility are set in both branches, so a recycled row does not keep its previous
     * state.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View root = convertView;
        final AnchorLevelGrowthMessage.HotList item = this.hotList.get(position);
        ViewHolder holdder;
        // A row view is inflated only when there is nothing to recycle, so the follow area is
        // given this adapter as its listener here once and keeps it on reuse.
        if (root == null) {
            holdder = new ViewHolder();
            root = LayoutInflater.from(this.context).inflate(R.layout.item_broadcast_reward, null);
            holdder.rankIcon = (ImageView) root.findViewById(R.id.ranking_list_item_num_img);
            holdder.rankText = (TextView) root.findViewById(R.id.ranking_list_item_num_text);
            holdder.avatarImage = (RoundImageView) root.findViewById(R.id.ranking_list_item_image);
            holdder.verifiedImage = (RoundImageView) root.findViewById(R.id.ranking_list_verified_image);
            holdder.nameText = (TextView) root.findViewById(R.id.ranking_list__item_name);
            holdder.levelIcon = (ImageView) root.findViewById(R.id.ranking_list_item_level_img);
            holdder.contriLabel = (TextView) root.findViewById(R.id.ranking_list_item_no1_contri);
            holdder.contriText = (TextView) root.findViewById(R.id.ranking_list_item_no1_contri_num);
            holdder.typeIcon = (ImageView) root.findViewById(R.id.ranking_list_item_ranking_type);
            holdder.followIcon = (ImageView) root.findViewById(R.id.ranking_list_item_follow_img);
            holdder.followArea = (LinearLayout) root.findViewById(R.id.ranking_list_follow_click_area);
            holdder.followArea.setOnClickListener(this);
            holdder.thanksIcon = (ImageView) root.findViewById(R.id.thanks_iv);
            root.setTag(holdder);
        } else {
            holdder = (ViewHolder) root.getTag();
        }
        if (item != null) {
            // The top three rows show medal images; later rows show the rank as text, so position
            // 4 shows "5".
            if (position < 3) {
                holdder.rankText.setVisibility(View.GONE);
                holdder.rankIcon.setVisibility(View.VISIBLE);
                holdder.rankIcon.setImageResource(position == 0 ? R.drawable.leaderboard_medal_1 : position == 1 ? R.drawable.leaderboard_medal_2 : R.drawable.leaderboard_medal_3);
            } else {
                holdder.rankIcon.setVisibility(View.GONE);
                holdder.rankText.setVisibility(View.VISIBLE);
                holdder.rankText.setText(String.valueOf(position + 1));
            }
            holdder.avatarImage.displayImage(item.face, R.drawable.default_icon);
            if (TextUtils.isEmpty(item.wornBadge)) {
                holdder.verifiedImage.setVisibility(View.GONE);
            } else {
                holdder.verifiedImage.setVisibility(View.VISIBLE);
                holdder.verifiedImage.displayImage(item.wornBadge, 0);
            }
            holdder.nameText.setText(item.nickname);
            bindFollowIcon(holdder.followIcon, item.relation, item.uid);
            // The tag is refreshed on every bind so onClick acts on the row now displayed, not the
            // row the view was first built for.
            holdder.followArea.setTag(item);
            TextView tvName = holdder.contriLabel;
            ImageView img = holdder.typeIcon;
            TextView tv = holdder.contriText;
            tvName.setText(R.string.ranking_list_send);
            // gold is turned into a string before being formatted as a large count.
            tv.setText(UserUtils.formatLargeCount(item.gold + ""));
            img.setImageResource(R.drawable.com_coin);
            // isThanks 1 greys out and disables the icon; any other value enables it.
            if (item.isThanks == 1) {
                holdder.thanksIcon.setImageResource(R.drawable.broadcast_reward_disable_icon);
                holdder.thanksIcon.setEnabled(false);
            } else {
                holdder.thanksIcon.setImageResource(R.drawable.broadcast_reward_enable_icon);
                holdder.thanksIcon.setEnabled(true);
            }
            // The tip shows only for the first row, only while the activity is alive, and only
            // while the saved live_end_reward_thanks_show flag is still false.
            if (position == 0 && this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed() && !ServiceConfigManager.getInstance(this.context).getBoolean("live_end_reward_thanks_show", false)) {
                final View anchorView = holdder.thanksIcon;
                if (anchorView != null && (this.thanksPopup == null || !this.thanksPopup.isShowing())) {
                    final View finalV = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.live_end_pop_thanks_tip_layout, null);
                    // -2 is WRAP_CONTENT for both width and height.
                    this.thanksPopup = new PopupWindow(finalV, -2, -2);
                    this.thanksPopup.setTouchable(true);
                    this.thanksPopup.setFocusable(false);
                    this.thanksPopup.setOutsideTouchable(true);
                    // A non-null background is what lets setOutsideTouchable dismiss the popup on
                    // outside taps.
                    this.thanksPopup.setBackgroundDrawable(new BitmapDrawable());
                    this.thanksPopup.setAnimationStyle(R.style.game_popupwindow_anim_style);
                    if (finalV != null) {
                        finalV.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                        // measure(0, 0) measures the tip without limits so its width is known
                        // before it is shown.
                        finalV.measure(0, 0);
                        // Posting to the anchor waits until the icon has been laid out and has its
                        // own measured width; the activity is checked again because it may have
                        // finished in between.
                        anchorView.post(new Runnable() {
                            public void run() {
                                if (AnchorLevelPayListAdapter.this.activity != null && !AnchorLevelPayListAdapter.this.activity.isFinishing() && !AnchorLevelPayListAdapter.this.activity.isDestroyed() && anchorView != null) {
                                    // Centre the tip horizontally under the thanks icon
                                    int xOff = (finalV.getMeasuredWidth() / 2) - (anchorView.getMeasuredWidth() / 2);
                                    int yOff = 0;
                                    // Example: a tip 200px wide over a 40px icon gives xOff 80 and
                                    // realxOff -80, so the tip starts 80px left of the icon and
                                    // their centres line up.
                                    int realxOff = -xOff;
                                    new StringBuilder("AnchorLevelPayListAdapter :: run() xOff = ").append(realxOff).append(" yOff = ").append(yOff);
                                    // An exception from showing is only printed; the flag below is
                                    // still saved, so the tip is not tried again.
                                    try {
                                        AnchorLevelPayListAdapter.this.thanksPopup.showAsDropDown(anchorView, realxOff, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ServiceConfigManager.getInstance(AnchorLevelPayListAdapter.this.context).saveBoolean("live_end_reward_thanks_show", true);
                                }
                            }
                        });
                    }
                }
            }
            // A new listener is set on every bind so it captures this row's item and position; a
            // recycled view would otherwise act for its previous row.
            holdder.thanksIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only an unthanked row sends the request; the tracking call below runs for
                    // every tap that reaches this listener.
                    if (item.isThanks == 0) {
                        if (!(AnchorLevelPayListAdapter.this.activity == null || AnchorLevelPayListAdapter.this.activity.isFinishing() || AnchorLevelPayListAdapter.this.activity.isDestroyed())) {
                            AnchorLevelPayListAdapter.this.activity.showLoading();
                        }
                        HttpManager.getInstance().send(new BroadcastRewardThanksMessage(AnchorLevelPayListAdapter.this.anchorId, item.uid, new AsyncActionCallback() {
                            public void onResult(final int actionCode, final Object obj) {
                                HandlerUtils.getHandler(AnchorLevelPayListAdapter.this.context).post(new Runnable() {
                                    public void run() {
                                        if (!(AnchorLevelPayListAdapter.this.activity == null || AnchorLevelPayListAdapter.this.activity.isFinishing() || AnchorLevelPayListAdapter.this.activity.isDestroyed())) {
                                            AnchorLevelPayListAdapter.this.activity.hideLoading();
                                        }
                                        // Success needs actionCode 1 and a non-null result; any
                                        // other result only hides the loading overlay and leaves
                                        // the row unthanked.
                                        if (AnchorLevelPayListAdapter.this.activity != null && !AnchorLevelPayListAdapter.this.activity.isFinishing() && !AnchorLevelPayListAdapter.this.activity.isDestroyed() && actionCode == 1 && obj != null) {
                                            int i = 0;
                                            // The row is found again by uid, marked thanked and
                                            // the whole list refreshed, which disables its icon;
                                            // the loop returns at the first match.
                                            while (i < AnchorLevelPayListAdapter.this.hotList.size()) {
                                                AnchorLevelGrowthMessage.HotList hotList = AnchorLevelPayListAdapter.this.hotList.get(i);
                                                if (hotList == null || !TextUtils.equals(hotList.uid, item.uid)) {
                                                    i++;
                                                } else {
                                                    hotList.isThanks = 1;
                                                    AnchorLevelPayListAdapter.this.notifyDataSetChanged();
                                                    // The confirmation toast shows only the first time,
                                                    // tracked by the saved
                                                    // live_end_reward_thanks_has_send flag.
                                                    if (!ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("live_end_reward_thanks_has_send", false)) {
                                                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.live_end_reward_list_letter_send, 0);
                                                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("live_end_reward_thanks_has_send", true);
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }));
                    }
                    // Action code 3 is logged with the 1-based position captured when the row was
                    // bound.
                    BroadcastRewardListAct.trackAction(3, AnchorLevelPayListAdapter.this.anchorId, item.uid, position + 1, TextUtils.equals(item.relation, "1") ? 1 : 2);
                }
            });
        }
        return root;
    }

    /**
     * Hides the icon when relation is empty or when the row belongs to the signed-in user
     * (otherUid equals AccountManager's user id). "0" shows the follow image and "1" the following
     * image; any other value leaves the icon as it was.
     */
    public static void bindFollowIcon(ImageView followIcon, String relation, String otherUid) {
        if (relation == null || TextUtils.isEmpty(relation) || !(otherUid == null || TextUtils.isEmpty(otherUid) || !otherUid.equals(AccountManager.getInstance().getUserId()))) {
            followIcon.setVisibility(View.GONE);
        } else if ("0".equals(relation)) {
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.drawable.follow);
        } else if ("1".equals(relation)) {
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.drawable.leaderboard_discover_following_ico);
        }
    }

    /**
     * Caches row views so recycled rows skip findViewById.
     */
    final class ViewHolder {
        public ImageView rankIcon;
        public TextView rankText;
        public RoundImageView avatarImage;
        public RoundImageView verifiedImage;
        public TextView nameText;
        public ImageView levelIcon;
        public TextView contriLabel;
        public TextView contriText;
        public ImageView typeIcon;
        public ImageView followIcon;
        public View followArea;
        public ImageView thanksIcon;
    }
}

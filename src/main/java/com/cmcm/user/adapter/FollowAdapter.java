/*
 * Binds a list of AnchorFriend entries into rows showing avatar, name, level, gender, live badge,
 * follow button and new/old-fan labels, and handles taps on those rows. getView puts the
 * AccountInfo as the tag of the avatar, root and item views and a FollowItemValue on the follow
 * button. onClick reads those tags back and either opens a profile through openAnchorProfile or
 * toggles the follow state through FollowCommonManager. Follow results post to the activity
 * handler, where updateFollowState rewrites the matching entry's ship and the list is redrawn.
 * Callers own the public friends list and the followType, pageType and useFollowIcon switches,
 * which change how rows render and what taps do.
 */
package com.cmcm.user.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.UserUtils;
import com.cmcm.util.UserUtils.FollowType;
import com.cmcm.util.UserUtils.PageType;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FollowAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Public and changed in place: callers fill it, and follow callbacks change entries' ship
     * values before notifyDataSetChanged.
     */
    public List<AnchorFriend> friends = new ArrayList();
    private Activity activity;
    public FollowType followType;
    /**
     * Every follow callback posts its UI work through this handler instead of touching views
     * directly.
     */
    private Handler handler = null;
    /**
     * The live badge is hidden when a row's isLive equals this value; it stays 0 in this class, so
     * only rows with isLive 0 hide the badge.
     */
    private int hiddenStatus = 0;
    public boolean loadingMore = false;
    public PageType pageType;
    public boolean pendingRefresh = false;
    public boolean useFollowIcon;
    // Whether the list already holds a row of label type 1 or 2 (only the first of each keeps it).
    public boolean hasLabelOne;
    public boolean hasLabelTwo;

    public FollowAdapter(Activity cxt) {
        this.activity = cxt;
        this.handler = HandlerUtils.getHandler(this.activity);
    }

    public int getCount() {
        return this.friends.size();
    }

    public Object getItem(int position) {
        return this.friends.get(position);
    }

    public long getItemId(int position) {
        return (long) ((AnchorFriend) this.friends.get(position)).hashCode();
    }

    /**
     * Reuses convertView with its cached FollowViewHolder, or inflates a new row and registers
     * this adapter once as click listener on the root, avatar, item layout and follow button.
     * Later steps can override earlier visibility settings of the follow button, so their order
     * decides what the user sees.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowViewHolder holder;
        View view = convertView;
        AnchorFriend anchor = (AnchorFriend) this.friends.get(position);
        if (view == null) {
            holder = new FollowViewHolder();
            view = LayoutInflater.from(this.activity).inflate(R.layout.following_list, parent, false);
            holder.rootView = view.findViewById(R.id.follow_list_root);
            holder.avatarImage = (RoundImageView) view.findViewById(R.id.following_image);
            holder.rootView.setOnClickListener(this);
            holder.avatarImage.setOnClickListener(this);
            holder.nameText = (TextView) view.findViewById(R.id.following_name);
            holder.liveStatusLayout = (LinearLayout) view.findViewById(R.id.following_live_status);
            holder.levelImage = (ImageView) view.findViewById(R.id.following_level_image);
            holder.followButton = (ImageView) view.findViewById(R.id.following_follow);
            holder.divider = view.findViewById(R.id.follow_divider);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.following_item);
            holder.itemLayout.setOnClickListener(this);
            holder.followButton.setOnClickListener(this);
            holder.genderImage = (ImageView) view.findViewById(R.id.following_gender);
            holder.newLabel = view.findViewById(R.id.layout_new);
            holder.oldLabel = view.findViewById(R.id.layout_old);
            view.setTag(holder);
        } else {
            holder = (FollowViewHolder) view.getTag();
        }
        // Rows whose entry or account info is null are returned without binding, so a recycled
        // view keeps whatever it showed before.
        if (!(holder == null || anchor == null || anchor.accountInfo == null)) {
            // The divider is hidden under the last row and under any row followed by an entry with
            // newFans 2. For example, with newFans [1, 1, 2] the second row gets no divider
            // because the third starts the old-fan group.
            if (position == this.friends.size() - 1 || ((AnchorFriend) this.friends.get(position + 1)).newFans == 2) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.avatarImage.loadImage(anchor.accountInfo.face, R.drawable.default_icon);
            // onClick and openAnchorProfile read these tags back: AccountInfo on the avatar, root
            // and item views, and FollowItemValue on the follow button.
            holder.avatarImage.setTag(anchor.accountInfo);
            holder.avatarImage.setVirefiedImg(anchor.accountInfo.wornBadge);
            // The button is hidden on the signed-in user's own row, and onClick also compares user
            // IDs, so no self-follow request is sent.
            if (TextUtils.equals(AccountManager.getInstance().getUserId(), anchor.accountInfo.userId)) {
                holder.followButton.setVisibility(View.INVISIBLE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
            holder.rootView.setTag(anchor.accountInfo);
            holder.itemLayout.setTag(anchor.accountInfo);
            holder.nameText.setText(anchor.accountInfo.nickname);
            setLevelImage(holder.levelImage, (int) anchor.accountInfo.createTime);
            // Each bind creates a fresh FollowItemValue. onClick toggles its selected flag and
            // passes this same object to the follow request, whose success callback matches it
            // back by userId.
            FollowItemValue itemValue = new FollowItemValue();
            itemValue.selected = isFollowed(anchor.ship);
            itemValue.userId = anchor.accountInfo.userId;
            holder.followButton.setTag(itemValue);
            // Outside the custom-icon following list, UserUtils picks the icon from the followed
            // state. On that list with useFollowIcon set, followed rows hide the button entirely
            // and unfollowed rows show the follow drawable, which overrides the visibility set
            // above.
            if (!this.useFollowIcon || this.followType != FollowType.FOLLOWING) {
                UserUtils.setFollowIcon(holder.followButton, itemValue.selected);
            } else if (itemValue.selected) {
                holder.followButton.setImageResource(R.drawable.icon_list_following);
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setImageResource(R.drawable.follow);
            }
            // "1" selects the male icon, "0" the female one, and any other value hides the gender
            // image.
            if (anchor.accountInfo.sex.equals("1")) {
                holder.genderImage.setVisibility(View.VISIBLE);
                holder.genderImage.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_male);
            } else if (anchor.accountInfo.sex.equals("0")) {
                holder.genderImage.setVisibility(View.VISIBLE);
                holder.genderImage.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_female);
            } else {
                holder.genderImage.setVisibility(View.GONE);
            }
            if (anchor.accountInfo.isLive == this.hiddenStatus) {
                holder.liveStatusLayout.setVisibility(View.GONE);
            } else {
                holder.liveStatusLayout.setVisibility(View.VISIBLE);
            }
            // On the ME_TAG page the follow button and the level are hidden, overriding the
            // settings above; taps there choose an account in openAnchorProfile.
            if (pageType == PageType.ME_TAG) {
                holder.followButton.setVisibility(View.GONE);
                holder.levelImage.setVisibility(View.GONE);
            }
            // New/old-fan labels appear only on the user's own followers page. There newFans 1
            // shows the new label, 2 shows the old label, and any other non-zero value leaves both
            // labels as they were. Every other case hides both labels.
            if (this.followType == FollowType.FOLLOWERS && this.pageType == PageType.ME && anchor.newFans != 0) {
                if (anchor.newFans == 1) {
                    holder.newLabel.setVisibility(View.VISIBLE);
                    holder.oldLabel.setVisibility(View.GONE);
                } else {
                    if (anchor.newFans == 2) {
                        holder.newLabel.setVisibility(View.GONE);
                        holder.oldLabel.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.newLabel.setVisibility(View.GONE);
                holder.oldLabel.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Only ship 1 counts as followed; 0 or any other value does not.
     */
    public static boolean isFollowed(int ship) {
        return ship == 1;
    }

    public static void setLevelImage(ImageView balanceImage, int level) {
        UserUtils.setLevelImage(balanceImage, level);
    }

    /**
     * Reads the AccountInfo tag set in getView. On ME_TAG inside a VideoEditActivity that is not
     * finishing or destroyed, the tapped account becomes that activity's publish account instead
     * of opening a profile. Otherwise the followers and following lists open the profile with
     * different source codes, and any other followType does nothing.
     */
    private void openAnchorProfile(View view) {
        if (view != null) {
            Object obj = view.getTag();
            if (obj != null) {
                AccountInfo accountInfo = (AccountInfo) obj;
                if (this.pageType == PageType.ME_TAG && (this.activity instanceof VideoEditActivity) && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                    ((VideoEditActivity) this.activity).setPublishAccount(accountInfo);
                } else if (this.followType == FollowType.FOLLOWERS) {
                    CalvaTraClient.getInstance().liveInterface.showUserProfile(this.activity, accountInfo.userId, 4, true);
                } else if (this.followType == FollowType.FOLLOWING) {
                    CalvaTraClient.getInstance().liveInterface.showUserProfile(this.activity, accountInfo.userId, 3, true);
                }
            }
        }
    }

    /**
     * Static description of onClick for the click-analytics aspect. It is built once in the static
     * block and wrapped in a JoinPoint on each click.
     */
    private static final JoinPoint.StaticPart clickJoinPoint;
    static {
        Factory factory = new Factory("FollowAdapter.java", FollowAdapter.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.FollowAdapter", "android.view.View", "v", "", "void"), 243);
    }
    /**
     * A follow-button tap requires login, skips the signed-in user's own row and then toggles that
     * row's follow state. Taps on the avatar, item layout or root open the profile instead. The
     * finally block passes the join point to the analytics aspect whether or not the body throws.
     */
    public void onClick(View view) {
        JoinPoint makeJP = Factory.makeJP(clickJoinPoint, this, this, view);
        try {
            int id = view.getId();
            if (id == R.id.following_follow) {
                boolean isLogin = AccountManager.getInstance().isLoggedIn();
                if (!isLogin) {
                    ApplicationDelegate.getDelegate().openLogin(ApplicationDelegate.getContext(), 2, 4);
                } else if (view != null) {
                    Object holder = view.getTag();
                    if (holder != null && (holder instanceof FollowItemValue)) {
                        boolean isMyself = false;
                        if (TextUtils.equals(AccountManager.getInstance().getUserId(), ((FollowItemValue) holder).userId)) {
                            isMyself = true;
                        }
                        if (!isMyself) {
                            // On the user's own followers page each toggle is reported before the
                            // flag flips, so kid 2 means the tap unfollows a followed user and kid
                            // 1 means it follows.
                            if (this.pageType == PageType.ME && this.followType == FollowType.FOLLOWERS) {
                                int kid;
                                BaseTracer baseTracer = new BaseTracerImpl("kewl_40010");
                                String str = "kid";
                                if (((FollowItemValue) holder).selected) {
                                    kid = 2;
                                } else {
                                    kid = 1;
                                }
                                baseTracer.setValue(str, kid);
                                baseTracer.report();
                            }
                            ((FollowItemValue) holder).selected = !((FollowItemValue) holder).selected;
                            if (!(this.activity == null || !(this.activity instanceof BaseActivity))) {
                                ((BaseActivity) this.activity).showLoading();
                            }
                            final FollowItemValue finalHolder = (FollowItemValue) holder;
                            // The same FollowItemValue is sent as the request holder, and
                            // onSuccess compares the returned holder with it by userId before
                            // updating the list.
                            FollowCommonManager.followItemWithType(((FollowItemValue) holder).userId, ((FollowItemValue) holder).selected, (FollowItemValue) holder, new FollowCommonManager.FollowCommonCallBack() {
                                public final void onError() {
                                    // Only the flag is reverted and ship in friends stays
                                    // untouched, so the row keeps its previous icon at the next
                                    // redraw.
                                    FollowAdapter.this.handler.post(new Runnable() {
                                        public final void run() {
                                            finalHolder.selected = !finalHolder.selected;
                                            if (FollowAdapter.this.activity != null && (FollowAdapter.this.activity instanceof BaseActivity)) {
                                                ((BaseActivity) FollowAdapter.this.activity).hideLoading();
                                            }
                                        }
                                    });
                                }

                                public final void onSuccess(Object paramHolder, boolean isSharedShowRed) {
                                    FollowAdapter.this.handler.post(new Runnable() {
                                        public final void run() {
                                            if (FollowAdapter.this.activity != null && (FollowAdapter.this.activity instanceof BaseActivity)) {
                                                ((BaseActivity) FollowAdapter.this.activity).hideLoading();
                                            }
                                        }
                                    });
                                    if (paramHolder != null && (paramHolder instanceof FollowItemValue)) {
                                        final FollowItemValue findUser = (FollowItemValue) paramHolder;
                                        if (findUser.equals(finalHolder)) {
                                            // The list update and notifyDataSetChanged are both
                                            // posted through the handler.
                                            FollowAdapter.this.handler.post(new Runnable() {
                                                public final void run() {
                                                    FollowAdapter.updateFollowState(FollowAdapter.this.friends, findUser);
                                                    FollowAdapter.this.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            // Once the request has started, a follow (not an unfollow) is also
                            // reported with its source and both user IDs.
                            if (((FollowItemValue) holder).selected) {
                                AccountReportUtil.reportFollowWithSource(2, 6, ((FollowItemValue) holder).userId, AccountManager.getInstance().getUserId());
                            }
                        }
                    }
                }
            } else if (id == R.id.following_image || id == R.id.following_item || id == R.id.follow_list_root) {
                openAnchorProfile(view);
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(makeJP);
        }
    }

    /**
     * Applies the same icon rule as getView's custom-icon branch. A followed state shows the
     * following drawable and, with isCustomIcon, hides the button; otherwise the follow drawable
     * is shown. A null view is ignored.
     */
    public static void updateFollowButton(ImageView follow, boolean isShowRed, boolean isCustomIcon) {
        if (follow != null) {
            if (isShowRed) {
                follow.setImageResource(R.drawable.icon_list_following);
                if (isCustomIcon) {
                    follow.setVisibility(View.GONE);
                }
            } else {
                follow.setImageResource(R.drawable.follow);
            }
        }
    }

    /**
     * Sets ship to 1 or 0 from findUser.selected on the first entry whose userId matches, then
     * stops. For example, with two entries for user "a" only the first one changes. Null
     * arguments, null entries and entries without account info are skipped.
     */
    public static void updateFollowState(List<AnchorFriend> friends, FollowItemValue findUser) {
        if (findUser != null && friends != null) {
            for (AnchorFriend friend : friends) {
                if (friend != null && friend.accountInfo != null && TextUtils.equals(friend.accountInfo.userId, findUser.userId)) {
                    if (findUser.selected) {
                        friend.ship = 1;
                    } else {
                        friend.ship = 0;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Holds the cached child views of one row, stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    static final class FollowViewHolder {
        public RoundImageView avatarImage;
        public TextView nameText;
        public LinearLayout liveStatusLayout;
        public ImageView followButton;
        public RelativeLayout itemLayout;
        public View divider;
        public View rootView;
        public ImageView levelImage;
        public ImageView genderImage;
        public View newLabel;
        public View oldLabel;

        private FollowViewHolder() {
        }
    }
}

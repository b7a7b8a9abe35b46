/*
 * Builds the fixed header card of the personal page. It shows follower and following counts with a
 * new-follower badge, an optional invite row, a strip of up to four recent moments, and a
 * non-scrolling three-column grid of ClassifyBo entries. createItemView inflates the layout once,
 * stores its child views in a CardViews tag on the root, and on every call rebinds them from the
 * current account, ConfigManager values and HomePageDataMgr card lists. MomentAdapter feeds the
 * moment strip and ItemsAdapter feeds the grid, and the card keeps both adapters across bindings.
 * onClick opens the matching screens, reports tracking events and resets the stored follower
 * baseline that createItemView compares against.
 */
package com.cmcm.homepage.view.card;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.MyMomentActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.FavorActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.personal.bo.ClassifyBo;
import com.cmcm.user.personal.bo.ClassifyHelper;
import com.cmcm.user.personal.fragment.MyAttributeFragment;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.XRoundRectImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ViewHolder-based BaseCard methods are empty or return null here, so the card is built only
 * through createItemView.
 */
public class PersonalFixedItemCard extends BaseCard implements View.OnClickListener
{
    /**
     * Static switch shared by every instance. While it is false, createItemView hides both the
     * shoot guide and the moment entry whatever the moments list holds. It starts false in the
     * static block, and nothing in this class sets it.
     */
    public static boolean momentsEnabled;
    private static boolean initialized;
    /**
     * Taken from the latest createItemView call and used by the click handlers and adapters.
     * onClick and the moment entry cast it to Activity, so the card must be created with an
     * Activity context or those casts throw.
     */
    Context context;
    /**
     * Copy of at most the first four anchor-page cards. It is rebuilt on every binding and handed
     * to MomentAdapter.
     */
    private ArrayList<CardDataBO> moments;
    private MomentAdapter momentAdapter;
    private ItemsAdapter itemsAdapter;
    private OnCardListener listener;
    
    static {
        PersonalFixedItemCard.momentsEnabled = false;
        PersonalFixedItemCard.initialized = false;
    }
    
    /**
     * Reports one event for the moment section. As createItemView uses it, types is 1 when moments
     * exist and 2 for the empty shoot guide. action is 1 on display, 2 on opening the moment feed
     * and 3 on tapping shoot.
     */
    static void trackMomentEvent(final int n, final int n2) {
        final BaseTracer tracer = new BaseTracerImpl("kewl_prodfile_videomoment");
        tracer.put("types", n);
        tracer.put("action", n2);
        tracer.report();
    }
    
    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n, final Context context, final String s) {
    }
    
    @Override
    public final View createItemView(final int n, View view, final String s, final Context context) {
        this.context = context;
        // The items adapter is created lazily, once per card, and reused on later bindings.
        if (this.itemsAdapter == null) {
            this.itemsAdapter = new ItemsAdapter(this.context);
        }
        // A passed view is reused only when its tag is a CardViews; null or any other view is
        // replaced by a fresh inflation.
        if (view == null || !(view.getTag() instanceof CardViews)) {
            final CardViews views = new CardViews();
            final View inflated = LayoutInflater.from(context).inflate(R.layout.layout_my_attribute_content_new, null);
            views.fansLayout = inflated.findViewById(R.id.personal_fans_layout);
            views.fansCountView = (TextView)inflated.findViewById(R.id.personal_fans_count_tv);
            views.followingLayout = inflated.findViewById(R.id.personal_following_layout);
            views.followingsCountView = (TextView)inflated.findViewById(R.id.personal_followings_count_tv);
            views.followersNewTagView = (TextView)inflated.findViewById(R.id.personal_followers_new_tag_tv);
            views.guideShootLayout = (FrameLayout)inflated.findViewById(R.id.layout_guide_shoot_vid);
            views.myFeedEntryLayout = (FrameLayout)inflated.findViewById(R.id.layout_my_feed_entry);
            views.shotButton = (FrameLayout)inflated.findViewById(R.id.btn_shot);
            views.momentsList = (RecyclerView)inflated.findViewById(R.id.list_moments);
            views.momentsCountView = (TextView)inflated.findViewById(R.id.txt_moments_num);
            views.itemsList = (RecyclerView)inflated.findViewById(R.id.all_item_listv);
            views.inviteRootLayout = (LinearLayout)inflated.findViewById(R.id.invite_root_layout);
            inflated.setTag(views);
            view = inflated;
        }
        // get(n) throws if n is outside the list for key s, so the caller must pass a position
        // from that same list.
        this.cardData = (CardDataBO)HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, s).get(n);
        final CardViews cardViews = (CardViews)view.getTag();
        final AccountInfo d = AccountManager.getInstance().getCurrentAccount();
        // Views are bound only when a current account exists; without one, the view is returned as
        // inflated or as last bound.
        if (cardViews != null && d != null) {
            cardViews.fansLayout.setOnClickListener((View.OnClickListener)this);
            cardViews.followingLayout.setOnClickListener((View.OnClickListener)this);
            cardViews.followersNewTagView.setOnClickListener((View.OnClickListener)this);
            cardViews.inviteRootLayout.setOnClickListener((View.OnClickListener)this);
            // The invite row shows only when the cloud switch is on and the account's showInvite
            // equals 1. Any other value sets it to GONE, so it takes no space.
            if (CloudConfigDefine.isBroadcasterInviteShown() && AccountManager.getInstance().getCurrentAccount().showInvite == 1) {
                cardViews.inviteRootLayout.setVisibility(View.VISIBLE);
            }
            else {
                cardViews.inviteRootLayout.setVisibility(View.GONE);
            }
            final TextView followersNewTagView = cardViews.followersNewTagView;
            // New followers since the stored baseline; the baseline is reset when missing or above the current count.
            int n3;
            if (d != null) {
                final int int1 = ConfigManager.getInstance().getInt("last_followers_tag", -1);
                // A missing value (-1) makes the current follower count the new baseline and no
                // badge is shown.
                if (int1 < 0) {
                    ConfigManager.getInstance().putInt("last_followers_tag", d.followerCount);
                    n3 = 0;
                }
                else {
                    // Example: a baseline of 120 and 135 followers give a badge of 15. A count of
                    // 110 gives -5, which resets the baseline to 110 and hides the badge.
                    n3 = d.followerCount - int1;
                    if (n3 < 0) {
                        ConfigManager.getInstance().putInt("last_followers_tag", d.followerCount);
                        n3 = 0;
                    }
                }
            }
            else {
                n3 = 0;
            }
            // The delta is written on every binding, so the stored value becomes 0 whenever no
            // badge is shown.
            ConfigManager.getInstance().putInt("new_follower_delta_count", n3);
            if (n3 > 0) {
                if (followersNewTagView != null) {
                    followersNewTagView.setVisibility(View.VISIBLE);
                    // Deltas from 1 to 99 read as +n, for example +15. Deltas of 100 or more show
                    // an ellipsis, so the text never exceeds three characters.
                    if (n3 < 100) {
                        followersNewTagView.setText("+".concat(String.valueOf(n3)));
                    }
                    else {
                        followersNewTagView.setText((CharSequence)"...");
                    }
                }
            }
            else if (followersNewTagView != null) {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                followersNewTagView.setVisibility(View.INVISIBLE);
            }
            final Context context2 = this.context;
            // A VideoListActivity host receives message 401 on its handler after each binding.
            if (context2 instanceof VideoListActivity) {
                ((VideoListActivity)context2).handler.sendEmptyMessage(401);
            }
            cardViews.fansCountView.setText((CharSequence)UserUtils.formatCount(d.followerCount));
            cardViews.followingsCountView.setText((CharSequence)UserUtils.formatCount(d.followingCount));
            // Moments come from the home-page list keyed by the current user id and this context's
            // hash, so each hosting context reads its own list.
            final ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), this.context.hashCode()));
            // Example: seven cards give a copy of the first four, and three cards give all three.
            // The new ArrayList copies the elements, so later changes to the manager's list do not
            // reach the adapter.
            if (cards.size() > 4) {
                this.moments = new ArrayList<CardDataBO>(cards.subList(0, 4));
            }
            else {
                this.moments = new ArrayList<CardDataBO>(cards.subList(0, cards.size()));
            }
            // There are three states. When the switch is off, both areas are hidden. When there
            // are no moments, the shoot guide shows only if VideoListActivity.onReplay2() is true.
            // Otherwise the moment strip shows.
            if (!PersonalFixedItemCard.momentsEnabled) {
                cardViews.guideShootLayout.setVisibility(View.GONE);
                cardViews.myFeedEntryLayout.setVisibility(View.GONE);
            }
            else if (this.moments.size() == 0) {
                if (VideoListActivity.onReplay2()) {
                    trackMomentEvent(2, 1);
                    cardViews.guideShootLayout.setVisibility(View.VISIBLE);
                    cardViews.myFeedEntryLayout.setVisibility(View.GONE);
                    cardViews.shotButton.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                        public void onClick(final View view) {
                            trackMomentEvent(2, 3);
                            // The recorder is launched only when the host is a VideoListActivity.
                            if (PersonalFixedItemCard.this.context instanceof VideoListActivity) {
                                ShortVideoRecorderActivity.launchRecorder((VideoListActivity)PersonalFixedItemCard.this.context, 1, 1);
                            }
                        }
                    });
                }
                else {
                    cardViews.guideShootLayout.setVisibility(View.GONE);
                    cardViews.myFeedEntryLayout.setVisibility(View.GONE);
                }
            }
            else {
                trackMomentEvent(1, 1);
                cardViews.guideShootLayout.setVisibility(View.GONE);
                cardViews.myFeedEntryLayout.setVisibility(View.VISIBLE);
                // This listener captures the method's context parameter, which is the same object
                // stored in this.context at the start of the call.
                cardViews.myFeedEntryLayout.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    public void onClick(final View view) {
                        trackMomentEvent(1, 2);
                        MyMomentActivity.launch((Activity)context);
                    }
                });
                // The adapter and horizontal layout manager are attached once per list view; later
                // bindings only swap in the new moment list and refresh.
                if (this.momentAdapter == null) {
                    this.momentAdapter = new MomentAdapter(this.context, this.moments);
                }
                if (cardViews.momentsList.getAdapter() != this.momentAdapter) {
                    cardViews.momentsList.setAdapter(this.momentAdapter);
                    final LinearLayoutManager layout = new LinearLayoutManager(this.context);
                    ((LinearLayoutManager)layout).setOrientation(0);
                    cardViews.momentsList.setLayoutManager(layout);
                }
                // The adapter's list is replaced with this binding's copy and fully refreshed,
                // because the same adapter instance may still hold the previous binding's list.
                final MomentAdapter momentAdapter = this.momentAdapter;
                momentAdapter.moments = this.moments;
                momentAdapter.notifyDataSetChanged();
            }
            // A new ClassifyHelper is built on each binding. Its items list sets the grid's
            // content and its rowCount sets the grid's height.
            final ClassifyHelper classifyHelper = new ClassifyHelper(this.context);
            final ItemsAdapter itemsAdapter = this.itemsAdapter;
            final List<ClassifyBo> items = classifyHelper.items;
            // The previous list is emptied in place before the swap, so the adapter then holds
            // only the new helper's items.
            if (itemsAdapter.classifies != null) {
                itemsAdapter.classifies.clear();
            }
            itemsAdapter.classifies = items;
            // Vertical scrolling is turned off so the grid does not scroll inside the page. Its
            // full height is set explicitly below instead.
            final GridLayoutManager layoutManager = new GridLayoutManager(this.context, 3) {
                public final boolean canScrollVertically() {
                    return false;
                }
            };
            cardViews.itemsList.setLayoutManager(layoutManager);
            cardViews.itemsList.setAdapter(this.itemsAdapter);
            // Width is -1 (MATCH_PARENT). Height is dpToPx(102) multiplied by rowCount: if
            // dpToPx(102) returns 306, two rows give 612 pixels.
            cardViews.itemsList.setLayoutParams(new LinearLayout.LayoutParams(-1, DimenUtils.dpToPx(102.0f) * classifyHelper.rowCount));
        }
        return view;
    }
    
    @Override
    public final RecyclerView.ViewHolder createViewHolder(final ViewGroup viewGroup, final Context context, final String s) {
        return null;
    }
    
    /**
     * Dispatches on the view id. The casts to Activity and the repeated getCurrentAccount() calls
     * rely on an Activity context and a logged-in account.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            default: {
                break;
            }
            case R.id.personal_following_layout: {
                new BaseTracerImpl("kewl_40007").report();
                FavorActivity.startFollowing((Activity)this.context);
                PostALGDataUtil.postFunctionActive(1512);
                break;
            }
            // The fans row and the badge share one path. It opens the followers list and reports
            // the gap when the delta from MyAttributeFragment is positive. It then stores the
            // current follower count as the baseline. Example: baseline 120 and 135 followers
            // report gap 15 and store 135, so the next binding computes 0 and hides the badge.
            case R.id.personal_fans_layout:
            case R.id.personal_followers_new_tag_tv: {
                FavorActivity.startFollowers((Activity)this.context);
                final int newFollowerDeltaCount = MyAttributeFragment.getNewFollowerDeltaCount();
                if (newFollowerDeltaCount > 0) {
                    final BaseTracer tracer = new BaseTracerImpl("kewl_40020");
                    tracer.put("followers", AccountManager.getInstance().getCurrentAccount().followerCount);
                    tracer.put("gap", newFollowerDeltaCount);
                    tracer.report();
                }
                ConfigManager.getInstance().putInt("last_followers_tag", AccountManager.getInstance().getCurrentAccount().followerCount);
                PostALGDataUtil.postFunctionActive(1511);
                break;
            }
            case R.id.invite_root_layout: {
                // The URL is the invite base followed by uid and country_code query parameters,
                // with &host=test appended only in the test environment. country_code is filled
                // from the account's language field.
                final StringBuilder sb = new StringBuilder();
                String s = "";
                if (CommonConflict.isTestEnvironment) {
                    s = "&host=test";
                }
                final String format = String.format("?uid=%s&country_code=%s".concat(s), AccountManager.getInstance().getUserId(), AccountManager.getInstance().getCurrentAccount().language);
                sb.append(MyAttributeFragment.getInviteCodeUrl()).append(format);
                ActivityAct.launchWithTitle((Context)this.context, sb.toString(), "");
                // The invite event reports logs=2 with the fixed string "0" for invitecode and
                // types.
                final BaseTracer tracer = new BaseTracerImpl("kewl_invite_code_taiwan_log");
                tracer.put("logs", 2);
                tracer.putString("userid2", AccountManager.getInstance().getUserId()).putString("invitecode", "0").putString("types", "0").report();
                break;
            }
        }
    }
    
    @Override
    public final void setCardListener(final OnCardListener listener) {
        this.listener = listener;
    }
    
    /**
     * Holds the inflated layout's child views. It is stored as the root's tag, so a recycled root
     * skips the findViewById lookups.
     */
    static final class CardViews
    {
        TextView fansCountView;
        View fansLayout;
        View followingLayout;
        TextView followingsCountView;
        TextView followersNewTagView;
        FrameLayout guideShootLayout;
        FrameLayout myFeedEntryLayout;
        FrameLayout shotButton;
        RecyclerView momentsList;
        TextView momentsCountView;
        RecyclerView itemsList;
        LinearLayout inviteRootLayout;
    }
    
    /**
     * Grid adapter for ClassifyBo entries. Each bound cell carries its entry as the root's tag,
     * and one shared click listener reads that tag back.
     */
    static final class ItemsAdapter extends RecyclerView.Adapter
    {
        Context context;
        List<ClassifyBo> classifies;
        private View.OnClickListener itemClickListener;
        
        public ItemsAdapter(final Context context) {
            this.classifies = new ArrayList<ClassifyBo>();
            // A tap clears the entry's enabled flag and then forwards to the entry's own listener,
            // if it has one. No refresh is requested here, so the red dot follows the new flag
            // only when that cell is bound again.
            this.itemClickListener = (View.OnClickListener)new View.OnClickListener() {
                public void onClick(final View view) {
                    final ClassifyBo classifyBo = (ClassifyBo)view.getTag();
                    classifyBo.enabled = false;
                    if (classifyBo.clickListener != null) {
                        classifyBo.clickListener.onClick(view);
                    }
                }
            };
            this.context = context;
        }
        
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
            final ItemViewHolder holder = (ItemViewHolder)viewHolder;
            final ClassifyBo classifyBo = this.classifies.get(n);
            // An iconRes of 0 renders a placeholder cell: icon and title are hidden and the bottom
            // view is shown. Type 4 is the exception, where the bottom view is hidden too.
            if (classifyBo.iconRes == 0) {
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.bottomView.setVisibility(View.VISIBLE);
                holder.redView.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
                if (classifyBo.type == 4) {
                    holder.bottomView.setVisibility(View.INVISIBLE);
                }
            }
            else {
                holder.imageView.setImageResource(classifyBo.iconRes);
                holder.nameView.setText(classifyBo.title);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                if (classifyBo.showBottom) {
                    holder.bottomView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.bottomView.setVisibility(View.GONE);
                }
                if (classifyBo.enabled) {
                    holder.redView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.redView.setVisibility(View.GONE);
                }
                // For type 4, the bottom view is set to INVISIBLE after showBottom was applied, so
                // its space stays reserved.
                if (classifyBo.type == 4) {
                    holder.bottomView.setVisibility(View.INVISIBLE);
                }
            }
            // This line decides the red dot for every cell, placeholders included, and overrides
            // the branch settings above: the dot shows while enabled is true and is GONE
            // otherwise.
            holder.redView.setVisibility(classifyBo.enabled ? View.VISIBLE : View.GONE);
            // The tag links the cell to its entry for itemClickListener. It is set on every bind
            // because recycled holders move between positions.
            holder.rootView.setTag(classifyBo);
            holder.rootView.setOnClickListener(this.itemClickListener);
        }
        
        /**
         * A null list counts as empty.
         */
        public final int getItemCount() {
            if (this.classifies != null) {
                return this.classifies.size();
            }
            return 0;
        }
        
        public final long getItemId(final int n) {
            return 0L;
        }
        
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int n) {
            return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_mypage_item, (ViewGroup)null));
        }
        
        /**
         * Looks up the cell's views once per holder. The bottom view's id comes from the
         * com.facebook R class rather than the app's R class.
         */
        static final class ItemViewHolder extends RecyclerView.ViewHolder
        {
            public View bottomView;
            public View rootView;
            public TextView redView;
            public TextView nameView;
            public ImageView imageView;
            
            public ItemViewHolder(final View itemView) {
                super(itemView);
                this.bottomView = itemView.findViewById(com.facebook.R.id.bottom);
                this.redView = (TextView)itemView.findViewById(R.id.red);
                this.nameView = (TextView)itemView.findViewById(R.id.name);
                this.imageView = (ImageView)itemView.findViewById(R.id.img);
                this.redView = (TextView)itemView.findViewById(R.id.red);
                this.rootView = itemView;
            }
        }
    }
    
    /**
     * Holds the cover, watermark and video-icon views of one moment cell.
     */
    static final class MomentViewHolder extends RecyclerView.ViewHolder
    {
        private LowMemImageView videoIcon;
        private LowMemImageView watermarkImage;
        private XRoundRectImageView coverImage;
        
        public MomentViewHolder(final View view) {
            super(view);
            this.coverImage = (XRoundRectImageView)view.findViewById(R.id.img_cover);
            this.watermarkImage = (LowMemImageView)view.findViewById(R.id.img_ins_watermark);
            this.videoIcon = (LowMemImageView)view.findViewById(R.id.img_ins_video);
        }
    }
    
    /**
     * Adapter for the horizontal moment strip. createItemView replaces its moments field directly
     * and then calls notifyDataSetChanged.
     */
    static final class MomentAdapter extends RecyclerView.Adapter
    {
        Context context;
        ArrayList<CardDataBO> moments;
        
        public MomentAdapter(final Context context, final ArrayList<CardDataBO> moments) {
            this.context = context;
            this.moments = moments;
        }
        
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
            final MomentViewHolder momentViewHolder = (MomentViewHolder)viewHolder;
            final CardDataBO cardDataBO = this.moments.get(n);
            // Each cover is a square with side (BloodEyeApplication.cachedTime - dpToPx(80)) / 4,
            // recomputed on every bind. Example: 1080 and 240 give 840 / 4 = 210 pixels. The
            // division happens on long values, so the remainder is dropped before the cast to int.
            final int n2 = (int)((BloodEyeApplication.cachedTime - DimenUtils.dpToPx(80.0F)) / 4L);
            final ViewGroup.LayoutParams layoutParams = momentViewHolder.coverImage.getLayoutParams();
            layoutParams.width = n2;
            layoutParams.height = n2;
            momentViewHolder.coverImage.setLayoutParams(layoutParams);
            // Cards whose data is null or not a FeedBO are only resized. Their image, click
            // handler and badge visibility are left as they were.
            if (cardDataBO.data != null && cardDataBO.data instanceof FeedBO) {
                final FeedBO feedBO = (FeedBO)cardDataBO.data;
                String videoUrl;
                // Each listed feed type passes videoUrl to displayImage. Any other type passes an
                // empty string, together with the bg_video drawable.
                switch (feedBO.type) {
                    case INS_IMAGE: {
                        videoUrl = feedBO.videoUrl;
                        break;
                    }
                    case INS_VIDEO: {
                        videoUrl = feedBO.videoUrl;
                        break;
                    }
                    case REPLAY: {
                        videoUrl = feedBO.videoUrl;
                        break;
                    }
                    case SHORT_VIDEO: {
                        videoUrl = feedBO.videoUrl;
                        break;
                    }
                    default: {
                        videoUrl = "";
                        break;
                    }
                }
                momentViewHolder.coverImage.displayImage(videoUrl, R.drawable.bg_video);
                // Tapping any cover opens the full moment screen rather than the single item, so
                // every cell behaves the same.
                momentViewHolder.coverImage.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    public void onClick(final View view) {
                        MyMomentActivity.launch((Activity)MomentAdapter.this.context);
                    }
                });
                // INS_VIDEO shows both the watermark and the video icon, INS_IMAGE shows the
                // watermark only, and every other type shows neither.
                if (feedBO.type == FeedBO.FeedType.INS_VIDEO) {
                    momentViewHolder.watermarkImage.setVisibility(View.VISIBLE);
                    momentViewHolder.videoIcon.setVisibility(View.VISIBLE);
                }
                else if (feedBO.type == FeedBO.FeedType.INS_IMAGE) {
                    momentViewHolder.watermarkImage.setVisibility(View.VISIBLE);
                    momentViewHolder.videoIcon.setVisibility(View.GONE);
                }
                else {
                    momentViewHolder.watermarkImage.setVisibility(View.GONE);
                    momentViewHolder.videoIcon.setVisibility(View.GONE);
                }
            }
        }
        
        /**
         * When the adapter is built through createItemView, the list is a fresh ArrayList assigned
         * before the adapter is created or refreshed.
         */
        public final int getItemCount() {
            return this.moments.size();
        }
        
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int n) {
            return new MomentViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_my_moment, (ViewGroup)null));
        }
    }
}

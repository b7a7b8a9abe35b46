/*
 * Shows the signed-in user's moments as a grid of three cells per row, with an extra "add" cell
 * placed after the cached cards. Pages are requested through VideoListDownloadWrapper, and the
 * result comes back as message 1 on resultHandler. That handler advances the page, rebuilds the
 * adapter from HomePageDataMgr's card cache and, once no more pages remain, may add an Instagram
 * footer and stop pull loading. Feed updates posted on EventBus patch the cached cards in place.
 * The cache key is built from the user id and the activity's hashCode, so the adapter and the
 * activity must use the same activity instance as context.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.FeedBO.FeedType;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.dynamic.view.activity.DynamicDetailActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.instagram.InstagramBindPresenter;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import com.cm.common.common.AsyncActionCallback;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so onEventMainThread only
 * receives events while the activity is alive.
 */
public class MyMomentActivity extends BaseActivity {

    private ActCustomTitleLayout titleLayout;
    private PullToRefreshListView listView;
    LinearLayout footerLayout;
    private MomentAdapter adapter;
    /**
     * Set to true only when the last successful page reported more results; onActivityResult
     * reloads only while it is true.
     */
    private boolean listEnded = false;
    /**
     * One instance serves both page loading and the adapter's player launches, because the adapter
     * receives this same object.
     */
    private VideoListDownloadWrapper videoListWrapper = new VideoListDownloadWrapperImpl();
    /**
     * Page number sent with each request: onClose reloads it from the cache's config version, the
     * handler increments it after each success, and the handler and onRestart compare against it.
     */
    private int page = 1;
    /**
     * True from onClose until resultHandler receives message 1; MomentPullRefreshListener skips
     * loading while it is set, so requests never overlap. A message with any other "what" leaves
     * it set.
     */
    boolean loading;
    private static final String TAG2 = MyMomentActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.act_my_moment);
            EventBus.getDefault().register(this);
            titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
            titleLayout.addTitleBack().addTitleText()
                    .setTitleText(getString(R.string.moment));
            titleLayout.setOnComponentClicked(new MomentTitleClickListener(this));

            listView = (PullToRefreshListView) findViewById(R.id.layout_moments);
            // Only a pull from the end of the list triggers paging; the handler switches this to
            // DISABLED once the server reports no more results.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.setOnRefreshListener(new MomentPullRefreshListener(this));
            // Empty container that stays as the list footer for the activity's whole life; the
            // handler fills it with an Instagram footer and InstagramBindCallback empties it again
            // after a successful bind.
            footerLayout = new LinearLayout(this);
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setBackgroundColor(0);
            ((ListView) listView.getRefreshableView()).addFooterView(footerLayout);
            // The adapter gets this activity as its context, so the cache key it builds from
            // context.hashCode() matches the one the activity builds from hashCode().
            adapter = new MomentAdapter(this, videoListWrapper);
            listView.setAdapter(adapter);
            // Starts the first page load at once, while the adapter already shows whatever cards
            // the cache holds.
            onClose();
    }

    /**
     * Each list row binds three consecutive entries of items; items holds the cached cards
     * followed by addCard, so the add cell is always the last cell.
     */
    static final class MomentAdapter extends BaseAdapter {

        /**
         * Holds the three cells' views for one inflated row, so findViewById runs only when a row
         * is first inflated, not on each rebind.
         */
        public static final class MomentViewHolder{
            private FrameLayout itemLayout0;
            private FrescoImageWarpper coverImage0;
            private LowMemImageView watermarkImage0;
            private LowMemImageView videoBadge0;
            private ImageView likeIcon0;
            private TextView likeCount0;
            private FrameLayout shadowLayout0;
            private ImageView cameraIcon0;
            private TextView addVideoText0;
            private TextView featureText0;

            private FrameLayout itemLayout1;
            private FrescoImageWarpper coverImage1;
            private LowMemImageView watermarkImage1;
            private LowMemImageView videoBadge1;
            private ImageView likeIcon1;
            private TextView likeCount1;
            private FrameLayout shadowLayout1;
            private ImageView cameraIcon1;
            private TextView addVideoText1;
            private TextView featureText1;

            private FrameLayout itemLayout2;
            private FrescoImageWarpper coverImage2;
            private LowMemImageView watermarkImage2;
            private LowMemImageView videoBadge2;
            private ImageView likeIcon2;
            private TextView likeCount2;
            private FrameLayout shadowLayout2;
            private ImageView cameraIcon2;
            private TextView addVideoText2;
            private TextView featureText2;
        }

        private List<CardDataBO> items;
        private Context context;
        /**
         * Marked selected and given a SHORT_VIDEO feed; bindCell treats any selected card as the
         * add cell, which opens the recorder when clicked.
         */
        private CardDataBO addCard;
        /**
         * Written by resultHandler; when false, bindCell hides selected cards instead of drawing
         * the add cell.
         */
        private boolean showEmptyCard;
        private VideoListDownloadWrapper videoListWrapper;

        /**
         * The cached cards are inserted at index 0, ahead of addCard: a cache of [a, b, c, d]
         * gives items [a, b, c, d, add]. A null or empty cache leaves only addCard.
         */
        public MomentAdapter(Context context, VideoListDownloadWrapper videoListWrapper) {
            this.addCard = new CardDataBO();
            this.showEmptyCard = false;
            this.context = context;
            this.videoListWrapper = videoListWrapper;
            // the placeholder card at the end of the list opens the recorder
            this.addCard.selected = true;
            FeedBO addFeed;
            (addFeed = new FeedBO()).type = FeedType.SHORT_VIDEO;
            this.addCard.data = addFeed;
            this.items = new ArrayList();
            this.items.add(this.addCard);
            List cards;
            // This key must match the one built in onEventMainThread, onRestart and onClose, or
            // the adapter would read a different cache entry.
            if ((cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), this.context.hashCode()))) != null && cards.size() > 0) {
                this.items.addAll(0, cards);
            }

        }

        /**
         * Rebuilds items from the cache in the same order as the constructor; callers call
         * notifyDataSetChanged afterwards so the list redraws.
         */
        public final void refresh() {
            this.items.clear();
            this.items.add(this.addCard);
            List cards;
            if ((cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), this.context.hashCode()))) != null && cards.size() > 0) {
                this.items.addAll(0, cards);
            }

        }

        // three cards per row
        public final int getCount() {
            // Rounds up: 7 items give 7 / 3 = 2 with a remainder, so 3 rows; 6 items give exactly
            // 2. The count is never zero, because addCard is always in items.
            return this.items.size() % 3 == 0 ? this.items.size() / 3 : this.items.size() / 3 + 1;
        }

        /**
         * Rows are built in getView straight from items, so getItem and getItemId are not used to
         * look up data.
         */
        public final Object getItem(int position) {
            return null;
        }

        public final long getItemId(int position) {
            return 0L;
        }

        /**
         * Inflates and tags a new row only when there is no recycled view; a recycled row reuses
         * the holder stored in its tag.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_moment, null);
                MomentViewHolder viewHolder = new MomentViewHolder();

                viewHolder.itemLayout0 = (FrameLayout) convertView.findViewById(R.id.layout_item0);
                viewHolder.coverImage0 = (FrescoImageWarpper) convertView.findViewById(R.id.img_cover0);
                viewHolder.watermarkImage0 = (LowMemImageView) convertView.findViewById(R.id.img_ins_watermark0);
                viewHolder.videoBadge0 = (LowMemImageView) convertView.findViewById(R.id.img_ins_video0);
                viewHolder.likeIcon0 = (ImageView) convertView.findViewById(R.id.img_like0);
                viewHolder.likeCount0 = (TextView) convertView.findViewById(R.id.like_num0);
                viewHolder.shadowLayout0 = (FrameLayout) convertView.findViewById(R.id.frame_moment_shadow0);
                viewHolder.cameraIcon0 = (ImageView) convertView.findViewById(R.id.iv_camera0);
                viewHolder.addVideoText0 = (TextView) convertView.findViewById(R.id.tv_addVideo0);
                viewHolder.featureText0 = (TextView) convertView.findViewById(R.id.tv_feature_0);

                viewHolder.itemLayout1 = (FrameLayout) convertView.findViewById(R.id.layout_item1);
                viewHolder.coverImage1 = (FrescoImageWarpper) convertView.findViewById(R.id.img_cover1);
                viewHolder.watermarkImage1 = (LowMemImageView) convertView.findViewById(R.id.img_ins_watermark1);
                viewHolder.videoBadge1 = (LowMemImageView) convertView.findViewById(R.id.img_ins_video1);
                viewHolder.likeIcon1 = (ImageView) convertView.findViewById(R.id.img_like1);
                viewHolder.likeCount1 = (TextView) convertView.findViewById(R.id.like_num1);
                viewHolder.shadowLayout1 = (FrameLayout) convertView.findViewById(R.id.frame_moment_shadow1);
                viewHolder.cameraIcon1 = (ImageView) convertView.findViewById(R.id.iv_camera1);
                viewHolder.addVideoText1 = (TextView) convertView.findViewById(R.id.tv_addVideo1);
                viewHolder.featureText1 = (TextView) convertView.findViewById(R.id.tv_feature_1);

                viewHolder.itemLayout2 = (FrameLayout) convertView.findViewById(R.id.layout_item2);
                viewHolder.coverImage2 = (FrescoImageWarpper) convertView.findViewById(R.id.img_cover2);
                viewHolder.watermarkImage2 = (LowMemImageView) convertView.findViewById(R.id.img_ins_watermark2);
                viewHolder.videoBadge2 = (LowMemImageView) convertView.findViewById(R.id.img_ins_video2);
                viewHolder.likeIcon2 = (ImageView) convertView.findViewById(R.id.img_like2);
                viewHolder.likeCount2 = (TextView) convertView.findViewById(R.id.like_num2);
                viewHolder.shadowLayout2 = (FrameLayout) convertView.findViewById(R.id.frame_moment_shadow2);
                viewHolder.cameraIcon2 = (ImageView) convertView.findViewById(R.id.iv_camera2);
                viewHolder.addVideoText2 = (TextView) convertView.findViewById(R.id.tv_addVideo2);
                viewHolder.featureText2 = (TextView) convertView.findViewById(R.id.tv_feature_2);
                convertView.setTag(viewHolder);
            }

            MomentViewHolder holder = (MomentViewHolder) convertView.getTag();
            // Cell width is cachedTime minus 20dp in pixels, split three ways in long arithmetic,
            // and each cell is 1.2 times as tall as it is wide. For example, 1080 minus 60 is
            // 1020, which gives 340 by 408.
            int cellWidth = (int) ((BloodEyeApplication.cachedTime - DimenUtils.dpToPx(20.0F)) / 3L);
            // One LayoutParams object is set on all three cells, so they always get the same size.
            ViewGroup.LayoutParams layoutParams = holder.itemLayout0.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = (int) ((float) cellWidth * 1.2F);
            holder.itemLayout0.setLayoutParams(layoutParams);
            holder.itemLayout1.setLayoutParams(layoutParams);
            holder.itemLayout2.setLayoutParams(layoutParams);
            // Row p covers indices 3p to 3p+2; indices past the end give null, and bindCell hides
            // those cells. With 7 items, row 2 gets index 6 and two nulls.
            int index = position * 3 + 0;
            CardDataBO card0 = index < this.items.size() ? this.items.get(index) : null;
            ++index;
            CardDataBO card1 = index < this.items.size() ? this.items.get(index) : null;
            ++index;
            CardDataBO card2 = index < this.items.size() ? this.items.get(index) : null;
            bindCell(  card0 , holder.itemLayout0, holder.coverImage0, holder.likeCount0, holder.watermarkImage0, holder.videoBadge0, holder.likeIcon0, holder.shadowLayout0, holder.cameraIcon0, holder.addVideoText0, holder.featureText0);
            bindCell(  card1 , holder.itemLayout1, holder.coverImage1, holder.likeCount1, holder.watermarkImage1, holder.videoBadge1, holder.likeIcon1, holder.shadowLayout1, holder.cameraIcon1, holder.addVideoText1, holder.featureText1);
            bindCell(  card2 , holder.itemLayout2, holder.coverImage2, holder.likeCount2, holder.watermarkImage2, holder.videoBadge2, holder.likeIcon2, holder.shadowLayout2, holder.cameraIcon2, holder.addVideoText2, holder.featureText2);
            return convertView;
        }

        /**
         * Binds one cell: a null card or a non-feed card is hidden, a selected card becomes the
         * add cell or is hidden, and any other card shows its cover, like label and badges and
         * gets a click handler.
         */
        private void bindCell(final CardDataBO data, FrameLayout itemLayout, FrescoImageWarpper coverImage, TextView likeCount, LowMemImageView watermarkImage, LowMemImageView videoBadge, ImageView likeIcon, FrameLayout shadowLayout, ImageView cameraIcon, TextView addVideoText, TextView featureText) {
            if (data != null && data.data != null && data.data instanceof FeedBO) {
                final FeedBO feed = (FeedBO) data.data;
                // Trace source code per type: 1 for SHORT_VIDEO, 2 for INS_IMAGE, 3 for INS_VIDEO;
                // other types report source 0 with an empty vid.
                int source = 0;
                String vid = "";
                if (feed.type == FeedType.INS_IMAGE) {
                    vid = feed.feedId;
                    source = 2;
                } else if (feed.type == FeedType.INS_VIDEO) {
                    vid = feed.feedId;
                    source = 3;
                } else if (feed.type == FeedType.SHORT_VIDEO) {
                    vid = feed.replayVid;
                    source = 1;
                }

                // Sent on every bind, so scrolling back over a row reports its cells again.
                reportVideoTrace(vid, 1, source);
                // INS_IMAGE and REPLAY use videoUrl; INS_VIDEO and SHORT_VIDEO prefer getPlayUrl()
                // and fall back to videoUrl when it is null or empty; other types keep an empty
                // URL.
                String coverUrl = "";
                switch (feed.type) {
                    case INS_IMAGE:
                        coverUrl = feed.videoUrl;
                        break;
                    case INS_VIDEO:
                        coverUrl = feed.getPlayUrl();
                        if (coverUrl == null || coverUrl.isEmpty()) {
                            coverUrl = feed.videoUrl;
                        }
                        break;
                    case REPLAY:
                        coverUrl = feed.videoUrl;
                        break;
                    case SHORT_VIDEO:
                        coverUrl = feed.getPlayUrl();
                        if (coverUrl == null || coverUrl.isEmpty()) {
                            coverUrl = feed.videoUrl;
                        }
                    default:
                        break;
                }

                Uri parse;
                // Three cases: a selected card while showEmptyCard is on becomes the add cell; a
                // selected card otherwise is hidden; any unselected card shows its cover.
                if (data.selected && this.showEmptyCard) {
                    // The add cell shows a fixed app resource image instead of the feed's cover.
                    parse = Uri.parse("res://com.cmcm.live/2131231432");
                    likeCount.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.GONE);
                    shadowLayout.setVisibility(View.GONE);
                    cameraIcon.setVisibility(View.VISIBLE);
                    featureText.setVisibility(View.GONE);
                    addVideoText.setVisibility(View.VISIBLE);
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_profile_action");
                    baseTracer.put("action", 1);
                    baseTracer.report();
                    // Whether the add cell is visible at all depends on
                    // VideoListActivity.onReplay2().
                    if (VideoListActivity.onReplay2()){
                        itemLayout.setVisibility(View.VISIBLE);
                    }else{
                        itemLayout.setVisibility(View.GONE);
                    }
                } else if (data.selected) {
                    // The early return also skips the click listener and the badges, which is fine
                    // because the cell is hidden.
                    itemLayout.setVisibility(View.GONE);
                    return;
                } else {
                    parse = Uri.parse(coverUrl);
                    likeCount.setVisibility(View.VISIBLE);
                    itemLayout.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);
                    shadowLayout.setVisibility(View.VISIBLE);
                    cameraIcon.setVisibility(View.GONE);
                    addVideoText.setVisibility(View.GONE);
                }

                // Runs after both branches above, so isHidden() decides featureText for the add
                // cell too, overriding the GONE set earlier.
                if (feed.isHidden()) {
                    featureText.setVisibility(View.VISIBLE);
                } else {
                    featureText.setVisibility(View.GONE);
                }

                // The drawing cache lets the click handler take a Bitmap of the current cover and
                // pass it to CMVideoPlayerFragment.launch.
                coverImage.setDrawingCacheEnabled(true);
                coverImage.displayImage(parse, null);
                // The add cell keeps its like text hidden; other cells show feed.expireTime in the
                // like-count view.
                if (!data.selected) {
                    likeCount.setText(feed.expireTime + "");
                }

                // A new listener is set on each bind because rows are recycled; it captures this
                // bind's card and feed, so a click always acts on what the cell currently shows.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (data.selected) {
                            ShortVideoRecorderActivity.launchRecorderWithFrom((Activity) MomentAdapter.this.context, 1, 0, "");
                            BaseTracer tracer = new BaseTracerImpl("kewl_profile_action");
                            tracer.put("action", 2);
                            tracer.report();
                        } else {
                            Bitmap cover = coverImage.getDrawingCache();
                            int clickSource = 0;
                            String clickVid = "";
                            Intent intent;
                            // INS_IMAGE opens DynamicDetailActivity for a result, while INS_VIDEO
                            // and SHORT_VIDEO open the player with the short-video form of the
                            // page key. Any other type opens nothing but is still traced.
                            if (feed.type == FeedType.INS_IMAGE) {
                                clickVid = feed.feedId;
                                DynamicDetailActivity.startForResult(MomentAdapter.this.context, feed, HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), MomentAdapter.this.context.hashCode()));
                                clickSource = 2;
                            } else {
                                VideoDataInfo videoInfo;
                                if (feed.type == FeedType.INS_VIDEO) {
                                    clickVid = feed.feedId;
                                    videoInfo = FeedBO.fillVideoInfo(null, feed);
                                    intent = new Intent();
                                    intent.putExtra("extra_dynamic_comment_like", 0);
                                    String videoKey = HomePageDataMgr.toShortVideoKey(HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), MomentAdapter.this.context.hashCode()));
                                    CMVideoPlayerFragment.launch(MomentAdapter.this.context, intent, videoInfo, MomentAdapter.this.videoListWrapper, cover, 29, videoKey, -1, null, null, (byte) 0, (byte) 0);
                                    clickSource = 3;
                                } else if (feed.type == FeedType.SHORT_VIDEO) {
                                    clickVid = feed.replayVid;
                                    videoInfo = FeedBO.fillVideoInfo(null, feed);
                                    intent = new Intent();
                                    intent.putExtra("extra_dynamic_comment_like", 0);
                                    String shortVideoKey = HomePageDataMgr.toShortVideoKey(HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), MomentAdapter.this.context.hashCode()));
                                    CMVideoPlayerFragment.launch(MomentAdapter.this.context, intent, videoInfo, MomentAdapter.this.videoListWrapper, cover, 29, shortVideoKey, -1, null, null, (byte) 0, (byte) 0);
                                    clickSource = 1;
                                }
                            }

                            // Click trace uses action 2; for types with no branch above it reports
                            // an empty vid and source 0.
                            reportVideoTrace(clickVid, 2, clickSource);
                        }

                    }
                });
                // Only reached for cells that are shown, since the hidden add-cell case returned
                // early.
                this.setMediaBadges(feed, watermarkImage, videoBadge);
            } else {
                // A null row slot, a card with no data or a non-feed card leaves the cell hidden.
                itemLayout.setVisibility(View.GONE);
            }

        }

        /**
         * Every branch sets both views, because a recycled cell may still show badges from an
         * earlier card.
         */
        private static void setMediaBadges(FeedBO feed, LowMemImageView watermarkImage, LowMemImageView videoBadge) {
            if (feed.type == FeedType.INS_VIDEO) {
                watermarkImage.setVisibility(View.VISIBLE);
                videoBadge.setVisibility(View.VISIBLE);
            } else if (feed.type == FeedType.INS_IMAGE) {
                watermarkImage.setVisibility(View.VISIBLE);
                videoBadge.setVisibility(View.GONE);
            } else {
                watermarkImage.setVisibility(View.GONE);
                videoBadge.setVisibility(View.GONE);
            }

        }

    }
    /**
     * EventBus calls this on the main thread for each posted FeedBO; it copies the event's like
     * and comment state onto the matching cached card and redraws the list.
     */
    public void onEventMainThread(FeedBO feed) {
        // Events that arrive while the activity is finishing or destroyed, or that carry null, are
        // dropped.
        if (!this.isFinishing() && !this.isDestroyed() && feed != null) {
            List cards;
            if ((cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), this.hashCode()))) != null && !cards.isEmpty()) {
                for(int i = 0; i < cards.size(); ++i) {
                    CardDataBO card;
                    if ((card = (CardDataBO)cards.get(i)) != null && card.data != null && card.data instanceof FeedBO) {
                        FeedBO cached;
                        // TextUtils.equals treats two null ids as equal and does not throw on a
                        // null id.
                        if (TextUtils.equals((cached = (FeedBO)card.data).feedId, feed.feedId)) {
                            cached.sortTime = feed.sortTime;
                            cached.expireTime = feed.expireTime;
                            cached.liked = feed.liked;
                            List comments = cached.comments;
                            List newComments = feed.comments;
                            if (newComments != null && newComments.size() > 0) {
                                // Only the event's first comment is prepended, then the list is
                                // cut to two: cached [a, b] plus event [c] becomes [c, a, b], then
                                // [c, a]. The cached comments list must exist whenever the event
                                // carries comments.
                                comments.add(0, newComments.get(0));
                                // keep only the two newest comments
                                if (comments.size() > 2) {
                                    // Removes from the end down to index 2, so the indices still
                                    // to be removed do not shift.
                                    for(int j = comments.size() - 1; j >= 2; --j) {
                                        comments.remove(j);
                                    }
                                }
                            }

                            List likes = cached.likes;
                            if (feed.liked) {
                                LikeBO like = new LikeBO();
                                boolean alreadyLiked = false;

                                // Uids are compared without regard to case, so a like already
                                // recorded under the same id in different case is not added twice.
                                for(int j = 0; j < likes.size(); ++j) {
                                    if (((LikeBO)likes.get(j)).uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                                        alreadyLiked = true;
                                        break;
                                    }
                                }

                                AccountInfo account = AccountManager.getInstance().getCurrentAccount();
                                // With no current account nothing is added, even though the event
                                // says liked.
                                if (!alreadyLiked && account != null) {
                                    like.uid = account.userId;
                                    like.nickname = account.nickname;
                                    like.face = account.face;
                                    likes.add(0, like);
                                }

                            } else {
                                // Walks backwards so removing one entry does not skip the next;
                                // every like by the current user is removed, not just the first.
                                for(int j = likes.size() - 1; j >= 0; --j) {
                                    if (((LikeBO)likes.get(j)).uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                                        likes.remove(j);
                                    }
                                }
                            }

                            MomentAdapter momentAdapter;
                            // Stops after the first matching card once the adapter exists; while
                            // the adapter is null the loop keeps scanning later cards.
                            if ((momentAdapter = this.adapter) != null) {
                                momentAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Returning to this screen first redraws from the cache. Then, if the cache's config
         * version is ahead of the current page, it starts a reload through onClose, which reads
         * the page from that version again.
         */
        @Override
        protected void onRestart() {
            super.onRestart();
            if (adapter != null) {
                adapter.refresh();
                adapter.notifyDataSetChanged();
            }
            int version = HomePageDataMgr.getInstance().getConfigVersion(HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), hashCode()));
            if (page < version) {
                version++;
                page = version;
                onClose();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * -1 is Activity.RESULT_OK, so the caller of launch always gets OK when this screen
         * closes.
         */
        @Override
        public void finish() {
            setResult(-1);
            super.finish();
        }

        /**
         * Unregisters the EventBus subscription made in onCreate.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
            clearFrescoMemory();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }

        /**
         * Starts a page load: page comes from the cache's config version, the request is sent with
         * resultHandler and the activity's hashCode, and loading stays true until the handler gets
         * message 1.
         */
        final void onClose() {
            page = HomePageDataMgr.getInstance().getConfigVersion(HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), hashCode()));
            videoListWrapper.onPageEvent(resultHandler, page, AccountManager.getInstance().getUserId(), 1, 5, hashCode());
            loading = true;
        }

    /**
     * The source argument is written under "kid", while the "source" field is always 1; action 1
     * means shown and 2 means clicked, as used by bindCell.
     */
    private static void reportVideoTrace(String vid, int action, int source) {
        BaseTracer tracer = new BaseTracerImpl("kewl_profilevideo_list");
        tracer.putString("vid", vid);
        tracer.put("action", action);
        tracer.put("source", 1);
        tracer.put("kid", source);
        tracer.report();
    }

        /**
         * Created with the default constructor while the activity is built on the main thread, so
         * both load results and the Runnables posted by InstagramBindCallback run on the main
         * thread.
         */
        Handler resultHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                // Only message 1 is handled; any other message leaves loading set, which blocks
                // further pull loads.
                if (msg.what == 1) {
                    loading = false;
                    listView.i();
                    VideoListDownloadWrapper.MsgResultInfo info = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                    if (info != null) {
                        final FeedMessage.Result result = (FeedMessage.Result) info.data;
                        if (info.resultCode == 1) {
                            // The add cell appears once the server reports no more results, or on
                            // the first page when there is no data at all, even if more is
                            // reported.
                            adapter.showEmptyCard = !info.hasMore;
                            if (page == 1 && !info.hasData) {
                                adapter.showEmptyCard = true;
                            }
                            // page only advances after a successful result; the failure branch
                            // leaves it unchanged, so the next pull asks for the same page.
                            page++;
                            adapter.refresh();
                            adapter.notifyDataSetChanged();

                            // listEnded ends up true only when the result exists and reports more;
                            // a null result sets it to false.
                            if (result != null && result.hasMore) {
                                listEnded = true;
                            } else {
                                listEnded = false;
                            }

                            // no more pages: show the Instagram footer when needed and stop paging
                            if (result != null && !result.hasMore) {
                                View layout = null;
                                // insExpire 1 shows the token-error footer and 3001 the connect
                                // footer; both buttons show the loading view and start an
                                // Instagram bind. Other values add no footer.
                                if (result.insExpire == 1) {
                                    layout = LayoutInflater.from(MyMomentActivity.this).inflate(R.layout.item_personal_ins_token_error, null);
                                    layout.findViewById(R.id.personal_refresh_ins).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            MyMomentActivity.this.showLoading();
                                            InstagramBindPresenter presenter = new InstagramBindPresenter(MyMomentActivity.this, new InstagramBindCallback(MyMomentActivity.this));
                                            presenter.startBind();
                                        }
                                    });
                                } else if (result.insExpire == 3001) {
                                    layout = LayoutInflater.from(MyMomentActivity.this).inflate(R.layout.layout_my_attribute_footer, null);
                                    layout.findViewById(R.id.personal_connect_ins).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            MyMomentActivity.this.showLoading();
                                            InstagramBindPresenter presenter = new InstagramBindPresenter(MyMomentActivity.this, new InstagramBindCallback(MyMomentActivity.this));
                                            presenter.startBind();
                                        }
                                    });
                                }

                                // The footer is cleared even when no new layout is chosen, so an
                                // earlier Instagram footer does not stay.
                                footerLayout.removeAllViews();
                                if(layout != null){
                                    // An 8dp grey spacer goes above the footer; it is added to
                                    // footerLayout before getLayoutParams is called, because a
                                    // view has no LayoutParams until it is added to a parent.
                                    TextView textView = new TextView(MyMomentActivity.this);
                                    textView.setBackgroundColor(Color.parseColor("#F2F2F2"));
                                    footerLayout.addView(textView);
                                    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = DimenUtils.dpToPx(8.0F);
                                    textView.setLayoutParams(layoutParams);
                                    footerLayout.addView(layout);
                                }
                                // With pulling disabled, no further pages can be requested until
                                // the mode is changed again.
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        } else {
                            // On failure the first-page empty rule still applies, the list redraws
                            // from what it already holds and a network error toast is shown.
                            if (page == 1 && !info.hasData) {
                                adapter.showEmptyCard = true;
                            }
                            adapter.notifyDataSetChanged();
                            ToastUtils.showResId(MyMomentActivity.this, R.string.tips_network_error,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        };


        /**
         * A null activity is ignored; otherwise the screen is started for a result with request
         * code 703.
         */
        public static void launch(Activity activity) {
            if (activity == null) {
                return;
            }
            activity.startActivityForResult(new Intent(activity, MyMomentActivity.class), 703);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Acts only on an OK result while listEnded is true. When the cache is then empty and
            // a child screen with request code 101, 102 or 103 reports "delect_last_data", loading
            // starts again from page 1.
            if (resultCode == RESULT_OK && listEnded) {
                boolean _isEmpty = false;
                ArrayList<CardDataBO> homeCardList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), MyMomentActivity.this.hashCode()));
                _isEmpty = homeCardList == null || homeCardList.isEmpty() || homeCardList.size() <= 0;
                if (_isEmpty) {
                    boolean isDeletedLast = false;
                    // Any other request code leaves isDeletedLast false, so no reload happens.
                    if (requestCode == 101) {
                        isDeletedLast = data.getBooleanExtra("delect_last_data", false);
                    } else if (requestCode == 102) {
                        isDeletedLast = data.getBooleanExtra("delect_last_data", false);
                    } else if (requestCode == 103) {
                        isDeletedLast = data.getBooleanExtra("delect_last_data", false);
                    }
                    if (isDeletedLast) {
                        page = 1;
                        onClose();
                    }
                }
            }
        }

    /**
     * Forwards title bar clicks; component ids other than 2 are ignored.
     */
    static final class MomentTitleClickListener implements
         ActCustomTitleLayout.OnComponentClicked {
        final MyMomentActivity activity;

        MomentTitleClickListener(MyMomentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onComponentClick(byte id) {
            // 2: back button
            if (id == 2) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Connects the pull-to-refresh list to onClose; a does nothing and b starts a load.
     */
    static final class MomentPullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
         final MyMomentActivity activity;

         MomentPullRefreshListener(MyMomentActivity activity) {
            this.activity = activity;
        }

         @Override
         public final void a(
             PullToRefreshBase<ListView> listViewPullToRefreshBase) {
         }

         @Override
         public final void b(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            // Skips the pull while a request is in flight, so a second request cannot start before
            // resultHandler clears loading.
            if (!activity.loading) {
                activity.onClose();
            }
         }
    }

    /**
     * Receives the Instagram bind result and applies it on the main thread through resultHandler.
     */
    static final class InstagramBindCallback implements AsyncActionCallback {
        final MyMomentActivity activity;

        InstagramBindCallback(MyMomentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onResult(final int resultCode, Object resultObject) {
            // onResult may be called on any thread, so the view work is posted to resultHandler,
            // which runs on the main thread.
            activity.resultHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // resultCode 2 is a failure and only hides the loading view and shows a toast;
                    // resultCode 1 clears the Instagram footer and reloads through onClose. Any
                    // other code leaves the loading view shown.
                    if (resultCode == 2) {
                        activity.hideLoading();
                        MyMomentActivity.showToastRes(R.string.connect_failure);
                    } else if (resultCode == 1) {
                        activity.hideLoading();
                        activity.footerLayout.removeAllViews();
                        activity.onClose();
                    }
                }
            });
        }
    }
}

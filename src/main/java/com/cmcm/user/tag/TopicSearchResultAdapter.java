/*
 * Shows topic search results as a RecyclerView grid of video tiles, read live from the shared
 * HomePageDataMgr card list for card type "7". Item count, view type, binding and grid span size
 * each query that list at call time. The adapter keeps no copy of its own, so onDataChanged only
 * has to redraw everything. Tiles load a cover image and a badge image asynchronously and report
 * taps through the inherited listener. Any other view type gets a footer whose text follows
 * loadState.
 */
package com.cmcm.user.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;
import com.live.royal.R;

import java.util.ArrayList;

public class TopicSearchResultAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private static final int SELECTED_ITEM = 1;
    private static final int GRID_ITEM = 2;
    private Context context;
    private HomePageDataMgr dataMgr;
    private String keyword;
    String cardType;
    private LayoutInflater inflater;
    // 0: loading, 1: no more data, 2: network error
    int loadState = 0;

    public TopicSearchResultAdapter(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
        dataMgr = HomePageDataMgr.getInstance();
        inflater = LayoutInflater.from(this.context);
        // Every lookup below uses this card type against the HOME_PAGE data set, so changing it
        // changes which cards the adapter shows.
        cardType = "7";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only GRID_ITEM gets a video tile; any other type, SELECTED_ITEM included, is given the
        // load-more footer layout.
        if (viewType == GRID_ITEM) {
            View convertView = inflater.inflate(R.layout.item_video_talent, null);
            ViewGroup.LayoutParams layoutParam = convertView.getLayoutParams();
            if (layoutParam == null) {
                layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Tile height is half of the screen width less 27 dp, plus 0.5, scaled by 1.33 and
            // truncated. For example, if the width less 27 dp is 1000 px, the height is (500 +
            // 0.5) × 1.33 = 665 px.
            layoutParam.height = (int) (((DimenUtils.getScreenWidth() - DimenUtils.dp2px(27.0F)) / 2 + 0.5f) * 1.33f);
            convertView.setLayoutParams(layoutParam);
            return new VideoViewHolder(convertView);
        } else {
            View convertView = inflater.inflate(R.layout.item_video_info_lat_loadmore, null);
            return new LoadMoreViewHolder(convertView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // States 1 and 2 hide the spinner area with INVISIBLE, which keeps its space, and show
            // only the message; any other value counts as loading.
            if (loadState == 1) {
                loadMoreViewHolder.stateText.setText(R.string.video_list_end_no_more);
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.INVISIBLE);
            } else if (loadState == 2) {
                loadMoreViewHolder.stateText.setText(R.string.tips_connection_error);
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.INVISIBLE);
            } else {
                loadMoreViewHolder.stateText.setText(R.string.video_list_end_loading);
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
            }

            return;
        }
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // The position indexes straight into the shared card list, which must still match
            // getItemCount, and only the card's first video is bound.
            CardDataBO cardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,cardType).get(position);
            final VideoDataInfo videoInfo = cardDataBO.videos.get(0);
            ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
            urlData.url = BaseCard.getVideoTitle(videoInfo);
            urlData.kind = position + 1;
            urlData.startTime = System.currentTimeMillis();
            videoHolder.shotImage.loadImage(urlData, new AsyncActionCallback() {
                @Override
                public final void onResult(int errId, Object obj) {

                }
            });
            // The click reads the image view's capture at tap time and passes it on with the video
            // and the bound position; nothing is sent when no listener is set.
            videoHolder.shotImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap bitmap = ((ListAnimImageView) v).getCapture();
                    if (listener != null)
                        listener.onVideoSelected(videoInfo, bitmap, position);
                }
            });

            videoHolder.watchNumView.setVideoDataInfo(videoInfo);
            videoHolder.userName.setText(videoInfo.uname);
            if(TextUtils.isEmpty(videoInfo.title)){
                videoHolder.videoDesc.setVisibility(View.GONE);
            }else{
                videoHolder.videoDesc.setVisibility(View.VISIBLE);
                videoHolder.videoDesc.setText(videoInfo.title);
            }
            // The badge URL is stored as the view's tag before loading, so a callback that arrives
            // after the holder was rebound to another video sees a different tag and is ignored.
            videoHolder.verifyImage.setTag(videoInfo.wornBadgeDefault);
            Commons.loadImage(videoInfo.wornBadgeDefault, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String url, View cacheView, Bitmap bitmap) {
                    if (!url.equals(videoHolder.verifyImage.getTag())) {
                        return;
                    }
                    // A null bitmap, or a URL that differs from this video's badge, hides the
                    // badge, just as a failed load does.
                    if (null != bitmap && url.equals(videoInfo.wornBadgeDefault)) {
                        videoHolder.verifyImage.setVisibility(View.VISIBLE);
                        videoHolder.verifyImage.setImageBitmap(bitmap);
                    } else {
                        videoHolder.verifyImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFailed(String imageUrl, View cacheView, FailReason errType) {
                    videoHolder.verifyImage.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count covers only cards and adds no extra footer position, so a footer appears only
        // for a card whose selected flag is set.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,cardType).size();
    }

    @Override
    public int getItemViewType(int position) {
        // Selected cards map to SELECTED_ITEM, which onCreateViewHolder turns into the footer
        // layout.
        if (HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,cardType).get(position).selected) {
            return SELECTED_ITEM;
        } else {
            return GRID_ITEM;
        }
    }

    @Override
    public final void onDataChanged() {
        // Called through the DataChanged interface; because every read goes to the manager, a full
        // refresh is enough to pick up the new list.
        notifyDataSetChanged();
    }

    final class VideoViewHolder extends RecyclerView.ViewHolder {
        ListAnimImageView shotImage;
        VideoWatchNumView watchNumView;
        ImageView verifyImage;
        TextView userName;
        TextView videoDesc;

        public VideoViewHolder(View itemView) {
            super(itemView);
            shotImage = itemView.findViewById(R.id.img_video_shot);
            watchNumView = (VideoWatchNumView) itemView.findViewById(R.id.num_view);
            verifyImage = itemView.findViewById(R.id.verify_img);
            userName = itemView.findViewById(R.id.user_name_tv);
            videoDesc = itemView.findViewById(R.id.video_desc_tv);
        }
    }

    final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        TextView stateText;
        LinearLayout loadMoreLayout;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            stateText = itemView.findViewById(R.id.txt_loading_state);
            loadMoreLayout = itemView.findViewById(R.id.img_load_more);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes are set only when a GridLayoutManager is attached; other managers keep their
        // defaults.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, cardType);
                    // A card whose index is 1 takes one span and any other card takes two, so
                    // index 1 gives 1 and index 3 gives 2; a position past the end of the list
                    // gets one span.
                    return position < cards.size() ? (cards.get(position).index == 1 ? 1 : 2) : 1;
                }
            });
        }
    }
}

/*
 * Base for the cards a list adapter uses. Each subclass builds its ViewHolder or item view and
 * binds the data for a position, and CardFactory or CardFactoryImpl picks the subclass from a
 * CardType. Each instance carries public listeners, a handler, the layout type and style bytes and
 * the bound CardDataBO, all set by callers. Static helpers record where a card's item sits in
 * HomePageDataMgr and build a display title with fallbacks. Static fields fix shared card sizes
 * from the screen width.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.torrovex.tasksystem.banner.BannerItemData;

public abstract class BaseCard implements ICardConfig {
    public OnCardListener cardListener;
    public OnVideoCardListener videoCardListener;
    public Handler handler;
    /**
     * Computed once when the class loads: screen width less 3dp, halved, plus 0.5 before the int
     * cast. For example, a difference of 1070 gives 535.
     */
    public static final int cardHalfWidth = (int) ((DimenUtils.getScreenWidth() - DimenUtils.dpToPx(3.0F)) / 2 + 0.5F);
    /**
     * Same pattern over thirds with 4dp taken off; a difference of 1068 gives 356.
     */
    public static final int cardThirdWidth = (int) ((DimenUtils.getScreenWidth() - DimenUtils.dpToPx(4.0F)) / 3 + 0.5F);
    /**
     * Screen width less 15dp, halved, plus 0.5, then scaled by 1.33 and cut to int. A difference
     * of 1040 gives 520.5 × 1.33 = 692.265, stored as 692.
     */
    public static final int cardAspectHeight = (int) (((DimenUtils.getScreenWidth() - DimenUtils.dpToPx(15.0F)) / 2 + 0.5F) * 1.33F);
    /**
     * This byte and layoutStyle are written together by setLayoutTypes.
     */
    public byte layoutType;
    public byte layoutStyle;
    public CardDataBO cardData = null;

    public void setCardListener(OnCardListener onCardListener) {
        this.cardListener = onCardListener;
    }

    public BaseCard() {

    }

    /**
     * 记录卡片数据的位置
     *
     * @param tabType  tab标识
     * @param cardData 卡片数据
     * @param position 位置
     */
    public static void recordCardItem(String tabType, CardDataBO cardData, int position) {
        // Records one id per card, checked in this order: the first video's vid when the video
        // list is non-empty, then the feedId of FeedBO data, then the id of BannerItemData on a
        // card whose index is 1061. A non-empty list whose first entry is null records nothing and
        // does not fall back to the other cases. Null cardData also records nothing.
        if (cardData != null && cardData.videos != null && cardData.videos.size() > 0) {
            VideoDataInfo videoDataInfo = cardData.videos.get(0);
            if (videoDataInfo != null) {
                HomePageDataMgr.getInstance().setVideoPosition(tabType, videoDataInfo.vid, position);
            }
        } else if (cardData != null && cardData.data != null && cardData.data instanceof FeedBO) {
            FeedBO feedBO = (FeedBO) cardData.data;
            HomePageDataMgr.getInstance().setVideoPosition(tabType, feedBO.feedId, position);
        } else if (cardData != null && cardData.index == 1061 && cardData.data instanceof BannerItemData) {
            BannerItemData bannerItemData = (BannerItemData) cardData.data;
            HomePageDataMgr.getInstance().setVideoPosition(tabType, bannerItemData.id, position);
        }
    }

    public final void setLayoutTypes(byte layoutType, byte layoutStyle) {
        this.layoutType = layoutType;
        this.layoutStyle = layoutStyle;
    }

    /**
     * 请在子类中创建 ViewHolder
     *
     * @param parent  the view groups
     * @param context Activity context
     */
    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String tabType);

    /**
     * 创建 View
     *
     * @param position    position within data set
     * @param convertView convertView to use
     * @param context     Activity context, maybe use for creating view
     */
    public abstract View createItemView(int position, View convertView, String tabType, Context context);

    /**
     * 绑定数据
     *
     * @param holder     保存的Item Views
     * @param position   position within data set
     * @param context    context, maybe convert view
     * @param tabType    tabType
     */
    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String tabType);

    /**
     * The default listener always reports the page as showing. Callers can replace it or set it to
     * null, and isPageShown counts null as shown too.
     */
    public PageShowListener pageShowListener = new PageShowListener() {
        @Override
        public boolean isPageShowing() {
            return true;
        }
    };

    public final boolean isPageShown() {
        return pageShowListener == null || pageShowListener.isPageShowing();
    }

    /**
     * Tries videoCapture, then smallCover, then uface, and takes the first non-empty one. Null
     * info, or all three empty, gives an empty string.
     */
    public static String getVideoTitle(VideoDataInfo info) {
        if (info == null) {
            return "";
        }

        String title = info.videoCapture;
        if (TextUtils.isEmpty(title)) {
            title = info.smallCover;
        }

        if (TextUtils.isEmpty(title)) {
            title = info.uface;
        }

        return orEmpty(title);
    }

    /**
     * Null and empty both come back as the empty string, so callers never get null.
     */
    public static String orEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**NOTE:这里明确指出，Card类的2个作用:
     *   1、初始化ViewHolder
     *   2、绑定数据到View上
     */

    /**
     * 通过CardType 创建卡片 实例 {@link CardFactory}
     */
    public enum CardType {
        /**
         * Each constant has a case in CardFactoryImpl.getCard or CardFactory.getCard. A constant
         * added without one reaches CardFactory's default branch.
         */
        CARD_VIDEO_LAST,
        CARD_VIDEO_FEATURE,
        CARD_VIDEO_FOLLOW,
        CARD_VIDEO_NEARBY,
        CARD_VIDEO_NEW,
        CARD_INS_IMG,
        CARD_INS_VIDEO,
        CARD_FEED_REPLAY,
        CARD_FEED_TOP_ITEM,
        CARD_PERSONAL_FIXED_ITEM,
        CARD_PERSONAL_INS_TOKEN_ERROR,
        CARD_PERSONAL_INS_NOT_BIND,
        CARD_PERSONAL_INS_EMPTY,
        CARD_PERSONAL_LIVING_ITEM,
        CARD_PERSONAL_FOOTPRINT_ITEM,
        CARD_PERSONAL_EMPTY_ITEM,
        CARD_BANNER_ITEM,
        CARD_NEARBY_LOCATION_ITEM,
        CARD_PERSONAL_GROUP_ITEM,
        CARD_VIDEO_GAME,
        CARD_FOLLOW_SHORT_VIDEO,
        CARD_PERSONAL_SHORT_VIDEO,
        CARD_ANCHOR_SHORT_VIDEO,
        CARD_HEADER_SELECT_ITEM,
        CARD_VIDEO_SHORT,
        CARD_PERSONAL_INFORMATION_ITEM,
        CARD_UPLOAD_SHORT_VIDEO,
        CARD_FEATURE_SUB_TAG_ITEM,
        CARD_PROFILE_FEED_ITEM,
        CARD_GLOBAL_ITEM,
        CARD_PERSONAL_TOP_FANS_ITEM,
        CARD_FOLLOW_HEAD_SUB_ITEM,
        CARD_VIDEO_GENDER_OR_TALENT,
        CARD_VIDEO_GLOBAL_COUNTRY,
        CARD_SHORT_ACTIVITY_HEADER,
        CARD_FEATURE_OPERATION,
        CARD_GLOBAL_HEAD,
        CARD_PLAYGROUND_VIDEO,
        CARD_SEARCH_GLOBAL,
        CARD_SEARCH_GAME,
        CARD_SEARCH_COMMON,//搜索结果页
        CARD_SEARCH_INTEREST,//搜索用户兴趣标签页
        CARD_SEARCH_TITLE_ITEM,
        CARD_GAME_OPERATION_ITEM,
        CARD_FOLLOW_HEAD_ITEM,
        CARD_FOLLOW_TOPIC_FLOW_ITEM,
        CARD_FOLLOW_TOPIC_VIDEO_ITEM,
        CARD_FOLLOW_TITLE_ITEM,
        CARD_HEADER_SELECT_DIMENSION_ITEM,
        CARD_PLAYGROUND_GAME_NORMAL_CARD,
        CARD_PLAYGROUND_GAME_HEIGHT_CARD,
        CARD_PLAYGROUND_GAME_TITLE_CARD,
        CARD_SEVEN_VCALL,
        CARD_PK,
        CARD_UNDEFINED_TYPE_CARD,
        CARD_REPLAY_END_VIDEO_ITEM,
        CARD_SOCIAL_PK_VIDEO,
        CARD_SOCIAL_BEAM_VIDEO,
        CARD_SOCIAL_TITLE_ITEM,
        CARD_SOCIAL_PLAYGROUND_ITEM,
        CARD_SEARCH_TOPIC_FLOW_ITEM,
        CARD_RECOMMEND_LIVE,
        CARD_FOLLOW_EMPTY_LIVE,
        CARD_WORLD_LEADERBOARD,
        CARD_WORLD_TWS_HEAD,
        CARD_WORLD_TWS_BOTTOM,
        CARD_WORLD_AROUND,
        CARD_WORLD_TITLE,
        CARD_GROUP_VIDEO,
        CARD_GROUP_BANNER,
        CARD_FEATURE_GAME_BANNER,
        CARD_AUDIO_ITEM;
    }

    public static class Source {

    }
}

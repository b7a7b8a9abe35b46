/*
 * Inflates a header of three video cards and turns a tap on a card into a player launch plus an
 * analytics swipe record. Outside code fills the public videoList, download wrapper, source and
 * from types, and the views exposed as fields; loadVideoImage loads one card's thumbnail. A click
 * maps card one, two or three to list index 0, 1 or 2, launches CMVideoPlayerFragment with that
 * card's captured image, then reports the 1-based position through PostALGDataUtil. Thumbnails
 * load as visible according to the replaceable PageShowListener.
 */
package com.cmcm.user.World.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.PageShowListener;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ListAnimImageView;

import java.util.ArrayList;

public class WorldStarView extends FrameLayout implements View.OnClickListener {

    /**
     * Read by onClick at indices 0 to 2; null or empty makes every click a no-op, and a shorter
     * list disables the cards past its end.
     */
    public ArrayList<VideoDataInfo> videoList;
    public FrameLayout firstCard;
    public ListAnimImageView firstVideoImage;
    public RelativeLayout firstNumFlag;
    public FrescoImageWarpper firstFlagImage;
    public TextView firstFlagText;

    public TextView aroundItemDesc;

    public FrameLayout secondCard;
    public ListAnimImageView secondVideoImage;
    public RelativeLayout secondNumFlag;
    public TextView secondFlagText;
    public FrescoImageWarpper secondFlagImage;

    public FrameLayout thirdCard;
    public ListAnimImageView thirdVideoImage;
    public RelativeLayout thirdNumFlag;
    public FrescoImageWarpper thirdFlagImage;
    public TextView thirdFlagText;

    public TextView firstName, secondName, thirdName;

    public VideoListDownloadWrapper downloadWrapper;

    /**
     * Together with fromType, this is forwarded as the last two arguments of every player launch;
     * nothing in this class reads them otherwise.
     */
    public byte sourceType;

    public byte fromType;
    private PostALGDataUtil algDataUtil = new PostALGDataUtil();

    private Context context;

    public WorldStarView(@NonNull Context context) {
        super(context);
        this.context = context;
        // Passing this as root attaches the layout to this FrameLayout, so root is the view itself
        // and every lookup below searches its children.
        View root = LayoutInflater.from(context).inflate(R.layout.item_world_star_head, this);
        firstVideoImage = (ListAnimImageView) root.findViewById(R.id.img_video_shot_first);
        firstNumFlag = (RelativeLayout) root.findViewById(R.id.num_view_flag_first);
        firstFlagImage = (FrescoImageWarpper) root.findViewById(R.id.flag_img_first);
        firstFlagText = (TextView) root.findViewById(R.id.flag_text_first);

        aroundItemDesc = (TextView)root.findViewById(R.id.around_item_desc);

        firstName = (TextView) root.findViewById(R.id.around_item_name_first);

        secondVideoImage = (ListAnimImageView) root.findViewById(R.id.img_video_shot_second);
        secondNumFlag = (RelativeLayout) root.findViewById(R.id.num_view_flag_second);
        secondFlagText = (TextView) root.findViewById(R.id.flag_text_second);
        secondFlagImage = (FrescoImageWarpper) root.findViewById(R.id.flag_img_second);

        secondName = (TextView) root.findViewById(R.id.around_item_name_second);

        thirdVideoImage = (ListAnimImageView) root.findViewById(R.id.img_video_shot_third);
        thirdNumFlag = (RelativeLayout) root.findViewById(R.id.num_view_flag_third);
        thirdFlagImage = (FrescoImageWarpper) root.findViewById(R.id.flag_img_third);
        thirdFlagText = (TextView) root.findViewById(R.id.flag_text_third);

        thirdName = (TextView) root.findViewById(R.id.around_item_name_third);

        firstCard = (FrameLayout) root.findViewById(R.id.card_first);
        secondCard = (FrameLayout) root.findViewById(R.id.card_second);
        thirdCard = (FrameLayout) root.findViewById(R.id.card_third);

        // All three cards share this view as listener, and onClick tells them apart by view id.
        firstCard.setOnClickListener(this);
        secondCard.setOnClickListener(this);
        thirdCard.setOnClickListener(this);

    }

    /**
     * Turns on retry after failure and builds a UrlData whose url comes from
     * BaseCard.getVideoTitle and whose startTime is now. It then sets the page visibility on the
     * image view before asking it to load.
     */
    public final void loadVideoImage(ListAnimImageView targetView, VideoDataInfo videoDataInfo) {
        targetView.setRetryAfterFailed(true);
        ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
        urlData.url = BaseCard.getVideoTitle(videoDataInfo);
        urlData.startTime = System.currentTimeMillis();
        targetView.setIsVisibleToUser(isPageVisible());
        targetView.loadImage(urlData, null);
    }

    /**
     * Sets width and height both to paramsSize. A view without params gets fresh ones whose
     * MATCH_PARENT and WRAP_CONTENT are overwritten at once, so 200 gives a 200 by 200 box either
     * way.
     */
    public static void setSquareSize(View view, int paramsSize) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        params.height = paramsSize;
        params.width = paramsSize;
        view.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Without a list no card can map to a video, so the click is ignored before any id check.
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        // i holds the tapped card's 1-based position; it stays 0 when the id matches none of the
        // three cards, and then nothing is launched or reported.
        int i = 0;
        VideoDataInfo dataInfo = null;
        if (v.getId() == R.id.card_first) {
            if (videoList.get(0) == null) {
                return;
            }
            dataInfo = videoList.get(0);
            i = 1;
            CMVideoPlayerFragment.launch(context, null, videoList.get(0), downloadWrapper, firstVideoImage.getCapture(), 72, null, -1, null, null, sourceType, fromType);

        } else if (v.getId() == R.id.card_second) {
            // The size check comes first, so with a list of one video a tap on the second card is
            // ignored instead of throwing.
            if (videoList.size() < 2 || videoList.get(1) == null) {
                return;
            }
            dataInfo = videoList.get(1);
            i = 2;
            CMVideoPlayerFragment.launch(context, null, videoList.get(1), downloadWrapper, secondVideoImage.getCapture(), 72, null, -1, null, null, sourceType, fromType);

        } else if (v.getId() == R.id.card_third) {
            if (videoList.size() < 3 || videoList.get(2) == null) {
                return;
            }
            dataInfo = videoList.get(2);
            i = 3;
            CMVideoPlayerFragment.launch(context, null, videoList.get(2), downloadWrapper, thirdVideoImage.getCapture(), 72, null, -1, null, null, sourceType, fromType);

        }

        // Reached only after a launch. i is sent as the position, so a tap on the third card
        // reports 3, with the item type resolved from that video entry.
        if (i > 0 && dataInfo != null) {
            byte resourceType = PostALGDataUtil.resolveItemType(dataInfo, (byte) 0);
            algDataUtil.addSwipeData("WorldStarView", 106, dataInfo.vid, dataInfo.userId,
                    (short) i, (byte) 3,
                    PostALGDataUtil.getV(dataInfo), PostALGDataUtil.getC(dataInfo), resourceType
                    ,(byte) 2);
        }
    }

    /**
     * 视图的可见性状态
     */
    public PageShowListener pageShowListener = new PageShowListener() {
        @Override
        public final boolean isPageShowing() {
            return true;
        }
    };

    /**
     * null is accepted, and isPageVisible then treats the page as visible.
     */
    public void setPageShowListener(PageShowListener listener) {
        pageShowListener = listener;
    }

    private boolean isPageVisible() {
        return pageShowListener == null || pageShowListener.isPageShowing();
    }
}

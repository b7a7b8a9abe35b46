/*
 * Shows an operation banner from a BannerItemData payload: an image, an optional border overlay
 * and an optional title bar. bindViewHolder looks up the card by position and reads the holder
 * from the view's tag. It binds those views, sends an exposure report and attaches a click
 * listener. A click notifies operationClickListener, navigates through OperationGotoAdapter, and
 * sends click reports when the banner has an id. recordCardItem runs for every in-range position,
 * even when nothing was bound.
 */
package com.cmcm.homepage.view.card;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.OperationGotoAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.torrovex.tasksystem.banner.BannerItemData;

public class VideoFeatureOperationCard extends BaseCard {
    /**
     * Read at click time and may be null, in which case only the navigation and the reports run.
     */
    public OnOperationClick operationClickListener;
    @Override
    public View createItemView(int viewType, View convertView, String csource, Context context) {
        // This card builds no view through this path; createViewHolder inflates the layout
        // instead.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String tag) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_operation_feature, parent, false);
        convertView.setTag(R.id.card_id, this);
        return new VideoFeatureOperationCardHolder(convertView);
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, final Context context, final String csource) {
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, csource).size();
        // Positions outside 0..count-1 return before any binding or recording.
        if (position < 0 || position > count - 1) {
            return;
        }
        final CardDataBO cardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, csource).get(position);

        final View convertView = holder.itemView;

        Object viewHolder = convertView.getTag();
        if (viewHolder != null && viewHolder instanceof VideoFeatureOperationCardHolder) {
            final VideoFeatureOperationCardHolder vf = (VideoFeatureOperationCardHolder)viewHolder;

            this.cardData = cardData;
            // Payloads that are not BannerItemData leave the view unbound and set no click
            // listener.
            if (cardData.data != null && cardData.data instanceof BannerItemData) {
                final BannerItemData data = (BannerItemData)cardData.data;
                String imgPath = data.img;
                // An empty image path starts no load.
                if (!TextUtils.isEmpty(imgPath)) {
                    vf.videoShotImg.setIsVisibleToUser(isPageShown());
                    vf.videoShotImg.loadUri(Uri.parse(imgPath), null);
                }

                // The border overlay and the bottom title bar are each shown only when their field
                // is non-empty.
                if (!TextUtils.isEmpty(data.officialLiveBorder)) {
                    vf.officialBgImg.setVisibility(View.VISIBLE);
                    vf.officialBgImg.loadImage(data.officialLiveBorder, 0);
                } else {
                    vf.officialBgImg.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(data.officialLiveTitle)) {
                    vf.bottomLayout.setVisibility(View.VISIBLE);
                    vf.userNameText.setText(data.officialLiveTitle);
                } else {
                    vf.bottomLayout.setVisibility(View.GONE);
                }

                // The exposure tracer sends logs 1 only when the banner has an id; the click path
                // sends logs 2.
                if (!TextUtils.isEmpty(data.id)){
                    BaseTracer i = new BaseTracerImpl("kewl_operation_homepage");
                    i.put("logs", 1);
                    i.putString("userid2", AccountManager.getInstance().getUserId()).putString("groupid", data.id).report();
                }
                // The fallback order comes from the position: positions 0 and 1 give 1, and
                // position 5 gives 4. A parseable data.order such as "7" replaces it; a null or
                // non-numeric value throws, is caught, and the fallback stays.
                int order = position > 1 ? position - 1 : 1;
                try {
                    order = Integer.parseInt(data.order);
                } catch (Exception e) {
                }
                // This report is sent on every bind, whether or not an id exists, with 1 here and
                // 2 in the click path.
                AppActivityReport.reportAdContent(data.url, data.title, order, 1,
                        data.id, data.img, new OperationGotoAdapter(data).getPageIndex());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks are ignored unless the context is an Activity, because
                        // performGoto is given the context cast to Activity.
                        if (!(context instanceof Activity)) {
                            return;
                        }
                        if (operationClickListener != null) {
                            // The listener is notified before navigation, with the banner
                            // converted to a VideoDataInfo.
                            operationClickListener.onOperationClick(BannerItemData.castToVideoDataInfo(data), position);
                        }
                        ApplicationDelegate.getInstance().performGoto((Activity) context, new OperationGotoAdapter(data), data);
                        if (!TextUtils.isEmpty(data.id)) {
                            // The order is computed again from the same rule as at bind time.
                            int order = position > 1 ? position - 1 : 1;
                            try {
                                order = Integer.parseInt(data.order);
                            } catch (Exception e) {
                            }
                            AppActivityReport.reportAdContent(data.url, data.title, order, 2,
                                    data.id, data.img, new OperationGotoAdapter(data).getPageIndex());
                            // tracer for operation 统计
                            BaseTracer i = new BaseTracerImpl("kewl_operation_homepage");
                            i.put("logs", 2);
                            i.putString("userid2", AccountManager.getInstance().getUserId()).putString("groupid", data.id).report();
                        }
                    }
                });
            }
        }

        // Runs for every in-range position, including when the tag or payload check above failed.
        recordCardItem(csource, cardData, position);
    }

    /**
     * Holds the banner image, border, title bar and title text, and attaches itself to the item
     * view.
     */
    public static class VideoFeatureOperationCardHolder extends RecyclerView.ViewHolder {
        private final FrescoImageWarpper videoShotImg;
        private LowMemImageView officialBgImg;
        private View bottomLayout;
        private TextView userNameText;

        public VideoFeatureOperationCardHolder(View itemView) {
            super(itemView);

            videoShotImg = (FrescoImageWarpper) itemView.findViewById(R.id.img_video_shot);
            officialBgImg = (LowMemImageView) itemView.findViewById(R.id.img_official_bg);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            userNameText = (TextView) itemView.findViewById(R.id.user_name_tv);
            // Before the view is attached its layout params can be null, so a MATCH_PARENT by
            // WRAP_CONTENT set is created. Its height is then forced to cardHalfWidth.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if(layoutParams == null){
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.height = cardHalfWidth;
            itemView.setLayoutParams(layoutParams);
            itemView.setTag(this);
        }
    }

    public interface OnOperationClick {
        void onOperationClick(VideoDataInfo info, int index);
    }
}

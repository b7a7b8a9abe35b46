/*
 * Shows a full-width header card built from a JSON payload: an HTML description laid over a
 * background image. bindViewHolder looks up the card by position in HomePageDataMgr and reads the
 * holder back from the item view's tag. A posted runnable then compares the laid-out text height
 * with the space left in two thirds of the screen, and resizes the image (and sometimes the item)
 * or truncates the text to match. It then loads the background image, falling back to a bundled
 * banner. Every outcome ends by posting cardListener.onCardClick(8, cardData). The fields context,
 * cardData, headerView and lineOverflow are overwritten on each bind.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.ServerFrescoImage;
import com.live.royal.R;

import org.json.JSONObject;

public class VideoActivityHeaderCard extends BaseCard {
    private Context context;

    /**
     * Available height minus the measured text height, written inside the posted runnable; a
     * negative value means the text is taller than the space it has.
     */
    int lineOverflow = 0;

    /**
     * The item view from the most recent bind, kept in a public field.
     */
    public View headerView;
    @Override
    public View createItemView(int viewType, View convertView, String csource, Context context) {
        // This card builds no view through this path; createViewHolder inflates the layout
        // instead.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String csource) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_short_act_header, parent, false);
        // Stores this card under the card_id key, separate from the plain tag the holder
        // constructor sets.
        view.setTag(R.id.card_id, this);
        return new VideoActivityHeaderCardHolder(view);
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, int position, Context context, String csource) {
        if (holder != null && holder.itemView != null && context != null) {
            // The card is looked up in the HOME_PAGE list for csource, and positions outside
            // 0..count-1 are ignored without binding anything.
            int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, csource).size();
            if (position >= 0 && position <= count - 1) {
                final CardDataBO cardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, csource).get(position);
                headerView = holder.itemView;
                final View itemView = holder.itemView;
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                // Full span makes the header cover every column of the staggered grid.
                params.setFullSpan(true);
                cardData = cardDataBO;
                this.context = context;

                // Depends on the holder constructor having set itself as the plain tag; any other
                // tag value would make this cast throw ClassCastException.
                final VideoActivityHeaderCardHolder headerHolder = (VideoActivityHeaderCardHolder) itemView.getTag();

                // The payload must be a JSONObject; when it is null, no text, sizing or image work
                // is done.
                final JSONObject json = (JSONObject)cardDataBO.data;
                if (json != null) {
                    // Height left for the description within two thirds of the screen
                    final int availableHeight = (DimenUtils.getScreenHeight() * 2 / 3 - DimenUtils.dpToPx(170));
                    headerHolder.headerText.setText(Html.fromHtml(json.optString("desc")));
                    // Measuring is deferred with post so that getHeight and line bounds reflect
                    // the text just set. Read right after setText, they would still hold the
                    // previous layout.
                    headerHolder.headerText.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: with a screen height of 1920 and 170dp = 510px,
                            // availableHeight is 1280 - 510 = 770. A text 900px tall gives -130,
                            // which takes the overflow branch; a text 600px tall gives 170, which
                            // takes the fit branch.
                            lineOverflow = availableHeight - headerHolder.headerText.getHeight();
                            if (lineOverflow < 0) {
                                // On overflow, both the image and the whole item are pinned to
                                // screen width and two-thirds screen height (1280 in the example),
                                // so the header stops growing with the text.
                                ViewGroup.LayoutParams params = headerHolder.headerImg.getLayoutParams();
                                params.width = DimenUtils.getScreenWidth();
                                params.height = DimenUtils.getScreenHeight() * 2 / 3;
                                headerHolder.headerImg.setLayoutParams(params);
                                StaggeredGridLayoutManager.LayoutParams params1 = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                                params1.width = DimenUtils.getScreenWidth();
                                params1.height = DimenUtils.getScreenHeight() * 2 / 3;
                                itemView.setLayoutParams(params1);

                                // Cut the text at the first line that runs past the available height
                                if (headerHolder.headerText.getMaxLines() == Integer.MAX_VALUE) {
                                    // Runs only while maxLines is still unlimited, so once a limit
                                    // is set on this TextView, later runs skip the loop.
                                    for (int i = 0; i < headerHolder.headerText.getLineCount(); i++) {
                                        Rect rect = new Rect();
                                        headerHolder.headerText.getLineBounds(i, rect);
                                        if (rect.bottom > availableHeight) {
                                            headerHolder.headerText.setMaxLines(i);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // When the text fits, only the image is resized: text height plus
                                // 170dp (600 + 510 = 1110 in the example). The item keeps its own
                                // layout params.
                                ViewGroup.LayoutParams params = headerHolder.headerImg.getLayoutParams();
                                params.width = DimenUtils.getScreenWidth();
                                params.height = headerHolder.headerText.getHeight() + DimenUtils.dpToPx(170);
                                headerHolder.headerImg.setLayoutParams(params);
                            }

                            // optString yields an empty string when "background" is absent. The
                            // request starts only after the sizing above has been applied.
                            Commons.loadImage(json.optString("background"), new ImageUtils.LoadImageCallback() {
                                @Override
                                public void onLoaded(String imageUrl, View view, Bitmap b) {
                                    if (b != null) {
                                        // The notification is posted after setImageBitmap so it
                                        // runs once the image view has handled the new bitmap.
                                        // cardListener must be set before this point, since all
                                        // three paths call it without a null check.
                                        headerHolder.headerImg.setImageBitmap(b);
                                        headerHolder.headerImg.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cardListener.onCardClick(8, cardData);
                                            }
                                        });
                                    } else {
                                        // A null bitmap is handled like a failure: the bundled
                                        // default banner is loaded with up to 3 attempts.
                                        headerHolder.headerImg.setVisibility(View.VISIBLE);
                                        headerHolder.headerImg.loadWithRetry("activity_default_banner.webp", 3);
                                        headerHolder.headerImg.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cardListener.onCardClick(8, cardData);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onLoadFailed(String imageUrl, View v, FailReason reason) {
                                    // Same fallback as the null-bitmap case, then the same posted
                                    // notification, so the listener is told whether or not the
                                    // remote image loaded.
                                    headerHolder.headerImg.setVisibility(View.VISIBLE);
                                    headerHolder.headerImg.loadWithRetry("activity_default_banner.webp", 3);
                                    headerHolder.headerImg.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            cardListener.onCardClick(8, cardData);
                                        }
                                    });
                                }
                            });

                        }
                    });
                }

            }
        }
    }

    /**
     * Looks up the image and text views once per inflated item and attaches itself to the item
     * view.
     */
    public static class VideoActivityHeaderCardHolder extends RecyclerView.ViewHolder {
        final ServerFrescoImage headerImg;
        final TextView headerText;
        public VideoActivityHeaderCardHolder(View itemView) {
            super(itemView);

            headerImg = (ServerFrescoImage) itemView.findViewById(R.id.short_header_img);
            headerText = (TextView) itemView.findViewById(R.id.short_header_txt);

            // bindViewHolder reads this tag back to reach the two views.
            itemView.setTag(this);
        }
    }
}

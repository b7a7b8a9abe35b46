/*
 * Renders a home-page card pairing two videos in a PK match inside a RecyclerView.
 * createViewHolder inflates the layout and builds a PKVideoHolder that caches its child views and
 * sizes them to the screen. bindViewHolder then looks up the card at the given position under a
 * fixed key and fills in both video snapshots, names, scores, result badges and up to three
 * watcher avatars per side. A tap on either snapshot goes to the card's videoCardListener with the
 * video info, its captured bitmap and a side index (0 left, 1 right), and is also reported to a
 * click tracking aspect.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.pkgame.data.PKVideoData;
import com.cmcm.game.pkgame.ui.PkVideoProgressBar;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.ServerImageView;
import com.live.royal.R;
import android.graphics.Bitmap;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PKVideoCard extends BaseCard {
    /**
     * Fixed key that bindViewHolder uses for the card lookup in place of the cardsKey argument it
     * receives.
     */
    private String dataKey = "61";
    @Override
    public final View createItemView(int position, View convertView, String cardsKey, Context context) {
        // No view is built on the convertView path; callers of this method get null.
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String cardsKey) {
        // Inflated without attaching, since the RecyclerView adds the item view to the parent
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_video_pk, parent, false);
        // Keyed tag pointing back to this card; it sits beside the unkeyed tag that PKVideoHolder
        // sets to itself.
        view.setTag(R.id.card_id, this);
        return new PKVideoHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String cardsKey) {
        if (null == holder || null == holder.itemView || null == context) {
            return;
        }
        // The position must index the card list, e.g. with count 2 only positions 0 and 1 bind;
        // with count 0 every position returns.
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).size();
        if(position < 0 || position > count - 1)
            return;

        CardDataBO cardBo = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
        View view = holder.itemView;
        // Stored on the card so later calls on this card see the most recently bound data; each
        // bind overwrites it.
        cardData = cardBo;
        Object tag = view.getTag();
        // The unkeyed tag is the holder set in the PKVideoHolder constructor, so views from
        // createViewHolder pass this check.
        if (tag instanceof PKVideoHolder) {
            // Element 0 feeds the left side and element 1 the right; a card with fewer than two
            // videos leaves the view as previously bound, and any videos past the second are
            // ignored.
            if (cardBo.videos == null || cardBo.videos.size() <= 1)
                return;
            PKVideoHolder pkVideoHolder = (PKVideoHolder) tag;
            final VideoDataInfo leftInfo = cardBo.videos.get(0);
            final VideoDataInfo rightInfo = cardBo.videos.get(1);

            pkVideoHolder.leftVideo.setRetryAfterFailed(true);
            ListAnimImageView.UrlData leftData = new ListAnimImageView.UrlData();
            leftData.url = leftInfo.videoCapture;
            // kind carries the adapter position and startTime the moment loading was requested,
            // both for the image view's use with this request.
            leftData.kind = position;
            leftData.startTime = System.currentTimeMillis();
            // Set before loadImage so the load knows whether the page is currently showing.
            pkVideoHolder.leftVideo.setIsVisibleToUser(isPageShown());
            pkVideoHolder.leftVideo.loadImage(leftData, null);
            // A new listener each bind captures this bind's video, so a recycled view reports the
            // video it now shows.
            pkVideoHolder.leftVideo.setOnClickListener(new LeftVideoClickListener(this, leftInfo));

            pkVideoHolder.rightVideo.setRetryAfterFailed(true);
            ListAnimImageView.UrlData rightData = new ListAnimImageView.UrlData();
            rightData.url = rightInfo.videoCapture;
            rightData.kind = position;
            rightData.startTime = System.currentTimeMillis();
            pkVideoHolder.rightVideo.setIsVisibleToUser(isPageShown());
            pkVideoHolder.rightVideo.setSource(2);
            pkVideoHolder.rightVideo.loadImage(rightData, null);
            pkVideoHolder.rightVideo.setOnClickListener(new RightVideoClickListener(this, rightInfo));

            pkVideoHolder.leftTitle.setText(leftInfo.uname);
            pkVideoHolder.rightTitle.setText(rightInfo.uname);

            // cardBo.data must be a PKVideoData, or this cast throws ClassCastException.
            PKVideoData pkData = (PKVideoData) cardBo.data;
            pkVideoHolder.progressBar.setScores(pkData.leftScore, pkData.rightScore);

            // A status of 0 marks a finished PK: the win, lose or draw badges are shown. Any
            // other value hides them and shows the ongoing status.
            if(pkData.status == 0){
                pkVideoHolder.statusText.setText(R.string.pk_live_punish_type);
                pkVideoHolder.statusText.setBackgroundResource(R.drawable.bg_video_pk_normal);
                pkVideoHolder.leftStatus.setVisibility(View.VISIBLE);
                pkVideoHolder.rightStatus.setVisibility(View.VISIBLE);
                // An empty extra means a draw; otherwise it holds the winner's user id,
                // compared against the left user.
                if(TextUtils.isEmpty(pkData.extra)){
                    pkVideoHolder.leftStatus.setImageResource(R.drawable.pkgame_draw);
                    pkVideoHolder.rightStatus.setImageResource(R.drawable.pkgame_draw);
                }else if(leftInfo.userId.equals(pkData.extra)){
                    pkVideoHolder.leftStatus.setImageResource(R.drawable.pkgame_win);
                    pkVideoHolder.rightStatus.setImageResource(R.drawable.pkgame_lose);
                }else {
                    pkVideoHolder.leftStatus.setImageResource(R.drawable.pkgame_lose);
                    pkVideoHolder.rightStatus.setImageResource(R.drawable.pkgame_win);
                }
            }else {
                pkVideoHolder.statusText.setBackgroundResource(R.drawable.bg_video_pk_punish);
                pkVideoHolder.statusText.setText(R.string.pkgame_host_dialog_title);
                pkVideoHolder.leftStatus.setVisibility(View.GONE);
                pkVideoHolder.rightStatus.setVisibility(View.GONE);
            }

            // Three slots per side; e.g. a leftList of size 2 shows slots 0 and 1 and hides slot
            // 2, which clears any avatar left over from a recycled holder.
            for(int i = 0; i < 3; i++){
                if(i < pkData.leftList.size()){
                    pkVideoHolder.watchersLeft[i].setVisibility(View.VISIBLE);
                    pkVideoHolder.watchersLeft[i].displayImage(pkData.leftList.get(i), R.drawable.default_icon);
                    // A 1-wide opaque white border around each avatar.
                    pkVideoHolder.watchersLeft[i].setBorder(1, Color.parseColor("#FFFFFFFF"));
                }else {
                    pkVideoHolder.watchersLeft[i].setVisibility(View.GONE);
                }
            }

            // Same three-slot rule for the right side's watchers.
            for(int i = 0; i < 3; i++){
                if(i < pkData.rightList.size()){
                    pkVideoHolder.watchersRight[i].setVisibility(View.VISIBLE);
                    pkVideoHolder.watchersRight[i].displayImage(pkData.rightList.get(i), R.drawable.default_icon);
                    pkVideoHolder.watchersRight[i].setBorder(1, Color.parseColor("#FFFFFFFF"));
                }else {
                    pkVideoHolder.watchersRight[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Caches the card's child views once per inflated layout so each bind avoids findViewById
     * lookups.
     */
    final static class PKVideoHolder extends RecyclerView.ViewHolder{

        private final ListAnimImageView leftVideo;
        private final ListAnimImageView rightVideo;
        private final ImageView leftStatus;
        private final ServerImageView rightStatus;
        /**
         * Fixed at three to match the loop bound in bindViewHolder; slots 1-3 in the layout go
         * left, 4-6 right.
         */
        private final RoundImageView[] watchersLeft = new RoundImageView[3];
        private final RoundImageView[] watchersRight = new RoundImageView[3];
        private final TextView leftTitle;
        private final TextView rightTitle;
        private final PkVideoProgressBar progressBar;
        private final TextView statusText;

        public PKVideoHolder(View view) {
            super(view);
            leftVideo = (ListAnimImageView) view.findViewById(R.id.img_video_left);
            rightVideo = (ListAnimImageView) view.findViewById(R.id.img_video_right);
            leftStatus = (ImageView) view.findViewById(R.id.img_status_left);
            rightStatus = (ServerImageView) view.findViewById(R.id.img_status_right);
            watchersLeft[0] = (RoundImageView) view.findViewById(R.id.img_watcher_1);
            watchersLeft[1] = (RoundImageView) view.findViewById(R.id.img_watcher_2);
            watchersLeft[2] = (RoundImageView) view.findViewById(R.id.img_watcher_3);
            watchersRight[0] = (RoundImageView) view.findViewById(R.id.img_watcher_4);
            watchersRight[1] = (RoundImageView) view.findViewById(R.id.img_watcher_5);
            watchersRight[2] = (RoundImageView) view.findViewById(R.id.img_watcher_6);
            statusText = (TextView) view.findViewById(R.id.txt_status);
            leftTitle = (TextView) view.findViewById(R.id.text_title_left);
            rightTitle = (TextView) view.findViewById(R.id.text_title_right);
            progressBar = (PkVideoProgressBar) view.findViewById(R.id.progressbar_pk);
            // Both snapshots get the same square size, computed from the screen width at holder
            // creation.
            setSquareLayout(leftVideo);
            setSquareLayout(rightVideo);
            // Each title may use half the screen minus 22dp, e.g. 1080px at density 3 gives 540 -
            // 66 = 474px.
            leftTitle.setMaxWidth(DimenUtils.getScreenWidth()/2 - DimenUtils.dpToPx(22));
            rightTitle.setMaxWidth(DimenUtils.getScreenWidth()/2 - DimenUtils.dpToPx(22));
            // The holder becomes the view's unkeyed tag, which bindViewHolder looks for.
            view.setTag(this);
        }

        /**
         * Width is half of the screen minus 18dp, and height equals width; e.g. 1080px wide at
         * density 3 gives (1080 - 54) / 2 = 513px. A view with no layout params gets new ones
         * before sizing.
         */
        private static void setSquareLayout(View view) {
            ViewGroup.LayoutParams imgParam = view.getLayoutParams();
            if (imgParam == null) {
                imgParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            imgParam.width = (DimenUtils.getScreenWidth()- DimenUtils.dpToPx(18))/2;
            imgParam.height = imgParam.width;
            view.setLayoutParams(imgParam);
        }
    }

    /**
     * Handles taps on the left snapshot, forwarding them to the card with side index 0 while
     * reporting the click for tracking.
     */
    static class LeftVideoClickListener implements View.OnClickListener {
      // Join point describing the execution of onClick, reported to the click tracking aspect
      private static final JoinPoint.StaticPart clickStaticPart;

      final PKVideoCard card;

      final VideoDataInfo leftInfo;

      static {
        // Built once per class, so each click only creates its own join point from this shared
        // static part.
        Factory factory = new Factory("PKVideoCard.java", LeftVideoClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.homepage.view.card.PKVideoCard$1", "android.view.View", "v", "", "void"), 67);
      }

      LeftVideoClickListener(PKVideoCard card, VideoDataInfo leftInfo) {
        this.card = card;
        this.leftInfo = leftInfo;
      }

      @Override
      public void onClick(View paramView) {
        try {
          // The join point records this listener and the tapped view for the aspect.
          JoinPoint point = Factory.makeJP(clickStaticPart, this, this, paramView);
          try {
            // The tapped view must be a ListAnimImageView; this listener is only set on leftVideo,
            // which is one.
            Bitmap bitmap = ((ListAnimImageView)paramView).getCapture();
            // With no listener set the tap does nothing here, but the aspect below still records
            // it.
            if (this.card.videoCardListener != null)
              this.card.videoCardListener.onVideoClick(this.leftInfo, bitmap, 0); 
          } finally {
            // Runs in finally so the click is reported even when the callback throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
          } 
        } catch (Throwable thrown) {
          // Whatever was thrown leaves unchanged; the generic helper lets a checked throwable pass
          // out of onClick, which declares none.
          throw rethrow(thrown);
        }
      }

      // Rethrows any throwable without declaring it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast checks nothing and the original throwable is thrown as is.
        throw (T) thrown;
      }
    }

    /**
     * Mirror of LeftVideoClickListener for the right snapshot, reporting side index 1.
     */
    static class RightVideoClickListener implements View.OnClickListener {
      // Join point describing the execution of onClick, reported to the click tracking aspect
      private static final JoinPoint.StaticPart clickStaticPart;

      final PKVideoCard card;

      final VideoDataInfo rightInfo;

      static {
        // Created once when the class loads; every click reuses this static part.
        Factory factory = new Factory("PKVideoCard.java", RightVideoClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.homepage.view.card.PKVideoCard$2", "android.view.View", "v", "", "void"), 84);
      }

      RightVideoClickListener(PKVideoCard card, VideoDataInfo rightInfo) {
        this.card = card;
        this.rightInfo = rightInfo;
      }

      @Override
      public void onClick(View paramView) {
        try {
          JoinPoint point = Factory.makeJP(clickStaticPart, this, this, paramView);
          try {
            // Only attached to rightVideo, so the cast to ListAnimImageView holds.
            Bitmap bitmap = ((ListAnimImageView)paramView).getCapture();
            // A missing listener skips the callback; the finally block still reports the click.
            if (this.card.videoCardListener != null)
              this.card.videoCardListener.onVideoClick(this.rightInfo, bitmap, 1); 
          } finally {
            // In finally so tracking happens whether or not the callback throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
          } 
        } catch (Throwable thrown) {
          // Any throwable, checked or not, is passed on unchanged through the helper below.
          throw rethrow(thrown);
        }
      }

      // Rethrows any throwable without declaring it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erased cast, so no type check happens and the throwable is rethrown unchanged.
        throw (T) thrown;
      }
    }
}

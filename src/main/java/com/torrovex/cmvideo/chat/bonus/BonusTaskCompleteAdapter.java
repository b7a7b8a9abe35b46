/*
 * Shows a list of bonus task completion entries in a RecyclerView, with one row per
 * BonusCompletionStatus followed by a single load-more footer. getItemCount adds the footer slot,
 * getItemViewType marks that last slot as type 2, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder hands each holder its data through the shared BaseViewHolder.bind
 * contract. Rows read the adapter's giftImageUrl for their gift icon, and the footer reads
 * loadState to choose between a loading, an error and an end-of-list display.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;

import java.util.ArrayList;

public class BonusTaskCompleteAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<BonusCompletionStatusMessage.BonusCompletionStatus> statusList;
    /**
     * Values for loadState. STATE_LOADING equals the int default of 0, so an unset loadState
     * renders the footer as loading.
     */
    public static int STATE_LOADING = 0;
    public static int STATE_NO_MORE = 1;
    public static int STATE_ERROR = 2;
    /**
     * Written by the footer's bind, which always receives position 0 from onBindViewHolder.
     */
    private int currentPosition;
    private String giftImageUrl;

    private int loadState;

    /**
     * Every holder is cast to BaseViewHolder. The footer is bound without a status because it only
     * reflects loadState. Rows take the status at the same position, which is always below the
     * list size because the footer owns the index equal to size.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        if (viewHolder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder)viewHolder).bind(null, 0);
        }else {
            BonusCompletionStatusMessage.BonusCompletionStatus status = statusList.get(position);
            viewHolder.bind(status, position);
        }
    }

    /**
     * A non-empty list reserves one extra slot for the footer, e.g. 3 statuses give 4 items with
     * the footer at position 3. A null or empty list gives 0, so the footer does not appear
     * either.
     */
    @Override
    public int getItemCount() {
        return (statusList != null && statusList.size() > 0) ? statusList.size() + 1 : 0;
    }

    /**
     * Only the slot equal to the list size, the one added by getItemCount, is footer type 2; every
     * other position is row type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return position == statusList.size() ? 2 : 1;
    }

    /**
     * Type 1 inflates a completion row and type 2 the load-more footer; any other type leaves
     * holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new NormalViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_bonus_complete_item, parent, false));
                break;
            case 2:
                View loadMoreView = LayoutInflater.from(context).inflate(R.layout.item_video_info_lat_loadmore, parent, false);
                holder = new LoadMoreViewHolder(loadMoreView);
        }
        return holder;
    }

    /**
     * Holds the views of one completion row. They are looked up once in the constructor, so bind
     * only updates them.
     */
    class NormalViewHolder extends BaseViewHolder implements View.OnClickListener {
        View rootView;
        RoundImageView headImage;
        TextView nameText;
        ImageView genderIcon;
        TextView levelText;
        ImageView chestIcon;
        EditText goldEdit;
        LowMemImageView giftIcon;
        TextView giftNumText;

        public NormalViewHolder(View itemRoot) {
            super(itemRoot);
            this.rootView = itemRoot;

            headImage = (RoundImageView) itemRoot.findViewById(R.id.iv_head);
            nameText = (TextView) itemRoot.findViewById(R.id.tv_name);
            genderIcon = (ImageView) itemRoot.findViewById(R.id.iv_gender);
            levelText = (TextView) itemRoot.findViewById(R.id.tv_level);
            chestIcon = (ImageView) itemRoot.findViewById(R.id.iv_chest_icon);
            goldEdit = (EditText) itemRoot.findViewById(R.id.et_gold_num);
            giftIcon = (LowMemImageView) itemRoot.findViewById(R.id.iv_gift_icon);
            giftNumText = (TextView) itemRoot.findViewById(R.id.tv_gift_num);
        }

        @Override
        public void bind(BonusCompletionStatusMessage.BonusCompletionStatus status, int position) {
            // default_icon is passed as the fallback image for the avatar at status.face.
            headImage.loadImage(status.face, R.drawable.default_icon);
            headImage.setVirefiedType(status.verified);
            nameText.setText(status.uname);

            ImageView genderIcon = this.genderIcon;
            int gender = status.gender;
            // Gender 0 shows the female icon and 1 the male icon; other values leave the icon as
            // it was.
            if (gender == 0) {
                genderIcon.setImageResource(R.drawable.ic_dialog_female);
                genderIcon.setVisibility(View.VISIBLE);
            } else if (gender == 1) {
                genderIcon.setImageResource(R.drawable.ic_dialog_male);
                genderIcon.setVisibility(View.VISIBLE);
            }

            TextView levelText = this.levelText;
            int level = status.level;
            Bitmap bitmap = UserUtils.getLevelBitmap(level);
            // The level is drawn only by the bitmap background from UserUtils.getLevelBitmap, so
            // the text is cleared to keep nothing drawn over it.
            levelText.setBackground(new BitmapDrawable(bitmap));
            this.levelText.setText("");

            // An empty giftImageUrl skips loading, so the icon keeps whatever it showed before.
            if (!TextUtils.isEmpty(giftImageUrl)) {
                giftIcon.setImageUrl(giftImageUrl, 0);
            }
            // The count is prefixed with x, e.g. a count of 5 shows as x5.
            giftNumText.setText("x" + status.count);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Footer that shows the load state instead of status data.
     */
    final class LoadMoreViewHolder extends BaseViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void bind(BonusCompletionStatusMessage.BonusCompletionStatus data, int position) {
            currentPosition = position;
            // In a StaggeredGridLayoutManager the footer takes every column, so it sits below all
            // rows; other layout managers skip this step.
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            final View view = this.itemView;
            TextView txt_loading_state = (TextView) view.findViewById(R.id.txt_loading_state);
            LinearLayout img_load_more = (LinearLayout) view.findViewById(R.id.img_load_more);
            // End of list clears the text and hides the progress layout as INVISIBLE, which keeps
            // its space. The footer's own visibility is not changed.
            if (loadState == STATE_NO_MORE) {
                txt_loading_state.setText("");
                img_load_more.setVisibility(View.INVISIBLE);
            } else if (loadState == STATE_ERROR) {
                txt_loading_state.setText(R.string.tips_connection_error);
                img_load_more.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
            } else {
                txt_loading_state.setText("");
                img_load_more.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Common base class so that onBindViewHolder can bind both rows and the footer through one
     * call.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }


        public abstract void bind(BonusCompletionStatusMessage.BonusCompletionStatus data, int position);
    }
}

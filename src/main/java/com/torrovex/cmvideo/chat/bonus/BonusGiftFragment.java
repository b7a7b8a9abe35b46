/*
 * Shows bonus gifts in a four-column grid. onCreate sends a QueryBonusGiftListMessageV2 for
 * videoId. Its callback hops to mainHandler and, on result code 1 with a Result, replaces the gift
 * list and installs a new GiftAdapter on the RecyclerView. That RecyclerView is built in code in
 * onCreateView. The adapter binds each IGiftComBo to a chat_gift_item cell and picks a badge and a
 * currency icon from the gift's flags.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.cmvideo.chat.gift_v2.QueryBonusGiftListMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

import java.util.ArrayList;

public class BonusGiftFragment extends BaseFra {
    RecyclerView recyclerView;
    private String videoId;

    /**
     * Holds a reference to the list it is given, so it shows whatever that list contains.
     */
    class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
        private LayoutInflater inflater;
        private ArrayList<IGiftComBo> gifts;
        private Context context;

        public GiftAdapter(ArrayList<IGiftComBo> giftBos, Context context2) {
            gifts = giftBos;
            context = context2;
            inflater = LayoutInflater.from(context2);
        }

        public final int getItemCount() {
            return gifts.size();
        }

        public final GiftViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with a null parent means layout parameters declared on the item's root
            // element are not applied.
            View inflate = inflater.inflate(R.layout.chat_gift_item, null);
            return new GiftViewHolder(inflate);
        }

        public final void onBindViewHolder(GiftViewHolder aVar, int i) {
            IGiftComBo item = gifts.get(i);
            // The image and lock icon are made non-clickable. The gift is stored as the image's
            // tag so code holding the view can read back the bound item.
            aVar.giftImage.setClickable(false);
            aVar.giftImage.loadImage(item.getImageUrl(), 0, null);
            aVar.giftImage.setTag(item);
            aVar.lockIcon.setClickable(false);
            // Badge checks run in a fixed priority: VIP, then level requirement, then three kinds
            // of lock, each with its own background. For example, a gift with isLocked2 true and
            // level 10 shows "VIP", not "Lv.10".
            if (item.isLocked2()) {
                aVar.levelText.setVisibility(View.VISIBLE);
                aVar.levelText.setText("VIP");
                aVar.levelText.setBackgroundResource(R.drawable.gift_bag_level_bg);
            } else if (item.getLevelRequired() > 0) {
                aVar.levelText.setVisibility(View.VISIBLE);
                aVar.levelText.setText("Lv." + item.getLevelRequired());
                aVar.levelText.setBackgroundResource(R.drawable.gift_bag_level_bg);
            } else if (item.isLocked3()) {
                aVar.levelText.setVisibility(View.VISIBLE);
                aVar.levelText.setText("");
                aVar.levelText.setBackgroundResource(R.drawable.guardian_gift_bag);
            } else if (item.isLocked4()) {
                aVar.levelText.setVisibility(View.VISIBLE);
                aVar.levelText.setText("");
                aVar.levelText.setBackgroundResource(R.drawable.guardian_height_gift_bag);
            } else if (item.isLocked5()) {
                aVar.levelText.setVisibility(View.VISIBLE);
                aVar.levelText.setText("");
                aVar.levelText.setBackgroundResource(R.drawable.fans_gift_bag);
            } else {
                // Hiding the badge explicitly matters because recycled holders may still show the
                // badge of the previous gift.
                aVar.levelText.setVisibility(View.GONE);
            }
            // Gifts flagged by isFinanTypeTarget show a star icon; all others show the coin icon.
            if (item.isFinanTypeTarget()) {
                aVar.coinIcon.setImageResource(R.drawable.task_star_icon);
            } else {
                aVar.coinIcon.setImageResource(R.drawable.com_coin);
            }
            aVar.nameText.setText(item.getName2());
            // Lock overlay and tag label are hidden for every gift in this grid.
            aVar.lockView.setVisibility(View.GONE);
            aVar.tagText.setVisibility(View.GONE);
        }

        class GiftViewHolder extends RecyclerView.ViewHolder {
            FrescoImageWarpper giftImage;
            ImageView lockIcon;
            ImageView coinIcon;
            TextView nameText;
            ImageView lockView;
            TextView tagText;
            android.widget.TextView levelText;

            public GiftViewHolder(View view) {
                super(view);
                giftImage = (FrescoImageWarpper) view.findViewById(R.id.gift_item);
                lockIcon = (ImageView) view.findViewById(R.id.gift_item_lock);
                coinIcon = (ImageView) view.findViewById(R.id.gift_item_icon);
                nameText = (TextView) view.findViewById(R.id.gift_item_text);
                lockView = (ImageView) view.findViewById(R.id.gift_lock);
                tagText = (TextView) view.findViewById(R.id.gift_tag);
                levelText = (TextView) view.findViewById(R.id.gift_level);
            }
        }
    }


    /**
     * Starts empty and is replaced by the server list after a successful query.
     */
    ArrayList<IGiftComBo> gifts = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created with the application context rather than the inflater's context.
        recyclerView =  new RecyclerView(ApplicationDelegate.getApplication());
        recyclerView.setLayoutManager(new GridLayoutManager(ApplicationDelegate.getApplication(),4));
        return recyclerView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QueryBonusGiftListMessageV2 msg = new QueryBonusGiftListMessageV2(videoId, new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object data) {

                // Posting to mainHandler keeps RecyclerView updates on the UI thread, whatever
                // thread delivers the callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any other result code, or data of another type, leaves the grid without
                        // an adapter.
                        if(resultCode == 1) {
                            if(data != null && data instanceof QueryBonusGiftListMessageV2.Result){
                                QueryBonusGiftListMessageV2.Result ret = (QueryBonusGiftListMessageV2.Result) data;
                                // The field and the new adapter share the same list object.
                                gifts = ret.giftList;
                                GiftAdapter adapter = new GiftAdapter(BonusGiftFragment.this.gifts,ApplicationDelegate.getApplication());
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    }
                });
            }});
        HttpManager.getInstance().send(msg);
    }
}

/*
 * Builds a gender filter card with a radio group of three buttons: all, female and male. The
 * starting check state is set once in createViewHolder, not on each bind. The radio group's change
 * listener maps each newly checked button to an action code and sends it to the card listener with
 * the current card data. bindViewHolder only looks up the card by position and stores it as
 * cardData, which the change listener reads.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;

public class VideoSelectGenderCard extends BaseCard {

    private OnCardListener listener;
    /**
     * When this is 1, createViewHolder reads the saved selection from ServiceConfigManager. Any
     * other value uses "-1", which checks "all".
     */
    private int gender = 0;

    @Override
    public final void setCardListener(OnCardListener listener) {
        this.listener = listener;
    }

    /**
     * 选择结果
     */
    public static class SlectData {
        public String code;
        public String label;
        public String value;
        public String title;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context mContext,
                                                          String actionId) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_select_gender_card, parent, false);
        v.setTag(R.id.card_id, this);
        VideoSelectGenderCardHolder holder = new VideoSelectGenderCardHolder(v);

        final String genderTemp;
        if (gender == 1) {
            genderTemp = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getVideoNewSelect();
        } else {
            genderTemp = "-1";
        }


        // A saved "1" checks male and "0" checks female. Anything else, including "-1" or null,
        // checks all.
        if ("1".equals(genderTemp)) {
            holder.maleButton.setChecked(true);
            holder.femaleButton.setChecked(false);
            holder.allButton.setChecked(false);
        } else if ("0".equals(genderTemp)) {
            holder.maleButton.setChecked(false);
            holder.femaleButton.setChecked(true);
            holder.allButton.setChecked(false);
        } else {
            holder.maleButton.setChecked(false);
            holder.femaleButton.setChecked(false);
            holder.allButton.setChecked(true);
        }

        // Attached after the starting checks, so those checks do not fire it. Later changes send
        // 28 for all, 29 for female and 30 for male.
        holder.layoutRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.btn_all) {
                    // do all
                    if (listener != null) {
                        // cardData is read when the change happens, so it holds whatever
                        // bindViewHolder stored last.
                        listener.onCardAction((byte) 28, cardData);
                    }
                } else if (checkedId == R.id.btn_female) {
                    if (listener != null) {
                        listener.onCardAction((byte) 29, cardData);
                    }
                } else if (checkedId == R.id.btn_male) {
                    if (listener != null) {
                        listener.onCardAction((byte) 30, cardData);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context mContext,
                                     String actionID) {
        if (holder == null || holder.itemView == null || mContext == null) {
            return;
        }
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, actionID).size();
        // Same range guard as the other cards: only positions 0 to count - 1 reach the lookup
        // below.
        if (position < 0 || position > count - 1) {
            return;
        }
        CardDataBO mCardDataBO = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, actionID).get(position);
        View view = holder.itemView;
        cardData = mCardDataBO;
        Object tag = view.getTag();

    }


    public static class VideoSelectGenderCardHolder extends RecyclerView.ViewHolder {
        private final RadioGroup layoutRadio;
        private final RadioButton allButton;
        private final RadioButton femaleButton;
        private final RadioButton maleButton;

        public VideoSelectGenderCardHolder(View itemView) {
            super(itemView);
            layoutRadio = (RadioGroup) itemView.findViewById(R.id.layout_rb);
            allButton = (RadioButton) itemView.findViewById(R.id.btn_all);
            femaleButton = (RadioButton) itemView.findViewById(R.id.btn_female);
            maleButton = (RadioButton) itemView.findViewById(R.id.btn_male);
            // Stores the holder as the view's plain tag, separate from the card_id keyed tag that
            // createViewHolder sets.
            itemView.setTag(this);
        }
    }

    @Override
    public final View createItemView(int viewType, View convertView, String actionID,
                                     Context mContext) {
        return null;
    }

}

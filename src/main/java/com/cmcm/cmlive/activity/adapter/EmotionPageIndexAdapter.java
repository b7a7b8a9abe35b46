/*
 * Draws a row of page indicator dots, one per EmotionIndexModel, choosing the selected or normal
 * drawable from each model's selected flag. The indicators list is public and mutable. Moving the
 * selection means updating the flags and then notifying the adapter so the dots are rebound.
 */
package com.cmcm.cmlive.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcm.cmlive.activity.EmotionIndexModel;
import com.cmcm.livesdk.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionPageIndexAdapter extends RecyclerView.Adapter {
    public List<EmotionIndexModel> indicators = new ArrayList<>();

    @Override
    public int getItemCount() {
        // The list starts empty, but it is public and can be replaced with null, which counts as
        // no dots.
        if (indicators == null) {
            return 0;
        }
        return indicators.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        View inflate = from.inflate(R.layout.recycler_item_emotion_indicator, viewGroup, false);
        IndicatorViewHolder indicatorViewHolder = new IndicatorViewHolder(inflate);
        return indicatorViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        IndicatorViewHolder indicatorViewHolder = (IndicatorViewHolder) viewHolder;
        EmotionIndexModel emotionIndexModel = indicators.get(i);
        // Both branches set an image, so a recycled holder never keeps the previous dot's state.
        if (emotionIndexModel.selected) {
            indicatorViewHolder.indicatorView.setImageResource(R.drawable.audio_emotion_indicator_selected);
        } else {
            indicatorViewHolder.indicatorView.setImageResource(R.drawable.audio_emotion_indicator_normal);
        }
    }

    static final class IndicatorViewHolder extends RecyclerView.ViewHolder {
        private ImageView indicatorView;

        public IndicatorViewHolder(View itemView) {
            super(itemView);
            indicatorView = (ImageView) itemView.findViewById(R.id.iv_indicator);
        }
    }
}

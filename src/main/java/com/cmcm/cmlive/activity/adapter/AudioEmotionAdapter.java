/*
 * Shows emotion images from a public emotions list and forwards a tap to an EmotionClickListener
 * with the model and its adapter position. Callers fill emotions directly. A null list shows
 * nothing, and changes appear only after the adapter is notified.
 */
package com.cmcm.cmlive.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.EmotionClickListener;
import com.cmcm.cmlive.activity.EmotionModel;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;

import java.util.List;

public class AudioEmotionAdapter extends RecyclerView.Adapter {
    public List<EmotionModel> emotions;
    EmotionClickListener listener;

    public AudioEmotionAdapter(EmotionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before its data arrives.
        if (emotions == null) {
            return 0;
        }
        return emotions.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        View inflate = from.inflate(R.layout.recycler_item_emotion, viewGroup, false);
        EmotionViewHolder emotionViewHolder = new EmotionViewHolder(inflate);
        return emotionViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        EmotionViewHolder emotionViewHolder = (EmotionViewHolder) viewHolder;
        // RecyclerView binds only positions below getItemCount, which is zero for a null list, so
        // emotions is non-null here.
        final EmotionModel model = emotions.get(i);
        // The index is captured at bind time, so a click reports the position this row had when it
        // was last bound.
        final int position = i;
        emotionViewHolder.emojiView.displayImage(model.name, R.drawable.audio_emoji_def);
        emotionViewHolder.emojiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time because the constructor does not reject
                // null.
                if (listener != null) {
                    listener.onEmotionClick(model, position);
                }
            }
        });
    }

    static final class EmotionViewHolder extends RecyclerView.ViewHolder {
        private LowMemImageView emojiView;

        public EmotionViewHolder(View itemView) {
            super(itemView);
            emojiView = (LowMemImageView) itemView.findViewById(R.id.sdv_emotion);
        }
    }
}

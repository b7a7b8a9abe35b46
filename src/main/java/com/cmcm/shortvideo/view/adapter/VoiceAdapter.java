/*
 * Lays out a row of voice choices in a RecyclerView and uses the muted flag of each VoiceBO as its
 * selection mark. Each cell is sized so that every voice fits across the width with 10dp gaps. The
 * adapter shares its list with the presenter, so flags changed here are also seen through
 * presenter.voices. Binding marks the cell of a muted voice as selected and records that voice in
 * selectedVoice. A click moves the mark to the tapped voice, reports that voice's volume to the
 * change listener and rebinds every cell, and is also passed to the analytics aspect.
 */
package com.cmcm.shortvideo.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.shortvideo.presenter.VoicePresenter;
import com.cmcm.shortvideo.presenter.bo.VoiceBO;
import com.cmcm.view.LowMemImageView;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.live.royal.R;

import java.util.List;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class VoiceAdapter extends RecyclerView.Adapter {
    private int itemWidth;
    private int itemHeight;
    /**
     * Told the chosen voice's volume when a click changes the selection; may be null.
     */
    VoicePresenter.OnChangeVoiceListener changeListener;

    /**
     * Voice currently holding the mark, set by binding and by clicks; a click clears this voice's
     * muted flag before moving the mark.
     */
    public VoiceBO selectedVoice;
    private Context context;
    private MediaEditHelper mediaEditHelper;
    private VoicePresenter presenter;
    private List<VoiceBO> voices;

    public VoiceAdapter(Context context, VoicePresenter presenter, MediaEditHelper mediaEditHelper, VoicePresenter.OnChangeVoiceListener changeListener) {
        this.context = context;
        this.presenter = presenter;
        this.mediaEditHelper = mediaEditHelper;
        this.voices = this.presenter.voices;
        this.changeListener = changeListener;
        // For n voices, n cells share the width with n + 1 gaps of 10dp: with cachedTime 1080,
        // four voices and 10dp = 30px, the width is (1080 - 150) / 4 = 232 after the int cast. The
        // voice list must not be empty, since its size is the divisor.
        this.itemWidth = ((int) ((BloodEyeApplication.cachedTime - (1 + this.voices.size()) * DimenUtils.dpToPx(10.0F)) / this.voices.size()));
        // Cells are taller than wide by 5:4, so a width of 232 gives a height of 290.
        this.itemHeight = (5 * this.itemWidth / 4);
        // With no pitch shift applied, every zero-volume voice starts out marked, so the unshifted
        // choice shows as selected.
        if (mediaEditHelper.getSemiTones() == 0.0F) {
            for (VoiceBO voice : this.voices) {
                if (voice.volume == 0.0F) {
                    voice.muted = true;
                }
            }
        }
    }

    public int getItemCount() {
        return this.voices.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_voice, null));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        VoiceBO voice = this.voices.get(position);
        viewHolder.nameText.setText(voice.path);
        viewHolder.coverImage.showResource(voice.index);
        if (voice.muted) {
            viewHolder.container.setSelected(true);
            // Whichever muted voice is bound last becomes selectedVoice, so after a rebind the
            // field matches what is on screen.
            this.selectedVoice = voice;
        } else {
            viewHolder.container.setSelected(false);
        }
        viewHolder.container.setOnClickListener(new VoiceClickListener(this, voice));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public LowMemImageView coverImage;
        public TextView nameText;

        public ViewHolder(View view) {
            super(view);
            // The computed size goes on the container, not the root view, using the outer
            // adapter's dimensions.
            this.container = ((ViewGroup) view.findViewById(R.id.layout_container));
            ViewGroup.LayoutParams layoutParams = this.container.getLayoutParams();
            layoutParams.width = VoiceAdapter.this.itemWidth;
            layoutParams.height = VoiceAdapter.this.itemHeight;
            this.container.setLayoutParams(layoutParams);
            this.nameText = ((TextView) view.findViewById(R.id.txt_name));
            this.coverImage = ((LowMemImageView) view.findViewById(R.id.img_cover));
        }
    }

    static class VoiceClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart clickPart;
        final VoiceAdapter adapter;
        final VoiceBO voice;

        static {
            Factory factory = new Factory("VoiceAdapter.java", VoiceClickListener.class);
            clickPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.shortvideo.view.adapter.VoiceAdapter$1", "android.view.View",
                    "view", "", "void"), 70);
        }

        VoiceClickListener(VoiceAdapter adapter, VoiceBO voice) {
            this.adapter = adapter;
            this.voice = voice;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(clickPart, this, this, view);
                try {
                    // Tapping the voice that is already marked changes no flags but still rebinds.
                    if (!voice.muted) {
                        voice.muted = true;
                        if (adapter.selectedVoice != null) {
                            // The previous mark is cleared before the new one is set, so a click
                            // leaves only the tapped voice marked.
                            adapter.selectedVoice.muted = false;
                        }
                        adapter.selectedVoice = voice;
                        if (adapter.changeListener != null) {
                            adapter.changeListener.onPitchChanged(voice.volume);
                        }
                    }
                    // Rebinds all cells so both the old and new cells redraw their selected state.
                    adapter.notifyDataSetChanged();
                } finally {
                    // Placed in finally so the analytics aspect records the click even if the
                    // listener throws.
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                // Rethrows whatever was caught, checked or not, with its type unchanged.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Builds the list of voice-change choices for video editing: each of six presets gets a display
 * name, a pitch value and an icon resource, stored in voices in array order. The three arrays are
 * parallel and the constructor walks them by index, so they must keep the same length and order.
 * OnChangeVoiceListener lets processing code report a finished voice swap or a pitch change.
 */
package com.cmcm.shortvideo.presenter;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.shortvideo.presenter.bo.VoiceBO;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class VoicePresenter{
    static final String TAG = VoicePresenter.class.getName();

    public BaseActivity activity;
    public MediaEditHelper mediaEditHelper;

    public List<VoiceBO> voices = new ArrayList<>();
    private static final int[] voiceNameIds = new int[]{
            R.string.original, R.string.alien, R.string.monster, R.string.girl,
            R.string.uncle, R.string.robot};
    /**
     * Pitch value per preset, by index; 0 goes with the first name string.
     */
    private static final float[] pitchSemitones = new float[]{0, 6, -8, 2, -2, 4};
    private static final int[] voiceIconIds = new int[]{
            R.drawable.live_shootvideo_edit_voicechange_1_ico,
            R.drawable.live_shootvideo_edit_voicechange_5_ico,
            R.drawable.live_shootvideo_edit_voicechange_2_ico,
            R.drawable.live_shootvideo_edit_voicechange_6_ico,
            R.drawable.live_shootvideo_edit_voicechange_4_ico,
            R.drawable.live_shootvideo_edit_voicechange_3_ico};

    public VoicePresenter(BaseActivity activity, MediaEditHelper mediaEditHelper) {
        this.activity = activity;
        this.mediaEditHelper = mediaEditHelper;
        for (int i = 0; i < voiceNameIds.length; i++) {
            VoiceBO bo = new VoiceBO();
            // The name string goes into path, the pitch value into volume and the icon resource id
            // into index.
            bo.path = this.activity.getString(voiceNameIds[i]);
            bo.volume = pitchSemitones[i];
            bo.index = voiceIconIds[i];
            voices.add(bo);
        }
    }

    public interface OnChangeVoiceListener {
        void onVoiceChanged();

        void onPitchChanged(final float pitch);
    }
}

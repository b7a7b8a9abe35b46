/*
 * Shows four SeekBars that edit one BeautyData and places a marker view along each bar at a
 * default position. onCreateView inflates the layout, attaches one shared change listener to all
 * bars, creates the BeautyData if there is none, sets each bar from it and computes the marker
 * margins. The listener identifies the moved bar by reference and passes its progress to the
 * matching clamped setter, so beautyData follows the user's drag.
 */
package com.cmcm.filter.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.fra.BaseFra;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import org.jetbrains.annotations.Nullable;

public class BeautyFragment extends BaseFra {
    /**
     * Set in onCreate from getActivity(); a host that is not a BaseActivity makes that cast throw
     * ClassCastException.
     */
    private BaseActivity activity;
    public BeautyFraInterface listener = null;
    private SeekBar buffSeekBar = null;
    private SeekBar eyeSeekBar = null;
    private SeekBar faceSeekBar = null;
    private SeekBar whiteSeekBar = null;
    /**
     * Marker views; their start margins are set from the default levels in onCreateView.
     */
    private View buffDefView = null;
    private View eyeDefView = null;
    private View faceDefView = null;
    private View whiteDefView = null;
    public interface BeautyFraInterface {
    }

    /**
     * Default levels on the 0–100 scale; they only position the markers and are never written to
     * the bars.
     */
    private int whiteDefault;
    private int eyeDefault;
    private int faceDefault;
    private int buffDefault;

    /**
     * Created on the first onCreateView and then kept in the field, so values survive a rebuild of
     * the view.
     */
    private BeautyData beautyData;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is the field inherited from BaseFra.
        rootView = inflater.inflate(R.layout.beauty_dialog_fragment, container, false);

        buffSeekBar = (SeekBar) rootView.findViewById(R.id.seebar_beauty_buffing);
        eyeSeekBar = (SeekBar) rootView.findViewById(R.id.seebar_beauty_eye);
        faceSeekBar = (SeekBar) rootView.findViewById(R.id.seebar_beauty_face);
        whiteSeekBar = (SeekBar) rootView.findViewById(R.id.seebar_beauty_white);
        buffDefView = rootView.findViewById(R.id.buffing_def_view);
        eyeDefView = rootView.findViewById(R.id.eye_def_view);
        faceDefView = rootView.findViewById(R.id.face_def_view);
        whiteDefView = rootView.findViewById(R.id.white_def_view);

        // A single listener serves all four bars; it tells them apart by reference.
        buffSeekBar.setOnSeekBarChangeListener(seekBarListener);
        eyeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        faceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        whiteSeekBar.setOnSeekBarChangeListener(seekBarListener);


        // This must run before setProgress below, because a progress change calls
        // onProgressChanged, which writes into beautyData.
        if(beautyData == null) {
            beautyData = new BeautyData();
        }

        buffSeekBar.setProgress(beautyData.beautyBuff);
        eyeSeekBar.setProgress(beautyData.beautyEye);
        faceSeekBar.setProgress(beautyData.beautyFace);
        whiteSeekBar.setProgress(beautyData.beautyWhite);

        // Maps a 0–100 default onto a 114 dp span starting 31 dp in: 50 gives 0.5 × 114 + 31 = 88
        // dp, 0 gives 31 dp and 100 gives 145 dp.
        float mBuffMargin = buffDefault / 100f * 114f + 31;
        float mWhiteMargin = whiteDefault / 100f * 114f + 31;
        float mEyeMargin = eyeDefault / 100f * 114f + 31;
        float mFaceMargin = faceDefault / 100f * 114f + 31;

        String data = "initData:[ mBuffMargin: "+ mBuffMargin + " mDefBeaty: " +buffDefault +"] "+
         "[mWhiteMargin: "+mWhiteMargin +"  mDefWhite: "+whiteDefault +
                        "] [mEyeMargin: "+ mEyeMargin +"  mDefEye: "+ eyeDefault
                          + "] [mFaceMargin:  " + mFaceMargin +"  mDefFace: "+faceDefault;
        KewlLiveLogger.log("BeautyFragment",data);

        // The cast requires each marker's parent to be a FrameLayout. setMarginStart follows
        // layout direction, so in RTL layouts the offset is measured from the right.
        android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buffDefView.getLayoutParams();
        lp.setMarginStart(DimenUtils.dpToPx(mBuffMargin));
        // Setting the params back requests a layout pass so the new margin takes effect.
        buffDefView.setLayoutParams(lp);

        android.widget.FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) whiteDefView.getLayoutParams();
        lp1.setMarginStart(DimenUtils.dpToPx(mWhiteMargin));
        whiteDefView.setLayoutParams(lp1);

        android.widget.FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) faceDefView.getLayoutParams();
        lp2.setMarginStart(DimenUtils.dpToPx(mFaceMargin));
        faceDefView.setLayoutParams(lp2);

        android.widget.FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) eyeDefView.getLayoutParams();
        lp3.setMarginStart(DimenUtils.dpToPx(mEyeMargin));
        eyeDefView.setLayoutParams(lp3);

        return rootView;
    }



    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Exactly one of these reference checks matches the bar that moved; the setter then
            // clamps the progress into 0–100.
            if (seekBar == buffSeekBar){
                beautyData.setBeautyBuff(progress);
            }
            if (seekBar == eyeSeekBar){
              beautyData.setBeautyEye(progress);
            }
            if (seekBar == faceSeekBar){
                beautyData.setBeautyFace(progress);

            }
            if (seekBar == whiteSeekBar){
                beautyData.setBeautyWhite(progress);

            }
            if (listener != null){
                BeautyData data = beautyData;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onStopTrackingTouch :  ").append(beautyData);
        }
    };

}

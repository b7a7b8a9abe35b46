package com.cmcm.game.trivia.view;

import android.content.DialogInterface;

import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Dialog button listener that leaves this screen and starts the video with the id given at
 * construction.
 */
class PersonlTriviaActivityWatchGameClickListener implements DialogInterface.OnClickListener {
    private static final JoinPoint.StaticPart clickStaticPart;
    final PersonlTriviaActivity activity;
    final String vid;

    static {
        Factory factory = new Factory("PersonlTriviaActivity.java", PersonlTriviaActivityWatchGameClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.game.trivia.view.PersonlTriviaActivity$5",
                        "android.content.DialogInterface:int", "dialog:which", "", "void"), 691);
    }

    PersonlTriviaActivityWatchGameClickListener(PersonlTriviaActivity activity, String vid) {
        super();
        this.activity = activity;
        this.vid = vid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The int button id is boxed because join point arguments are Objects.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which));
            try {
                PersonlTriviaActivity.clearAlertDialog(this.activity);
                // The empty string is passed to the constructor. The vid is then set through
                // infoProxy with the flag 2.
                VideoDataInfo info = new VideoDataInfo("");
                info.infoProxy.access_vid(this.vid, 2);
                // The player starts before finish(), so the activity is still a valid Context when
                // the new screen opens.
                CMVideoPlayerFragment.launch(this.activity, null, info, null, null, 0, null, -1, null, null, (byte) 0, (byte) 0);
                this.activity.finish();
            } finally {
                // Reports the dialog click after the body, even if starting playback throws.
                DialogOnClickAspectj.aspectOf().onClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

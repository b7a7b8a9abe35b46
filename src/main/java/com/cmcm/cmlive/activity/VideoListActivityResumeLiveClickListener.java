package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

import com.cm.common.http.HttpManager;
import com.cmcm.user.account.AccountManager;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * The click listener for the resume-broadcast dialog. It sends a create-video check and dismisses
 * the dialog.
 */
class VideoListActivityResumeLiveClickListener implements DialogInterface.OnClickListener {
    final VideoListActivity activity;
    private static final JoinPoint.StaticPart onClickPart;

    VideoListActivityResumeLiveClickListener(VideoListActivity videoListActivity) {
        this.activity = videoListActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // The join point is built before the work so that the analytics aspect in the finally
            // block can record the click, even if sending throws.
            JoinPoint joinPoint = Factory.makeJP(onClickPart, this, this, dialogInterface, Conversions.intObject(i));
            try {
                CreateVideoCheckMessage createVideoCheckMessage = new CreateVideoCheckMessage(AccountManager.getInstance().getUserId(), new VideoListActivityResumeLiveCheckCallback(this));
                // init() is called before send, so the manager is ready even if this is the first
                // request.
                HttpManager.init();
                HttpManager.send(createVideoCheckMessage);
                dialogInterface.dismiss();
            } finally {
                DialogOnClickAspectj.aspectOf().onClickAOP(joinPoint);
            }
        } catch (Throwable thrown) {
            // Checked throwables from the aspect runtime are rethrown unchanged, without being
            // wrapped or declared.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        Factory factory = new Factory("VideoListActivity.java", VideoListActivityResumeLiveClickListener.class);
        // This static part describes the click for the aspect. Its signature strings are passed to
        // the factory as they stand.
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.VideoListActivity$9", "android.content.DialogInterface:int", "dialog:which", "", "void"), 1131);
    }
}

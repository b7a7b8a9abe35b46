/*
 * Opens the trivia entry point. Once TriviaConfigureController delivers a config, the work is
 * posted to the main thread, and the user goes either to PersonlTriviaActivity or into the video
 * player for the configured video. A single eagerly created instance comes from getInstance, and
 * the private constructor stops any other instance from being made.
 */
package com.cmcm.game.trivia.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.view.PersonlTriviaActivity;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class TriviaNotificationPresenter {
   private static final TriviaNotificationPresenter INSTANCE = new TriviaNotificationPresenter();
   private List pendingInvites = new ArrayList(3);
   private List inviteCache = new ArrayList(2);
   public static int defaultSource;

   private TriviaNotificationPresenter() {
   }

   /**
    * Asynchronous, so it returns before anything opens. A null config shows an error toast on the
    * application context. A non-null config with a null context stops silently, so the null check
    * only guards the two launch paths, not the toast.
    */
   public final void openTriviaEntry(final Context context, final int source) {
      TriviaConfigureController.queryConfigCallback(new TriviaConfigureController.OnQueryDataCallBack() {
         @Override
         public final void onConfigLoaded(final TriviaConfigureBo bo) {
            // Posting keeps the activity start and the toast on the main thread, whichever thread
            // delivers the config callback.
            MainThreadHandler.post(new Runnable() {
               @Override
               public final void run() {
                  TriviaConfigureBo config = bo;
                  if (config != null) {
                     String videoId = config.videoId;
                     if (context == null) {
                        return;
                     }
                     // No video configured: open the personal trivia page instead
                     if (TextUtils.isEmpty(videoId)) {
                        Intent intent = new Intent(context, PersonlTriviaActivity.class);
                        context.startActivity(intent);
                        return;
                     }
                     new Intent();
                     VideoDataInfo info = new VideoDataInfo("");
                     // The player gets an info object built from an empty string and then pointed
                     // at videoId. The caller's source is passed straight through to
                     // CMVideoPlayerFragment.launch.
                     info.infoProxy.access_vid(videoId, 2);
                     CMVideoPlayerFragment.launch(context, null, info, null, null, source, null, -1, null, null, (byte) 0, (byte) 0);
                     return;
                  }
                  ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.trivia_invite_get_error, 0);
               }
            });
         }
      });
   }

   public static TriviaNotificationPresenter getInstance() {
      return INSTANCE;
   }
}

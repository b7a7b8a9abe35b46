package com.cmcm.user;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HomeUtil;

/**
 * Callback that, on success, saves a refreshed account record for the signed-in user and then
 * signals the handler with message 104.
 */
final class VideoListDownloadWrapperAccountRefreshCallback implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;

   VideoListDownloadWrapperAccountRefreshCallback(VideoListDownloadWrapper wrapper, Handler handler) {
      this.this$0 = wrapper;
      this.val$handler = handler;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      if(resultCode == 1) {
         AccountInfo info = (AccountInfo)result;
         HomeUtil.getNewFollowerDelta(info);
         // Only the signed-in user's own record is saved; info for any other user id is not
         // stored.
         if(AccountManager.getInstance().getUserId().equals(info.userId)) {
            // keep the current session's login credentials on the refreshed info
            info.loginType.token = AccountManager.getInstance().getCurrentAccount().loginType.token;
            info.loginType.secret = AccountManager.getInstance().getCurrentAccount().loginType.secret;
            AccountManager.getInstance().setCurrentAccount(info);
         }

         // Message 104 goes out on every success, even when the record was not saved.
         if(this.val$handler != null) {
            this.val$handler.sendEmptyMessage(104);
         }
      }

   }
}

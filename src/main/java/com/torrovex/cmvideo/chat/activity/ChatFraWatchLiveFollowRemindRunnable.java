package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.follow.manager.FollowRemindManager;

import java.util.List;

/**
 * Shows a follow reminder text, fetching the list from the server when nothing is cached.
 */
final class ChatFraWatchLiveFollowRemindRunnable
    implements Runnable
{

    final ChatFraWatchLive fragment;
ChatFraWatchLiveFollowRemindRunnable(ChatFraWatchLive livefragment)
{
    fragment = livefragment;
}

@Override
public final void run()
{
    final String str = FollowRemindManager.getInstance().pickRandom();
    if (TextUtils.isEmpty(str))
    {
        AccountActionUtil.queryFollowText(new AsyncActionCallback() {

            @Override
            public final void onResult(int i, final Object obj)
            {
                // Only result code 1 with a List payload replaces the cached texts; anything else
                // leaves the cache as it was.
                if (i != 1)
                    return;
                if (obj == null || !(obj instanceof List))
                {
                    return;
                } else
                {
                    List list = (List)obj;
                    FollowRemindManager manager = FollowRemindManager.getInstance();
                    // The cache is cleared and refilled, then a fresh random pick is shown.
                    manager.candidates.clear();
                    manager.candidates.addAll(list);
                    fragment.postFollowGuide(FollowRemindManager.getInstance().pickRandom());
                    return;
                }
            }
        });
        return;
    } else
    {
        fragment.postFollowGuide(str);
        return;
    }
}
}

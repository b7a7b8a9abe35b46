/*
 * Process-wide singleton that stores chosen host tag ids in ConfigManager and loads a live
 * stream's top tags over HTTP. saveTags and getSavedTags build the same key from
 * "config_host_tag", the key argument, ";" and the current user id, so values saved under one
 * logged-in account are not read back under another. loadTopTags sends a GetTopTagMessage and, on
 * result 1, records whether any tags came back and posts the callback to the main thread.
 */
package com.cmcm.user.hostTag;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.hostTag.modle.HostTagMessage;
import com.cmcm.user.hostTag.modle.TagModel;

import java.util.ArrayList;
import java.util.List;

public class HostTagControl {

    /**
     * The holder class is initialized by the JVM on the first getInstance call, which gives lazy,
     * thread-safe creation without locking.
     */
    static final class SingletonHolder {
        private static final HostTagControl instance = new HostTagControl();
    }

    public static HostTagControl getInstance() {
        return SingletonHolder.instance;
    }

    public static void saveTags(String tagIds, String key) {
        String accountId = AccountManager.getInstance().getUserId();
        ConfigManager.getInstance().putString("config_host_tag" + key + ";" + accountId, tagIds);
    }

    public static String getSavedTags(String key) {
        String accountId = AccountManager.getInstance().getUserId();
        // Defaults to the empty string when nothing is stored for this key and account.
        return ConfigManager.getInstance().getString("config_host_tag" + key + ";" + accountId, "");
    }

    public final void loadTopTags(String liveId, final HostTagTopCallBcak callBcak) {
        // A null liveId returns without sending, and the callback is never invoked.
        if (liveId == null) {
            return;
        }
        HostTagMessage.GetTopTagMessage msg = new HostTagMessage.GetTopTagMessage(liveId, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object resultObject) {
                // Any result other than 1 ends here, so the caller is never told about a failure.
                if (result == 1) {
                    final ArrayList<TagModel> list = (ArrayList<TagModel>) resultObject;
                    // A null or empty list gives false; the callback still receives the list as it
                    // came, possibly null.
                    final boolean found = list != null && list.size() > 0;
                    // This flag is stored on the singleton and reflects the most recent load.
                    hasTopTags = found;
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callBcak.onTopTagsLoaded(found, list);
                        }
                    });
                }
            }
        });
        HttpManager.getInstance().send(msg);

    }

    public interface HostTagAllListCallBcck {
        void onTagsLoaded(List<TagModel> list);
    }

    public interface HostTagTopCallBcak {
        void onTopTagsLoaded(boolean isMy, ArrayList<TagModel> list);
    }

    private HostTagControl() {
    }

    private boolean hasTopTags = false;
}

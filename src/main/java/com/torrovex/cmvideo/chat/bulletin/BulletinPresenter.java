/*
 * Coordinates a live-room bulletin between its view and the server: it checks a bulletin, sends it
 * through HttpManager as an announce or delete message, and updates its state and the view when
 * the reply comes back. The background pool and the network callbacks share currentInfo (the
 * accepted bulletin), pendingInfo (the one last sent), resList and shopInfo (from the last
 * resource list), and announcementContents (the text last used for each resource id). currentInfo
 * and announcementContents are stored per user id through ServiceConfigManager, and deleteBulletin
 * reads them back. getBulletinType and the hint updates only find matches after loadBulletins has
 * filled resList.
 */
package com.torrovex.cmvideo.chat.bulletin;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinPresenter implements BulletinContract.Presenter {

    static final String TAG = BulletinPresenter.class.getName();
    /**
     * Main-thread style handler from the constructor; the background checks in saveBulletin post
     * their toasts through it.
     */
    Handler handler;
    /**
     * Weak, so the presenter never keeps the view alive; every use calls get() and skips a
     * collected view.
     */
    WeakReference<BulletinContract.View> viewRef = null;
    /**
     * Last bulletin the server accepted, or null after a shop save or a successful stop;
     * saveCurrentBulletin persists exactly this value.
     */
    BulletinInfo currentInfo = null;
    /**
     * Bulletin most recently handed to the server; saveBulletin compares against it to drop
     * repeats.
     */
    BulletinInfo pendingInfo = null;

    /**
     * Replaced as a whole by each successful loadBulletins; its hintContent fields are filled from
     * announcementContents.
     */
    List<BulletinInfo.BulletinRes> resList = new ArrayList<>();
    /**
     * Locally kept announcement contents, keyed by bulletin resource id.
     */
    HashMap<String, String> announcementContents = new HashMap<>();
    /**
     * Shop entry from the last resource list; when non-null it shifts getBulletinType by one.
     */
    private BulletinShopInfo shopInfo;

    public BulletinPresenter(BulletinContract.View view, Handler handler) {
        viewRef = new WeakReference<>(view);
        this.handler = handler;
        // Registers the presenter with the view only after both fields are set, so the view can
        // call back at once.
        view.setPresenter(this);
    }

    @Override
    public final void attachView(BulletinContract.View view) {
        // Replaces the previous reference; later callbacks reach only this view.
        viewRef = new WeakReference<>(view);
    }

    @Override
    public final void detachView() {

    }

    @Override
    public final void saveBulletin(final String vid, final BulletinInfo bulletinInfo) {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                if (bulletinInfo == null) {
                    if (CommonConflict.isDebug) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        "bulletinInfo null", Toast.LENGTH_LONG);
                            }
                        });
                    } else {
                        LogHelper.d(" bulletinfo ", " " + "bulletinInfo is null");
                    }
                    return;
                }

                if (!bulletinInfo.isValid()) {
                    String TAG = BulletinPresenter.TAG;
                    if (CommonConflict.isDebug) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        "illegal bulletin parameters", Toast.LENGTH_LONG);
                            }
                        });
                    } else {
                        LogHelper.d(" bulletinfo ", " " + "bulletinInfo is invalid");
                    }
                    return;
                }
                if (TextUtils.isEmpty(vid)) {
                    if (CommonConflict.isDebug) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        "video id null", Toast.LENGTH_LONG);
                            }
                        });
                    } else {
                        LogHelper.d(" bulletinfo ", " " + "bulletinInfo is empty");
                    }
                    return;
                }
                // Drops a second save of an equal bulletin so one change is sent once; pendingInfo
                // is only cleared by a shop save, a successful stop or a failed send.
                if (bulletinInfo != null && pendingInfo != null && bulletinInfo.equals(pendingInfo)) {
                    LogHelper.d(" bulletinfo ", " " + "bulletinInfo is equal");
                    return;
                }

                // Blocks text that WordChecker flags and tells the user by a short toast on the
                // handler thread.
                if (WordChecker.getInstance().checkText(bulletinInfo.content, "")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.contain_bad_words, Toast.LENGTH_SHORT);
                        }
                    });
                    LogHelper.d(" bulletinfo ", " " + "bulletinInfo is sensitive");
                    return;
                }

                final boolean notifyView = false;
                final boolean replace = false;
                // replace is fixed false, so operation is always 1 here; saveShopBulletin sends 2.
                int operation = replace ? 2 : 1;
                // Clearing the stored shop bulletin means deleteBulletin later resends only this
                // text bulletin, not a stale shop entry.
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).setLocalShopBulletin(AccountManager.getInstance().getUserId(), "");
                // Set before sending, so an equal save that arrives while the request is in flight
                // is dropped by the check above.
                pendingInfo = bulletinInfo;
                BulletinMsg.Announce announce = new BulletinMsg.Announce(vid,
                        bulletinInfo, operation, new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                        // Result 1 is handled as success and 2 as failure; any other value changes
                        // nothing.
                        if (result == 1) {
                            if (notifyView) { // change is applied, notify the view
                                currentInfo = bulletinInfo.copy();
                                if (currentInfo != null) {
                                    announcementContents.put(currentInfo.bulletinRes.id, currentInfo.content);
                                    for (int i = 0; i < resList.size(); i++) {
                                        if (TextUtils.equals(currentInfo.bulletinRes.id, resList.get(i).id)) {
                                            resList.get(i).hintContent = currentInfo.content;
                                            break;
                                        }
                                    }
                                }
                                saveCurrentBulletin();
                                saveAnnouncementContents();
                                if (viewRef != null) {
                                    final BulletinContract.View view = viewRef.get();
                                    if (view != null) {
                                        view.showBulletin(bulletinInfo);
                                    }
                                }
                            } else {
                                // Records the accepted bulletin, remembers its text under its
                                // resource id, copies that text into the matching resList entry's
                                // hintContent (first match only), then persists both stores.
                                currentInfo = bulletinInfo.copy();
                                if (currentInfo != null) {
                                    announcementContents.put(currentInfo.bulletinRes.id, currentInfo.content);
                                    for (int i = 0; i < resList.size(); i++) {
                                        if (TextUtils.equals(currentInfo.bulletinRes.id, resList.get(i).id)) {
                                            resList.get(i).hintContent = currentInfo.content;
                                            break;
                                        }
                                    }
                                }
                                saveCurrentBulletin();
                                saveAnnouncementContents();
                            }

                            final BulletinContract.View view = viewRef.get();
                            if (view != null) {
                                // Success tells the view through updateOperation, while failure
                                // below uses showOperation.
                                view.updateOperation(BulletinInfo.BulletinOps.ADD);
                            }
                        } else if (result == 2) {
                            // Clearing pendingInfo on failure lets the same bulletin be sent again
                            // instead of being dropped as a repeat.
                            pendingInfo = null;
                            final BulletinContract.View view = viewRef.get();
                            if (view != null) {
                                view.showOperation(BulletinInfo.BulletinOps.ADD);
                            }
                        }
                    }
                });
                HttpManager.getInstance().send(announce);
            }
        });
    }

    @Override
    public final void deleteBulletin(String vid) {
        String localContent = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .getString(AccountManager.getInstance().getUserId() + "_local_bulletin_content", "");
        if (!TextUtils.isEmpty(localContent)) {
            try {
                // The stored value is the array written by saveAnnouncementContents, one object
                // per id with the same two keys.
                JSONArray array = new JSONArray(localContent);
                int nCount = array.length();
                if (0 != nCount) {
                    for (int i = 0; i < nCount; i++) {
                        final JSONObject object = array.getJSONObject(i);
                        final String key = object.optString("key_announcement_id");
                        final String value = object.optString("key_announcement_content");
                        announcementContents.put(key, value);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON stops the loop; entries read before the error stay in the map.
                e.printStackTrace();
            }
        }

        String bulletin = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .getString(AccountManager.getInstance().getUserId() + "_local_bulletin", "");
        if (!TextUtils.isEmpty(bulletin)) {
            BulletinInfo bulletinInfo = BulletinInfo.fromJson(bulletin);
            // fromJson output is resent only when isValid passes, so a damaged stored string is
            // skipped.
            if (bulletinInfo.isValid()) {
                saveBulletin(vid, bulletinInfo);
            }
        }

        String shopBulletin = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .getString(AccountManager.getInstance().getUserId() + "_local_shop_bulletin", "");
        if (!TextUtils.isEmpty(shopBulletin)) {
            BulletinShopInfo shopInfo = BulletinShopInfo.fromJson(shopBulletin);
            saveShopBulletin(vid, shopInfo);
        }
    }

    @Override
    public final void saveShopBulletin(final String vid, final BulletinShopInfo shopInfo) {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                if (shopInfo == null) {
                    if (CommonConflict.isDebug) {
                        throw new NullPointerException("shopInfo null");
                    }
                    return;
                }
                if (TextUtils.isEmpty(vid)) {
                    if (CommonConflict.isDebug) {
                        throw new IllegalArgumentException("video id null");
                    }
                    return;
                }
                if (currentInfo != null) {
                    currentInfo = null;
                }
                // Without this, re-saving the text bulletin that was pending before the shop
                // switch would be dropped as a repeat.
                pendingInfo = null;
                saveCurrentBulletin();
                if (shopInfo == null) {
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).setLocalShopBulletin(AccountManager.getInstance().getUserId(), "");
                } else {
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).setLocalShopBulletin(AccountManager.getInstance().getUserId(), shopInfo.toJson());
                }

                BulletinMsg.Announce announce = new BulletinMsg.Announce(vid, null, 2, new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                        if (result == 1) {
                            final BulletinContract.View view = viewRef.get();
                        } else if (result == 2) {
                            final BulletinContract.View view = viewRef.get();
                            if (view != null) {
                                view.showOperation(BulletinInfo.BulletinOps.ADD);
                            }
                        }
                    }
                });
                HttpManager.getInstance().send(announce);
            }
        });
    }

    /**
     * Stores the current bulletin for the account, or clears it when there is none.
     */
    final void saveCurrentBulletin() {
        if (currentInfo == null) {
            // An empty string is what deleteBulletin treats as nothing to restore.
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                    .setLocalBulletin(AccountManager.getInstance().getUserId(), "");
        } else {
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                    .setLocalBulletin(AccountManager.getInstance().getUserId(), currentInfo.toJson());
        }
    }

    /**
     * Stores the announcement contents as a JSON array for the account.
     */
    void saveAnnouncementContents() {
        // Rewrites the whole map each time under the user-id key that deleteBulletin reads.
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> entry : announcementContents.entrySet()) {
            JSONObject object = new JSONObject();
            try {
                object.put("key_announcement_id", entry.getKey());
                object.put("key_announcement_content", entry.getValue());
            } catch (JSONException e) {
                // A failed put still appends the partly filled object below.
                e.printStackTrace();
            }
            array.put(object);
        }
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .setString(AccountManager.getInstance().getUserId() + "_local_bulletin_content", array.toString());
    }

    @Override
    public final void loadBulletins() {
        // Does nothing at all when the view has been collected by the time the reply arrives, so
        // resList and shopInfo keep their old values.
        BulletinMsg.ResList resListMessage = new BulletinMsg.ResList(
                new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                        final BulletinContract.View view = viewRef != null ? viewRef.get() : null;
                        if (view != null) {
                            if (result == 1) {
                                if (data instanceof BulletinMsg.ResList.Result) {
                                    final BulletinMsg.ResList.Result resListResult =
                                            (BulletinMsg.ResList.Result) data;

                                    // The fresh list carries no hints of its own, so the loop
                                    // below refills hintContent from announcementContents.
                                    resList = resListResult.bulletinResList;

                                    shopInfo = resListResult.shopInfo;

                                    // keep only the stored contents whose resource is still listed
                                    Iterator<Map.Entry<String, String>> iterator = announcementContents.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        final Map.Entry<String, String> entry = iterator.next();
                                        final String key = entry.getKey();
                                        boolean isExist = false;
                                        int index = 0;
                                        // No break, so with duplicate ids the last matching index
                                        // wins. For example, id "a" at positions 0 and 2 gives the
                                        // hint to position 2.
                                        for (int i = 0; i < resList.size(); i++) {
                                            if (TextUtils.equals(resList.get(i).id, key)) {
                                                isExist = true;
                                                index = i;
                                            }
                                        }
                                        if (isExist) {
                                            resList.get(index).hintContent = entry.getValue();
                                        } else {
                                            // Removing through the iterator is what allows the map
                                            // to shrink while it is being traversed.
                                            iterator.remove();
                                        }
                                    }

                                    view.showBulletinList(true, resList);
                                }
                            } else if (result == 2) {
                                // Failure passes false and a null list; the view must accept null.
                                view.showBulletinList(false, null);
                            }
                        }
                    }
                });
        HttpManager.getInstance().send(resListMessage);
    }

    @Override
    public final List<BulletinInfo.BulletinRes> getBulletinResList() {
        // Returns the live list, not a copy; callers see later replacements only by calling again.
        return resList;
    }

    @Override
    public final BulletinShopInfo getBulletinShopInfo() {
        return this.shopInfo;
    }

    @Override
    public final BulletinInfo getBulletinInfo() {
        return currentInfo;
    }

    @Override
    public final int getBulletinType() {
        if (currentInfo == null) {
            return -1;
        }
        int rs = -1;

        int i = 0;
        for (; i < resList.size(); i++) {
            if (TextUtils.equals(currentInfo.bulletinRes.id, resList.get(i).id)) {
                rs = i;
                break;
            }
        }
        rs = (shopInfo != null) ? (2 + rs) : (1 + rs);
        return rs;
    }

    @Override
    public final void setBulletinEnabled(final String vid, final boolean enabled) {
        if (TextUtils.isEmpty(vid)) {
            if (CommonConflict.isDebug) {
                throw new IllegalArgumentException("video id null");
            }
            return;
        }

        if (currentInfo == null && !enabled) { // no change
            return;
        }

        // enabled sends operation 2 and disabled sends 1.
        final int operation = enabled ? 2 : 1;

        BulletinMsg.Delete delete = new BulletinMsg.Delete(vid, operation,
                new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                        if (result == 1) { // stop succeeded, clear the current bulletin
                            if (currentInfo != null) {
                                currentInfo = null;
                            }
                            // Clearing both fields and the stored value means deleteBulletin will
                            // not resend the stopped bulletin.
                            pendingInfo = null;
                            saveCurrentBulletin();
                        } else if (result == 2) {
                            final BulletinContract.View view = viewRef.get();
                            if (view != null) {
                                // Failure reports the delete operation to the view; success does
                                // not notify it.
                                view.showOperation(BulletinInfo.BulletinOps.DEL);
                            }
                        }
                    }
                });
        HttpManager.getInstance().send(delete);
    }

}

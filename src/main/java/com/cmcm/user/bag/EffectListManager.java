/*
 * Keeps the current effect value per product type in memory. Type "1" (danmaku) lives in its own
 * field that starts at 1, and other types live in a map created on first use. setEffectByType
 * changes one entry at a time. loadEffectList fetches the whole list from the server after a delay
 * and replaces the map's contents on the main thread. A per-user config value under
 * "config_effect_init_" plus the user id is sent as an init flag and set to 0 once the server
 * answers with init status 1.
 */
package com.cmcm.user.bag;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.message.EffectListMessage;
import com.cmcm.user.bag.model.ProductEffect;
import com.cmcm.user.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: holds the danmaku effect and the effects of the other product types
 */
public class EffectListManager {
    /**
     * Lazily created singleton. Creation synchronizes on a string literal, which is interned, so
     * every caller shares the same lock.
     */
    private static EffectListManager instance;
    /**
     * Stays null until a status-1 update or the first loaded result creates it.
     */
    Map<String, Integer> effectsByType = null;
    private int danmakuEffect = 1;

    public static EffectListManager getInstance() {
        if (instance == null) {
            synchronized ("ProductEffectManager") {
                if (instance == null) {
                    instance = new EffectListManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param type product type, "1" is danmaku
     * @return the effect of the type, 0 if none is set
     */
    public final int getEffectByType(String type) {
        if (TextUtils.equals(type, "1")) {
            new StringBuilder("EffectListManager::getEffectByType danmakuEffect ").append(danmakuEffect);
            return danmakuEffect;
        }
        // A null map, an empty map or an absent type all yield 0.
        if (effectsByType != null && effectsByType.size() > 0 && effectsByType.containsKey(type)) {
            return effectsByType.get(type);
        }
        return 0;
    }

    /**
     * For danmaku, status 1 stores the effect and any other status resets it to 1. For other
     * types, status 1 stores the effect, 0 or 2 removes the entry, and any other status is
     * ignored. For example, with the map {"2":5}, setEffectByType("2", 7, 0) leaves 5 in place,
     * while setEffectByType("2", 5, 2) removes it.
     */
    public final void setEffectByType(String type, int effect, int status) {
        if (TextUtils.equals(type, "1")) {
            if (1 == status) {
                danmakuEffect = effect;
            } else {
                danmakuEffect = 1;
            }
            new StringBuilder("EffectListManager::setEffectByType effect ").append(effect).append(" state ").append(status).append(" danmakuEffect ").append(danmakuEffect);
            return;
        }
        switch (status) {
            case 2:
            case 0: {
                if (effectsByType != null && effectsByType.containsKey(type)) {
                    // The stored Integer is unboxed, so this compares numbers, not references; a
                    // removal only takes effect if the effect being switched off is the one
                    // stored.
                    if (effectsByType.get(type) == effect) {
                        effectsByType.remove(type);
                    }
                }
                break;
            }
            case 1: {
                if (effectsByType == null) {
                    effectsByType = new HashMap<String, Integer>();
                }
                effectsByType.put(type, effect);
                break;
            }
        }
    }

    /**
     * Builds and sends the effect-list request, with the callback receiving the result.
     */
    public static void requestEffectList(String uid, String anchorId, int initStatus, AsyncActionCallback callback) {
        EffectListMessage msg = new EffectListMessage(uid, anchorId, initStatus, callback);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    /**
     * Bound to the main looper, so both the delayed request and the map replacement start on the
     * main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public final void loadEffectList(int delay) {
        // The flag is read once, when loadEffectList is called rather than when the delayed
        // request runs. A user with no stored value sends 1.
        final int initValue = ConfigManager.getInstance().getInt("config_effect_init_" + AccountManager.getInstance().getUserId(), 1);
        Runnable runnable = new Runnable() {
            public final void run() {
                requestEffectList(AccountManager.getInstance().getUserId(), "", initValue, (new AsyncActionCallback() {
                    public final void onResult(int result, Object obj) {
                        // A failed or unexpected result leaves the current map unchanged.
                        if (result != 1 || obj == null || !(obj instanceof EffectListMessage.Result)) {
                            return;
                        }
                        EffectListMessage.Result r = (EffectListMessage.Result) obj;
                        if (r == null) {
                            return;
                        }
                        // After the server confirms the initial load, 0 is stored so later loads
                        // for this user send 0.
                        if (r.initStatus == 1) {
                            ConfigManager.getInstance();
                            ConfigManager.putInt("config_effect_init_" + AccountManager.getInstance().getUserId(), 0);
                        }
                        final Map effects = r.effects;
                        // Replace the stored effects on the main thread
                        handler.post(new Runnable() {
                            public final void run() {
                                // The map is cleared before it is refilled, so types missing from
                                // the response lose their effects. The danmaku field is not
                                // touched. Keys are the type as a string, so type 2 becomes "2".
                                if (effectsByType == null) {
                                    effectsByType = new HashMap<String, Integer>();
                                } else {
                                    effectsByType.clear();
                                }
                                if (effects != null && !effects.isEmpty()) {
                                    for (Object value : effects.values()) {
                                        ProductEffect effect = (ProductEffect) value;
                                        if (effect != null) {
                                            effectsByType.put("" + effect.type, effect.effectValue);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }));
            }
        };
        // The delay is in milliseconds.
        handler.postDelayed(runnable, delay);
    }

    /**
     * Keeps the four listed ids and maps any other value to 3040; for example, 3010 becomes 3040
     * and 3030 stays 3030.
     */
    public static int normalizeEffectId(int effect) {
        switch (effect) {
            case 3003:
            case 3030:
            case 3040:
            case 3050:
                return effect;
        }
        return 3040;
    }
}

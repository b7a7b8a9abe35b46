/*
 * Decides which items a live room asks the server for: string keys for icon slots and integer type
 * ids. The keys depend on whether the caller is the liver and whether a vid exists. With an empty
 * vid, only three prepare and beauty keys are used and no ids at all. Id 13 is added only when the
 * activity check on LevelTempletSrcManager values passes.
 */
package com.torrovex.cmvideo.chat.manager;

import android.text.TextUtils;

import com.cmcm.game.leveltemplet.LevelTempletSrcManager;

import java.util.ArrayList;
import java.util.List;

public class LiveDataListConfig {
    /**
     * These static defaults are filled once at class load and are only ever handed out as copies.
     */
    private static final List<String> liverItemKeys = new ArrayList<>();
    private static final List<String> userItemKeys = new ArrayList<>();

    static {
        //直播中 liver keys
        liverItemKeys.add("top_rank");
        liverItemKeys.add("bottom_beam");
        liverItemKeys.add("bottom_game");
        liverItemKeys.add("bottom_treasurebox");
        liverItemKeys.add("bottom_beauty");
        liverItemKeys.add("prepare_beam");
        liverItemKeys.add("prepare_audio");
        //直播中 user keys
        userItemKeys.add("top_treasurebox");
        userItemKeys.add("right_treasurebox");
        userItemKeys.add("right_starlight");

        userItemKeys.add("bottom_share");
        userItemKeys.add("bottom_firstCharge");
        userItemKeys.add("bottom_beam");
        userItemKeys.add("bottom_private");

        userItemKeys.add("bubble_guide");
        userItemKeys.add("newgift_tip");

    }


    /**
     * The result mixes String and Integer elements, strings first. LiveDataMessage later tells
     * them apart by their runtime type.
     */
    public static List<Object> getItems(boolean isLiver, String vid, String hostId) {
        List<Object> list = new ArrayList<>();
        list.addAll(getItemKeys(isLiver, vid));
        list.addAll(getTypeIds(vid, isLiver, hostId));
        return list;
    }

    /***********************************字符串类型数据*********************************************/

    public static List<String> getItemKeys(boolean isLiver, String vid) {
        if (TextUtils.isEmpty(vid)) {
            List<String> keys = new ArrayList<>();
            keys.add("prepare_beam");
            keys.add("bottom_beauty");
            keys.add("prepare_audio");
            return keys;
        }
        // Returns a copy, so callers can change their list without changing the shared defaults.
        return new ArrayList<>(isLiver ? liverItemKeys : userItemKeys);
    }

    /***********************************int类型数据*********************************************/

    public static List<Integer> getTypeIds(String vid, boolean isLiver, String hostId) {
        List<Integer> keys = new ArrayList<>();
        // An empty vid yields no ids, so getItems then holds only the three fallback keys.
        if (TextUtils.isEmpty(vid)) {
            return keys;
        }
        // Ids 14, 15 and 16 are added whenever a vid exists. Only 13 depends on the activity
        // configuration.
        if (isActivityVisible(isLiver , hostId)) {
            keys.add(13);
        }
        keys.add(14);
        keys.add(15);
        keys.add(16);
        return keys;
    }

    /**
     * 活动类数据在拉服务端数据之前历史逻辑逻辑判断
     */
    private static boolean isActivityVisible(boolean isLiver ,String hostId){
        // With no activity vid configured, the activity is hidden for everyone. With one
        // configured, it is shown to every viewer, and to the liver only after the host checks
        // below.
        if(!TextUtils.isEmpty(LevelTempletSrcManager.getInstance().getString("activevid"))){
            if(isLiver){
                //全部显示
                if(LevelTempletSrcManager.getInstance().getInt("activeShowType") == 0){
                    return true;
                }else {
                    ArrayList<String> hostIds = LevelTempletSrcManager.getInstance().getList("activeHostid");
                    //判断hostId是否存在于这个范围
                    if(hostIds != null && hostIds.size() > 0 && !hostIds.contains(hostId)){
                        return false;
                    }
                    //判断hostId是否属于keyids的范围内
                    ArrayList<String> keyIds = LevelTempletSrcManager.getInstance().getList("activeKeyid");
                    if(keyIds != null && keyIds.size() > 0){
                        //判断hostId的末尾是否匹配
                        boolean isKeyid = false;
                        for(String id : keyIds){
                            // This is a suffix match. With key ids 7 and 23, host 1023 passes and
                            // host 1045 does not. hostId must not be null whenever key ids are
                            // configured.
                            if(hostId.endsWith(id)){
                                isKeyid = true;
                                break;
                            }
                        }
                        if(!isKeyid){
                            return false;
                        }
                    }
                    return true;
                }
            }
            return true;
        }
        return false;
    }

}

/*
 * Tracks game states in two maps keyed by LiveGame. The constructor fills defaultStates for EAT
 * and GAMEPK with an icon, a localized title and a red-point flag read from service config.
 * activate fills activeStates. Lookups, progress updates and the state list read only
 * activeStates, and clearRedPoint is the one method that writes both maps.
 */
package com.cmcm.game;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.livesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏状态管理
 */
public class LiveGameStateManager {
    public HashMap<LiveGame, LiveGameState> defaultStates = new HashMap<>();
    /**
     * Declared as HashMap but built as LinkedHashMap, so getActiveGame and getStateList iterate in
     * the order games were first activated.
     */
    public HashMap<LiveGame, LiveGameState> activeStates = new LinkedHashMap<>();

    public LiveGameStateManager() {
        LiveGameState pkState = LiveGameState.createFromGame(LiveGame.GAMEPK, "live_game_pk.webp"
                , ApplicationDelegate.getContext().getString(R.string.pkgame_host_dialog_title));

        LiveGameState eatState = LiveGameState.createFromGame(LiveGame.EAT, "live_game_eat.png", ApplicationDelegate.getContext().getString(R.string.eatgame_name));
        defaultStates.put(LiveGame.EAT, eatState);
        defaultStates.put(LiveGame.GAMEPK, pkState);

        // A stored true clears the flag, while false or an absent key sets it, so the red point
        // shows until the config key is true.
        boolean eatGameRedPointShowable = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("eat_game_red_point_show", false);
        if (eatGameRedPointShowable) {
            eatState.redPointShow = false;
        } else {
            eatState.redPointShow = true;
        }

        boolean pkGameRedPointShowable = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("pk_game_red_point_show", false);
        if (pkGameRedPointShowable) {
            pkState.redPointShow = false;
        } else {
            pkState.redPointShow = true;
        }
    }

    public final void activate(LiveGame game){
        if(game == null) return;

        LiveGameState state = null;
        if(activeStates.containsKey(game)){
            state = activeStates.get(game);
        }else{
            // A new state takes the enum constant name, e.g. "GAMEPK" rather than the key
            // "gamepk", and none of the default icon or title.
            state = LiveGameState.createByName(game.name());
        }
        state.status = 1;
        // Putting an existing key again keeps its first position in the LinkedHashMap. Other games
        // keep their status, so more than one can be at 1.
        activeStates.put(game, state);
    }

    public final LiveGame getActiveGame(){
        // Returns the earliest-activated game whose status is 1, or null when there is none.
        for(LiveGame game:activeStates.keySet()){
            if(activeStates.get(game).status == 1) return game;
        }
        return null;
    }

    public final LiveGameState getState(LiveGame game){
        if(game == null) return null;
        return activeStates.get(game);
    }

    public final List<LiveGameState> getStateList(){
        List<LiveGameState> list = new ArrayList<>();
        for(Map.Entry<LiveGame, LiveGameState> entry:activeStates.entrySet()){
            list.add(entry.getValue());
            new StringBuilder("entry.getValue()").append(entry.getValue().toString());
        }
        return list;
    }

    public final void clearRedPoint(LiveGame game){
        if(game == null) return;

        LiveGameState state = activeStates.get(game);
        if(state != null){
            state.redPointShow = false;
        }

        LiveGameState defaultState = defaultStates.get(game);
        if (defaultState != null) {
            defaultState.redPointShow = false;
        }
    }

    public final void setProgress(LiveGame game, float pr){
        if(game == null) return;

        LiveGameState state = activeStates.get(game);
        if(state != null){
            state.progress = pr;
        }
    }
}

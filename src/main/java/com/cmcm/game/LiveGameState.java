/*
 * Mutable record of one game's display state, with defaults set at construction such as code -1,
 * progress -1 and visible true. One factory fills only a caller-given name; the other takes the
 * name from a LiveGame key and also sets its icon and title.
 */
package com.cmcm.game;

/**
 * 游戏状态记录
 */
public class LiveGameState {
    public String name = "";
    /**
     * LiveGameStateManager.activate sets this to 1, and getActiveGame treats 1 as the active mark.
     */
    public int status = 0;
    public int code = -1;
    public int anchorLevel = 0;
    public int level = 0;
    public boolean visible = true;
    //图标
    public String icon = "";
    //标题
    public String title = "";
    //是否显示小红点提示
    public boolean redPointShow = false;
    //进度
    public float progress = -1;

    public static LiveGameState createByName(String name){
        LiveGameState state = new LiveGameState();
        state.name = name;
        return state;
    }

    public static LiveGameState createFromGame(LiveGame game, String icon, String title){
        LiveGameState state = new LiveGameState();
        // Stores the key, such as "gamepk", whereas createByName stores whatever string its caller
        // passes.
        state.name = game.key;
        state.icon = icon;
        state.title = title;
        return state;
    }

    @Override
    public String toString() {
        // Leaves out icon, title, visibility, red point and progress.
        return " name = " + name + " status = " + status + " code = " + code + " anchorLevel = " + anchorLevel + " level = " + level;
    }
}

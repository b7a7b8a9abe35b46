/*
 * Keeps one shared instance holding the turnplate data, created lazily on the first getInstance
 * call under a class lock checked twice; turnPlateData stays null until something assigns it.
 */
package com.cmcm.game.turnplate;

import com.cmcm.game.turnplate.data.TurnPlateData;

public class PlateDataManager {
    private PlateDataManager(){

    }
    private static PlateDataManager instance;
    public TurnPlateData turnPlateData;

    public static PlateDataManager getInstance(){
        if(instance == null){
            synchronized (PlateDataManager.class){
                if(instance == null){
                    instance = new PlateDataManager();
                }
            }
        }
        return instance;
    }

}

/*
 * Creates a food entity for one food bean when run, wiring in the manager's sound player and the
 * round current at run time. It marks the entity state 1 and queues it on pendingFoods.
 */
package com.cmcm.game.eat;

public final class EatGameManagerFoodQueueRunnable implements Runnable {
    final EatGameManager manager;
    final FoodEntity.FoodBean bean;

    public EatGameManagerFoodQueueRunnable(EatGameManager eatGameManager, FoodEntity.FoodBean foodBean) {
        this.manager = eatGameManager;
        this.bean = foodBean;
    }

    @Override
    public final void run() {
        FoodEntity entity = new FoodEntity(this.manager.soundPlayer);
        entity.foodBean = this.bean;
        entity.roundEnv = this.manager.round;
        entity.setState(1);
        this.manager.pendingFoods.offer(entity);
    }
}

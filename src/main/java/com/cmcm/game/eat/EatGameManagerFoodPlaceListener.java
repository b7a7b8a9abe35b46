/*
 * Places a food entity once its image has loaded. It sets the speed from round.startY, hides the
 * entity with alpha 0, puts it at a random x and the round's fade-in start, and only then adds it
 * to the list, so the list never holds an uninitialised entity.
 */
package com.cmcm.game.eat;

import java.util.List;

final class EatGameManagerFoodPlaceListener implements FoodEntity.OnImageLoadListener {
    final EatGameManager manager;
    final FoodEntity entity;
    final List list;

    EatGameManagerFoodPlaceListener(EatGameManager eatGameManager, FoodEntity foodEntity, List list) {
        this.manager = eatGameManager;
        this.entity = foodEntity;
        this.list = list;
    }

    @Override
    public final void onImageLoaded() {
        this.entity.setSpeed(this.manager.round.startY);
        this.entity.setAlpha(0.0f);
        this.entity.init(EatGameManager.randomFoodX(this.manager), this.manager.round.fadeInStart, this.entity.getBitmap(), this.entity.getBitmap().getHeight());
        this.list.add(this.entity);
    }
}

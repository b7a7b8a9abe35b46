/*
 * On image load, plays soundNames[1] or soundNames[2], chosen with roughly even odds by
 * Math.random(); index 0 is never picked here.
 */
package com.cmcm.game.eat;

final class EatGameManagerFoodSoundListener implements FoodEntity.OnImageLoadListener {
    final EatGameManager manager;

    EatGameManagerFoodSoundListener(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final void onImageLoaded() {
        this.manager.soundPlayer.play(Math.random() > 0.5d ? EatGameManager.soundNames[1] : EatGameManager.soundNames[2]);
    }
}

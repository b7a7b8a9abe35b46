package com.cmcm.homepage.view.card;

import com.cmcm.homepage.presenter.bo.CardDataBO;

/**
 * Callbacks a card raises toward its host; each card decides when to fire which one.
 */
public interface OnCardListener {
    /**
     * Card behavior
     * @param cardBo  card data
     */
    void onCardClick(int position, CardDataBO cardBo);

    /**
     * Card action.
     * @param action the action of the card
     * @param data extra data relate to the action
     */
    void onCardAction(byte action, Object data);
}

package com.cmcm.homepage.view.card;

/**
 * Lets a card ask whether its page is currently on screen.
 */
public interface PageShowListener {
    /**
     * Is the page of the card shown
     * @return true shown
     */
    boolean isPageShowing();
}

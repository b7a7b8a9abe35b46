/*
 * Callback contract for turning a chat view's blockade state on or off.
 */
package com.cmcm.letter.view.chat;

public interface ChatBlockadeInterface {

    public abstract void setBlockade(boolean blockade);
}

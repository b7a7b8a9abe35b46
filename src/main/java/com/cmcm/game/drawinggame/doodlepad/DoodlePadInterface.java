/*
 * Callbacks that DoodlePad uses to report that its page has loaded and to pass on canvas events
 * sent by the page script.
 */
package com.cmcm.game.drawinggame.doodlepad;

public interface DoodlePadInterface {
    void onPageLoaded();

    void onColorChanged(String color);

    void onContentChanged(String content);

    void onExecuteCommand(String command);

    void onStrokeChanged(String stroke);

}

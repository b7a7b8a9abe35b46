/*
 * Callback run when the user leaves a block dialog's flow.
 */
package com.cmcm.letter.util;

public interface BlockadeExitInterface {

    void onExit();
}

/*
 * Empty base type for game end dialogs, extending BaseDialogFra.
 */
package com.cmcm.game.eat.dialog;

import com.cmcm.cmlive.activity.fragment.BaseDialogFra;

public class BaseGameEndDialogFragment extends BaseDialogFra {

}

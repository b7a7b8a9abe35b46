package com.cmcm.game.eat.dialog;

import android.content.DialogInterface;

/**
 * Any dismiss runs the same step as the buttons, so that step may run more than once.
 */
final class GameChooseDialogClosure7 implements DialogInterface.OnDismissListener {
	final GameChooseDialog dialog;

	GameChooseDialogClosure7(GameChooseDialog dialog) {
		this.dialog = dialog;
	}

	@Override public final void onDismiss(final DialogInterface dialogInterface) {
		GameChooseDialog.access$6000(dialog);
	}
}

package com.cmcm.game.eat.dialog;

import android.content.DialogInterface;

/**
 * This button only runs the shared close step.
 */
final class GameChooseDialogClosure6 implements DialogInterface.OnClickListener {
	final GameChooseDialog dialog;

	GameChooseDialogClosure6(GameChooseDialog dialog) {
		this.dialog = dialog;
	}

	@Override public final void onClick(final DialogInterface dialogInterface, final int which) {
		GameChooseDialog.access$6000(dialog);
	}
}

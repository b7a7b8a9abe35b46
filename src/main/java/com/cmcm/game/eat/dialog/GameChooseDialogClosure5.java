package com.cmcm.game.eat.dialog;

import android.content.DialogInterface;

import com.cmcm.game.LiveGame;

/**
 * The positive button picks EAT. It notifies the listener before closing.
 */
final class GameChooseDialogClosure5 implements DialogInterface.OnClickListener {
	final GameChooseDialog dialog;

	GameChooseDialogClosure5(GameChooseDialog dialog) {
		this.dialog = dialog;
	}

	@Override public final void onClick(final DialogInterface dialogInterface, final int which) {
		if(dialog.clickListener != null) {
			dialog.clickListener.onGameStarted(LiveGame.EAT);
		}

		if(dialog.isShowing()) {
			dialog.dismiss();
		}

		// Runs even when the dialog was already hidden.
		GameChooseDialog.access$6000(dialog);
	}
}

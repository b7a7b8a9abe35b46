package com.cmcm.game.eat.dialog;

import com.cm.common.common.AsyncActionCallback;

/**
 * The callback may arrive on any thread, so the result is handled on the dialog's handler.
 */
final class GameChooseDialogClosure2 implements AsyncActionCallback {
	final GameChooseDialog dialog;

	GameChooseDialogClosure2(GameChooseDialog dialog) {
		this.dialog = dialog;
	}

	@Override public final void onResult(final int resultCode, final Object data) {
		dialog.handler.post(new GameChooseDialogResultTask(this, resultCode, data));
	}
}

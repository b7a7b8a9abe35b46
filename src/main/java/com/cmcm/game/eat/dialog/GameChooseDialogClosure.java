package com.cmcm.game.eat.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.cmcm.game.LiveGameState;

/**
 * Starts the game for the tapped row; a null adapter item is ignored.
 */
final class GameChooseDialogClosure implements AdapterView.OnItemClickListener {
	final GameChooseDialog dialog;

	GameChooseDialogClosure(GameChooseDialog dialog) {
		this.dialog = dialog;
	}

	@Override public final void onItemClick(final AdapterView<?> av, final View view, final int position, final long id) {
		final LiveGameState state = (LiveGameState) dialog.adapter.getItem(position);
		if(state != null) {
			GameChooseDialog.access$6200(dialog, state);
		}
	}
}

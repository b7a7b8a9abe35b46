/*
 * Applies the result of a game-availability check to a GameChooseDialog. When resultCode is 1 and
 * data is present, it rebuilds the manager's active states from the visible entries, refreshes the
 * adapter and title, reports the listed codes and may auto-open the initial game. Any other result
 * shows a network-error toast and closes the dialog, and the progress indicator is hidden in both
 * cases.
 */
package com.cmcm.game.eat.dialog;

import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.game.LiveGame;
import com.cmcm.game.LiveGameState;
import com.cmcm.game.LiveGameStateManager;
import com.cmcm.game.eat.message.EatGameCheckMessage;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

import java.util.List;

final class GameChooseDialogResultTask implements Runnable {
	final GameChooseDialog.CheckGameCallback callback;
	final int resultCode;
	final Object data;

	GameChooseDialogResultTask(GameChooseDialog.CheckGameCallback callback, int resultCode, Object data) {
		this.callback = callback;
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	public final void run() {
		if(resultCode == 1 && data != null) {
			final List<LiveGameState> states = ((EatGameCheckMessage.Result) data).gameStates;
			String multiClick = "";

			final LiveGameStateManager manager = callback.dialog.gameStateManager;
			// Cleared first so that games missing from this result drop out of the active set.
			manager.activeStates.clear();

			if(states != null) {
				for(int i = 0; i < states.size(); ++i) {
					final LiveGameState state = states.get(i);
					if(state != null && state.visible) {
						final LiveGame game = LiveGame.fromKey(state.name);
						if(game != null) {
							// Builds a comma-led list; for example, codes 3 and 7 give ",3,7".
							multiClick = multiClick + ("," + game.code);
						}

						// The manager's default state object is updated in place and reused as the
						// active entry; games without a default are left out.
						final LiveGameState s = manager.defaultStates.get(game);
						if(s != null) {
							s.status = state.status;
							s.code = state.code;
							s.anchorLevel = state.anchorLevel;
							s.level = state.level;
							manager.activeStates.put(game, s);
						}
					}
				}
			}

			callback.dialog.adapter.setGameStates(callback.dialog.gameStateManager.getStateList());
			callback.dialog.updateTitle();
			LiveCommonReport.reportMultiClick(callback.dialog.liveId, multiClick);

			// Auto-opens only when the dialog asks for it and a positive initial game type was
			// given.
			if(callback.dialog.autoOpenGame && callback.dialog.initialGameType > 0) {
				GameChooseDialog.autoOpenInitialGame(callback.dialog);
			}
		} else {
			ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.message_for_network_error, Toast.LENGTH_SHORT);
			if(callback.dialog.isShowing()) {
				callback.dialog.dismiss();
			}
		}
		GameChooseDialog.hideProgress(callback.dialog);
	}
}

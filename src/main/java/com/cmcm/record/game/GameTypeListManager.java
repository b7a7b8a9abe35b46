package com.cmcm.record.game;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;

import java.util.ArrayList;

/**
 * Process-wide holder for the game type list fetched from the server.
 */
public class GameTypeListManager {

	private GameTypeListManager() {
		gameTypes = new ArrayList<GameType>();
	}

	public static GameTypeListManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	static final class InstanceHolder {
		private static GameTypeListManager INSTANCE = new GameTypeListManager();
	}

	public final void loadGameTypes(final AsyncActionCallback callback) {
		final GameTypeListMessage message = new GameTypeListMessage(new AsyncActionCallback() {
			@Override
			public void onResult(int res, Object miscArgs) {
				// The list is updated before the caller is notified, so reading gameTypes inside
				// the callback shows the new contents.
				if (res == 1 && miscArgs != null &&
						miscArgs instanceof GameTypeListMessage.Result) {
					GameTypeListMessage.Result result = (GameTypeListMessage.Result) miscArgs;
					if (result.types != null && result.types.size() > 0) {
						// Results replace the previous contents in one step, so two loads
						// finishing at once on different threads don't merge their lists.
						gameTypes = new ArrayList<GameType>(result.types);
					}
				}
				callback.onResult(res, miscArgs);
			}
		});
		HttpManager.getInstance();
		HttpManager.send(message);
	}

	ArrayList<GameType> gameTypes;

	/**
	 * Returns -1 for an unknown type.
	 */
	public final int indexOfType(int typeId){
		if(gameTypes.isEmpty()){
			return -1;
		}
		for(int i = 0; i < gameTypes.size(); ++i){
			final GameType gameType = gameTypes.get(i);
			if(gameType != null && gameType.typeId == typeId){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Passes the result straight to the wrapped callback; the manager reference is kept but never
	 * used.
	 */
	public static final class ForwardResultCallback implements AsyncActionCallback {
		final GameTypeListManager manager;
		final AsyncActionCallback callback;

		public ForwardResultCallback(GameTypeListManager gameTypeListManager, AsyncActionCallback asyncActionCallback) {
			this.manager = gameTypeListManager;
			this.callback = asyncActionCallback;
		}

		@Override
		public final void onResult(int i, Object obj) {
			this.callback.onResult(i, obj);
		}
	}
}

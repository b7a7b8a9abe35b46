/*
 * Fetches the playground game list from the API server and turns the JSON reply into
 * PlaygroundGameBo objects. The request posts the app's common parameters signed by SignatureGen
 * and sends no query parameters. onRawResultContent hands the body's data object to parseGames,
 * which filters games by type. parseGame maps each JSON game, with its players, cover colours and
 * small images, onto one PlaygroundGameBo, and the Result is stored with setResultObject.
 */
package com.cmcm.game.playground;

import android.graphics.Color;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveGameListMessage extends SessionManager.BaseSessionHttpMsg2 {

	public LiveGameListMessage(AsyncActionCallback callback) {
		super(true);
		addSignature();
		setCallback(callback);
		setCanBatch(true);
		build();
	}

	@Override
	public String getBaseUrl() {
		return ServerAddressUtils.getApiBaseUrl() + "/Playground/gameList";
	}

	@Override
	public Map<String, String> getGetTextParam() {
		Map<String, String> map = new HashMap<String, String>();
		return map;
	}

	@Override
	public String getPostTextParam() {
		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, String> commonParams = AppUtil.getCommonParams();
		// Common parameters may be null, in which case an empty map is signed.
		if (commonParams != null) {
			map.putAll(commonParams);
		}
		return SignatureGen.buildSignedParams(map);
	}

	public static class Result {
		/**
		 * Null when data or its games array is missing or empty. Otherwise it holds only games of
		 * the accepted types, possibly none.
		 */
		public ArrayList<PlaygroundGameBo> games; 
	}

	@Override
	public int onRawResultContent(String jsonString) {
		// Returns 2 for an empty body and 1 otherwise. Result is stored only when the body parses
		// as JSON.
		if (TextUtils.isEmpty(jsonString)) {
			return 2;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			JSONObject jsonRet = jsonObject.optJSONObject("data");
			Result result = new Result();
			result.games = parseGames(jsonRet);
			setResultObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 1;
	}

	private static ArrayList<PlaygroundGameBo> parseGames(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		// Stays null unless games has at least one element. A null list therefore means no games
		// were sent, while an empty list means games were sent but none was accepted.
		ArrayList<PlaygroundGameBo> gameList = null;
		JSONArray jsonGameList = jsonObject.optJSONArray("games");
		if (jsonGameList != null) {
			int length = jsonGameList.length();
			if (length > 0) {
				gameList = new ArrayList<PlaygroundGameBo>(length);
				for (int i = 0; i < length; ++i) {
					JSONObject jsonGame = jsonGameList.optJSONObject(i);
					PlaygroundGameBo gameBo = parseGame(jsonGame);
					// Only games whose gameType is 2, 1001, 6, 999 or 9 are kept. For types [2, 3,
					// 999] the list ends with two entries, in server order.
					if (gameBo != null && (gameBo.gameType == 2 || gameBo.gameType == 1001 || gameBo.gameType == 6 ||
						gameBo.gameType == 999 || gameBo.gameType == 9)) {
						gameList.add(gameBo);
					}
				}
			}
		}
		return gameList;
	}

	private static PlaygroundGameBo parseGame(JSONObject jsonGame) {
		if (jsonGame == null) {
			return null;
		}
		PlaygroundGameBo gameBo = new PlaygroundGameBo();
		// optInt and optString fall back to 0 and an empty string when a key is missing, so absent
		// fields do not throw here.
		gameBo.h5GameId = jsonGame.optInt("gameId");
		gameBo.gameType = jsonGame.optInt("gameType");
		gameBo.title = jsonGame.optString("gameName");
		gameBo.playerCount = jsonGame.optInt("playerNum");
		gameBo.subtitle = jsonGame.optString("img");
		gameBo.jumpUrl = jsonGame.optString("link");
		gameBo.sortOrder = jsonGame.optInt("priority");

		JSONArray jsonPlayerList = jsonGame.optJSONArray("playerList");
		if (jsonPlayerList != null && jsonPlayerList.length() > 0) {
			ArrayList<PlaygroundGameBo.GameFriends> friends = new ArrayList<PlaygroundGameBo.GameFriends>();
			for (int j = 0; j < jsonPlayerList.length(); ++j) {
				JSONObject jsonFriend = jsonPlayerList.optJSONObject(j);
				String face = jsonFriend.optString("face");
				String uid = jsonFriend.optString("uid");
				PlaygroundGameBo.GameFriends friend = new PlaygroundGameBo.GameFriends(face, uid);
				friends.add(friend);
			}
			gameBo.friends = friends;
		}

		// Each colour string is parsed with Color.parseColor. One bad entry, as in ["#FF0000",
		// "red1"], throws and is swallowed, leaving playerIds unset because the list is assigned
		// only after the loop.
		try {
			JSONArray jsonPlayers = jsonGame.optJSONArray("coverColors");
			if (jsonPlayers != null && jsonPlayers.length() > 0) {
				ArrayList<Integer> playerIds = new ArrayList<Integer>();
				for (int j = 0; j < jsonPlayers.length(); ++j) {
					String color = jsonPlayers.optString(j);
					playerIds.add(Color.parseColor(color));
				}
				gameBo.playerIds = playerIds;
			}
		} catch (Exception e) {
		}

		// The same all-or-nothing rule applies: any exception while reading smallImg entries
		// leaves smallImages unset and keeps the rest of gameBo intact.
		try {
			JSONArray jsonSmallImages = jsonGame.optJSONArray("smallImg");
			if (jsonSmallImages != null && jsonSmallImages.length() > 0) {
				ArrayList<SmallImgInfo> smallImages = new ArrayList<SmallImgInfo>();
				for (int j = 0; j < jsonSmallImages.length(); ++j) {
					JSONObject jsonImage = jsonSmallImages.optJSONObject(j);
					String vid = jsonImage.optString("vid");
					String uid = jsonImage.optString("uid");
					String title = jsonImage.optString("title");
					String img = jsonImage.optString("img");
					String streamurl = jsonImage.optString("streamurl");
					SmallImgInfo smallImageInfo = new SmallImgInfo(vid, uid, title, img, streamurl);
					smallImages.add(smallImageInfo);
				}
				gameBo.smallImages = smallImages;
			}
		} catch (Exception e) {
		}

		return gameBo;
	}
}

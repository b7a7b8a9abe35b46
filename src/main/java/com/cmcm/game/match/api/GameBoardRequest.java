/*
 * Posts a signed game_id and type to the rank endpoint and turns the JSON reply into a BoardResult
 * that holds a ranked user list and the current user's own entry. onRawResultContent stores the
 * BoardResult with setResultObject and returns 1, or returns 2 on any failure.
 */
package com.cmcm.game.match.api;

import android.text.TextUtils;

import com.cmcm.game.match.message.GameMatchConstants;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBoardRequest extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * rankList is never null after a successful parse; myself may be null.
     */
    public static class BoardResult {
        public List<GameMatchConstants.User> rankList;
        public GameMatchConstants.User myself;
    }

    private String gameId;
    private String boardType;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameHub/getGameRank";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", String.valueOf(gameId));
        params.put("type", boardType);
        return SignatureGen.sign(params);
    }

    /**
     * Returns 2 for empty content, a status other than 200, a missing data object or a JSON error.
     * One rank_list entry that is not an object throws JSONException and discards the whole board.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject result = new JSONObject(content);

            if (result.optInt("status") == 200) {
                JSONObject data = result.optJSONObject("data");

                if (data != null) {
                    BoardResult board = new BoardResult();
                    board.rankList = new ArrayList<>();

                    // A missing rank_list leaves rankList empty.
                    JSONArray array = data.optJSONArray("rank_list");

                    for (int index = 0; array != null && index < array.length(); index++) {
                        JSONObject one = array.getJSONObject(index);
                        board.rankList.add(parseUser(one));
                    }

                    // A missing myself object leaves myself null.
                    JSONObject self = data.optJSONObject("myself");
                    board.myself = self != null ? parseUser(self) : null;

                    setResultObject(board);
                    return 1;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * A missing sex defaults to 1, which bindPlayer treats as male; a missing age gives 0, which
     * makes bindPlayer hide the badge.
     */
    private static GameMatchConstants.User parseUser(JSONObject data) {
        GameMatchConstants.User user = new GameMatchConstants.User();

        user.userId = data.optString("uid", "");
        user.age = data.optInt("age", 0);
        user.avatarUrl = data.optString("face", "");
        user.sex = data.optInt("sex", 1);
        user.nickname = data.optString("nickname", "");
        user.area = data.optString("area", "");

        return user;
    }

    protected GameBoardRequest() {
        super(false);
    }
}

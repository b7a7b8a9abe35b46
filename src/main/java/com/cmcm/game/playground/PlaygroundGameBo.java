/*
 * Plain holder for a playground game card: titles, images, player count and ids, friends for the
 * avatar row, sort order, and the type, H5 id and jump URL the click handler reads.
 */
package com.cmcm.game.playground;

import java.util.ArrayList;

/**
 * Data for one playground game card; gameType picks the click action in PlaygroundAdapter.GameClickListener.
 */
public class PlaygroundGameBo {
    ArrayList<GameFriends> friends;
    int gameType;
    int h5GameId;
    String jumpUrl;
    public int playerCount;
    public ArrayList<Integer> playerIds;
    public ArrayList<SmallImgInfo> smallImages;
    int sortOrder;
    public String subtitle;
    public String title;

    /**
     * One friend entry. Only avatarUrl is read, by PlaygroundPlayerView.
     */
    public static class GameFriends {
        String avatarUrl;
        private String nickName;

        public GameFriends(String avatarUrl, String nickName) {
            this.avatarUrl = avatarUrl;
            this.nickName = nickName;
        }
    }
}

/*
 * Holds the outcome of grabbing a room's bonus: its ids, total and remaining amounts, the users
 * who received a share with their gold, and a result code and message.
 */
package com.torrovex.cmvideo.chat.gift;

import java.util.List;

public class GrabAllBonusesResult {
    public String roomId;
    public String bonusId;
    public int totalBonus;
    public int remainingBonus;
    public List<BonusUser> users;

    public int code;
    public String message;

    public static class BonusUser {
        public String userId;
        public String userKey;
        public String userName;
        public String userLogo;
        public int verifyType;
        public int level;
        public int gold;
    }
}

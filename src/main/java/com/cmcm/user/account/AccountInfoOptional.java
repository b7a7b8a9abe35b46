/*
 * Holds optional per-user account state that AccountManager keeps and changes under its lock, with
 * -1 marking a status not yet set. Two nested types parse optional rights and guarantor details
 * from JSON.
 */
package com.cmcm.user.account;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.UserOptionalMessage;

import org.json.JSONObject;

public class AccountInfoOptional {
    int rechargeStatus = -1;
    public int count = 0;
    public int firstTotalGold;
    public int status = -1;
    long timestamp;

    /**
     * True only for status 1 or 2 with a positive timestamp, so the -1 default, or status 2 with
     * timestamp 0, gives false.
     */
    public final boolean hasValidStatus() {
        return (this.status == 1 || this.status == 2) && this.timestamp > 0;
    }

    public static void requestOptionalInfo(AsyncActionCallback cb) {
        UserOptionalMessage message = new UserOptionalMessage(cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final boolean isEnabled() {
        return this.rechargeStatus == 1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AccountInfoOptional optional = new AccountInfoOptional();
        optional.rechargeStatus = this.rechargeStatus;
        optional.count = this.count;
        optional.firstTotalGold = this.firstTotalGold;
        optional.status = this.status;
        optional.timestamp = this.timestamp;
        return optional;
    }

    public static class Guarantor {
        public String avatarUrl;
        public String name;

        /**
         * Null JSON gives null; missing keys become empty strings through optString.
         */
        public static Guarantor fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            Guarantor guarantor = new Guarantor();
            guarantor.name = json.optString("name");
            guarantor.avatarUrl = json.optString("avatar");
            return guarantor;
        }
    }

    public static class AccountOptionalRight {
        private int flashNameState = 0;
        public Guarantor guarantor;

        public static AccountOptionalRight fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            AccountOptionalRight optionalRight = new AccountOptionalRight();
            // flashName defaults to 0 and only exactly 1 enables the flash name; a missing
            // guarantor object leaves guarantor null.
            optionalRight.flashNameState = json.optInt("flashName", 0);
            optionalRight.guarantor = Guarantor.fromJson(json.optJSONObject("guarantor"));
            return optionalRight;
        }

        public final boolean isFlashNameEnabled() {
            return this.flashNameState == 1;
        }
    }
}

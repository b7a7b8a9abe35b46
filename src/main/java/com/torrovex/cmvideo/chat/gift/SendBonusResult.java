package com.torrovex.cmvideo.chat.gift;

/**
 * success starts false and stays so unless the response sets it.
 */
public class SendBonusResult {
    public boolean success = false;
    public int code;
    public int gold;
    public String errorMessage;
}

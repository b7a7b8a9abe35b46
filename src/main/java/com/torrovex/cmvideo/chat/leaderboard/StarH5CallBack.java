/*
 * Callback that receives a JavaScript function name together with its data string.
 */
package com.torrovex.cmvideo.chat.leaderboard;

public interface StarH5CallBack {

    void onH5Callback(String jsFunctionName, String jsData);

}

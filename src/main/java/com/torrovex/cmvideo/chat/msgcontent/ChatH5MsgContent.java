/*
 * Chat message content under the calvatra:webtoastmsg tag that carries one url, read from a JSON
 * string along with the base-class common data.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:webtoastmsg")
public class ChatH5MsgContent extends CMBaseMsgContent{
    private String url;

    public ChatH5MsgContent(){
    }

    /**
     * On a JSON parse error the url stays null; a missing key gives an empty string.
     */
    public ChatH5MsgContent(String json){
        try {
            JSONObject jSONObject = new JSONObject(json);
            this.url = jSONObject.optString("url");

            readCommonDataFromJson(jSONObject);
        } catch (JSONException e){
            e.getMessage();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Chat message content registered under the coverbreakrules tag. It is built from a JSON string
 * whose content, title, image, rule text, rule link, countdown and type are copied into private
 * fields and exposed through read-only getters, and toString lists them all.
 */
package com.cmcm.cmlive.activity;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

@CMMessageTag("calvatra:coverbreakrules")
@SuppressLint({"ParcelCreator"})
public class UploadCoverLiveMessage extends CMBaseMsgContent {
    private String content;
    private int countdown;
    private String image;
    private String rule_link;
    private String rule_text;
    private String title;
    private int type;

    public String toString() {
        return "UploadCoverLiveMessage{type=" + this.type + ", countdown=" + this.countdown + ", content='" + this.content + '\'' + ", title='" + this.title + '\'' + ", image='" + this.image + '\'' + ", rule_text='" + this.rule_text + '\'' + ", rule_link='" + this.rule_link + '\'' + '}';
    }

    // Any failure while parsing is caught and only logged, which leaves the object with null
    // strings and zero numbers.
    public UploadCoverLiveMessage(String json) {
        try {
            parseJsonByType(new JSONObject(json));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Missing keys become empty strings and 0, the org.json optString and optInt defaults, so
    // after a successful parse no string field is null.
    private void parseJsonByType(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.content = jsonObject.optString("content");
            this.rule_link = jsonObject.optString("rule_link");
            this.rule_text = jsonObject.optString("rule_text");
            this.title = jsonObject.optString("title");
            this.image = jsonObject.optString("image");
            this.countdown = jsonObject.optInt("countdown");
            this.type = jsonObject.optInt("type");
        }
    }

    public int getType() {
        return this.type;
    }

    public int getCountdown() {
        return this.countdown;
    }

    public String getContent() {
        return this.content;
    }

    public String getTitle() {
        return this.title;
    }

    public String getImage() {
        return this.image;
    }

    public String getRule_text() {
        return this.rule_text;
    }

    public String getRule_link() {
        return this.rule_link;
    }
}

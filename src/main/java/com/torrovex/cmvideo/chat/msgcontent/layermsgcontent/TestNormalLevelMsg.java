/*
 * Models a high-priority chat-room test message tagged "calvatra:test" that carries a name and a
 * sex as JSON. It is built either from values and sent with testSend, or parsed from incoming
 * text.
 */
package com.torrovex.cmvideo.chat.msgcontent.layermsgcontent;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * Chat message tagged "calvatra:test" carrying a name and a sex field.
 */
@CMMessageTag(value = "calvatra:test")
public class TestNormalLevelMsg extends CMBaseMsgContent {
    /**
     * {"name" : "my name",
     * "sex" : "female"}
     */
    String mName;
    String mSex;

    /**
     * Sets the inherited mIsMaster flag and high priority. The parsing constructor sets neither,
     * so received messages keep the base-class defaults.
     */
    public TestNormalLevelMsg(String name, String sex, boolean isMaster) {
        mName = name;
        mSex = sex;
        mIsMaster = isMaster;
        setPriority(PRIORITY_HIGH);
    }

    public TestNormalLevelMsg(String data) {
        parse(data);
    }

    /**
     * Missing keys become empty strings. Text that is not valid JSON leaves both fields untouched.
     */
    public void parse(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            mName = jsonObj.optString("name");
            mSex = jsonObj.optString("sex");
            new StringBuilder("parse: name =======").append(mName);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the same "name" and "sex" keys that parse reads. Failures are swallowed.
     */
    public void testSend() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("name", mName);
            payload.put("sex", mSex);
            sendMsgToChatRoom(payload.toString());
        } catch (Exception e) {

        }
    }
}

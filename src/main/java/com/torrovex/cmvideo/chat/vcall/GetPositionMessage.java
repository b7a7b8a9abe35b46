/*
 * Requests the beam position data for a video by POSTing a signed vid parameter, then parses the
 * reply into a Result whose data object depends on the room type. The video width and height
 * passed to the constructor are used only when parsing room types 8 and 9, to scale positions.
 * Parsing of each room type is delegated to another message class, and the result is delivered
 * through setResultObject.
 */
package com.torrovex.cmvideo.chat.vcall;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.UnionVCallUserQueryMessage;
import com.cmcm.cmlive.activity.VCallUserQueryMessage;
import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.cmcm.letter.vcall.msg.GroupAudioBeamListMessage;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenHostGetPositionMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPositionMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;
    private int width;
    private int height;
    /**
     * width and height are assigned before build(), so they are set by the time any reply is
     * parsed.
     */
    public GetPositionMessage(String vid, int videoWidth, int videoHeight, AsyncActionCallback asyncActionCallback) {
        super(true);
        this.vid = vid;
        addSignature();
        setCallback(asyncActionCallback);
        setCanBatch(true);
        setPriority(10);
        this.width = videoWidth;
        this.height = videoHeight;
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/GroupLive/getBeam";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // Only vid is sent; SignatureGen.buildSignedParams turns the map into the signed POST
        // body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("vid", vid);
        return SignatureGen.buildSignedParams(params);
    }

    /**
     * A non-static inner class, so each Result keeps a reference to the message that created it.
     */
    public class Result {
        public String vid;
        public int roomType;
        public Object data;
    }
    @Override
    public int onRawResultContent(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {

                JSONObject obj = new JSONObject(s);
                // getInt throws JSONException when status is absent, which ends in the failure
                // return.
                int status = obj.getInt("status");
                if (status == 200) {
                    JSONObject data = obj.getJSONObject("data");
                    int roomType = data.getInt("roomtype");
                    int height = this.height;
                    int width = this.width;
                    Object realData = null;
                    // Room types other than 1, 4, 6, 8, 9 and 10 leave realData null, yet the
                    // method still returns 1 with that null payload.
                    switch (roomType){
                        case 1:
                            realData = VCallUserQueryMessage.parseUserInfo(data.getJSONObject("beaminfo").getJSONArray("positioninfo"));
                            break;
                        case 4:
                            realData = UnionVCallUserQueryMessage.parseUserInfo(data.getJSONObject("beaminfo").getJSONArray("positioninfo"));
                            break;
                        case 6:
                            realData = PKGamePositionData.parseFromJson(data.getJSONObject("beaminfo"));
                            break;
                        case 8:
                        case 9:
                            realData = SevenHostGetPositionMessage.parsePositionInfo(data.getJSONObject("beaminfo"), width, height);
                            break;
                        case 10:
                            realData = GroupAudioBeamListMessage.parseResult(data.getJSONObject("beaminfo"));
                            break;
                    }
                    Result res = new Result();
                    res.roomType = roomType;
                    res.data = realData;
                    res.vid = vid;
                    setResultObject(res);
                    return 1;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty body, unparsable JSON, a status other than 200, or a missing data,
        // roomtype or beaminfo field.
        return 2;
    }
}

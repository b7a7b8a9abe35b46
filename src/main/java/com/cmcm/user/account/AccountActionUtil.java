/*
 * Builds HTTP request messages for follows, profiles, searches, replay videos, contributor lists,
 * country codes and user appeals, and hands them to the shared HttpManager; it also holds the
 * message classes and the plain result holders they fill. Each message class extends
 * SessionManager.BaseSessionHttpMsg2 and stores its arguments in fields. It registers the caller's
 * callback, calls build(), and overrides getBaseUrl, getGetTextParam, getPostTextParam and
 * onRawResultContent to supply the URL, query map, body text and response parsing. Parsers store
 * their parsed object with setResultObject and return 1 or 2; the callback in updateAccountLevel
 * reads a result only when the code is 1. Some parsers also write to the current account in
 * AccountManager or to UTCTimeHelper's server time.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.BackgroundThread;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.live.utils.UTCTimeHelper;
import com.cmcm.user.message.SearchFriendMsg;
import com.cmcm.user.tag.SearchMessage;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.request.param.RequestTopContributeList;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.torrovex.money.util.Base64;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state. Most public static methods construct one message and send it through
 * HttpManager.getInstance(). The query*Sdk methods delegate to AccountActionSdkUtil instead, and
 * updateAccountLevel edits the cached account in place before it asks for a refresh.
 */
public class AccountActionUtil {
   /**
    * type is forwarded unchanged to FollowListShipMessage, whose getBaseUrl accepts only 1
    * (follower list) or 2 (following list) and throws IllegalArgumentException for any other
    * value. pageIndex and pageSize are sent as the page_index and page_size strings.
    */
   public static void queryFollowList(int type, String accessToken, int pageIndex,int pageSize, AsyncActionCallback cb) {
        FollowListShipMessage msg = new FollowListShipMessage(type, accessToken, pageIndex,pageSize, cb);
        HttpManager.getInstance().send(msg);
    }



    public static void queryFollowText(AsyncActionCallback cb){
        QueryFollowTextMessage msg=new QueryFollowTextMessage(cb);
        HttpManager.getInstance().send(msg);
    }

    /**
     * Unlike queryFollowList, this always asks for page 1 with 200 entries. The callback gets a
     * List of AccountInfo, not AnchorFriend.
     */
    public static void queryFollowingList(String accessToken, AsyncActionCallback cb) {
        FollowListMessage msg = new FollowListMessage(accessToken, cb);
        HttpManager.getInstance().send(msg);
    }

    /**
     * Passes an empty string as the second argument and null as the fourth to
     * AccountActionSdkUtil.queryAnchorInfo. updateAccountLevel calls this with the current user id
     * in the accessToken position.
     */
    public static void queryFollowSdk(String accessToken, AsyncActionCallback cb){
        AccountActionSdkUtil.queryAnchorInfo(accessToken,"", cb,null);
    }
    public static void queryFollowSdkWithIds(String accessToken, String openid, String from, AsyncActionCallback cb){
        AccountActionSdkUtil.queryAnchorInfoExtra(accessToken, openid,from, cb);
    }

    /**
     * Available-stat reporting is switched off for profile lookups. The message marks itself
     * batchable in its constructor, and from travels as the "from" query parameter.
     */
    public static void getProfile(String userId, int from, AsyncActionCallback cb) {
        GetProfileMessage msg = new GetProfileMessage(userId, from, cb);
        msg.setReportAvailableStat(false);
        HttpManager.getInstance().send(msg);
    }


    /**
     * Same endpoint as getProfile, but the constructor fixes from at 2. sceneId and app_id are
     * added to the query only when they are non-empty.
     */
    public static void getProfileByScene(String userId,String sceneId,String app_id, AsyncActionCallback cb) {
        GetProfileMessage msg = new GetProfileMessage(userId,sceneId,app_id, cb);
        msg.setReportAvailableStat(false);
        HttpManager.getInstance().send(msg);
    }

    // 查询以往视频
    public static void queryReplayVideos(String userId, int page,int pageSize, AsyncActionCallback cb) {
        // On success the callback receives a QueryReplayVideoListMessage.Result, whose videos list
        // may be null when the server returns none.
        QueryReplayVideoListMessage msg = new QueryReplayVideoListMessage(userId, page,pageSize, cb);
        HttpManager.getInstance().send(msg);
    }

    public static void deleteVideo(String videoId, AsyncActionCallback cb) {
        // The owner id comes from AccountManager at call time, not from the caller. With user "u9"
        // and video "v1" the posted body is "videoids=[v1]&userid=u9".
        DeleteVideoMessage msg = new DeleteVideoMessage(AccountManager.getInstance().getUserId(), videoId, cb);
        HttpManager.getInstance().send(msg);
    }

    public static void pushFollowList(AsyncActionCallback cb) {
        // The parser for this request also writes follow_num into the current account when it is
        // non-zero, so calling it has a side effect beyond the callback.
        PushFollowListMessage msg = new PushFollowListMessage(cb);
        HttpManager.getInstance().send(msg);
    }

    public static void searchUser(String keyword, int page, AsyncActionCallback cb) {
        // The constants 1 and 20 are fixed here around the caller's keyword and page, so this
        // method exposes only those two search inputs.
        SearchMessage msg = new SearchMessage(1, keyword, page, 20, cb);
        HttpManager.getInstance().send(msg);
    }

    public static void searchFriend(String searchKeyword, String userid, int page, int pagesize, AsyncActionCallback cb)
    {
    	SearchFriendMsg msg = new SearchFriendMsg(searchKeyword, userid, page, pagesize, cb);
    	HttpManager.getInstance().send(msg);
    }

    /**
     * 直播上传结束
     */
    public static void upstreamEnd(String userid, String videoid, AsyncActionCallback cb) {
        // Sends userid and videoid as query parameters. Its parser reports 1 only when the
        // response status is exactly 200.
        UpstreamEndMessage msg = new UpstreamEndMessage(userid, videoid, cb);
        HttpManager.getInstance().send(msg);
    }

    public static void queryTopContributors(String liveId, AsyncActionCallback cb) {
        // The endpoint URL is built here. queryContributors instead takes the whole URL from its
        // type argument.
        RequestTopContributeList msg=new RequestTopContributeList(ServerAddressUtils.getApiBaseUrl() + "/contribution/getTopContributeUsers", cb);
        // hostid carries liveId, and page and pagesize are fixed at "1" and "10", so this always
        // covers the top ten only.
        msg.addParam("hostid",liveId).addParam("page","1").addParam("pagesize","10").send();
        // Only this top-ten query marks its message batchable; queryContributors leaves that flag
        // as it is.
        msg.setCanBatch(true);
        HttpManager.getInstance().send(msg);
    }
    public static void queryContributors(String liveId,int pageId,String type, AsyncActionCallback cb) {
        // type is used as the full request URL handed to RequestTopContributeList, so callers
        // choose the endpoint. For example, pageId 3 sends page "3" with pagesize "20".
        RequestTopContributeList msg=new RequestTopContributeList(type, cb);
        msg.addParam("hostid",liveId).addParam("page",String.valueOf(pageId)).addParam("pagesize","20").send();
        HttpManager.getInstance().send(msg);
    }

    /**
     * 查询当前用户关注的用户ID列表
     */
    public static void queryFollowingUsers(String from, String openid, AsyncActionCallback cb) {
        // from and openid go out as the "from" and "open_id" query parameters. The callback
        // receives a List of uid strings.
        FollowingUsersMessage msg = new FollowingUsersMessage(from, openid, cb);
        HttpManager.getInstance().send(msg);
    }
    /**
     * 设置用户国家码
     */
    public static void setCountryCode(final AsyncActionCallback cb, String strTuid, String strconuntryCode) {
        // The callback comes first in this signature, unlike most methods here. The parser treats
        // status 605 as well as 200 as success.
        SetCountryCodeMessage msg = new SetCountryCodeMessage(cb, strTuid, strconuntryCode);
        HttpManager.getInstance().send(msg);
    }
    /**
     * 查询粉丝列表
     */
    public static void queryFollowers(AsyncActionCallback cb) {
        // The request carries no query parameters. Its body is the signed base parameter set from
        // AppUtil, and the result is a List of AnchorFriend.
        FollowersMessage msg = new FollowersMessage(cb);
        HttpManager.getInstance().send(msg);
    }

    public static void editProfile(AccountInfo accountInfo, AsyncActionCallback callback) {
        EditProfileMessage msg = new EditProfileMessage(accountInfo, callback);
        HttpManager.getInstance().send(msg);
    }

    public static void deletePoster(AccountInfo.PosterItem poster, AsyncActionCallback callback)
    {
        // Only the poster string field of the item is sent; the rest of PosterItem is ignored.
        PosterDeleteMessage msg = new PosterDeleteMessage(poster.poster, callback);
        HttpManager.getInstance().send(msg);
    }
    public static void setPoster(AccountInfo.PosterItem poster, AsyncActionCallback callback)
    {
        // Like deletePoster, only poster.poster reaches the message.
        PosterSetMessage msg = new PosterSetMessage(poster.poster, callback);
        HttpManager.getInstance().send(msg);
    }

    //兴趣标签选择列表接口
    public static void getInterestList(AsyncActionCallback cb)
    {
        GetInterestListMessage msg = new GetInterestListMessage(cb);
        HttpManager.getInstance().send(msg);
    }

    public static void queryRecommend(int type, String userId,int page,int pageSize, AsyncActionCallback cb) {
        // type, page and pageSize are turned into strings in getGetTextParam. A successful reply
        // yields a RecomendFriendsData.
        QueryRecommendMessage msg = new QueryRecommendMessage(type, userId,page,pageSize, cb);
        HttpManager.getInstance().send(msg);
    }

    public static void queryAccountSdk(AsyncActionCallback cb){
        // Delegates to AccountActionSdkUtil.syncCurrentAccount with null as the second argument.
        AccountActionSdkUtil.syncCurrentAccount(cb,null);
    }
    
    /**
     * The level is stored in AccountInfo.createTime, the same field the recommend and follower
     * parsers fill from the JSON "level" key. Updates only go upward: if the stored value is 5, a
     * call with 5 or 4 returns at once, while a call with 6 overwrites all five fields. When no
     * account is signed in, nothing changes.
     */
    public static void updateAccountLevel(int level, long exp, long levelStart, long levelEnd, String levelRights) {
        AccountInfo self = AccountManager.getInstance().getCurrentAccount();
        if (null == self || self.createTime >= level) {
            return;
        }
        // The cached object is changed in place before the network refresh, so readers of
        // getCurrentAccount see the new level and experience bounds before the refresh returns.
        self.createTime = level;
        self.curExp = exp;
        self.levelStartExp = levelStart;
        self.nextExp = levelEnd;
        self.levelRight = levelRights;
        
        BackgroundThread.post(new Runnable() {
            @Override            
            public void run() {
            }
        });

        // Refreshes the full account using the current user id as the token. Only a result with
        // actionId 1 replaces the cached account, so a failed refresh keeps the locally patched
        // values from above.
        queryFollowSdk(AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
			@Override
			public void onResult(int actionId, Object arg0) {
				// 保持登录类型
				if (actionId == 1) {
					// The cast depends on the SDK query delivering an AccountInfo whenever
					// actionId is 1.
					AccountInfo accountFullInfo= (AccountInfo)arg0;
					// The fetched account carries no login type of its own, so type and valid
					// are copied from the current cached account before it is replaced; without
					// this the session's login type would be lost.
					accountFullInfo.loginType.type = AccountManager.getInstance().getCurrentAccount().loginType.type;
					accountFullInfo.loginType.valid = AccountManager.getInstance().getCurrentAccount().loginType.valid;
					AccountManager.getInstance().setCurrentAccount(accountFullInfo);
				}
			}
		});
    }

    /**
     * Result holder for QueryRecommendMessage. friends stays null if parsing never reaches the
     * data object; nextPage and showNum are 0 when the response omits them.
     */
    public static class RecomendFriendsData{
        public List<AnchorFriend> friends = null;
        public int nextPage = 0;
        public int showNum = 0;
    }
    /**
     * Fetches recommended friends through the /follow/recommendGoodFriends endpoint, using GET
     * parameters only, since getPostTextParam returns null.
     */
    public static class QueryRecommendMessage extends SessionManager.BaseSessionHttpMsg2
    {
        private int type = 1;
        private String userId;
        private int page;
        private int pageSize;

        public QueryRecommendMessage(int type, String userId,int page ,int pageSize, AsyncActionCallback cb)
        {
            super(false);
            this.userId = userId;
            this.page = page;
            this.pageSize = pageSize;
            this.type = type;
            this.setCallback(cb);
            this.build();
        }

        public String getBaseUrl()
        {
            return ServerAddressUtils.getApiBaseUrl() + "/follow/recommendGoodFriends";
        }

        @Override
        protected Map<String, String> getGetTextParam() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", "" + this.page);
            params.put("pagesize", "" + this.pageSize);
            params.put("tuid", AccountManager.getInstance().getUserId());
            params.put("userid", this.userId);
            params.put("type", "" + this.type);
            return params;
        }

        protected String getPostTextParam()
        {
            return null;
        }

        @Override
        protected int onRawResultContent(String json) {
            RecomendFriendsData result = null;
            try {
                JSONObject resoJson = new JSONObject(json);
                result = new RecomendFriendsData();
                JSONObject jdata = resoJson.getJSONObject("data");
                if (jdata != null) {
                    result.nextPage = jdata.optInt("next_page");
                    result.showNum = jdata.optInt("show_num");

                    // A missing "list" key leaves friends as an empty list rather than null.
                    JSONArray anchorList = jdata.optJSONArray("list");

                    ArrayList<AnchorFriend> friends = new ArrayList<AnchorFriend>();
                    if (anchorList != null) {
                        for (int i = 0; i < anchorList.length(); i++) {
                            // A non-object element throws and aborts the whole parse with 2, so
                            // one bad entry discards the page.
                            JSONObject item = anchorList.getJSONObject(i);
                            AnchorFriend friend = new AnchorFriend();
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.userId = item.optString("uid");
                            accountInfo.nickname = item.optString("nickname");
                            accountInfo.followerCount = item.optInt("fans");
                            accountInfo.face = item.optString("face");
                            accountInfo.createTime = item.optInt("level");
                            // optInt defaults to 0, so isSpecial is also true when "status" is
                            // absent.
                            accountInfo.isSpecial = item.optInt("status") == 0;
                            accountInfo.relation = item.optInt("relation");
                            accountInfo.isVerified = item.optInt("is_verified");
                            friend.accountInfo = accountInfo;
                            // ship is 1 only when AccountInfo.isRecoverableCode accepts the
                            // relation value; every other relation, including a missing one (0),
                            // gives 0.
                            if (AccountInfo.isRecoverableCode(accountInfo.relation)) {
                                friend.ship = 1;
                            } else {
                                friend.ship = 0;
                            }
                            friends.add(friend);
                        }
                    }
                    result.friends = friends;
                }
                this.setResultObject(result);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }


    

    /**
     * Loads the follower list from /live/getFollowers. The list has no query parameters and is
     * sent as a signed POST body.
     */
    static final class FollowersMessage extends SessionManager.BaseSessionHttpMsg2
    {

        public FollowersMessage(AsyncActionCallback cb)
        {
            super(false);
            build();
            this.setCallback(cb);
        }

        public final String getBaseUrl()
        {
            return ServerAddressUtils.getApiBaseUrl() + "/live/getFollowers";
        }

        protected final Map getGetTextParam()
        {
            return null;
        }

        protected final String getPostTextParam() {
            // The body is produced by SignatureGen.sign over AppUtil.getBaseParams(), so it
            // reflects whatever base parameters exist at request time.
            return SignatureGen.sign(AppUtil.getBaseParams());
        }

        /**
         * Requires "status" to be 200 and "data" to be an array. Any other status, or any
         * JSONException, returns 2 before setResultObject is reached.
         */
        protected final int onRawResultContent(String json)
        {
            String sJsonStr = json;
            List<AnchorFriend> lstResult = null;
            try {
                JSONObject jsonTop = new JSONObject(sJsonStr);
                if( jsonTop.getInt("status") == 200){
                    JSONArray jsonArray = jsonTop.getJSONArray("data");
                    lstResult = AccountActionUtil.FollowersMessage.parseFollowers(jsonArray);
                    new StringBuilder("ListSize:").append(lstResult.size());
                }else{
                    return 2;
                }
            } catch (JSONException e) {
                return 2;
            }
            this.setResultObject(lstResult);
            return 1;
        }


        /**
         * The try block wraps the whole loop, so the first item that lacks a required key ends
         * parsing but keeps earlier items. If five items arrive and the third has no "uname", two
         * friends are returned.
         */
        private static List<AnchorFriend> parseFollowers(JSONArray jArray) {
            ArrayList result = new ArrayList();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject item = jArray.getJSONObject(i);
                    AnchorFriend friend = new AnchorFriend();
                    AccountInfo accountInfo = new AccountInfo();
                    // uid, uname, uface and is_verified are read with throwing getters and are
                    // required. The remaining keys use opt getters with defaults.
                    accountInfo.userId = item.getString("uid");

                    // The server's "likenumber" fills praise and "watchnumber" fills videoCount (0
                    // when missing).
                    accountInfo.praise = item.optString("likenumber");
                    accountInfo.nickname = item.getString("uname");
                    if(accountInfo.nickname == null){
                        AccountInfo.reset();
                    }
                    accountInfo.face = item.getString("uface");
                    accountInfo.videoCount = item.optInt("watchnumber", 0);
                    accountInfo.isVerified = item.getInt("is_verified");
                    accountInfo.createTime = item.optLong("level");
                    accountInfo.followerCount = item.optInt("followers_cnt");
                    // The per-item "sign" string is stored in accessToken.
                    accountInfo.accessToken = item.optString("sign");
                    // isSpecial is true only when "broadcasting" equals 1; a missing value counts
                    // as 0.
                    accountInfo.isSpecial = (item.optInt("broadcasting", 0) == 1);
                    accountInfo.anchorLevel = item.optInt("anchor_level");
                    accountInfo.anchorLevelName = item.optString("anchor_level_name");
                    friend.accountInfo = accountInfo;
                    // Every follower is given ship 0, unlike the recommend parser, which derives
                    // ship from relation.
                    friend.ship = 0;
                    result.add(friend);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    /**
     * Posts a user appeal to /sns/userAppeal in one of two modes. The tag constructor builds a
     * multipart body that includes image bytes. The score constructor sets type to 3 and leaves
     * the body to getPostTextParam's signed form. The callback is assigned straight to mCb instead
     * of through setCallback.
     */
    public static class PostUserAppealInfo extends SessionManager.BaseSessionHttpMsg2{
        
        private String uid;
        private String email;
        private String lookText;
        private String appeal;
        private String boundary;
        private int appealTag;
        private int type;
        private int score;
        
        
        public PostUserAppealInfo(AsyncActionCallback mCb, String email, String push2, String push3, String uid, int tag,List<byte[]> buf) {
            super(true);
            this.mCb = mCb;
            this.email = email;
            this.appeal = push2;
            this.lookText = push3;
            this.uid = uid;
            this.appealTag = tag;
            // The boundary is "----" plus the Base64 of a fixed prefix joined to the current
            // millisecond time, so it differs between requests made at different milliseconds.
            boundary = "----" + Base64.encode(("abc"
                    + System.currentTimeMillis()).getBytes());
            // buildBody reads boundary, uid, email, lookText, appeal and appealTag. Those fields
            // must all be assigned before this point, and URLEncoder.encode fails on a null value.
            setMultipartMode(true);
            addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
            setReqBinaryData(buildBody(buf));
            this.build();
        }

        public PostUserAppealInfo(AsyncActionCallback mCb, String email, String push2, String push3, String uid, int socre){
            super(true);
            this.mCb = mCb;
            this.email = email;
            this.appeal = push2;
            this.lookText = push3;
            this.uid = uid;
            // A non-zero type switches getPostTextParam to the type/score branch. The multipart
            // constructor leaves type at 0, which selects appeal_tag instead.
            this.type = 3;
            this.score = socre;
            this.build();
        }
        @Override
        protected int onRawResultContent(String content) {
            UserAppealBo userAppeal=null;
            try {
                if (content.isEmpty()) {
                    return 2;
                }

                String jsonData;// 格式化整理json
                JSONObject jsonTop = new JSONObject(content);
                jsonData = jsonTop.optJSONObject("data").toString();
                // "data" is serialised and parsed again into jsonTop. appealId and lastTime come
                // from optString, so absent keys give empty strings.
                jsonTop = new JSONObject(jsonData);
                userAppeal=new UserAppealBo();
                userAppeal.appealId = jsonTop.optString("appealid");
                userAppeal.lastTime = jsonTop.optString("lasttime");
                setResultObject(userAppeal);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl()+"/sns/userAppeal";
        }

        @Override
        protected String getPostTextParam() {
            // With type 3 and score 4 the signed map carries type "3" and score "4" and omits
            // appeal_tag. With type 0 it carries appeal_tag only.
            Map<String,String> map=new java.util.HashMap<String,String>();
            map.put("uid", uid);
            map.put("email", email);
            map.put("looktext", lookText);
            map.put("appeal", appeal);
            if (type != 0) {
                map.put("type", String.valueOf(type));
                map.put("score", String.valueOf(score));
            } else {
                map.put("appeal_tag", String.valueOf(appealTag));
            }

            return SignatureGen.sign(map);
        }

        @Override
        protected Map<String, String> getGetTextParam() {
            return null;
        }
        /**
         * Concatenates five text parts, then one part per image, then a closing boundary line.
         * outsize adds up the exact byte length of every piece so the final ByteBuffer is filled
         * with no slack. Any piece added without also adding its length to outsize would cause a
         * BufferOverflowException.
         */
        private byte[] buildBody(List<byte[]> Posters) {
    		// Values are URL-encoded before being placed in each part. The string-to-byte
    		// conversion uses the platform default charset.
    		byte[] uidBody=buildPart(this.boundary, "uid", URLEncoder.encode(uid)).getBytes();
    		byte[] emailBody=buildPart(this.boundary, "email", URLEncoder.encode(email)).getBytes();
    		byte[] lookTextBody=buildPart(this.boundary, "looktext", URLEncoder.encode(lookText)).getBytes();
    		byte[] appealBody=buildPart(this.boundary, "appeal", URLEncoder.encode(appeal)).getBytes();
    		byte[] appearTagBody=buildPart(this.boundary, "appeal_tag", URLEncoder.encode(String.valueOf(appealTag))).getBytes();
    		int outsize = uidBody.length + emailBody.length + lookTextBody.length + appealBody.length + appearTagBody.length;
            List<byte[]> result=new ArrayList<byte[]>();
            for (int i = 0; i < Posters.size(); i++) {
    			String boundary=this.boundary;
    			// Image parts are named Poster0, Poster1 and so on, with matching PosterN.jpg file
    			// names, all declared as image/jpeg.
    			String paramName="Poster"+String.valueOf(i);
    			byte[] imgBuf = Posters.get(i);
    			String filename="Poster"+i+".jpg";
    			String contentType="image/jpeg";
    			StringBuilder headInfo = new StringBuilder("\n");
                headInfo.append("--").append(boundary).append("\n");
                headInfo.append("Content-Disposition: form-data; name=\"").append(paramName).append("\"; filename=\"").append(filename).append("\"\n");
                headInfo.append("Content-Type: ").append(contentType).append("\n\n");
                byte[] bodybuf = headInfo.toString().getBytes();
                // The buffer is sized to exactly header plus image, so array() returns just those
                // bytes, with the header first.
                ByteBuffer bytebuf = ByteBuffer.allocate(bodybuf.length + imgBuf.length);
                bytebuf.put(bodybuf);
                bytebuf.put(imgBuf);
                byte[] outBuf = bytebuf.array();
                result.add(outBuf);
                outsize += outBuf.length;	
    		}
            // The closing marker starts with two newlines and repeats the same boundary; its
            // length is added to outsize before the final allocation.
            StringBuilder endinfo = new StringBuilder("\n\n");
            endinfo.append("--").append(this.boundary).append("\n");
            byte[] endBuf = endinfo.toString().getBytes();
            outsize += endBuf.length;
            ByteBuffer byteOutbuf = ByteBuffer.allocate(outsize);
            byteOutbuf.put(uidBody);
            byteOutbuf.put(emailBody);
            byteOutbuf.put(lookTextBody);
            byteOutbuf.put(appealBody);
            byteOutbuf.put(appearTagBody);
            for (int i = 0; i < result.size(); i++) {
            	byteOutbuf.put(result.get(i));
			}
            byteOutbuf.put(endBuf);
            return byteOutbuf.array();
        }
        /**
         * For boundary B, name "uid" and content "42" this returns "\n--B\nContent-Disposition:
         * form-data; name=\"uid\"\n\n42\n".
         */
        private static String buildPart(String boundary,String paramName,String content)
        {
            StringBuilder headInfo = new StringBuilder("\n");
            headInfo.append("--").append(boundary).append("\n");
            headInfo.append("Content-Disposition: form-data; name=\"").append(paramName).append("\"\n\n");
            headInfo.append(content).append("\n");
            return headInfo.toString();
        }
    }
    /**
     * Result of an appeal post. lastTime has package access while appealId is public.
     */
    public static class UserAppealBo{
        public String appealId;
        String lastTime;
    }

    /**
     * Sets the user's country code. The message is batchable, status checking is turned off with
     * setNeedCheckStatus(false), and an empty query map is sent.
     */
    static final class SetCountryCodeMessage extends SessionManager.BaseSessionHttpMsg2 {
        private String tuid;
        private String countryCode;


        SetCountryCodeMessage(final AsyncActionCallback cb, String strTuid, String strconuntryCode) {
            super(false);
            tuid = strTuid;
            countryCode = strconuntryCode;
            setCallback(cb);
            setCanBatch(true);
            setNeedCheckStatus(false);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/user/setcountrycode";
        }

        @Override
        protected final Map getGetTextParam() {
            return new HashMap();
        }

        @Override
        protected final String getPostTextParam() {
            // The body is plain concatenation with no signing or encoding. tuid "7" and code "US"
            // give "tuid=7&countryCode=US".
            String origin = "tuid=" + tuid;
            origin += "&countryCode=" + countryCode;
            return origin;
        }

        @Override
        protected final int onRawResultContent(String json) {
            int nStatus = 0;
            try {
                JSONObject jsonTop = new JSONObject(json);
                nStatus = jsonTop.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            if (nStatus != 200 && nStatus != 605) {
                return 2;
            }
            return 1;
        }
    }
    /**
     * Lists the ids of users the current user follows, through /follow/followingUsers with from
     * and open_id as query parameters.
     */
    static final class FollowingUsersMessage extends SessionManager.BaseSessionHttpMsg2 {
        private String from;
        private String openId;

        FollowingUsersMessage(final String ufrom, final String uOpenId, final AsyncActionCallback cb) {
            super(true);
            from = ufrom;
            openId = uOpenId;
            setCallback(cb);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/follow/followingUsers";
        }

        @Override
        protected final Map getGetTextParam() {
            Map params = new HashMap();
            params.put("from", from);
            params.put("open_id", openId);
            return params;
        }

        @Override
        protected final String getPostTextParam() {
            return null;
        }

        /**
         * Status 200 parses "data" into a list of uid strings (empty when it holds no array) and
         * returns success code 1. Other statuses return an empty list with 2.
         */
        @Override
        protected final int onRawResultContent(String json) {
            try {
                List uidList = new ArrayList();
                JSONObject jsonTop = new JSONObject(json);
                int status = jsonTop.getInt("status");
                if (status != 200) {
                    this.setResultObject(uidList);
                    return 2;
                }

                JSONArray uidArray = jsonTop.optJSONArray("data");
                if (uidArray == null || uidArray.length() <= 0) {
                    this.setResultObject(uidList);
                    return 1;
                }

                for (int i = 0; i < uidArray.length(); i++) {
                    // An element that is not an object, or that has no "uid", throws and lands in
                    // the catch. The whole response then returns 2 and no list is stored.
                    JSONObject uidJson = uidArray.getJSONObject(i);
                    uidList.add(uidJson.getString("uid"));
                }
                this.setResultObject(uidList);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
        }
    }

    /**
     * Reports the end of an upstream for a video through /live/upstreamend. The parser stores no
     * result object; it only maps the status to a code.
     */
    static final class UpstreamEndMessage extends SessionManager.BaseSessionHttpMsg2 {
        private String userId;
        private String videoId;

        public UpstreamEndMessage(String userId, String videoId, AsyncActionCallback cb) {
            super(false);
            this.userId = userId;
            this.videoId = videoId;
            setCallback(cb);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/live/upstreamend";
        }

        @Override
        protected final Map<String, String> getGetTextParam() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", userId);
            params.put("videoid", videoId);
            return params;
        }

        @Override
        protected final int onRawResultContent(String json) {
            int nStatus;
            try {
                nStatus = new JSONObject(json).getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            if (nStatus != 200) {
                return 2;
            }
            return 1;
        }

        @Override
        protected final String getPostTextParam() {
            return null;
        }
    }

    /**
     * Pages through a user's replay videos with userid, page_size and page_index query parameters.
     */
    public static class QueryReplayVideoListMessage extends SessionManager.BaseSessionHttpMsg2 {

        private String userId;
        private int pageIndex;
        private int pageSize;

        public QueryReplayVideoListMessage(String userId, int pageIndex,int pageSize, AsyncActionCallback cb) {
            super(true);
            this.userId = userId;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            setCallback(cb);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/live/getreplayvideos";
        }

        @Override
        protected Map getGetTextParam() {
            Map params = new HashMap();
            params.put("userid", userId);
            params.put("page_size", ""+pageSize);
            params.put("page_index", ""+pageIndex);
            return params;
        }

        @Override
        protected String getPostTextParam() {
            return null;
        }

        @Override
        protected int onRawResultContent(String json) {
            // JSONArray->VideoDataInfo->Result
            int reState = 2;
            Result result = null;
            try {
                result = parseResult(new JSONObject(json));
                setResultObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return 1;
            }
            // parseResult returns null for any status other than 200 or for a parse error inside
            // it, and that null maps to 2.
            if (result != null)
                reState = 1;
            return reState;
        }

        /**
         * saveUserType comes from the top-level "recordSaveUserType" (default 0), not from "data".
         * When "video_info" is empty, videos stays null rather than an empty list.
         */
        private static Result parseResult(JSONObject status) {
            Result data = null;
            try {
                int code = status.getInt("status");
                if (code == 200) {
                    JSONObject json = (JSONObject) status.get("data");
                    data = new Result();
                    data.saveUserType = status.optInt("recordSaveUserType", 0);
                    long timestamp = json.getLong("time");
                    // The server time is pushed to UTCTimeHelper before the video list is read, so
                    // it is updated even if a later step throws and the method returns null.
                    UTCTimeHelper.setServerTime(timestamp);
                    JSONArray items = (JSONArray) json.get("video_info");
                    if (items != null && items.length() > 0) {
                        data.videos = new ArrayList<VideoDataInfo>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject js = items.getJSONObject(i);
                            // Entries for which VideoDataInfo.fromJson returns null are skipped,
                            // so videos can be shorter than video_info.
                            VideoDataInfo vin = VideoDataInfo.fromJson(js);
                            if (vin != null) {
                                data.videos.add(vin);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return data;
        }

        /**
         * Holder returned to the replay-video callback; videos is null when the server sent no
         * videos.
         */
        public static class Result {
            
            public int saveUserType;
            public List<VideoDataInfo> videos;
        }
    }

    /**
     * Deletes one video through /live/delvideo. The id is wrapped in brackets inside the videoids
     * body field.
     */
    static final class DeleteVideoMessage extends SessionManager.BaseSessionHttpMsg2
    {

        private String userId;
        private String videoId;

        public DeleteVideoMessage(String userId, String videoId, AsyncActionCallback cb)
        {
            super(false);
            this.userId = userId;
            this.videoId = videoId;
            this.setCallback(cb);
            build();
        }

        public final String getBaseUrl()
        {
            return ServerAddressUtils.getApiBaseUrl() + "/live/delvideo";
        }

        protected final Map getGetTextParam()
        {
            return null;
        }

        protected final String getPostTextParam()
        {
            String origin = "videoids=[" + videoId + "]";
            origin += "&userid=" + this.userId;
            return origin;
        }

        protected final int onRawResultContent(String json)
        {
            // 不解析返回内容，直接视为成功
            return 1;
        }
    }
    /**
     * Fetches the follow list from /follow/pushFollowList. The response's follow_num is written
     * into the signed-in account.
     */
    static final class PushFollowListMessage extends SessionManager.BaseSessionHttpMsg2
    {
        PushFollowListMessage(AsyncActionCallback cb)
        {
            super(false);
            this.setCallback(cb);
            build();
        }

        public final String getBaseUrl()
        {
            return ServerAddressUtils.getApiBaseUrl() + "/follow/pushFollowList";
        }

        protected final Map getGetTextParam()
        {
            return null;
        }

        protected final String getPostTextParam()
        {
            return null;
        }
        
        protected final int onRawResultContent(String json)
        {
            try
            {
                JSONObject jsonTop = new JSONObject(json);
                int status = jsonTop.getInt("status");
                if (status != 200)
                {
                    return 2;
                }
                // follow_num is required; without it getInt throws and the result is 2. A value of
                // 0 leaves the account's followNum unchanged, while 12 sets it to 12.
                int followNum = jsonTop.getInt("follow_num");
                if (0 != followNum)
                {
                    AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                    if (null != accountInfo)
                    {
                        accountInfo.followNum = followNum;
                    }
                }
                
                // getJSONArray throws when "data" is missing, so that case returns 2 rather than
                // an empty list.
                JSONArray jArray = jsonTop.getJSONArray("data");
                if (jArray != null)
                {
                    List<AnchorFriend> followList = parseFollowList(jArray);
                    setResultObject(followList);
                    return 1;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return 2;
        }
        
        /**
         * Each item has its own try block: an item missing a required key is skipped and the loop
         * continues. With four items where the second lacks "praise", three are returned. A
         * non-object element falls to the outer catch and makes the method return null.
         */
        private static List<AnchorFriend> parseFollowList(JSONArray jArray)
        {
            List<AnchorFriend> result = new ArrayList<AnchorFriend>();
            try
            {
                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject item = jArray.getJSONObject(i);
                    if (item != null)
                    {
                        try
                        {
                            AnchorFriend friend = new AnchorFriend();
                            AccountInfo accountInfo = new AccountInfo();

                            accountInfo.userId = item.getString("uid");
                            accountInfo.praise = item.getString("praise");
                            accountInfo.nickname = item.getString("nickname");
                            if(accountInfo.nickname == null){
                                AccountInfo.reset();
                            }
                            accountInfo.face = item.getString("face");
                            accountInfo.videoCount = item.getInt("videocount");
                            accountInfo.followerCount = item.getInt("follower_count");
                            accountInfo.isVerified = item.getInt("is_verified");
                            // is_live is the only optional key here; uid, praise, nickname, face,
                            // videocount, follower_count and is_verified are required.
                            accountInfo.isLive = item.optInt("is_live");
                            friend.accountInfo = accountInfo;
                            friend.ship = 0;
                            result.add(friend);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
            return result;
        }
    }
    /**
     * Pages through the follower (type 1) or following (type 2) list with relationship data. The
     * access token, page values and current tuid are sent as query parameters.
     */
    static final class FollowListShipMessage extends SessionManager.BaseSessionHttpMsg2
    {

        private int type;
        private String accessToken;
        private int pageIndex;
        private int pageSize;

        public FollowListShipMessage(int type, String accessToken,int pageIndex,int pageSize, AsyncActionCallback cb) {
            super(false);
            this.type = type;
            this.accessToken = accessToken;
            this.pageIndex =pageIndex;
            this.pageSize = pageSize;
            this.setCallback(cb);
            this.build();
        }

        public final String getBaseUrl()
        {
            String url = ServerAddressUtils.getApiBaseUrl() + "/follow/";
            if (type == 1)
            {
                url += "getFollowerListShip";
            }
            else if (type == 2)
            {
                url += "getFollowingListShip";
            }
            else
            {
                throw new IllegalArgumentException("bad type");
            }
            return url;
        }

        protected final Map getGetTextParam()
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", accessToken);
            params.put("page_size",pageSize+"");
            params.put("page_index",pageIndex+"");
            params.put("tuid", AccountManager.getInstance().getUserId());
            return params;
        }

        protected final String getPostTextParam()
        {
            return null;
        }
        
        /**
         * Missing "data" throws and returns 2. Items that AnchorFriend.parseFromJson returns as
         * null are dropped, and an empty array still gives 1 with an empty list.
         */
        protected final int onRawResultContent(String json)
        {
            String sJsonStr = json;
            List<AnchorFriend> lstResult = null;
            try
            {
                JSONObject jsonTop = new JSONObject(sJsonStr);
                lstResult = new ArrayList<AnchorFriend>();
                JSONArray jsonArray = jsonTop.getJSONArray("data");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject item = jsonArray.getJSONObject(i);
                        AnchorFriend one = AnchorFriend.parseFromJson(item);
                        if (one != null)
                        {
                            lstResult.add(one);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return 2;
            }
            this.setResultObject(lstResult);
            return 1;
        }
        
    }

    /**
     * type is set to 2 and nothing in this class changes it, so the URL always ends in
     * getFollowingList.
     */
    static final class FollowListMessage extends SessionManager.BaseSessionHttpMsg2
    {
        private int type = 2;
        private String accessToken;

        public FollowListMessage(String accessToken, AsyncActionCallback cb)
        {
            super(true);
            this.accessToken = accessToken;
            this.setCallback(cb);
            this.build();
        }

        public final String getBaseUrl()
        {
            String url = ServerAddressUtils.getApiBaseUrl() + "/follow/";
            if (type == 1)
            {
                url += "getFollowerList";
            }
            else if (type == 2)
            {
                url += "getFollowingList";
            }
            else
            {
                throw new IllegalArgumentException("bad type");
            }
            return url;
        }

        protected final Map getGetTextParam()
        {
            // Only the first page of 200 entries is requested; later pages are never fetched by
            // this message.
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", accessToken);
            params.put("page_size", "200");
            params.put("page_index", "1");
            return params;
        }

        protected final String getPostTextParam()
        {
            return null;
        }
        
        protected final int onRawResultContent(String json)
        {
            String sJsonStr = json;
            List<AccountInfo> lstResult = null;
            try
            {
                JSONObject jsonTop = new JSONObject(sJsonStr);
                lstResult = new ArrayList<AccountInfo>();
                JSONArray jsonArray = jsonTop.getJSONArray("data");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject item = jsonArray.getJSONObject(i);
                        // Each item goes through AccountInfo.parseUser with -1 as the second
                        // argument. Null results are skipped.
                        AccountInfo one = AccountInfo.parseUser(item, -1);
                        if (one != null)
                        {
                            lstResult.add(one);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return 2;
            }
            this.setResultObject(lstResult);
            return 1;
        }
    }
    
    /**
     * Loads a user profile from /home/getprofile. The first constructor takes from from the
     * caller; the scene constructor fixes it at 2 and adds scene and app ids.
     */
    static final class GetProfileMessage extends SessionManager.BaseSessionHttpMsg2
    {
        private String userId;
        private int from;
        private String sceneId;
        private String appId;

        public GetProfileMessage(String userId, int from, AsyncActionCallback cb)
        {
            super(false);
            this.userId = userId;
            this.from = from;
            this.setCallback(cb);
            this.setCanBatch(true);
            this.build();
        }

        public GetProfileMessage(String userId,String sceneId,String app_id, AsyncActionCallback cb)
        {
            super(false);
            this.userId = userId;
            this.from = 2;
            this.appId = app_id;
            this.sceneId = sceneId;
            this.setCallback(cb);
            this.setCanBatch(true);
            this.build();
        }

        public final String getBaseUrl()
        {
            return ServerAddressUtils.getApiBaseUrl() + "/home/getprofile";
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so the profile request sends scene_id and
         * app_id only when they are non-empty.
         */
        protected final Map getGetTextParam()
        {
            HashMap params = new HashMap();
            params.put("userid", userId);
            params.put("from", "" + from);
            params.put("tuid", AccountManager.getInstance().getUserId());
            if(!TextUtils.isEmpty(sceneId))
                params.put("scene_id",sceneId);
            if(!TextUtils.isEmpty(appId))
                params.put("app_id",appId);
            return params;
        }

        protected final String getPostTextParam()
        {
            return null;
        }
        
        /**
         * Parses the response with AccountInfo.fromJsonData(json, 2). A parsed profile gets
         * hasPendingFlag true and rank 1. The result object is set even when parsing gives null,
         * and that case returns 2.
         */
        protected final int onRawResultContent(String json)
        {
            AccountInfo accountInfo = AccountInfo.fromJsonData(json, 2);
            if (null != accountInfo)
            {
                accountInfo.hasPendingFlag = true;
                accountInfo.rank = 1;
            }
            setResultObject(accountInfo);
            
            if (null != accountInfo)
            {
                AccountInfo myInfo = AccountManager.getInstance().getCurrentAccount();
                // The signed-in account takes the profile's language only when its own language is
                // empty, so an existing value is never overwritten here.
                if (TextUtils.isEmpty(myInfo.language))
                {
                    myInfo.language = accountInfo.language;
                }

                return 1;
            }

            return 2;
        }
    }

    public static class SystemMessageItem
    {

    }

    public static class UserRelation {
    }
    
   

    /**
     * keyword starts as an empty string, not null. The lists, nextKey and topic start null until
     * assigned.
     */
    public static class SearchResult {
        public String keyword = "";
        public int total;
        public int type;
        public List<VideoDataInfo> videos;
        public List<TagSpecialDescription> tags;
        public List<SearchUserInfo> users;
        public String nextKey;
        public VideoTopicInfo topic;
    }
    
    public static class TagSpecialDescription {
        public String tagIcon;
        public String tagName;
        public String tagUrl;
        public String tagId;
        public int type;
    }
    
    public static class SearchUserInfo {
        public String uid;
        public String nickname;
        public String face;
        public int fansCount;
        public int isVerified;
        public int level;
        public int followCount;
        public int status;
        public String signature;
        public int videoCount;
        public boolean isLive;
        public int relation;
    }
}

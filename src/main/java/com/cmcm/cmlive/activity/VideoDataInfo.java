/*
 * Holds one live or video room entry parsed from a server JSON object, and passes it between
 * Android components as a Parcelable. The JSON is wrapped in a VideoDataInfoProxy built by
 * PropertyObjectFactory, and fillFields copies that proxy's inner JSON into the fields, so
 * refreshFromProxy can re-derive them from the same JSON. Parcelling and copy carry only that JSON
 * plus a fixed set of client-side fields such as ad flags, seller and shop data, pin, mute and
 * rank, and they rebuild everything else by parsing again. Paid rooms keep their source lists
 * encrypted until a decrypt method is given a token. The remaining methods read numeric codes
 * (status, vType, playMode bits, label type) or parse nested JSON strings into labels and tag
 * models on demand.
 */
package com.cmcm.cmlive.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.util.StringUtil;
import com.cmcm.cmlive.activity.fragment.VideoDataInfoProxy;
import com.cmcm.live.pay.PaidLiveDecipher;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountInfoOptional;
import com.cmcm.user.hostTag.modle.TagModel;
import com.tortatra.propertydynimic.PropertyObjectFactory;
import com.torrovex.cmvideo.chat.bulletin.BulletinInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDataInfo implements Parcelable {

    public int isPvt; // 0 - 普通直播; 1 - 付费直播

    int server_agent;

    public int isVerified;

    /**
     * Keeps 5 unless an sdkstreamid entry matches userId; that entry's voicenumber then replaces
     * it, giving 0 when the key is absent.
     */
    public int voiceNumber = 5;
    /**
     * Null until a parsed JSON has a tqavuser array; then holds at most three accounts whose sex
     * is -1, 0 or 1.
     */
    public List<AccountInfo> tqavUsers;

    public String extraText = "";

    public boolean isLiveBirthday = true;//是否为生日直播
    public String guestUname = "";//连麦用户姓名
    public String guestVideoCapture = "";//连麦用户头像
    public String bgColor = "";//背景色

    public String tgIcon = "";
    private String tgEntryDesc = "";
    public BulletinInfo announcementInfo = new BulletinInfo();
    public String shopEntryDesc;
    public String shopIcon;
    public String shopH5AndroidUrl;
    public int shopOrH5;

    int coinTask;
    int chatSystem;

    int subtype;

    public int vType;
    String smallSource;

    private int shopMsgInterval;

    /**
     * Static and mutable, so a change affects every later parse in the process that finds a
     * matching stream entry without streamindex.
     */
    public static int defaultStreamIndex = 1;
    /**
     * Rebuilds instances through the Parcel constructor, which parses the parcelled JSON again.
     */
    public static final Creator<VideoDataInfo> CREATOR = new Creator<VideoDataInfo>() {

        @Override
        public VideoDataInfo createFromParcel(Parcel source) {
            return new VideoDataInfo(source);
        }

        @Override
        public VideoDataInfo[] newArray(int size) {
            return new VideoDataInfo[size];
        }
    };
    public String topic;
    public double lat;
    public double lnt;
    public String vid;
    public String userId;
    public String title;
    public long vTime;
    public String videoSource; // 直播视频源
    public String videoCapture;
    public int videoLength;
    public int playNumber;
    public int watchNumber;
    public int likeNum;
    public String addr; // 地址
    public String shareUrl;
    public int status;
    private int isTop;
    public String uname;
    public String uface;
    private String sex;
    public int roomState;
    public long level;
    public long anchorLevel;
    public String area;
    public String countryCode;
    public String smallCover;
    public String idScore;
    private String impression;
    String topicId;
    public int shareUv;
    public String distance;
    private String hotLabelV2;
    private String secondStageLabel;
    private String liveFlag;
    public String tcRoomId;
    public int isTcLine;
    public int sdkType;
    public boolean isLiveRoom;

    public AccountInfoOptional.AccountOptionalRight commonExt;

    public String cTextDefault = "";
    public String dTextDefault = "";

    public String wornBadgeDefault = "";
    public boolean hasFlagAd;
    public boolean isShortVideo;    // set when the info is built from a short-video feed
    public boolean hasFlagAdShown;
    public boolean isPinned;
    public boolean isMuted;

    public int rankScore;
    public int rankPosition;
    private int shopType;
    private String shopAppAndroidUrl;

    /**
     * Set from the matching sdkstreamid entry; keeps 1 when no entry matches.
     */
    public int streamIndex = 1;

    public int trivia;
    private int showStar;
    private int expireTime;
    public int programmeId;
    public String programmeBorder;
    public String programmeName;
    public int programmeSimulate;
    public int heat;
    public String imageUrl;
    public String feedId;
    public String description;
    public String starBorderUrl;
    public String verifiedUrl;
    public boolean isProfileHidden;
    public boolean vcallDisabled;
    public int turnplateStatus;
    public int turnplateCount;
    public int roomIdType;
    public int roomMode;
    public int showType;
    public int ninePosition = -1;
    public int vcallPlayMode;
    public int liveStatus;
    /**
     * Wraps the JSON that all parsed fields come from; writeToParcel and copy dereference it, so
     * it must be non-null before either is called.
     */
    public VideoDataInfoProxy infoProxy;
    /**
     * Only an unparsed instance keeps 2; fillFields sets it from gscreen, which gives 0 when the
     * key is missing.
     */
    public int screenOrientation = 2;
    private boolean isCharades = false;

    /**
     * Display label parsed from the hot_label_v2 or second_stage_label JSON by the getters below;
     * its Parcel constructor must read fields in the same order writeToParcel writes them.
     */
    public static class LabelInfo implements  Parcelable {
        public static final Creator<LabelInfo> CREATOR = new Creator<LabelInfo>() {
            @Override
            public LabelInfo createFromParcel(Parcel in) {
                return new LabelInfo(in);
            }

            @Override
            public LabelInfo[] newArray(int size) {
                return new LabelInfo[size];
            }
        };
        public String img = "";
        public String text = "";
        /**
         * Colour in #AARRGGBB form; getLabelInfo uses the same value as its fallback.
         */
        public String color = "#99000000";
        public int type;
        public String lid;
        public String subText;
        public String subImg;
        public String textColor;
        public LabelInfo() {
        }

        /**
         * Reads in the exact order writeToParcel writes: img, text, color, type, lid, subText,
         * subImg, textColor.
         */
        public LabelInfo(Parcel in) {
            img = in.readString();
            text = in.readString();
            color = in.readString();
            type = in.readInt();
            lid = in.readString();
            subText = in.readString();
            subImg = in.readString();
            textColor = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(text);
            dest.writeString(color);
            dest.writeInt(type);
            dest.writeString(lid);
            dest.writeString(subText);
            dest.writeString(subImg);
            dest.writeString(textColor);
        }

        /**
         * True only for types 1 to 4 inclusive; 0, which getters store when type is missing, is
         * invalid.
         */
        public boolean isTypeValid() {
            if (type > 0 && type <= 4) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            LabelInfo info = new LabelInfo();
            info.img = img;
            info.text = text;
            info.color = color;
            info.type = type;
            info.lid = lid;
            info.subText = subText;
            info.subImg = subImg;
            info.textColor = textColor;
            return info;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    // 格式化时长为 hh:mm:ss
    // The value is in seconds, as videolength is, whatever the parameter's name says.
    public static String formatDuration(long ms) {
        long hours = ms / 3600;
        long rest = ms % 3600;
        long minutes = rest / 60;
        long seconds = rest % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Returns null when fillFields hits a JSONException, for example a malformed announcement_shop
     * or sdkstreamid string.
     */
    public static VideoDataInfo fromJson(JSONObject json) {
        VideoDataInfo dataInfo = new VideoDataInfo();
        dataInfo = bindProxy(dataInfo, json);
        return dataInfo;
    }

    /**
     * 内部填充VideoDataInfo对象
     */
    private static VideoDataInfo fillFields(VideoDataInfo dataInfo, VideoDataInfoProxy infoProxy) {
    	JSONObject json = infoProxy.getInnerJSONObject();
        try {
            dataInfo.vid = json.optString("vid");
            dataInfo.userId = json.optString("userid");
            dataInfo.title = json.optString("title");
            dataInfo.vTime = json.optLong("vtime");
            dataInfo.videoSource = json.optString("videosource");
            dataInfo.smallSource = json.optString("smallsource");
            dataInfo.isPvt = json.optInt("ispvt");

            // Both keys hold several URLs joined by ;;; in one string.
            String srcMore = json.optString("videosourcemore");
            String smallSrcMore = json.optString("smallsourcemore");
            // Free rooms (isPvt 0) carry plain lists: "a;;;b" becomes [a, b] and a replaces the
            // videosource value. Arrays.asList gives a fixed-size list, so adding to or removing
            // from it throws.
            if (dataInfo.isPvt == 0) {
               if(!TextUtils.isEmpty(srcMore)) {
                    dataInfo.videoSourceList = Arrays.asList(srcMore.split(";;;"));
                    if(dataInfo.videoSourceList.size() > 0 && !TextUtils.isEmpty(dataInfo.videoSourceList.get(0))){
                        dataInfo.videoSource = dataInfo.videoSourceList.get(0);
                    }
               }
                if(!TextUtils.isEmpty(smallSrcMore)) {
                    dataInfo.smallSourceList = Arrays.asList(smallSrcMore.split(";;;"));
                    if(dataInfo.smallSourceList.size() > 0 && !TextUtils.isEmpty(dataInfo.smallSourceList.get(0))){
                        dataInfo.smallSource = dataInfo.smallSourceList.get(0);
                    }
                }
            } else {
                // Paid rooms keep the raw string for decryptVideoSources and decryptSmallSources;
                // the lists keep their earlier contents until then.
                if (!TextUtils.isEmpty(srcMore)) {
                    dataInfo.videoSourceMore = srcMore;
                }
                if(!TextUtils.isEmpty(smallSrcMore)) {
                    dataInfo.smallSourceMore = smallSrcMore;
                }
            }

            dataInfo.videoCapture = json.optString("videocapture");
            dataInfo.videoLength = json.optInt("videolength");
            dataInfo.playNumber = json.optInt("playnumber");
            dataInfo.watchNumber = json.optInt("watchnumber");
            dataInfo.likeNum = json.optInt("likenum");

            dataInfo.addr = json.optString("addr");
            dataInfo.shareUrl = json.optString("shareurl");
            dataInfo.status = json.optInt("status");
            dataInfo.isTop = json.optInt("istop");
            dataInfo.uname = json.optString("uname");
            dataInfo.uface = json.optString("uface");
            dataInfo.isVerified = json.optInt("is_verified");
            dataInfo.sex = json.optString("sex");

            dataInfo.roomState = json.optInt("roomstate");
            dataInfo.shopType = json.optInt("shopType");
            dataInfo.shopAppAndroidUrl = json.optString("shop_app_android_url");
            dataInfo.shopMsgInterval = json.optInt("shopMsgInterval");
            dataInfo.level = json.optLong("level");
            dataInfo.anchorLevel = json.optLong("anchor_level");
            dataInfo.area = json.optString("area");
            dataInfo.countryCode = json.optString("countryCode");
            dataInfo.smallCover = json.optString("smallcover", "");
            dataInfo.topic = json.optString("topic", "");
            // Missing topicid gives "0" and missing chatSystem gives 1, unlike most keys here,
            // which fall back to 0 or an empty string.
            dataInfo.topicId = json.optString("topicid", "0");
            dataInfo.chatSystem = json.optInt("chatSystem", 1);
            dataInfo.distance = json.optString("distance", "");
            dataInfo.liveFlag = json.optString("liveflag");
            // optDouble gives NaN for a missing lat or lnt, not 0.
            dataInfo.lat = json.optDouble("lat");
            dataInfo.lnt = json.optDouble("lnt");

            // tgIcon and tgEntryDesc change only when tg_info is an object, so a refresh without
            // it keeps the earlier values.
            JSONObject jsonTag = json.optJSONObject("tg_info");
            if (jsonTag != null) {
                dataInfo.tgIcon = jsonTag.optString("tg_icon", "");
                dataInfo.tgEntryDesc = jsonTag.optString("tg_entry_desc", "");
            }

            // announcement_shop is a JSON string, not a nested object; a malformed value throws
            // here and makes the whole fill return null.
            String shopJson = json.optString("announcement_shop");
            if(!TextUtils.isEmpty(shopJson)) {
                JSONObject jsonShop = new JSONObject(shopJson);
                dataInfo.shopOrH5 = jsonShop.optInt("shopOrH5");
                dataInfo.shopEntryDesc = jsonShop.optString("shop_entry_dec");
                dataInfo.shopIcon = jsonShop.optString("shop_icon");
                dataInfo.shopH5AndroidUrl = jsonShop.optString("shop_h5_android_url");
            }

            dataInfo.idScore = json.optString("idscore", "");
            dataInfo.shareUv = json.optInt("shareuv");
            dataInfo.screenOrientation = json.optInt("gscreen");
            dataInfo.vType = json.optInt("vtype");
            dataInfo.coinTask = json.optInt("coin_task");
            // Only touched when the key exists, so a refresh without it keeps the old tags that
            // getTagModels reads.
            if (json.has("impression")) {
                dataInfo.impression = json.optString("impression", "");
            }

            dataInfo.isVidcon = json.optInt("is_vidcon");
            dataInfo.hotLabelV2 = json.optString("hot_label_v2");
            dataInfo.secondStageLabel = json.optString("second_stage_label");
            dataInfo.cTextDefault = json.optString("c");
            dataInfo.dTextDefault = json.optString("d");

            dataInfo.tcRoomId = json.optString("TCRoomId");
            dataInfo.isTcLine = json.optInt("isTCLine");
            dataInfo.sdkType = json.optInt("sdktype");
            // A missing playMode gives -1, which every isPlayModeBit check treats as no bits set.
            dataInfo.playMode = json.optInt("playMode", -1);
            // Any non-zero charades value counts as true.
            dataInfo.isCharades = json.optInt("charades") == 0 ? false : true;
            dataInfo.announcementInfo = BulletinInfo.fromJson(json.optString("announcement"));
            dataInfo.wornBadgeDefault = json.optString("worn_badge");
            dataInfo.trivia = json.optInt("trivia");
            dataInfo.showStar = json.optInt("showstar");
            dataInfo.expireTime = json.optInt("expire_time");
            dataInfo.programmeId = json.optInt("programme_id", 0);
            dataInfo.programmeBorder = json.optString("programme_border", "");
            dataInfo.programmeName = json.optString("programme_name", "");
            dataInfo.programmeSimulate = json.optInt("programme_simulate", 0);
            // A missing heat gives -1, which hasHeat reads as no heat.
            dataInfo.heat = json.optInt("heat", -1);
            dataInfo.imageUrl = json.optString("image_url", "");
            dataInfo.feedId = json.optString("feed_id", "");
            // With |= a flag already set by the Parcel constructor or a caller is never cleared
            // here, only added to.
            dataInfo.isShortVideo |= !dataInfo.feedId.isEmpty(); // the server's info of a short video names its feed
            dataInfo.description = json.optString("description", "");
            dataInfo.starBorderUrl = json.optString("star_border_url", "");
            dataInfo.verifiedUrl = json.optString("verified_url", "");
            // Only an exact 1 sets these flags; any other value, including 2, leaves them false.
            dataInfo.isProfileHidden = (json.optInt("is_profile_hidden") == 1);
            dataInfo.vcallDisabled = (json.optInt("vcall_disabled") == 1);
            dataInfo.turnplateStatus = json.optInt("turnplate_status");
            dataInfo.turnplateCount = json.optInt("turnplate_count");
            dataInfo.roomIdType = json.optInt("room_id_type");
            dataInfo.roomMode = json.optInt("room_mode");
            dataInfo.showType = json.optInt("show_type");
            // -1 when the key is missing: no seat among the nine.
            dataInfo.ninePosition = json.optInt("nine_position", -1);
            dataInfo.vcallPlayMode = json.optInt("vcall_play_mode");
            dataInfo.liveStatus = json.optInt("live_status");
            dataInfo.guestUname = json.optString("guest_uname");
            dataInfo.isLiveBirthday = (json.optInt("live_birthday") == 1);
            dataInfo.guestVideoCapture = json.optString("guest_videocapture");
            dataInfo.bgColor = json.optString("bgcolor");

            JSONArray tqavUser = json.optJSONArray("tqavuser");
            // 最多取前三个用户，只保留性别值有效的
            if (tqavUser != null) {
                dataInfo.tqavUsers = new ArrayList<AccountInfo>();
                // Example: five entries with sex 1, 2, 0, 1, 1 are cut to the first three, then
                // the 2 is dropped, leaving two accounts. Entries past the third are never read.
                for (int i = 0; i < tqavUser.length() && i < 3; i++) {
                    JSONObject jsonObject = tqavUser.optJSONObject(i);
                    AccountInfo info = new AccountInfo();
                    info.sex = jsonObject.optString("sex");
                    info.face = jsonObject.optString("faceUrl");
                    if(info.sex.equals("-1") || info.sex.equals("0") || info.sex.equals("1")) {
                        dataInfo.tqavUsers.add(info);
                    }
                }
                
            }

            // The value is a JSON array inside a string; only the first entry whose uid matches
            // userId, ignoring case, is used, and the break stops the search there.
            String sdkStreamId = json.optString("sdkstreamid");
            if (!StringUtil.isEmpty(sdkStreamId)) {
                JSONArray arry = new JSONArray(sdkStreamId);
                for (int j = 0; j < arry.length(); j++) {
                    // getJSONObject throws for an element that is not an object, which aborts the
                    // whole fill with null.
                    JSONObject jsonObj = arry.getJSONObject(j);
                    if (jsonObj != null) {
                        if (dataInfo.userId.equalsIgnoreCase(jsonObj.optString("uid"))) {
                            dataInfo.streamId = jsonObj.optString("streamid");
                            dataInfo.voiceNumber = jsonObj.optInt("voicenumber");
                            // A present streamindex is taken as is; a missing one falls back to
                            // the shared defaultStreamIndex as it stands at parse time.
                            if (jsonObj.has("streamindex")) {
                                dataInfo.streamIndex = jsonObj.optInt("streamindex",
                                        defaultStreamIndex);
                            } else {
                                dataInfo.streamIndex = defaultStreamIndex;
                            }
                            break;
                        }
                    }
                }
            }

            dataInfo.subtype = json.optInt("subtype", 0);

            dataInfo.server_agent = json.optInt("server_agent", 0);

            dataInfo.isWide = json.optInt("iswide", 0);

            dataInfo.commonExt = AccountInfoOptional.AccountOptionalRight.fromJson(json.optJSONObject("commonExt"));

        } catch (JSONException e) {
            e.printStackTrace();
            // Null tells fromJson and refreshFromProxy callers that parsing failed; the Parcel
            // constructor ignores the result and keeps the partly filled object.
            return null;
        }

        return dataInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the proxy's JSON first, then the client-side fields not held in that JSON; the Parcel
     * constructor reads them in this same order, so both must change together. Every other field
     * is rebuilt on the receiving side by parsing the JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(infoProxy.getInnerJSONObject().toString());
        dest.writeByte((byte)(hasFlagAd ? 1 : 0));
        dest.writeByte((byte)(hasFlagAdShown ? 1 : 0));
        dest.writeInt(isSeller);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(shopName);
        dest.writeString(shopUrl);
        dest.writeByte((byte)(isShopOpen ? 1 : 0));
        dest.writeInt(shopLevel);
        dest.writeString(pageTag);
        dest.writeByte((byte)(isPinned ? 1 : 0));
        dest.writeByte((byte)(isMuted ? 1 : 0));
        dest.writeInt(rankScore);
        dest.writeInt(rankPosition);
        dest.writeString(feedId);
        dest.writeByte((byte)(isShortVideo ? 1 : 0));

    }

    /**
     * Status 0, 1 and 2 mean idle, live and ended; any other value matches none of these checks.
     */
    public final boolean isStatusIdle() {
        return status == 0;
    }

    public final boolean isStatusLive() {
        return status == 1;
    }

    /**
     * Same test as isStatusLive.
     */
    public final boolean isLive() {
        return isStatusLive();
    }

    public final boolean isStatusEnded() {
        return status == 2;
    }

    // 主播是否是店主
    public final boolean isSellerFlag() {
        return isSeller == 1;
    }

    public final boolean hasShopIcon() {
        return !TextUtils.isEmpty(shopIcon);
    }

    /**
     * Hold source URLs split on ;;;: filled at parse time for free rooms, or after decryption for
     * paid rooms. They stay empty until then.
     */
    List<String> videoSourceList = new ArrayList<>();
    List<String> smallSourceList = new ArrayList<>();
    private String videoSourceMore = ""; // 付费直播的多分辨率待解密数据
    private String smallSourceMore = "";
    /**
     * Parcelled and copied, but never read from the JSON.
     */
    public String pageTag = "";
    // Where the card stands for the recommendation reports: page, content id and detail, tag and position.
    public String pageId;
    public String contentId;
    public String contentDetail;
    public String recommendTag;
    public int pagePosition;
    /**
     * Like productId, productName, shopName, shopUrl, isShopOpen and shopLevel, fillFields never
     * sets it; it changes only through updateSellerInfo, the Parcel constructor or copy.
     */
    private int isSeller; // 是否为店主
    private int shopLevel;
    private int isVidcon;

    public int playMode = -1;
    /**
     * Stays empty unless an sdkstreamid entry matches userId.
     */
    String streamId = "";
    private String productId; // 店主商品
    private String productName;
    public String shopName;
    public String shopUrl;
    public boolean isShopOpen;
    /**
     * 0 unless iswide is present; isWide() is true only for exactly 1.
     */
    private int isWide;

    /**
     * Used by fromJson and copy; infoProxy stays null until bindProxy runs.
     */
    private VideoDataInfo() {
    }

    /**
     * feedId and isShortVideo are read before the JSON is parsed, so fillFields then replaces
     * feedId with the JSON's feed_id and can only turn isShortVideo on. If the JSON fails to
     * parse, the error is printed, infoProxy stays null and the parsed fields keep their defaults.
     */
    public VideoDataInfo(Parcel parcel) {
        String json = parcel.readString();
        hasFlagAd = parcel.readByte() != 0;
        hasFlagAdShown = parcel.readByte() != 0;
        isSeller = parcel.readInt();
        productId = parcel.readString();
        productName = parcel.readString();
        shopName = parcel.readString();
        shopUrl = parcel.readString();
        isShopOpen = parcel.readByte() != 0;
        shopLevel = parcel.readInt();
        pageTag = parcel.readString();
        isPinned = parcel.readByte() != 0;
        isMuted = parcel.readByte() != 0;
        rankScore = parcel.readInt();
        rankPosition = parcel.readInt();
        feedId = parcel.readString();
        isShortVideo = parcel.readByte() != 0;
        try {
            VideoDataInfo.bindProxy(this, new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty input is treated as {}. Only the proxy is built here; the fields keep their defaults
     * until refreshFromProxy runs fillFields, and a parse failure leaves infoProxy null.
     */
    public VideoDataInfo(String jsonStr) {
        JSONObject json;
        if (TextUtils.isEmpty(jsonStr)) {
            jsonStr = "{}";
        }

        try {
            json = new JSONObject(jsonStr);

            // 使用VideoDataInfoProxy来解析json
            infoProxy = PropertyObjectFactory.create(json, VideoDataInfoProxy.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建好VideoDataInfo对象后，将其绑定到代理对象VideoDataInfoProxy
     */
    private static VideoDataInfo bindProxy(VideoDataInfo dataInfo, JSONObject json) {
        dataInfo.infoProxy = PropertyObjectFactory.create(json, VideoDataInfoProxy.class);
        
        return fillFields(dataInfo, dataInfo.infoProxy);
    }

    /**
     * 用代理对象中的数据刷新VideoDataInfo对象
     */
    public final VideoDataInfo refreshFromProxy() {
    	VideoDataInfo info = fillFields(this, infoProxy);
        return info;
    }

    /**
     * A null json leaves everything unchanged. Otherwise both fields are overwritten, with 0 and
     * an empty string when the keys are missing; the other shop fields are untouched. Returns this
     * so calls can be chained.
     */
    public final VideoDataInfo updateSellerInfo(JSONObject json) {
        if (json == null) {
            return this;
        }

        // 设置是否店主字段
        isSeller = json.optInt("new_is_seller");

        // 设置商品信息，有可能为空
        productId = json.optString("productid");

        return this;
    }

    /**
     * Parses the impression string on every call and never returns null: an empty impression or a
     * non-array value gives an empty list.
     */
    public final List<TagModel> getTagModels() {
        List<TagModel> list = new ArrayList<>();

        if (!StringUtil.isEmpty(impression)) {
            try {
                JSONArray array = new JSONArray(impression);

                for (int i = 0; i < array.length(); i++) {

                    TagModel model = new TagModel();
                    JSONObject object = array.getJSONObject(i);

                    // getString throws when tag_name or tag_color is missing; the catch then
                    // returns only the tags parsed before that entry.
                    String tagName = object.getString("tag_name");
                    String tagColor = object.getString("tag_color");

                    model.tagColor = tagColor;

                    model.tagName = tagName;

                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * vType 10 counts as having this bit whatever playMode is. Example: playMode 3 passes this and
     * isPlayModeBit2; 0x10001 passes this and isPlayModeBit16.
     */
    public final boolean isPlayModeBit1() {
        if (isVTypeTen())
            return true;
        // The -1 guard matters because -1 has every bit set, so without it each mask test would
        // pass for a missing playMode.
        if (playMode == -1) {
            return false;
        }
        return (playMode & 1) == 1;
    }

    public final boolean isPlayModeBit2() {
        if (playMode == -1) {
            return false;
        }
        return (playMode & 2) == 2;
    }

    public final boolean isPlayModeBit16() {
        if (playMode == -1) {
            return false;
        }
        return (playMode & 0x10000) == 0x10000;
    }

    public final boolean isPlayModeBit17() {
        if (playMode == -1) {
            return false;
        }
        return (playMode & 0x20000) == 0x20000;
    }

    /**
     * 深度复制一份对象
     */
    public final VideoDataInfo copy() {
        VideoDataInfo newInfo = new VideoDataInfo();
        VideoDataInfo.bindProxy(newInfo, infoProxy.getInnerJSONObject());
        JSONObject json;

        //创建一个新的infoProxy, 而不是直接用旧的infoProxy
        try {
            json = infoProxy.getInnerJSONObject();
            if (json == null) {
                return new VideoDataInfo();
            }
            newInfo.infoProxy = PropertyObjectFactory.create(new JSONObject(json.toString()), VideoDataInfoProxy.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //赋值一些特殊变量
        newInfo.hasFlagAd = hasFlagAd;
        newInfo.isShortVideo = isShortVideo;
        newInfo.hasFlagAdShown = hasFlagAdShown;
        newInfo.isSeller = isSeller;
        newInfo.productId = productId;
        newInfo.productName = productName;
        newInfo.shopName = shopName;
        newInfo.shopUrl = shopUrl;
        newInfo.isShopOpen = isShopOpen;
        newInfo.shopLevel = shopLevel;
        newInfo.pageTag = pageTag;
        newInfo.isPinned = isPinned;
        newInfo.isMuted = isMuted;
        newInfo.rankScore = rankScore;
        newInfo.rankPosition = rankPosition;
        
        return newInfo;
    }

    @Override
    public int hashCode() {
        // Identity is the vid alone, matching equals: two entries with the same vid are equal even
        // if other fields differ, and a null vid hashes to 0 and equals another null vid.
        return vid == null ? 0 : vid.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof VideoDataInfo) {
            VideoDataInfo info = (VideoDataInfo) object;
            return TextUtils.equals(info.vid, vid);
        }
        return false;
    }

    public final boolean isVTypeFour() {
        return vType == 4;
    }

    public final boolean isVTypeEight() {
        return vType == 8;
    }

    public final boolean isVTypeTwo() {
        return vType == 2;
    }

    public final boolean isVTypeOne() {
        return vType == 1;
    }

    /**
     * Parses hot_label_v2 on every call into a new LabelInfo, or returns null when the string is
     * empty or not a JSON object. textColor is not read here and stays null.
     */
    public final LabelInfo getLabelInfo() {
        LabelInfo info = null;

        if (!TextUtils.isEmpty(hotLabelV2)) {
            JSONObject jsonLabelInfo;
            try {
                jsonLabelInfo = new JSONObject(hotLabelV2);
                info = new LabelInfo();
                info.img = jsonLabelInfo.optString("img", "");
                info.text = jsonLabelInfo.optString("text", "");
                info.color = jsonLabelInfo.optString("color", "#99000000");
                info.type = jsonLabelInfo.optInt("type", 0);
                info.lid = jsonLabelInfo.optString("lid", "");
                info.subText = jsonLabelInfo.optString("sub_text", "");
                info.subImg = jsonLabelInfo.optString("sub_img", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Works like getLabelInfo, but with a two-colour default for color and a white default for
     * text_color; lid, subText and subImg stay null.
     */
    public final LabelInfo getSecondStageLabelInfo() {
        LabelInfo info = null;

        if (!TextUtils.isEmpty(secondStageLabel)) {
            JSONObject jsonLabelInfo;
            try {
                jsonLabelInfo = new JSONObject(secondStageLabel);
                info = new LabelInfo();
                info.img = jsonLabelInfo.optString("img", "");
                info.text = jsonLabelInfo.optString("text", "");
                info.color = jsonLabelInfo.optString("color", "#7500FF,#FF53DE");
                info.type = jsonLabelInfo.optInt("type", 0);
                info.textColor = jsonLabelInfo.optString("text_color", "#FFFFFF");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * -1 is the value fillFields stores when heat is missing.
     */
    public final boolean hasHeat() {
        return heat != -1;
    }

    public final boolean hasSmallSource() {
        return !TextUtils.isEmpty(smallSource);
    }

    public final boolean isSubtypeOneVTypeEight() {
    	return isVTypeEight() && subtype == 1;
    }

    public final boolean isVTypeTen() {
        return vType == 10;
    }

    public final boolean isWide() {
        return isWide == 1;
    }

    /**
     * Does nothing for an empty token, a free room or no stored data. The decrypted text is split
     * on ;;; into videoSourceList, and an empty result keeps the old list. videoSource itself is
     * not changed here.
     */
    public final void decryptVideoSources(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (isPvt == 0) {
            // 普通直播
            return;
        }

        if (!TextUtils.isEmpty(videoSourceMore)) {
            String sources = PaidLiveDecipher.decrypt(videoSourceMore, token);
            if (!TextUtils.isEmpty(sources)) {
                videoSourceList = Arrays.asList(sources.split(";;;"));
            }
        }
    }

    /**
     * Same steps as decryptVideoSources, from smallSourceMore into smallSourceList; smallSource is
     * not changed.
     */
    public final void decryptSmallSources(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (isPvt == 0) {
            // 普通直播
            return;
        }

        if (!TextUtils.isEmpty(smallSourceMore)) {
            String sources = PaidLiveDecipher.decrypt(smallSourceMore, token);
            if (!TextUtils.isEmpty(sources)) {
                smallSourceList = Arrays.asList(sources.split(";;;"));
            }
        }
    }

    public final boolean isTop() {
        return isTop == 1;
    }

    /**
     * A missing programme_id parses as 0, so only a positive id counts.
     */
    public final boolean isProgramme() {
        return programmeId > 0;
    }
}

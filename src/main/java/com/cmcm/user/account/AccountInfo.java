/*
 * Holds one user's profile, counters, login and level data on top of BasicUserInfo, and moves it
 * between three forms. Server JSON enters through fromJsonData. It finds the user_info object
 * either in a nested data.user layout or directly under data, then hands it to parseUser.
 * toJsonString writes the nested layout back using the keys parseUser reads, so fromJsonData can
 * load it again. Between components the object travels as a Parcel, and the Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, after BasicUserInfo's own
 * fields. Static helpers turn server codes for login type, badge stage, level, gender and relation
 * into report ids, icons or peer codes.
 */
package com.cmcm.user.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livemecommon.R;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.ralviria.recordlib.service.util.LogHelper;
import com.calvatra.immsgmodel.BaseContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulate personal's account info
 * */
public class AccountInfo extends BasicUserInfo {

    /**
     * Read from is_activate by parseUser and written back by toJsonObject and copy. It is not part
     * of the parcel, so an instance rebuilt from a Parcel has it false.
     */
    public boolean isActivate;

    /**
     * Android looks up this static field to rebuild instances. createFromParcel runs the Parcel
     * constructor, which must mirror writeToParcel field for field.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    /**
     * Shared by all instances. reportAccountInfo adds it to the log line it writes for an
     * unrecognised login type.
     */
    public static String lastSaveResponse = "";
    public boolean selected;
    public RatingInfo ratingInfo;
    public SkinEntity skinEntity;
    public int state;
    /**
     * Type 100 is not among the cases that reportAccountInfo or getLoginTypeCode map. A default
     * instance is therefore logged by the first and gets code 3 from the second. parseUser
     * replaces it with the reg_type value.
     */
    public ILoginRunner.LOGIN_TYPE loginType = new ILoginRunner.LOGIN_TYPE(100);
    public String accessToken = "";
    public String mobile = "";
    public String password = "";
    public int followNum = 0;
    public int followingCount;
    public int followerCount;
    public int adNum;
    public int videoCount;
    public int replayCount;
    public String praise = "";
    public int gold;
    /**
     * Private with no accessor shown, but it still goes through parseUser, copy, the parcel and
     * the JSON under the key money.
     */
    private double money;
    // user's gender,"1" means male and "0" means female
    public String sex = "-1";
    public String userToken;
    public String bigFace = "";
    public double currency;
    public double exchange;
    public String virtualCashDesc = "";
    public String email = "";
    /**
     * parseUser uses 2 when is_verified is missing, not this 0.
     */
    public int isVerified = 0;
    public int msgNum = 0;
    public int statusFlag;
    public String starIsVerified = "0";
    public String refreshCode ="";
    public String loginOrRegisterCode="";

    public String birthday = "";

    public String verifiedInfo = "";

    public String suggestName = "";

    public String regTime = "";

    public long curExp;
    public long nextExp;
    public long levelStartExp;

    public int blockState;

    public boolean isPrivate;

    public String bigCover;
    public String cover;
    public String bigGameCover;
    public String gameCover;
    public int gameCoverType;
    public int newIsSeller;
    public int isBindThird;
    public int isAdmin;
    public int forbidAdmin;
    public int isStar;
    public int isSigned;
    public int isVip;
    public int hasDailyCoin;
    public String extraInfo = "";
    //主播等级
    public String anchorLevelName;
    //主播等级
    public int anchorLevel;
    public boolean isSpecial;      // flag the user-list queries set (e.g. broadcasting now)
    public int isOpen;
    public int isExchange;
    //用户特权
    public String prerogative;
    //用户等级权限标记
    public String levelRight;
    public int gameLive;
    public int selChannel;
    public int friendsCount;
    //个人的海报
    public ArrayList<PosterItem> posters = new ArrayList<>();
    public String area;

    public String hintText = "";
    //Interests
    public ArrayList<String> interests = new ArrayList<>();
    public ArrayList<String> workList = new ArrayList<>();
    public ArrayList<String> schoolList = new ArrayList<>();
    public String notice = "";
    /**
     * All five default to shown. Both parseUser and the parcel store them inverted, so only an
     * explicit 1 hides a section.
     */
    public boolean showDistance = true;
    public boolean showInterest = true;
    public boolean showBirthday = true;
    public boolean showSchool = true;
    public boolean showWork = true;
    public String work = "";
    public String school = "";
    public String shortId = "";
    public String age = "";

    public boolean hasPendingFlag = false;
    public String bigFace2 = "";
    public int rank = 0;
    //保存用户地理位置信息
    public String city = "";
    public String district = "";
    public double latitude = 0.0d;
    public double longitude= 0.0d;
    public int star;
    public String prefix = "";

    //勋章
    public String wornBadge = "";
    public int showFont = 0;
    public int isShowShortVideo;
    public int isBest;
    public int isRicher;
    public int showInvite;
    public int oldBri;
    public int isSign;
    public int isMillion;
    public int diamond;
    /**
     * Filled by parseUser from the impression JSON array. copy shares this list rather than
     * duplicating it.
     */
    public List<Tag> tags = new ArrayList<>();

    public String shareUrl;
    public int isLive;
    public int isShow;
    public int isNewAnchor;
    public String primeFamilyId = "";
    public String primeFamilyName = "";
    public String primeFamilyIcon = "";

    public AccountInfoOptional.AccountOptionalRight optionalRight;//用户扩展信息
    public int primeFamilyLevel =0;
    public boolean deeplinkInvite = false;
    public String version = "";
    /**
     * Read through isSerOn, where only the value 1 counts as on.
     */
    private int isSer;
    /**
     * Taken from the time field of the data.user object in fromJsonData and written back at the
     * same place by toJsonObject. The flat layout leaves it 0.
     */
    private long time = 0;
    public int relation;
    //0：非新用户，1：新用户
    public int isNewUser;
    //0：非新主播，1：新主播
    public int isNewLiver;
    // user_type 2 is the official (system) account
    public int userType;
    public long contribution;
    public double reportValue;
    // 1: the birthday can no longer be edited
    public int birthdayEditState;
    public int followGuideCount;
    public String starDescription = "";
    // the account's identity, sent with the fans card reports
    public String identity = "";

    public AccountInfo() {
    }

    /**
     * Never throws, because it delegates to copy. List fields and optionalRight are therefore
     * shared with this instance, and ratingInfo and skinEntity come back null.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        return copy();
    }

    /**
     * Reads BasicUserInfo's fields first through super, then this class's fields in the same order
     * writeToParcel writes them. Adding a field means adding the read and the write at matching
     * positions; otherwise every value after it shifts. isActivate, ratingInfo, skinEntity,
     * optionalRight, selected and state are not read, so they keep their defaults.
     */
    public AccountInfo(Parcel cin) {
        super(cin);
        // The class loader of LOGIN_TYPE is passed so the parcelled object's class can be found
        // and recreated.
        loginType = cin.readParcelable(ILoginRunner.LOGIN_TYPE.class.getClassLoader());
        if (this.nickname == null) {
            AccountManager.getInstance();
        }
        accessToken = cin.readString();
        followingCount = cin.readInt();
        followerCount = cin.readInt();
        adNum = cin.readInt();
        videoCount = cin.readInt();
        replayCount = cin.readInt();
        praise = cin.readString();
        gold = cin.readInt();
        money = cin.readDouble();
        sex = cin.readString();

        userToken = cin.readString();
        bigFace = cin.readString();

        currency = cin.readDouble();
        exchange = cin.readDouble();
        virtualCashDesc = cin.readString();
        email = cin.readString();
        isVerified = cin.readInt();
        msgNum = cin.readInt();
        birthday = cin.readString();
        refreshCode = cin.readString();
        loginOrRegisterCode = cin.readString();
        mobile = cin.readString();
        password = cin.readString();
        verifiedInfo = cin.readString();
        relation = cin.readInt();
        followNum = cin.readInt();
        suggestName = cin.readString();
        regTime = cin.readString();
        curExp = cin.readLong();
        nextExp = cin.readLong();
        levelStartExp = cin.readLong();
        blockState = cin.readInt();
        // Booleans such as isPrivate travel as one byte, 1 for true and 0 for false; the show
        // flags further down are the inverted exception.
        isPrivate = !(cin.readByte() == 0);
        bigCover = cin.readString();
        cover = cin.readString();
        bigGameCover = cin.readString();
        gameCover = cin.readString();
        gameCoverType = cin.readInt();
        newIsSeller = cin.readInt();
        isBindThird = cin.readInt();
        isAdmin = cin.readInt();
        forbidAdmin = cin.readInt();
        isStar = cin.readInt();
        isSigned = cin.readInt();
        starIsVerified = cin.readString();
        isVip = cin.readInt();
        hasDailyCoin = cin.readInt();
        anchorLevelName = cin.readString();
        anchorLevel = cin.readInt();
        isOpen = cin.readInt();
        isExchange = cin.readInt();
        prerogative = cin.readString();
        levelRight = cin.readString();
        gameLive = cin.readInt();
        selChannel = cin.readInt();
        friendsCount = cin.readInt();
        // These list reads expect the counts and typed entries that writeTypedList and
        // writeStringList produced, in the order posters, interests, schoolList, workList.
        posters = cin.createTypedArrayList(PosterItem.CREATOR);
        interests = cin.createStringArrayList();
        schoolList = cin.createStringArrayList();
        workList = cin.createStringArrayList();
        // visibility flags are stored inverted: 1 means hidden
        showDistance = cin.readByte() != 1;
        showInterest = cin.readByte() != 1;
        showBirthday = cin.readByte() != 1;
        showWork = cin.readByte() != 1;
        showSchool = cin.readByte() != 1;
        work = cin.readString();
        school = cin.readString();
        shortId = cin.readString();
        age = cin.readString();
        hasPendingFlag = cin.readByte() != 0;
        city = cin.readString();
        district = cin.readString();
        latitude = cin.readDouble();
        longitude = cin.readDouble();
        star = cin.readInt();
        prefix = cin.readString();
        rank = cin.readInt();
        wornBadge = cin.readString();
        showFont = cin.readInt();
        isShowShortVideo = cin.readInt();
        isBest = cin.readInt();
        isRicher = cin.readInt();
        showInvite = cin.readInt();
        oldBri = cin.readInt();
        isSign = cin.readInt();
        isMillion = cin.readInt();
        diamond = cin.readInt();
        shareUrl = cin.readString();
        isLive = cin.readInt();
        tags = cin.createTypedArrayList(Tag.CREATOR);
        isShow = cin.readInt();
        isNewAnchor = cin.readInt();
        area = cin.readString();
        primeFamilyId = cin.readString();
        primeFamilyName = cin.readString();
        primeFamilyIcon = cin.readString();
        primeFamilyLevel = cin.readInt();
        // writeToParcel puts 0 for true and 1 for false, so any value other than 1 reads back as
        // true.
        deeplinkInvite = cin.readInt() != 1;
        time = cin.readLong();
        version = cin.readString();
        isNewUser = cin.readInt();
        isNewLiver = cin.readInt();
        userType = cin.readInt();
        contribution = cin.readLong();
        reportValue = cin.readDouble();
        birthdayEditState = cin.readInt();
        followGuideCount = cin.readInt();
        starDescription = cin.readString();
        statusFlag = cin.readInt();
        identity = cin.readString();
        isSer = cin.readInt();
    }

    /**
     * True only when optionalRight, its guarantor and the guarantor's name are all present. An
     * empty name counts as absent.
     */
    public final boolean hasOptionalRight() {
        return optionalRight!=null&&optionalRight.guarantor!=null&&!TextUtils.isEmpty(optionalRight.guarantor.name);
    }

    public final boolean isSerOn() {
        return this.isSer == 1;
    }

    /**
     * Returns the server's virtual cash text, or the caller's fallback when that text is null or
     * empty.
     */
    public final String getVirtualCashDescOr(String format) {
        return TextUtils.isEmpty(virtualCashDesc) ? format : virtualCashDesc;
    }


    public final double getCurrency() {
        return currency;
    }

    /**
     * Maps a badge stage to a drawable id from R.mipmap. Stages 3, 6 and 8 through 15 each have an
     * icon. Any other stage, such as 7 or 0, returns the current value of the static
     * defaultBadgeIcon.
     */
    public static int getBadgeIcon(int stage) {
        if(stage == 3) {
            return R.mipmap.verified_small;
        } else if(stage == 6) {
            return R.mipmap.live_showbadge;
        } else if(stage == 8) {
            return R.mipmap.rich_common;
        } else if(stage == 9) {
            return R.mipmap.big_rich;
        } else if(stage == 10) {
            return R.mipmap.diamond;
        } else if(stage == 11) {
            return R.mipmap.game_v;
        } else if(stage == 12) {
            return R.mipmap.verified_king;
        } else if(stage == 14) {
            return R.mipmap.verified_star;
        } else if(stage == 13) {
            return R.mipmap.verified_ambassador;
        } else if(stage == 15) {
            return R.mipmap.big_rich_man_activity;
        }

        return defaultBadgeIcon;
    }

    public final boolean isVip() {
        return (this.isVip == 1);
    }

    /**
     * Works out a display level from a message's common data, and applies nothing unless
     * prerogative or rewardRight is non-empty. Guard type decides first: 2 gives 11, and 1 or 3
     * give 1. With any other guard type, a '1' as the second character of prerogative gives 4;
     * otherwise a positive fanLevel gives 10. For example, prerogative "01" with guardType 0 and
     * fanLevel 5 gives 4, while "00" with the same values gives 10. Every other case returns -1.
     */
    public static int getUserLevelFromData(BaseContent.CommonData commonData) {
        String mPrerogative = commonData.mPrerogative;
        String rewardRight = commonData.rewardRight;
        int fanLevel = commonData.fanLevel;
        int guardType = commonData.guardType;
        int level = -1;
        if(!TextUtils.isEmpty(mPrerogative) || !TextUtils.isEmpty(rewardRight)) {
            //根据守护类型，看是不是游戏贵族
            if(guardType == 2){
                //高级
                level = 11;
            }else if(guardType == 1 || guardType == 3){
                //普通,一代守护
                level = 1;
            }else {
                // A prerogative shorter than two characters leaves the flag at 0, so it never
                // matches '1'.
                boolean mIsVip = false;
                if (!TextUtils.isEmpty(mPrerogative)) {
                    char noble_flag = 0;
                    char[] chars = mPrerogative.toCharArray();
                    if (chars != null && 1 < chars.length) {
                        noble_flag = chars[1];
                    }
                    //贵族
                    if (noble_flag == '1') {
                        mIsVip = true;
                    }
                }
                if (mIsVip) {
                    level = 4;
                } else {
                    //VIP
                    if (fanLevel > 0) {
                        level = 10;
                    }
                }
            }
        }
        return level;
    }

    /**
     * Same rules as getUserLevelFromData without the prerogative character check. A guard type
     * other than 1, 2 or 3 gives 10 when fanLevel is positive and -1 otherwise. Example:
     * prerogative "01", guardType 0 and fanLevel 0 return -1 here, where getUserLevelFromData
     * returns 4.
     */
    public static int getLevelFromFields(String mPrerogative, String rewardRight, int fanLevel, int guardType) {
        int level = -1;
        if (!TextUtils.isEmpty(mPrerogative) || !TextUtils.isEmpty(rewardRight)) {
            if (guardType == 2) {
                //高级
                level = 11;
            } else if (guardType == 1 || guardType == 3) {
                //普通,一代守护
                level = 1;
            } else {
                //VIP
                if (fanLevel > 0) {
                    level = 10;
                }
            }
        }
        return level;
    }


    /**
     * Sets the character at index length, counted from the start, to '1' and returns the new
     * string. A string no longer than length is returned unchanged. Example: ("0000", 2) gives
     * "0010", while ("00", 2) gives "00". Null and empty input come back as they are.
     */
    public static String setFlagChar(String prerogative, int length) {
        if (TextUtils.isEmpty(prerogative)) {
            return prerogative;
        }
        String resultStr = prerogative;
        if (prerogative.length() > length) {
            char[] sourceCharArr = prerogative.toCharArray();
            sourceCharArr[length] = '1';
            resultStr = new String(sourceCharArr);
        }
        return resultStr;
    }


    /**
     * Reads the flag at position levelRightLength counted from the end. For example, ("0010", 1)
     * checks index 4 - 2 = 2 and returns true. This is the opposite end from the one setFlagChar
     * writes: setFlagChar("0000", 0) gives "1000", and isFlagChar finds that flag at position 3.
     * Strings no longer than levelRightLength, and null or empty ones, return false.
     */
    public static boolean isFlagChar(String mPrerogative, int levelRightLength) {
        boolean ret;
        if (TextUtils.isEmpty(mPrerogative)) {
            ret = false;
        } else {
            char[] chars = mPrerogative.toCharArray();
            if (chars != null && levelRightLength < chars.length) {
                // counted from the end of the string
                ret = chars[chars.length - (levelRightLength + 1)] == '1';
            } else {
                ret = false;
            }
        }
        return ret;
    }

    public final boolean isNewUserFlag(){
        return this.isNewUser == 1;
    }

    public final boolean isNewLiverFlag(){
        return this.isNewLiver == 1;
    }

    public final boolean isOfficial() {
        return isSystemType(userType);
    }

    /**
     * Writes BasicUserInfo's fields through super first, then this class's fields. The Parcel
     * constructor reads them back in this exact order, so any change here needs the same change
     * there.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);
        out.writeParcelable(loginType, flags);
        out.writeString(accessToken);
        out.writeInt(followingCount);
        out.writeInt(followerCount);
        out.writeInt(adNum);
        out.writeInt(videoCount);
        out.writeInt(replayCount);

        out.writeString(praise);
        out.writeInt(gold);
        out.writeDouble(money);
        out.writeString(sex);
        out.writeString(userToken);
        out.writeString(bigFace);
        out.writeDouble(currency);
        out.writeDouble(exchange);
        out.writeString(virtualCashDesc);
        out.writeString(email);
        out.writeInt(isVerified);
        out.writeInt(msgNum);
        out.writeString(birthday);
        out.writeString(refreshCode);
        out.writeString(loginOrRegisterCode);

        out.writeString(mobile);
        out.writeString(password);
        out.writeString(verifiedInfo);
        out.writeInt(relation);
        out.writeInt(followNum);
        out.writeString(suggestName);
        out.writeString(regTime);
        out.writeLong(curExp);
        out.writeLong(nextExp);
        out.writeLong(levelStartExp);
        out.writeInt(blockState);
        out.writeByte((byte) (isPrivate ? 1 : 0));
        out.writeString(bigCover);
        out.writeString(cover);
        out.writeString(bigGameCover);
        out.writeString(gameCover);
        out.writeInt(gameCoverType);
        out.writeInt(newIsSeller);
        out.writeInt(isBindThird);
        out.writeInt(isAdmin);
        out.writeInt(forbidAdmin);
        out.writeInt(isStar);
        out.writeInt(isSigned);
        out.writeString(starIsVerified);
        out.writeInt(isVip);
        out.writeInt(hasDailyCoin);
        out.writeString(anchorLevelName);
        out.writeInt(anchorLevel);
        out.writeInt(isOpen);
        out.writeInt(isExchange);
        out.writeString(prerogative);
        out.writeString(levelRight);
        out.writeInt(gameLive);
        out.writeInt(selChannel);
        out.writeInt(friendsCount);
        out.writeTypedList(posters);
        out.writeStringList(interests);
        out.writeStringList(schoolList);
        out.writeStringList(workList);
        // The show flags are written inverted, 1 for hidden, matching the reader. Their order here
        // (distance, interest, birthday, work, school) differs from the field declarations and is
        // the order the reader expects.
        out.writeByte((byte) (!showDistance ? 1 : 0));
        out.writeByte((byte) (!showInterest ? 1 : 0));
        out.writeByte((byte) (!showBirthday ? 1 : 0));
        out.writeByte((byte) (!showWork ? 1 : 0));
        out.writeByte((byte) (!showSchool ? 1 : 0));
        out.writeString(work);
        out.writeString(school);
        out.writeString(shortId);
        out.writeString(age);
        out.writeByte((byte) (hasPendingFlag ? 1 : 0));
        out.writeString(city);
        out.writeString(district);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(star);
        out.writeString(prefix);
        out.writeInt(rank);
        out.writeString(wornBadge);
        out.writeInt(showFont);
        out.writeInt(isShowShortVideo);
        out.writeInt(isBest);
        out.writeInt(isRicher);
        out.writeInt(showInvite);
        out.writeInt(oldBri);
        out.writeInt(isSign);
        out.writeInt(isMillion);
        out.writeInt(diamond);
        out.writeString(shareUrl);
        out.writeInt(isLive);
        out.writeTypedList(tags);
        out.writeInt(isShow);
        out.writeInt(isNewAnchor);
        out.writeString(area);
        out.writeString(primeFamilyId);
        out.writeString(primeFamilyName);
        out.writeString(primeFamilyIcon);
        out.writeInt(primeFamilyLevel);
        out.writeInt(deeplinkInvite ? (byte) 0 : (byte) 1);
        out.writeLong(time);
        out.writeString(version);
        out.writeInt(isNewUser);
        out.writeInt(isNewLiver);
        out.writeInt(userType);
        out.writeLong(contribution);
        out.writeDouble(reportValue);
        out.writeInt(birthdayEditState);
        out.writeInt(followGuideCount);
        out.writeString(starDescription);
        out.writeInt(statusFlag);
        out.writeString(identity);
        out.writeInt(isSer);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Keeps only "1" or "0" and stores "-1" for anything else, including null and empty. After
     * this call sex always holds one of three values; for example, "2" becomes "-1".
     */
    public final void setSex(String force) {
        if (("1").equals(force) || ("0").equals(force)) {
            this.sex = force;
        } else {
            this.sex = "-1";
        }
    }

    /**
     * Builds a new instance and copies fields one by one. Strings and numbers are copied by value.
     * posters, interests, workList, schoolList, tags and optionalRight are the same objects as in
     * this instance, so changing a list in the copy changes it here too. loginType is duplicated
     * through its own copy. ratingInfo, skinEntity, selected and state are among the fields left
     * at their defaults.
     */
    public final AccountInfo copy() {
        AccountInfo ret = new AccountInfo();
        // loginType must be non-null here, or the copy fails with a NullPointerException.
        ret.loginType = this.loginType.copy();
        ret.userId = this.userId;
        ret.nickname = this.nickname;
        ret.suggestName = this.suggestName;
        ret.face = this.face;
        ret.userToken = this.userToken;
        ret.sex = this.sex;
        ret.followerCount = this.followerCount;
        ret.followingCount = this.followingCount;
        ret.adNum= this.adNum;
        ret.videoCount = this.videoCount;
        ret.replayCount=this.replayCount;
        ret.praise = this.praise;
        ret.gold = this.gold;
        ret.money = this.money;
        ret.bigFace = this.bigFace;
        ret.currency = this.currency;
        ret.exchange = this.exchange;
        ret.virtualCashDesc = this.virtualCashDesc;
        ret.email = this.email;
        ret.isVerified = this.isVerified;
        ret.msgNum = this.msgNum;
        ret.birthday = this.birthday;
        ret.refreshCode = this.refreshCode;
        ret.loginOrRegisterCode = this.loginOrRegisterCode;
        ret.mobile = this.mobile;
        ret.password = this.password;
        ret.countryCode = this.countryCode;
        ret.verifiedInfo = this.verifiedInfo;
        ret.relation = this.relation;
        ret.followNum = this.followNum;
        ret.accessToken = this.accessToken;
        ret.regTime = this.regTime;
        ret.isActivate = this.isActivate;
        ret.createTime = this.createTime;
        ret.curExp = this.curExp;
        ret.nextExp = this.nextExp;
        ret.levelStartExp = this.levelStartExp;
        ret.blockState = this.blockState;
        ret.language = this.language;
        ret.isPrivate = this.isPrivate;
        ret.bigCover = this.bigCover;
        ret.cover = this.cover;
        ret.bigGameCover = this.bigGameCover;
        ret.gameCover = this.gameCover;
        ret.gameCoverType = this.gameCoverType;
        ret.newIsSeller = this.newIsSeller;
        ret.isBindThird = this.isBindThird;
        ret.isAdmin = this.isAdmin;
        ret.forbidAdmin = this.forbidAdmin;
        ret.isStar = this.isStar;
        ret.isSigned = this.isSigned;
        ret.starIsVerified = this.starIsVerified;
        ret.updateTime = this.updateTime;
        ret.isVip = this.isVip;
        ret.hasDailyCoin = this.hasDailyCoin;
        ret.anchorLevelName = this.anchorLevelName;
        ret.anchorLevel = this.anchorLevel;
        ret.isOpen = this.isOpen;
        ret.isExchange = this.isExchange;
        ret.prerogative = this.prerogative;
        ret.levelRight = this.levelRight;
        ret.gameLive = this.gameLive;
        ret.selChannel = this.selChannel;
        ret.friendsCount = this.friendsCount;
        ret.posters = this.posters;
        ret.interests = this.interests;
        ret.workList = this.workList;
        ret.schoolList = this.schoolList;
        ret.showDistance = this.showDistance;
        ret.showBirthday = this.showBirthday;
        ret.showInterest = this.showInterest;
        ret.showSchool = this.showSchool;
        ret.showWork = this.showWork;
        ret.work = this.work;
        ret.school = this.school;
        ret.shortId = this.shortId;
        ret.age = this.age;
        ret.hasPendingFlag = this.hasPendingFlag;
        ret.bigFace = this.bigFace;
        ret.city = this.city;
        ret.district = this.district;
        ret.latitude = this.latitude;
        ret.longitude = this.longitude;
        ret.star = this.star;
        ret.prefix = this.prefix;
        ret.rank = this.rank;
        ret.wornBadge = this.wornBadge;
        ret.showFont = this.showFont;
        ret.isShowShortVideo = this.isShowShortVideo;
        ret.isBest = this.isBest;
        ret.isRicher = this.isRicher;
        ret.showInvite = this.showInvite;
        ret.oldBri = this.oldBri;
        ret.isSign = this.isSign;
        ret.isMillion = this.isMillion;
        ret.shareUrl = this.shareUrl;
        ret.isLive = this.isLive;
        ret.diamond = this.diamond;
        ret.tags = this.tags;
        ret.isShow = this.isShow;
        ret.isNewAnchor = this.isNewAnchor;
        ret.area = this.area;
        ret.primeFamilyId = this.primeFamilyId;
        ret.primeFamilyName = this.primeFamilyName;
        ret.primeFamilyIcon = this.primeFamilyIcon;
        ret.optionalRight = this.optionalRight;
        ret.primeFamilyLevel = this.primeFamilyLevel;
        ret.deeplinkInvite = this.deeplinkInvite;
        ret.version = version;
        ret.isSer = isSer;
        ret.time = this.time;
        ret.isNewUser = this.isNewUser;
        ret.isNewLiver = this.isNewLiver;
        ret.userType = this.userType;
        ret.contribution = this.contribution;
        ret.reportValue = this.reportValue;
        ret.birthdayEditState = this.birthdayEditState;
        ret.followGuideCount = this.followGuideCount;
        ret.starDescription = this.starDescription;
        ret.statusFlag = this.statusFlag;
        ret.identity = this.identity;
        return ret;
    }

    /**
     * Builds the nested layout {status, data: {user: {user_info, time, count_info}}} that
     * fromJsonData reads. A round trip through fromJsonData with type 1 restores the values
     * written here. Posters, interests, the work and school lists, tags, the show flags and the
     * location fields are not written, so they come back at parse defaults. Any JSONException
     * makes the whole result null.
     */
    private JSONObject toJsonObject() {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            ret.put("status", "0");

            JSONObject dataObject = new JSONObject();
            JSONObject userObject = new JSONObject();
            JSONObject uinfoObject = new JSONObject();

            uinfoObject.put("uid", userId);

            uinfoObject.put("nickname", nickname);
            uinfoObject.put("face", face);
            uinfoObject.put("big_face", bigFace);
            uinfoObject.put("praise", praise);
            uinfoObject.put("gold", gold);
            uinfoObject.put("money", money);
            uinfoObject.put("sex", sex);

            // Only the numeric type of loginType is stored; parseUser wraps it in a new
            // LOGIN_TYPE.
            uinfoObject.put("reg_type", loginType.type);
            uinfoObject.put("currency", currency);
            uinfoObject.put("exchange", exchange);
            uinfoObject.put("virtual_cash_desc", virtualCashDesc);
            uinfoObject.put("email", email);

            uinfoObject.put("is_verified", isVerified);
            uinfoObject.put("msgnum", msgNum);
            uinfoObject.put("birthday", birthday);
            uinfoObject.put("mRefreshCode", refreshCode);
            uinfoObject.put("mLoginOrRegisterCode", loginOrRegisterCode);
            // Stored under mPhone; parseUser prefers a mobile key and falls back to mPhone.
            uinfoObject.put("mPhone", mobile);
            uinfoObject.put("mPassword", password);
            uinfoObject.put("mCountry", countryCode);
            uinfoObject.put("verified_info", verifiedInfo);

            uinfoObject.put("is_relation", relation);

            uinfoObject.put("follow_num", followNum);
            uinfoObject.put("reg_time", regTime);
            uinfoObject.put("is_activate", isActivate);
            // Several keys follow parseUser rather than the field names: createTime goes under
            // level, language under countryCode, and updateTime under qilei.
            uinfoObject.put("level", createTime);
            uinfoObject.put("cur_exp", curExp);
            uinfoObject.put("next_exp", nextExp);
            uinfoObject.put("level_start_exp", levelStartExp);
            uinfoObject.put("blockState", blockState);
            uinfoObject.put("countryCode", language);
            uinfoObject.put("big_cover", bigCover);
            uinfoObject.put("cover", cover);
            uinfoObject.put("big_game_cover", bigGameCover);
            uinfoObject.put("game_cover", gameCover);
            uinfoObject.put("gamecover_type", gameCoverType);
            uinfoObject.put("new_is_seller", newIsSeller);
            uinfoObject.put("isbindthird", isBindThird);
            uinfoObject.put("isAdmin", isAdmin);
            uinfoObject.put("forbid_admin", forbidAdmin);
            uinfoObject.put("is_star", isStar);
            uinfoObject.put("isigned", isSigned);
            uinfoObject.put("star_is_verified", starIsVerified);
            // parseUser reads qilei back only when its type argument is 1. With any other type the
            // value is recomputed from the uid and level.
            uinfoObject.put("qilei", updateTime);
            uinfoObject.put("isVIP", isVip);
            uinfoObject.put("hasDailyCoin", hasDailyCoin);
            uinfoObject.put("anchor_level_name", anchorLevelName);
            uinfoObject.put("anchor_level", anchorLevel);
            uinfoObject.put("is_open", isOpen);
            uinfoObject.put("is_exchange", isExchange);
            uinfoObject.put("prerogative", prerogative);
            uinfoObject.put("levelRight", levelRight);
            uinfoObject.put("game_live", gameLive);
            uinfoObject.put("selchannel", selChannel);
            uinfoObject.put("short_id", shortId);
            uinfoObject.put("worn_badge", wornBadge);
            uinfoObject.put("showfont", showFont);
            uinfoObject.put("star", star);
            uinfoObject.put("is_show_shortvideo", isShowShortVideo);
            uinfoObject.put("is_best", isBest);
            uinfoObject.put("is_richer", isRicher);
            uinfoObject.put("show_invite", showInvite);
            uinfoObject.put("oldbri", oldBri);
            uinfoObject.put("is_sign", isSign);
            uinfoObject.put("is_million", isMillion);
            uinfoObject.put("diamond", diamond);
            uinfoObject.put("share_url", shareUrl);
            uinfoObject.put("is_live", isLive);
            uinfoObject.put("isshow", isShow);
            uinfoObject.put("is_newanchor", isNewAnchor);
            uinfoObject.put("area", area);
            uinfoObject.put("prime_family_id", primeFamilyId);
            uinfoObject.put("prime_family_name", primeFamilyName);
            uinfoObject.put("prime_family_icon", primeFamilyIcon);
            uinfoObject.put("prime_family_level",primeFamilyLevel);
            uinfoObject.put("deeplink_invite",deeplinkInvite);
            uinfoObject.put("version",version);
            uinfoObject.put("is_new_user",isNewUser);
            uinfoObject.put("is_new_liver",isNewLiver);
            uinfoObject.put("user_type", userType);
            uinfoObject.put("contribution", contribution);
            uinfoObject.put("report_value", reportValue);
            uinfoObject.put("birthday_edit_state", birthdayEditState);
            uinfoObject.put("follow_guide_count", followGuideCount);
            uinfoObject.put("star_description", starDescription);
            uinfoObject.put("account_status", statusFlag);
            uinfoObject.put("identity", identity);
            uinfoObject.put("isSer", isSer);
            userObject.put("user_info", uinfoObject);
            userObject.put("time", time);

            JSONObject countObjet = new JSONObject();
            countObjet.put("following_count", followingCount);
            countObjet.put("follower_count", followerCount);
            countObjet.put("ad_num", adNum);
            // videoCount is written as live_count; fromJsonData reads video_count first and falls
            // back to live_count.
            countObjet.put("live_count", videoCount);
            countObjet.put("replay_count", replayCount);
            countObjet.put("friends_count", friendsCount);
            userObject.put("count_info", countObjet);

            dataObject.put("user", userObject);

            ret.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;

    }

    /**
     * Gives the same JSON as toJsonString but with mPassword removed from user_info, for use in
     * log output. Returns null when the JSON could not be built.
     */
    private String toLogString() {
        JSONObject obj = toJsonObject();
        if (obj == null) {
            return null;
        }
        JSONObject data = obj.optJSONObject("data");
        JSONObject user = data != null ? data.optJSONObject("user") : null;
        JSONObject uinfo = user != null ? user.optJSONObject("user_info") : null;
        if (uinfo != null) {
            uinfo.remove("mPassword");
        }
        return obj.toString();
    }

    /**
     * Returns null when toJsonObject failed.
     */
    public final String toJsonString() {
        String ret = null;

        JSONObject obj = toJsonObject();

        if (obj != null){
            ret = obj.toString();
        }
        return ret;
    }


    /**
     * Parses a full server response. Inside data there is either a user object holding user_info,
     * time and count_info, or those parts sit directly under data. type is passed on to parseUser,
     * where 1 keeps the stored qilei value. Returns null for empty input and whenever a
     * JSONException is raised, for example when data is missing or a present count_info lacks
     * follower_count.
     */
    public static AccountInfo fromJsonData(String data, int type) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        AccountInfo ret = null;
        JSONObject dataObjectTemp = null;
        try {
            JSONObject dataObject = new JSONObject(data);

            JSONObject dataObjectOBJ = dataObject.getJSONObject("data");
            JSONObject userObject = dataObjectOBJ.optJSONObject("user");
            JSONObject ratingObject = dataObjectOBJ.optJSONObject("rating_info");
            String themeObject = dataObjectOBJ.optString("theme_info");

            // Whether data.user is present decides the layout for user_info, count_info and poster
            // alike. In the nested layout user_info and count_info are required; in the flat one
            // they are optional.
            if(userObject == null){
                dataObjectTemp = dataObjectOBJ.optJSONObject("user_info");
            }else{
                dataObjectTemp = userObject.getJSONObject("user_info");
            }

            ret = parseUser(dataObjectTemp, type);
            if (ret == null){
                return null;
            }

            if(userObject != null){
                ret.time = Long.valueOf(userObject.optLong("time"));
            }

            // rating_info is optional. When present, its three strings go into a new RatingInfo,
            // with missing keys read as empty strings.
            if (ratingObject != null) {
                RatingInfo ratingInfo = new RatingInfo();
                ratingInfo.img = ratingObject.optString("img");
                ratingInfo.rank = ratingObject.optString("rank");
                ratingInfo.description = ratingObject.optString("description");
                ret.ratingInfo = ratingInfo;
            }
            if(themeObject != null){
                ret.skinEntity = SkinEntity.parse(themeObject);
            }

            JSONObject countObject = null;
            if(userObject == null){
                countObject = dataObjectOBJ.optJSONObject("count_info");
            }else{
                countObject = userObject.getJSONObject("count_info");
            }


            if (countObject != null) {
                // Once count_info exists, follower_count and following_count must be present. A
                // missing one throws, and fromJsonData then returns null for the whole user. The
                // other counts default to 0.
                ret.followerCount = countObject.getInt("follower_count");
                ret.followingCount = countObject.getInt("following_count");
                ret.adNum = countObject.optInt("ad_num");
                ret.videoCount = countObject.optInt("video_count", countObject.optInt("live_count"));
                ret.replayCount = countObject.optInt("replay_count");
                ret.friendsCount = countObject.optInt("friends_count");
            }

            // parsePosters returns a new list even when poster is absent, so ret.posters is never
            // null below.
            ret.posters = parsePosters(userObject == null ? dataObjectOBJ.optJSONArray("poster") : userObject.optJSONArray("poster"));

            // put the cover video in front when there is no captioned poster yet
            if (userObject == null && (ret.posters.size() == 0 || ret.posters.get(0).noCaption)) {
                // Posters from parsePosters always have an empty caption, so in the flat layout
                // this block runs whenever cover_video is read.
                JSONArray coverImageArray = dataObjectOBJ.optJSONArray("cover_video");
                int violation = 0;
                String bigUrl = "";
                String coverUrl = "";
                if (coverImageArray != null && coverImageArray.length() > 0) {
                    JSONObject cObj = coverImageArray.optJSONObject(0);
                    bigUrl = cObj.optString("video_url");
                    coverUrl = cObj.optString("cover_url");
                    violation = cObj.optInt("is_violation");
                }
                if (!TextUtils.isEmpty(coverUrl) && !TextUtils.isEmpty(bigUrl)) {
                    // The inserted item uses the cover URL as both poster and bigPoster and
                    // carries the video URL as its caption, which makes its noCaption false. It is
                    // added only when both URLs are non-empty.
                    ret.posters.add(0, new PosterItem(coverUrl, coverUrl, bigUrl, violation));
                }
            }

            // These comma lists are read from the user_info object itself, in either layout.
            ret.interests = splitToList(dataObjectTemp.optString("interest"));
            ret.workList = splitToList(dataObjectTemp.optString("work_list"));
            ret.schoolList = splitToList(dataObjectTemp.optString("school_list"));

        } catch (JSONException e) {
            String str = " ";
            str += e.toString();
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * Builds one PosterItem per entry from poster and big_poster, with an empty caption. If an
     * entry is not an object, the loop stops there and the items read so far are returned.
     */
    private static ArrayList<PosterItem> parsePosters(JSONArray json) {
        ArrayList<PosterItem> posters = new ArrayList<>();
        if (json != null) {
            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);
                    String face = object.optString("poster");
                    String bigFace = object.optString("big_poster");
                    int isViolation = object.optInt("is_violation");
                    PosterItem item = new PosterItem(face, bigFace, "", isViolation);
                    posters.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return posters;
    }

    /**
     * Splits on commas with String.split, which keeps empty entries between commas but drops
     * trailing ones: "a,,b," gives [a, "", b]. Null or empty input gives an empty list.
     */
    private static ArrayList<String> splitToList(String value) {
        ArrayList<String> interests = new ArrayList<>();
        if (value != null && !TextUtils.isEmpty(value)) {
            try {
                String[] splits = value.split(",");
                for (int i = 0; i < splits.length; i++) {
                    interests.add(splits[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return interests;
    }

    /**
     * Fills a new AccountInfo from one user_info object. Every key other than uid and nickname is
     * optional, with the defaults given in each lookup. With type 1, updateTime is taken from
     * qilei as stored; any other type computes it.
     */
    public static AccountInfo parseUser(JSONObject jsonObject, int type) {
        long drawSeed;
        ArrayList<Tag> tagList;
        AccountInfo bi = null;

        try {
            bi = new AccountInfo();

            // getString throws when uid or nickname is missing, and the catch below turns that
            // into a null result.
            bi.userId = jsonObject.getString("uid");
            bi.nickname = jsonObject.getString("nickname");

            if (bi.nickname == null && AccountManager.getInstance() != null) {
                String from = "from = " + type + " " + bi.userId;
            }
            bi.setSex(jsonObject.optString("sex"));
            bi.face = jsonObject.optString("face");
            bi.praise = jsonObject.optString("praise");
            bi.gold = jsonObject.optInt("gold");
            bi.money = jsonObject.optDouble("money", 0);
            bi.bigFace = jsonObject.optString("big_face", "");
            bi.currency = jsonObject.optDouble("currency", 0);
            bi.exchange = jsonObject.optDouble("exchange", 0);
            bi.virtualCashDesc = jsonObject.optString("virtual_cash_desc", "");
            bi.email = jsonObject.optString("email", "");
            // When keys are absent, is_verified defaults to 2, gamecover_type to 2, and birthday
            // to a fixed literal rather than an empty string.
            bi.isVerified = jsonObject.optInt("is_verified", 2);
            bi.msgNum = jsonObject.optInt("msgnum", 0);
            bi.birthday = jsonObject.optString("birthday", "1989-03-06");
            bi.refreshCode = jsonObject.optString("mRefreshCode", "");
            bi.loginOrRegisterCode = jsonObject.optString("mLoginOrRegisterCode");

            // A mobile key wins over mPhone, which is the key toJsonObject writes.
            bi.mobile = jsonObject.optString("mobile", jsonObject.optString("mPhone"));
            bi.password = jsonObject.optString("mPassword");
            bi.countryCode = jsonObject.optString("mCountry");
            bi.verifiedInfo = jsonObject.optString("verified_info");
            bi.relation = jsonObject.optInt("is_relation");
            bi.suggestName = jsonObject.optString("suggest_name");
            bi.followNum = jsonObject.optInt("follow_num");
            bi.isActivate = jsonObject.optBoolean("is_activate");
            bi.regTime = jsonObject.optString("reg_time");
            bi.createTime = jsonObject.optLong("level");

            // Otherwise updateTime is the checksum XORed with createTime. For example, a checksum
            // of 12 and a level of 5 give 12 ^ 5 = 9, and a level of 0 leaves the checksum
            // unchanged.
            if (type == 1) {
                drawSeed = jsonObject.optLong("qilei");
                bi.updateTime = drawSeed;
            } else {
                // otherwise derive it from the uid checksum and the level
                drawSeed = BasicUserInfo.computeCrc32(bi.userId);
                drawSeed = bi.createTime ^ drawSeed;
                bi.updateTime = drawSeed;

            }
            bi.isVip = jsonObject.optInt("isVIP",0);
            bi.hasDailyCoin = jsonObject.optInt("hasDailyCoin", 0);
            bi.anchorLevelName = jsonObject.optString("anchor_level_name");
            bi.anchorLevel = jsonObject.optInt("anchor_level");
            bi.isOpen = jsonObject.optInt("is_open");
            bi.isExchange = jsonObject.optInt("is_exchange");
            bi.curExp = jsonObject.optLong("cur_exp");
            bi.nextExp = jsonObject.optLong("next_exp");
            bi.levelStartExp = jsonObject.optLong("level_start_exp");
            bi.blockState = jsonObject.optInt("blockState", 0);
            bi.language = jsonObject.optString("countryCode", "");
            bi.bigCover = jsonObject.optString("big_cover", "");
            bi.cover = jsonObject.optString("cover", "");
            bi.bigGameCover = jsonObject.optString("big_game_cover", "");
            bi.gameCover = jsonObject.optString("game_cover", "");
            bi.gameCoverType = jsonObject.optInt("gamecover_type", 2);
            bi.newIsSeller = jsonObject.optInt("new_is_seller");
            bi.isBindThird = jsonObject.optInt("isbindthird");
            bi.isAdmin = jsonObject.optInt("isAdmin", 0);
            bi.forbidAdmin = jsonObject.optInt("forbid_admin", 0);

            ILoginRunner.LOGIN_TYPE type2 = new
                    ILoginRunner.LOGIN_TYPE(jsonObject.optInt("reg_type"));

            bi.loginType = type2;

            bi.isStar = jsonObject.optInt("is_star");
            bi.isSigned = jsonObject.optInt("isigned");
            bi.starIsVerified = jsonObject.optString("star_is_verified");

            bi.prerogative = jsonObject.optString("prerogative", "");
            bi.levelRight = jsonObject.optString("levelRight", "");
            bi.gameLive = jsonObject.optInt("game_live");
            bi.selChannel = jsonObject.optInt("selchannel");

            // Absent keys read as 0 and leave the section shown.
            bi.showBirthday = jsonObject.optInt("show_birthday") != 1;
            bi.showSchool = jsonObject.optInt("show_school") != 1;
            bi.showWork = jsonObject.optInt("show_work") != 1;
            bi.showInterest = jsonObject.optInt("show_interest") != 1;
            bi.showDistance = jsonObject.optInt("show_distance") != 1;

            bi.work = jsonObject.optString("work");
            bi.school = jsonObject.optString("school");
            bi.shortId = jsonObject.optString("short_id");
            bi.age = jsonObject.optString("age");
            bi.star = jsonObject.optInt("star", 0);
            bi.wornBadge = jsonObject.optString("worn_badge");
            bi.showFont = jsonObject.optInt("showfont");
            bi.isShowShortVideo = jsonObject.optInt("is_show_shortvideo");
            bi.isBest = jsonObject.optInt("is_best");
            bi.isRicher = jsonObject.optInt("is_richer");
            bi.showInvite = jsonObject.optInt("show_invite");
            bi.oldBri = jsonObject.optInt("oldbri");
            bi.isSign = jsonObject.optInt("is_sign");
            bi.isMillion = jsonObject.optInt("is_million");
            bi.diamond = jsonObject.optInt("diamond");
            bi.shareUrl = jsonObject.optString("share_url");
            bi.isLive = jsonObject.optInt("is_live");
            bi.isShow = jsonObject.optInt("isshow");
            bi.isNewAnchor = jsonObject.optInt("is_newanchor");
            bi.area = jsonObject.optString("area");

            bi.primeFamilyId = jsonObject.optString("prime_family_id");
            bi.primeFamilyName = jsonObject.optString("prime_family_name");
            bi.primeFamilyIcon = jsonObject.optString("prime_family_icon");
            // optJSONObject gives null when commonExt is missing, and that null goes to fromJson
            // unchanged.
            bi.optionalRight = AccountInfoOptional.AccountOptionalRight.fromJson(jsonObject.optJSONObject("commonExt"));

            bi.isNewUser = jsonObject.optInt("is_new_user");
            bi.isNewLiver = jsonObject.optInt("is_new_liver");
            bi.userType = jsonObject.optInt("user_type");
            bi.contribution = jsonObject.optLong("contribution");
            bi.reportValue = jsonObject.optDouble("report_value", 0);
            bi.birthdayEditState = jsonObject.optInt("birthday_edit_state");
            bi.followGuideCount = jsonObject.optInt("follow_guide_count");
            bi.starDescription = jsonObject.optString("star_description");
            bi.statusFlag = jsonObject.optInt("account_status");
            bi.identity = jsonObject.optString("identity");
            bi.primeFamilyLevel = jsonObject.optInt("prime_family_level");
            // Accepts either the number 1 or the boolean true; toJsonObject writes the boolean
            // form.
            bi.deeplinkInvite = jsonObject.optInt("deeplink_invite") == 1 || jsonObject.optBoolean("deeplink_invite");
            // ver is preferred; version, the key toJsonObject writes, is the fallback.
            bi.version = jsonObject.optString("ver", jsonObject.optString("version"));
            bi.isSer = jsonObject.optInt("isSer", 0);

            // addr is "city,district": "A,B" sets city A and district B, a single "B" sets only
            // district, and parts past the second are ignored.
            String addr = jsonObject.optString("addr");
            if (addr != null && !TextUtils.isEmpty(addr)) {
                String[] splits = addr.split(",");
                if (splits.length > 1) {
                    bi.city = splits[0];
                    bi.district = splits[1];
                } else if (splits.length == 1) {
                    bi.district = splits[0];
                }
            }

            // latlon is "latitude,longitude": "22.5,114.1" sets 22.5 and 114.1. With fewer than
            // two parts, both stay 0.0.
            String lotlon = jsonObject.optString("latlon");
            if (lotlon != null && !TextUtils.isEmpty(lotlon)) {
                String[] splits = lotlon.split(",");
                if (splits.length > 1) {
                    bi.latitude = new Double(splits[0]);
                    bi.longitude = new Double(splits[1]);
                }
            }

            String tagStr = jsonObject.optString("impression");
            if (tagStr != null && !TextUtils.isEmpty(tagStr)) {
                // impression is a JSON array inside a string. Any failure while reading it is
                // swallowed and tags keeps its empty default, so a bad impression value does not
                // make the user null.
                try {
                    JSONArray tagArray = new JSONArray(tagStr);
                    tagList = new ArrayList<>();
                    for (int i = 0; i < tagArray.length(); i++) {
                        Tag tag = new Tag();
                        JSONObject tagObj = tagArray.optJSONObject(i);
                        tag.tagId = tagObj.optInt("tag_id");
                        tag.tagName = tagObj.optString("tag_name");
                        tag.tagColor = tagObj.optString("tag_color");
                        tag.tagNum = tagObj.optInt("num");
                        tagList.add(tag);
                    }
                    bi.tags = tagList;
                } catch (Exception e) {

                }
            }

            // Reached only when every field above was read without a JSONException.
            AccountManager.onUserInfoParsed();
        } catch (JSONException e) {
            e.printStackTrace();
            bi = null;
        }
        return bi;
    }

    public final String getArea() {
        return area;
    }

    /**
     * Returns a drawable id for sex "1" or "0" in one of several styles. Styles 1, 3, 4, 5 and 6
     * each have their own icon, and any other style uses the plain man or woman icon. Sex "-1",
     * which setSex stores for unknown values, or any other string gives -1.
     */
    public static int getGenderIcon(String s, int style){
        if (("1").equals(s)) {
            // 1 for male
            if (style == 3) {
                return R.drawable.male;
            } else if (style == 1) {
                return R.drawable.male_red;
            } else if(style == 4) {
                return R.drawable.ic_dialog_male;
            } else if(style == 5) {
                return R.drawable.icon_gender_male_colorback;
            }else if(style == 6) {
                return R.drawable.ic_male_black;
            }else {
                return R.drawable.man;
            }
        } else if (("0").equals(s)) {
            if (style == 3) {
                return R.drawable.female;
            } else if (style == 1) {
                return R.drawable.female_red;
            } else if(style == 4) {
                return R.drawable.ic_dialog_female;
            } else if(style == 5) {
                return R.drawable.icon_gender_female_colorback;
            } else if(style == 6) {
                return R.drawable.ic_female_black;
            } else {
                return R.drawable.woman;
            }
        }
        return -1;
    }

    /**
     * Filled only by fromJsonData from rating_info. The fields are package-private, so code
     * outside this package reads them through the getters.
     */
    public static class RatingInfo {

        String img;
        String rank;
        String description;

        public final String getImg() {
            return img;
        }

        public final String getRank() {
            return rank;
        }

        public final String getDescription() {
            return description;
        }

        /**
         * description is optional; a null or empty img or rank means there is no rating.
         */
        public final boolean hasRating() {
            if (TextUtils.isEmpty(img) || TextUtils.isEmpty(rank)) {
                return false;
            }
            return true;
        }
    }

    /**
     * One impression tag, built by parseUser and parcelled as part of the tags list.
     */
    public static class Tag implements Parcelable {
        public int tagId;
        public String tagName;
        public String tagColor;
        public int tagNum;

        public Tag() {
        }

        /**
         * Reads in the order writeToParcel writes: id, name, color, count.
         */
        protected Tag(Parcel in) {
            tagId = in.readInt();
            tagName = in.readString();
            tagColor = in.readString();
            tagNum = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(tagId);
            dest.writeString(tagName);
            dest.writeString(tagColor);
            dest.writeInt(tagNum);
        }

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };
    }

    /**
     * Sends event kewl_20002 with kid, k_source and userid2 through the application reporter. kid
     * comes from the login type: 101 gives 1, 102 gives 3, 103 gives 2, 104, 106 and 107 give 7,
     * 105 gives 5, 108 and 109 give 9, and 110 gives 11. Type 120 returns without reporting. Any
     * other type, including the default 100, is logged and then reported with kid 0.
     */
    public static void reportAccountInfo(AccountInfo acountInfo, int source){
        int kid = 0;
        switch (acountInfo.loginType.type) {
            case 101:
                kid = 1;
                break;
            case 102:
                kid = 3;
                break;
            case 103:
                kid = 2;
                break;
            case 104:
            case 106:
            case 107:
                kid = 7;
                break;
            case 105:
                kid = 5;
                break;
            case 108:
            case 109:
                kid = 9;
                break;
            case 110:
                kid = 11;
                break;
            default:
                if (acountInfo.loginType.type == 120) {
                    return;
                }else {
                    // The log line uses toLogString, so the password key is left out while the
                    // other account fields are included.
                    LogHelper.d("login", "reportAccountInfo bad arg :" + acountInfo.loginType.type + " saveUserInfo Resp : " + lastSaveResponse + " accountInfo : " + acountInfo.toLogString());
                    break;
                }

        }
        Map<String, String> map = new HashMap<>();
        map.put("kid", String.valueOf(kid));
        map.put("k_source", String.valueOf(source));
        map.put("userid2", acountInfo.userId);
        ApplicationDelegate.getReporter().report("kewl_20002", map, true, true);
    }

    /**
     * Maps the login type like reportAccountInfo, but with different values for three types: 102
     * gives 5, 103 gives 8 and 105 gives 2 here, against 3, 2 and 5 there. A null account or login
     * type gives 4, and any unlisted type, 120 included, gives 3.
     */
    public static int getLoginTypeCode(AccountInfo acountInfo) {
        if (acountInfo == null || acountInfo.loginType == null) {
            return 4;
        }
        int code = 3;

        switch (acountInfo.loginType.type) {
            case 101:
                code = 1;
                break;
            case 102:
                code = 5;
                break;
            case 103:
                code = 8;
                break;
            case 104:
            case 106:
            case 107:
                code = 7;
                break;
            case 105:
                code = 2;
                break;
            case 108:
            case 109:
                code = 9;
                break;
            case 110:
                code = 11;
                break;
            default:
                code = 3;
                break;
        }
        return code;
    }

    /**
     * One profile image. noCaption is derived from caption in every constructor and is not
     * parcelled on its own.
     */
    public static class PosterItem implements Parcelable {
        public boolean noCaption = true;
        public String poster;
        public String bigPoster;
        public int violation;
        public String caption;

        public PosterItem(String p, String bp, String caption, int vio) {
            poster = p;
            bigPoster = bp;
            this.caption = caption;
            this.violation = vio;
            this.noCaption = TextUtils.isEmpty(caption);
        }

        /**
         * Leaves violation at 0.
         */
        public PosterItem(String p, String bp, String caption) {
            poster = p;
            bigPoster = bp;
            this.caption = caption;
            this.noCaption = TextUtils.isEmpty(caption);
        }

        protected PosterItem(Parcel in) {
            poster = in.readString();
            bigPoster = in.readString();
            caption = in.readString();
            violation = in.readInt();
            noCaption = TextUtils.isEmpty(caption);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(poster);
            dest.writeString(bigPoster);
            dest.writeString(caption);
            dest.writeInt(violation);
        }

        public static final Creator<PosterItem> CREATOR = new Creator<PosterItem>() {
            @Override
            public PosterItem createFromParcel(Parcel in) {
                return new PosterItem(in);
            }

            @Override
            public PosterItem[] newArray(int size) {
                return new PosterItem[size];
            }
        };

        /**
         * Two items are equal when both poster and bigPoster match. Compared with a String, an
         * item matches when the string equals either URL.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PosterItem) {
                return ((PosterItem) obj).poster.equals(poster) && ((PosterItem) obj).bigPoster.equals(bigPoster);
            } else if (obj instanceof String) {
                String str = String.valueOf(obj);
                return str.equals(poster) || str.equals(bigPoster);
            }
            return false;
        }
    }

    /**
     * Chooses the icon file for a level in bands of ten: 15 gives level_10_icon.png and 152 gives
     * level_150_icon.webp. Level 0 and negative levels keep level_1_icon.png. The extension
     * alternates between png and webp by band, so callers must use the returned name as it is.
     */
    public static String getLevelIcon(long id){
        String icon = "level_1_icon.png";
        if(id < 0) {
            icon = "level_1_icon.png";
        } else if(id > 0 && id < 10) {
            icon = "level_1_icon.png";
        } else if(id >= 10 && id < 20) {
            icon = "level_10_icon.png";
        } else if(id >= 20 && id < 30) {
            icon = "level_20_icon.png";
        } else if(id >= 30 && id < 40) {
            icon = "level_30_icon.webp";
        } else if(id >= 40 && id < 50) {
            icon = "level_40_icon.png";
        } else if(id >= 50 && id < 60) {
            icon = "level_50_icon.png";
        } else if(id >= 60 && id < 70) {
            icon = "level_60_icon.png";
        } else if(id >= 70 && id < 80) {
            icon = "level_70_icon.webp";
        } else if(id >= 80 && id < 90) {
            icon = "level_80_icon.webp";
        } else if(id >= 90 && id < 100) {
            icon = "level_90_icon.webp";
        } else if(id >= 100 && id < 110) {
            icon = "level_100_icon.webp";
        } else if(id >= 110 && id < 120) {
            icon = "level_110_icon.webp";
        } else if(id >= 120 && id < 130) {
            icon = "level_120_icon.webp";
        } else if(id >= 130 && id < 140) {
            icon = "level_130_icon.webp";
        } else if(id >= 140 && id < 150) {
            icon = "level_140_icon.webp";
        } else if(id >= 150) {
            icon = "level_150_icon.webp";
        }

        return icon;
    }

    /**
     * Covers stages 3, 6, 8, 9 and 10, each of which also has an icon in getBadgeIcon.
     */
    public static boolean isHighRank(int stage){
        if(stage == 3 || stage == 6 || stage == 9 || stage == 8 || stage == 10) {
            return  true;
        }

        return false;
    }

    /**
     * Each of these three tests only for the value 1; 0, 2 and anything else are false.
     */
    public static boolean isLiveState(int i) {
        return 1 == i;
    }

    public static boolean isEnabledState(int i) {
        return 1 == i;
    }

    public static boolean isSellerState(int i) {
        return 1 == i;
    }

    /**
     * Level 3 and below counts as low, which includes 0. A user for whom isAnchor is false is
     * therefore also low.
     */
    public final boolean isAnchorLevelLow()
    {
        return anchorLevel <= 3;
    }

    // a user with an anchor level is a broadcaster
    public final boolean isAnchor() {
        return anchorLevel > 0;
    }

    /**
     * Identity is the userId alone. Two instances with the same id are equal whatever their other
     * fields hold, so collections treat them as one user.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o instanceof AccountInfo)
        {
            return TextUtils.equals(userId, ((AccountInfo) o).userId);
        }
        return false;
    }

    /**
     * Matches equals by hashing userId when it is present.
     */
    @Override
    public int hashCode()
    {
        return userId != null ? userId.hashCode() : super.hashCode();
    }

    /**
     * 50008 is both a warning and a recoverable code, which is the single value isSpecialErrorCode
     * tests.
     */
    public static boolean isWarningCode(int errorCode) {
        return errorCode == 50003 || errorCode == 50008;
    }

    public static boolean isRecoverableCode(int errorCode) {
        return errorCode == 50001 || errorCode == 50008;
    }

    public static boolean isSpecialErrorCode(int errorCode) {
        return errorCode == 50008;
    }

    // 系统消息会话（user_type 2）
    public static boolean isSystemType(int userType) {
        return userType == 2;
    }

    /**
     * 50001 / 50009 and 50008 / 50003 are pairs: the first of each pair is chosen when isAdmin is set.
     * Unknown states give 50009.
     */
    public static int resolveErrorCode(int state, boolean isAdmin) {
        final int errorCode;
        // Example: state 50003 with isAdmin true gives 50008, and with false gives 50003, the same
        // results as state 50008. The result depends only on which pair state belongs to and on
        // the flag.
        switch (state) {
            case 50001:
                if (isAdmin) {
                    errorCode = 50001;
                } else {
                    errorCode = 50009;
                }
                break;
            case 50003:
                if (isAdmin) {
                    errorCode = 50008;
                } else {
                    errorCode = 50003;
                }
                break;
            case 50008:
                if (isAdmin) {
                    errorCode = 50008;
                } else {
                    errorCode = 50003;
                }
                break;
            case 50009:
                if (isAdmin) {
                    errorCode = 50001;
                } else {
                    errorCode = 50009;
                }
                break;
            default:
                errorCode = 50009;
                break;
        }

        return errorCode;
    }

    // the two relations resolveErrorCode gives for a followed user: 50001 and 50008
    public static boolean isFollowing(int relation) {
        return relation == 50001 || relation == 50008;
    }

    /**
     * Swaps 50001 with 50009 and 50003 with 50008; unknown codes give 50009.
     * @param errorCode the error code.
     * @return peer error state code
     */
    public static int toggleErrorCode(int errorCode) {
        // Applying it twice returns the starting value for each of the four known codes; for
        // example, 50003 goes to 50008 and back. An unknown code first becomes 50009 and then
        // 50001.
        final int toggledValue;
        switch (errorCode) {
            case 50001:
                toggledValue = 50009;
                break;
            case 50003:
                toggledValue = 50008;
                break;
            case 50008:
                toggledValue = 50003;
                break;
            case 50009:
                toggledValue = 50001;
                break;
            default:
                toggledValue = 50009;
                break;
        }

        return toggledValue;
    }

    public static String passThrough(final String password) {
        return password;
    }

    public static void reset() {
    }

    /**
     * Mutable and shared. getBadgeIcon returns its current value for unknown stages, so assigning
     * it changes that fallback everywhere.
     */
    public static int defaultBadgeIcon = -1;
}

/*
 * Declares an accessor for each video or room property, in the form access_<name>(value, mode),
 * which returns a value of the same type it takes; implementations come from the PropertyObject
 * side. In this document UserShareFragment is the only caller: on a VideoDataInfo's infoProxy it
 * calls access_videocapture, access_uname, access_title and access_shareurl with mode 2 and the
 * value to apply, ignores the return values, and then calls refreshFromProxy on the VideoDataInfo.
 * Nothing shown here defines what other mode values do.
 */
package com.cmcm.cmlive.activity.fragment;

import com.cmcm.user.account.AccountInfo;
import com.tortatra.propertydynimic.data.PropertyObject;

import java.util.List;

public abstract interface VideoDataInfoProxy extends PropertyObject
{
  public abstract String access_TCRoomId(String value, int mode);
  
  public abstract String access_addr(String value, int mode);
  
  public abstract String access_area(String value, int mode);
  
  public abstract String access_c(String value, int mode);
  
  public abstract int access_charades(int value, int mode);
  
  public abstract int access_chatSystem(int value, int mode);
  
  public abstract int access_coin_task(int value, int mode);
  
  public abstract String access_countryCode(String value, int mode);
  
  public abstract long access_cur_exp(long value, int mode);
  
  public abstract String access_d(String value, int mode);
  
  public abstract String access_distance(String value, int mode);
  
  public abstract int access_expire_time(int value, int mode);
  
  public abstract int access_gscreen(int value, int mode);
  
  public abstract String access_gzip_msgfile(String value, int mode);
  
  public abstract int access_hasSendCastleGift(int value, int mode);
  
  public abstract int access_heat(int value, int mode);
  
  public abstract String access_hot_label_v2(String value, int mode);
  
  public abstract String access_idscore(String value, int mode);
  
  public abstract String access_impression(String value, int mode);
  
  public abstract int access_isOfficalLive(int value, int mode);
  
  public abstract int access_isParticipant(int value, int mode);
  
  public abstract int access_isTCLine(int value, int mode);
  
  public abstract int access_is_verified(int value, int mode);
  
  public abstract int access_is_vidcon(int value, int mode);
  
  public abstract int access_ispvt(int value, int mode);
  
  public abstract int access_istop(int value, int mode);
  
  /**
   * Coordinates use double, and access_lnt below is its counterpart; the two are separate
   * accessors.
   */
  public abstract double access_lat(double value, int mode);
  
  public abstract long access_level(long value, int mode);
  
  public abstract int access_likenum(int value, int mode);
  
  public abstract String access_liveflag(String value, int mode);
  
  public abstract double access_lnt(double value, int mode);
  
  public abstract long access_next_exp(long value, int mode);
  
  /**
   * The only accessor whose value is a collection; it takes and returns a List of AccountInfo.
   */
  public abstract List<AccountInfo> access_niceuser(List<AccountInfo> value, int mode);
  
  public abstract int access_playMode(int value, int mode);
  
  public abstract int access_playnumber(int value, int mode);
  
  public abstract String access_programme_border(String value, int mode);
  
  public abstract int access_programme_id(int value, int mode);
  
  public abstract String access_programme_name(String value, int mode);
  
  public abstract int access_programme_simulate(int value, int mode);
  
  public abstract String access_rankgame_id(String value, int mode);
  
  public abstract int access_roomstate(int value, int mode);
  
  public abstract String access_sdkstreamid(String value, int mode);
  
  public abstract int access_server_agent(int value, int mode);
  
  public abstract String access_sex(String value, int mode);
  
  public abstract int access_sharenum(int value, int mode);
  
  /**
   * UserShareFragment passes its fixed share URL here with mode 2.
   */
  public abstract String access_shareurl(String value, int mode);
  
  public abstract int access_shareuv(int value, int mode);
  
  /**
   * Declared separately from access_shop_entry_dec below, and access_shopIcon is likewise separate
   * from access_shop_icon; each pair consists of two distinct methods.
   */
  public abstract String access_shopEntryDec(String value, int mode);
  
  public abstract String access_shopIcon(String value, int mode);
  
  public abstract int access_shopMsgInterval(int value, int mode);
  
  public abstract int access_shopOrH5(int value, int mode);
  
  public abstract int access_shopType(int value, int mode);
  
  public abstract String access_shop_app_android_url(String value, int mode);
  
  public abstract String access_shop_entry_dec(String value, int mode);
  
  public abstract String access_shop_h5_android_url(String value, int mode);
  
  public abstract String access_shop_icon(String value, int mode);
  
  public abstract String access_smallcover(String value, int mode);
  
  public abstract String access_smallsource(String value, int mode);
  
  public abstract int access_status(int value, int mode);
  
  public abstract int access_subtype(int value, int mode);
  
  /**
   * UserShareFragment passes the "@"-prefixed share title here with mode 2.
   */
  public abstract String access_title(String value, int mode);
  
  public abstract String access_topic(String value, int mode);
  
  public abstract String access_topicid(String value, int mode);
  
  public abstract int access_trivia(int value, int mode);
  
  public abstract String access_uface(String value, int mode);
  
  /**
   * UserShareFragment passes the account nickname here with mode 2.
   */
  public abstract String access_uname(String value, int mode);
  
  public abstract String access_userid(String value, int mode);
  
  public abstract String access_vid(String value, int mode);
  
  /**
   * UserShareFragment passes the account's face value here with mode 2.
   */
  public abstract String access_videocapture(String value, int mode);
  
  public abstract int access_videolength(int value, int mode);
  
  public abstract String access_videosource(String value, int mode);
  
  public abstract long access_vtime(long value, int mode);
  
  public abstract int access_vtype(int value, int mode);
  
  public abstract int access_watchnumber(int value, int mode);
  
  public abstract String access_worn_badge(String value, int mode);
}

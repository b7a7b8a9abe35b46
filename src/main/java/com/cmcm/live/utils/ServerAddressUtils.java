/*
 * Builds the server addresses the app calls, choosing between test and production hosts.
 * useTestEnv and baseUrl are read once at class load from ServiceConfigManager. Most getters
 * branch on useTestEnv, or build on getApiBaseUrl, getPortalBaseUrl or getIgrpUrl and append a
 * fixed path. Changing useTestEnv at runtime therefore affects every later call, except for values
 * already derived at load such as cmsGlbUrl. A few addresses, such as about-us and pay, always go
 * through HostDefine.replaceHost and ignore the environment.
 */
package com.cmcm.live.utils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.http.check.HostDefine;

/**
 * @ClassName ServerAddressUtils
 * @Description 服务地址
 **/
public class ServerAddressUtils {

  /**
   * When CommonConflict.isDebug is true, the stored network_env flag decides, defaulting to true
   * when it is unset. Otherwise the expression yields isDebug itself, so it starts false. The
   * field is not final and can be reassigned later.
   */
  public static boolean useTestEnv = CommonConflict.isDebug ? ServiceConfigManager.getInstance(ApplicationDelegate
      .getContext()).getBoolean("network_env", true) : CommonConflict.isDebug;

  /**
   * Read once at class load; getApiBaseUrl returns it only in the test environment.
   */
  public static final String baseUrl = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getDebugServerUrl();

  /**
   * Built from baseUrl at class load, so it keeps the value baseUrl had then. getClientPushUrl
   * uses it in the test environment.
   */
  private static final String cmsGlbUrl = baseUrl + "/cms-glb";
  public static String[] qaHosts = new String[]{
          "http://featuremix-qa.example",
          "http://feature.qa.example",
          "http://video.feature.qa.example",
          "http://dev1.feature.qa.example",
          "http://dev2.feature.qa.example",
          "http://develop.qa.example",
          "http://login.feature.qa.example",
          "http://dev3.feature.qa.example",
          "http://search.feature.qa.example",
          "http://log.feature.qa.example",
          "http://guideattention.feature.qa.example",
          "http://dev4.feature.qa.example",
          "http://dev5.feature.qa.example",
          "http://global.feature.qa.example",
          "http://dev6.feature.qa.example",
          "http://log.feature.qa-alt.example",
          "http://dev7.feature.qa.example",
          "http://dev8.feature.qa.example",
          "http://dev9.feature.qa.example",
          "http://dev7.feature.qa.example",
          "http://dev10.feature.qa.example"};

  /**
   * Both environments use the API host; only the path segment differs.
   */
  public static String getQavsdkLoginUrl() {
    if (useTestEnv) {
      return HostDefine.getApiHost() + "/TLSSigTest/QavsdkLogin";
    }
    return HostDefine.getApiHost() + "/TLSSigTwo/QavsdkLogin";
  }

  public static String getMatchmeLoginUrl() {
    if (useTestEnv) {
      return HostDefine.getApiHost() + "/TLSSigTestMatchmeTest/QavsdkLogin";
    }
    return HostDefine.getApiHost() + "/TLSSigMatchme/QavsdkLogin";
  }

  /**
   * Uses fixed hosts in both environments, without going through HostDefine.
   */
  public static String getWawajiLoginUrl() {
    if (useTestEnv) {
      return "http://featuremix-qa.example/TLSSigWawaji/QavsdkLogin";
    }
    return "http://api.example/TLSSigWawaji/QavsdkLogin";
  }


  /**
   * Base for most API endpoints below. Example: in production with API host H,
   * getShareConfigBaseUrl returns H + /share/getConfig.
   */
  public static String getApiBaseUrl() {
    if (useTestEnv) {
      return baseUrl;
    } else {
      return HostDefine.getApiHost();
    }
  }

  /**
   * In production this shares the web host with getSiteBaseUrl; only the test hosts differ.
   */
  public static String getPortalBaseUrl() {
    if (useTestEnv) {
      return "http://qa.portal.example";
    } else {
      return HostDefine.getWebHost();
    }
  }








  public static String getShareConfigBaseUrl() {
    return getApiBaseUrl() + "/share/getConfig";
  }

  public static String getSiteBaseUrl() {
    if (useTestEnv) {
      return "http://nqa.www.site.example";
    } else {
      return HostDefine.getWebHost();
    }
  }

  /**
   * 找群相关接口 start
   */

  private static String getIgrpUrl() {
    // Prefix for the group endpoints below. In production, getGroupMembersUrl gives the API host +
    // /igrp/1/grp/get/members.
    return getApiBaseUrl() + "/igrp";
  }

  /**
   * 获取群成员列表
   */
  public static String getGroupMembersUrl() {
    return getIgrpUrl() + "/1/grp/get/members";
  }

  /**
   * 创建群
   */
  public static String getGroupCreateUrl() {
    return getIgrpUrl() + "/1/grp/post/create";
  }

  /**
   * 获取群详细信息
   */
  public static String getGroupInfoUrl() {
    return getIgrpUrl() + "/1/grp/get/basicinfo";
  }

  /**
   * 编辑群
   */
  public static String updateGroupInfoUrl() {
    return getIgrpUrl() + "/1/grp/post/basicinfo";
  }

  /**
   * 申请入群
   */
  public static String getAddMemberRequestUrl() {
    // Uses version segment 2, as getAddMemberConfirmUrl does; the other group paths use 1.
    return getIgrpUrl() + "/2/grp/post/addmbrreq";
  }

  /**
   * 确认邀请进群
   */
  public static String getAddMemberConfirmUrl() {
    return getIgrpUrl() + "/2/grp/post/addmbrconfirm";
  }

  /**
   * 解散战队
   */
  public static String getFamilyDeleteUrl() {
    // Goes to /family on the API base directly, not through /igrp.
    return getApiBaseUrl() + "/family/delete";
  }

  /**
   * 获取自己创建/管理的群列表
   */
  public static String getOwnGroupListUrl() {
    return getIgrpUrl() + "/1/grp/get/listown";
  }

  /**
   * 获取群列表
   */
  public static String getGroupListUrl() {
    return getIgrpUrl() + "/1/grp/get/list";
  }

  /**
   * 获取推群
   */
  public static String getRecommendGroupsUrl() {
    return getIgrpUrl() + "/1/grp/get/recommends";
  }

  /**
   * 管理群管理员
   */
  public static String getManageAdminUrl() {
    return getIgrpUrl() + "/1/grp/post/manageadm";
  }

  /**
   * 退群
   */
  public static String getFamilyQuitUrl() {
    return getApiBaseUrl() + "/family/quit";
  }

  /**
   * 获取关注列表
   */
  public static String getFollowingUrl() {
    return getIgrpUrl() + "/1/grp/get/following";
  }

  /**
   * 获取群数量配额
   */
  public static String getGroupQuotaUrl() {
    return getIgrpUrl() + "/1/grp/get/quota";
  }

  /**
   * 获取群TAG列表
   */
  public static String getGroupTagsUrl() {
    return getIgrpUrl() + "/1/grp/get/tags";
  }

  /**
   * 获取群设置置项
   */
  public static String getGroupPrefUrl() {
    return getIgrpUrl() + "/1/grp/get/pref";
  }

  /**
   * 设置群设置置项
   */
  public static String setGroupPrefUrl() {
    return getIgrpUrl() + "/1/grp/post/pref";
  }

  /**
   * 举报
   */
  public static String getComplainUrl() {
    return getIgrpUrl() + "/1/grp/post/complain";
  }

  public static String getBuyLimitCountUrl() {
    return getIgrpUrl() + "/1/grp/post/buy/lmtcnt";
  }

  public static String getBuyQuotaUrl() {
    return getIgrpUrl() + "/1/grp/post/buy/quota";
  }

  public static String getFreeUpdateLimitUrl() {
    return getIgrpUrl() + "/1/grp/post/free/update/lmtcnt";
  }


  /**
   * 找群相关接口 end
   */

  /***************************总部**************************************************/
  //  获取公会页面头像列表
  public static String getFamilyIconListUrl() {
    return getApiBaseUrl() + "/family/iconlist";
  }

  //  公会升级接口
  public static String getFamilyUpgradeUrl() {
    return getApiBaseUrl() + "/family/upgrade";
  }

  // 测试收益
  public static String getTestIncomeUrl() {
    return getApiBaseUrl() + "/familyTask/testIncome";
  }

  //  设置公会主播跟进
  public static String getSetMainUrl() {
    return getApiBaseUrl() + "/family/setmain";
  }

  public static String getSetReadyUrl() {
    return getApiBaseUrl() + "/familyTask/setReady";
  }

  //  主播公会到期
  public static String getMainExpireUrl() {
    return getApiBaseUrl() + "/family/getMainExpire";
  }

  //  公会红点提示
  public static String getRedHotUrl() {
    return getApiBaseUrl() + "/familyTask/redhot";
  }

  public static String getAboutUsUrl() {
    // Ignores useTestEnv: the host always goes through HostDefine.replaceHost.
    return HostDefine.replaceHost("https://www.portal.example") + "/?f=aboutus";
  }

  public static String getLdcUrl() {
    // The test environment uses a fixed address. Production passes its host through replaceHost
    // and appends /v1.
    if (useTestEnv)
      return "http://qa.ldc.example/v1"; //测试地址
    else
      return HostDefine.replaceHost("https://ldc.example") + "/v1";
  }

/*****************************官网*****************************************************************/

  public static String getRankListUrl() {
    // Ends with an empty country_code parameter, so whatever text the caller appends becomes its
    // value.
    return getPortalBaseUrl() + "/app/rank-list/index.html?country_code=";
  }

  public static String getAnswerListUrl() {
    return getPortalBaseUrl() + "/media/answer/list.html";
  }

  public static String getAnswerRuleUrl() {
    return getPortalBaseUrl() + "/media/answer/rule.html";
  }

  public static String getWithdrawDevUrl() {
    return getPortalBaseUrl() + "/app/withdraw-live-dev/";
  }

  public static String getWithdrawUrl() {
    return getPortalBaseUrl() + "/app/withdraw-live/";
  }

  public static String getFansRuleUrl() {
    return getPortalBaseUrl() + "/app/fans/rule.html";
  }

  public static String getGuardUrl() {
    return getPortalBaseUrl() + "/app/fans/guardNew.html";
  }

  public static String getClientPushUrl() {
    // The + binds tighter than ?:, so /cms-glb is added only to the production host. The test
    // branch takes cmsGlbUrl, which already ends in it. Both branches then get
    // /particle/client_push.
    String url = useTestEnv ? cmsGlbUrl : HostDefine.replaceHost("https://api.example") +
            "/cms-glb";
    return url + "/particle/client_push";
  }

  public static String getStarlightDailyUrl() {
    return getPortalBaseUrl() + "/app/starlight/dist/index.html#/daily";
  }

  public static String getStarlightUrl() {
    return getPortalBaseUrl() + "/app/starlight/dist/index.html#/";
  }

  public static String getSignInUrl() {
    return getPortalBaseUrl() + "/app/signInEveryday/dist/sign.html#/";
  }

  public static String getTermsUrl() {
    return getPortalBaseUrl() + "/protocol/terms.html";
  }

  public static String getYfCoverSaUrl() {
    return getPortalBaseUrl() + "/activity/2019/dist/yfCover/sa.html?countryCode=sa&source=5&source_type=featured";
  }

  public static String getYfCoverTwUrl() {
    return getPortalBaseUrl() + "/activity/2019/dist/yfCover/tw.html?countryCode=tw&source=5&source_type=featured";
  }

  public static String getYfCoverUsUrl() {
    return getPortalBaseUrl() + "/activity/2019/dist/yfCover/index.html?countryCode=us&source=5&source_type=featured";
  }

/*****************************官网*****************************************************************/

  //你画我猜相关

  public static String getGarticInitUrl() {
    return getApiBaseUrl() + "/Gartic/init";
  }

  public static String getGarticLanguageUrl() {
    return getApiBaseUrl() + "/Gartic/getLanguage";
  }

  public static String getGarticSubmitLanguageUrl() {
    return getApiBaseUrl() + "/Gartic/submitLanguage";
  }

  public static String getGarticSubmitWordUrl() {
    return getApiBaseUrl() + "/Gartic/submitWord";
  }

  public static String getGarticSubmitAnswerUrl() {
    return getApiBaseUrl() + "/Gartic/submitAnswer";
  }

  public static String getGarticDisbandUrl() {
    return getApiBaseUrl() + "/Gartic/disband";
  }

  public static String getGarticSketchpadUrl() {
    return getApiBaseUrl() + "/Gartic/sketchpad";
  }

  public static String getGarticPiecewiseUrl() {
    return getApiBaseUrl() + "/Gartic/piecewise";
  }

  //你画我猜相关 end

  // 传入后台语音游戏清单接口
  public static String getAudioGamesUrl() {
    return getApiBaseUrl() + "/Index/audiogames";
  }


  public static String getPayUrl() {
    return HostDefine.replaceHost("https://www.portal.example") + "/app/pay";
  }

  public static class VIDEO_STATUS {
  }

  public static String getCreateVideoUrl(boolean isAudio) {
    // Example: isAudio true gives the API base + /tv/createvideo; false gives the API base +
    // /live/createvideo.
    return (isAudio ? ServerAddressUtils.getApiBaseUrl() + "/tv" : ServerAddressUtils.getApiBaseUrl() + "/live") + "/createvideo";
  }


  /**
   * A non-static inner class, so creating one needs an enclosing ServerAddressUtils instance.
   */
  public class SERVER_STATUS_CODE {
  }

}

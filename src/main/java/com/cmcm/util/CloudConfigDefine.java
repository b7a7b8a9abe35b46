/*
 * Reads feature switches, thresholds and texts from the remote cloud configuration, one static
 * getter per key. Each getter passes CloudConfigExtra a section, a key and a fallback value.
 * Boolean getters compare the stored integer with a fixed value, usually 1, so any other number
 * counts as off, and a fallback of 1 makes a feature on until the config says otherwise. alwaysOn,
 * alwaysOff and getDnsIndexUrl return fixed values without reading the config.
 */
package com.cmcm.util;

import com.cmcm.cms_cloud_config.CloudConfigExtra;

public class CloudConfigDefine {
    public static String getInviteLink() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("invite", "invite_link", "");
    }
    /**
     * Falls back to level 3 when the inbox section gives no value.
     */
    public static int getInboxLevel() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("inbox", "level", 3);
    }
    public static boolean isLiveCloseSwipe() {
        Integer.valueOf(2);
        return CloudConfigExtra.getBoolean("livepage", "closeswipe", false);
    }
    /**
     * Only a paypal_status of exactly 1 enables PayPal; 0, 2 or a negative number all disable it.
     */
    public static boolean isPaypalEnabled() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("paypal", "paypal_status", 0) == 1;
    }
    public static String getPrepareIntro() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("prepare_tag", "intro", "");
    }
    /**
     * The Payment_TW getters share one section: three on/off flags that fall back to 0 (off), plus
     * the texts and url that go with them, which fall back to empty strings.
     */
    public static boolean isPaymentTwLowUserShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("Payment_TW", "lowuser_show1", 0) == 1;
    }
    public static boolean isPaymentTwHighUserShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("Payment_TW", "highuser_show1", 0) == 1;
    }
    public static boolean isPaymentTwMsgShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("Payment_TW", "msg_show", 0) == 1;
    }
    public static String getPaymentTwLowUserChargeText() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("Payment_TW", "lowuser_charge_text", "");
    }
    public static String getPaymentTwHighUserChargeTitle() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("Payment_TW", "highuser_charge_title", "");
    }
    public static String getPaymentTwHighUserChargeDesc() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("Payment_TW", "highuser_charge_des", "");
    }
    public static String getPaymentTwMsgText() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("Payment_TW", "msg_text", "");
    }
    public static String getPaymentTwMsgLinkText() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("Payment_TW", "msglink_text", "");
    }
    public static String getPaymentTwUrl() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("Payment_TW", "url", "");
    }
    /**
     * giftcard falls back to 25, while profile, charge and window fall back to 0.
     */
    public static int getInvitationGiftCard() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("invitation", "giftcard", 25);
    }
    public static int getInvitationProfile() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("invitation", "profile", 0);
    }
    public static int getInvitationCharge() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("invitation", "charge", 0);
    }
    public static int getInvitationWindow() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("invitation", "window", 0);
    }
    /**
     * True only when vip_type equals 1.
     */
    public static boolean isVip() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("vip", "vip_type", 0) == 1;
    }
    public static boolean isVirtualCurrencyUsSwitchOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("virtual_currency", "us_switch", 0) == 1;
    }
    public static boolean isShareControlOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("sharecontrol", "switch", 0) == 1;
    }
    public static int getGroupShareInterval() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("group_share", "group_share_interval", 30);
    }
    public static int getUrlCheckInterval() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("urlcheck", "checkinterval", 1);
    }
    public static int getShareTimeLength() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("share_time", "share_time_length", 0);
    }
    public static boolean isTransactionShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("transaction", "show", 0) == 1;
    }
    public static String getTransactionUrl() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("transaction", "url", "");
    }
    /**
     * The int result is boxed into an Integer, so the return value is never null. The fallback is
     * 1.
     */
    public static Integer getShortVideoGiftFlag() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("shortvideo", "is_gift", 1);
    }
    public static int getBeamPlayerFaceBeauty() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("beam", "beam_player_face_beauty", 1);
    }
    public static String getBeamControlRole() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("beambitrate", "control_role", "androidzhubo");
    }
    public static boolean isFondShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("fond", "fond_show", 0) == 1;
    }

    /**
     * Low and high memory fall back to 150 and 200. Nothing here keeps the low value below the
     * high one.
     */
    public static int getBroadcastLowMemory() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("broadcast", "low_memory", 150);
    }

    public static int getBroadcastHighMemory() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("broadcast", "high_memory", 200);
    }

    /**
     * Constant switches that read no config, usable wherever a switch method is expected.
     */
    public static boolean alwaysOn(){
        return true;
    }

    public static boolean alwaysOff(){
        return false;
    }

    /**
     * The key text and its enable flag are separate keys in gameRankList; the flag is off unless
     * it is exactly 1.
     */
    public static String getGameRankListKey(){
        Integer.valueOf(2);

        return CloudConfigExtra.getString("gameRankList", "gameRankListKey", "");
    }

    public static boolean isGameRankListEnabled() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("gameRankList", "gameRankListEnableKey", 0) == 1;
    }

    public static boolean isNewAnchorGuideShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("newanchorguide", "show", 0) == 1;
    }

    public static boolean isMyPetShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("my_pet", "isshow", 0) == 1;
    }

    public static boolean isTriviaGameShown() {
        Integer.valueOf(2);
        CloudConfigExtra.getInt("triviagame", "show", 0);
        return false;
    }
    public static boolean isPlaygroundSwitchOn() {
        Integer.valueOf(2);
        CloudConfigExtra.getInt("playground", "switch", 0);
        return false;
    }

    /**
     * The shopmall entrance and the shopmall itself are separate keys, and both fall back to 1, so
     * they are shown by default.
     */
    public static boolean isShopmallEntranceShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("shopmall_entrance", "show", 1) == 1;
    }

    public static boolean isShopmallShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("shopmall_show", "show", 1) == 1;
    }

    public static boolean isInviteCodeShown(){
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("invitecode", "show", 0) == 1;
    }

    public static boolean isFollowMessageShown(){
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("follow_message", "show", 1) == 1;
    }

    /**
     * The key is built from type: a type of "hd" reads "hd.rec_video_buffertime_max_trivia" in the
     * recorder section. A null type becomes the text "null" through string concatenation.
     */
    public static int getRecorderTriviaBufferTimeMax(String type) {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", type + ".rec_video_buffertime_max_trivia", 1);
    }

    public static String getLiveTriviaShareText(String code){
        Integer.valueOf(2);

        String txt = CloudConfigExtra.getString("liveTriviaShare", "sharetxt", "");
        // Every literal "%1$s" is replaced with code; this is not String.format, so other
        // placeholders are left as they are. A null code makes replace throw NullPointerException.
        // Example: "Join with %1$s" and "AB12" give "Join with AB12".
        txt = txt.replace("%1$s" , code);
        return txt;
    }

    /**
     * Falls back to 3 and also serves as the fallback for getTriviaDelaySeconds.
     */
    public static int getTriviaDelayTime() {
        Integer.valueOf(2);

        return CloudConfigExtra.getInt("trivia_delay", "time", 3);
    }

    public static boolean isNewTriviaUserGuideShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("newtriviauserguide", "show", 0) == 1;
    }

    public static boolean isSevenLiveEntryShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("sevenliveentry", "show", 1) == 1;
    }

    /**
     * Two price tiers that fall back to 100 and 500.
     */
    public static int getPaidLiveGold1() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("paidlivegold", "gold1", 100);
    }

    public static int getPaidLiveGold2() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("paidlivegold", "gold2", 500);
    }

    public static boolean isMessageH5GameOn(){
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("message_H5game", "switch", 0) == 1;
    }

    public static boolean isBroadcasterInviteShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("broadcaster_invite", "show", 0) == 1;

    }

    /**
     * The loss-rate thresholds fall back to 5 and 60, and the live toast switch below falls back
     * to 1, so it is on by default.
     */
    public static int getLossRateLowThreshold() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("lossRate", "lowThreshold", 5);
    }

    public static int getLossRateHighThreshold() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("lossRate", "highThreshold", 60);
    }

    public static boolean isLossRateLiveToastOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("lossRate", "liveToastSwitch", 1) == 1;
    }

    /**
     * Three msgbatch switches, each off unless set to exactly 1.
     */
    public static boolean isMsgBatchCheckOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("msgbatch", "batchCheck", 0) == 1;
    }

    public static boolean canMsgBatch() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("msgbatch", "canbatch", 0) == 1;
    }

    public static boolean canMsgBatchWait() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("msgbatch", "canWait", 0) == 1;
    }

    public static boolean isHostCheckToastOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("host_check_section", "toast_switch", 0) == 1;
    }

    /**
     * The key is read exactly as spelled, "http_fail_precent", so the config must use that
     * spelling. The fallback is 70.
     */
    public static int getHostCheckHttpFailPercent() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("host_check_section", "http_fail_precent", 70);
    }

    /** Where the host check list is fetched from; the API host's list when the cloud config gives none. */
    public static String getHostCheckUrl() {
        return CloudConfigExtra.getString("host_check_section", "check_url", com.cmcm.http.check.HostDefine.getApiHost() + "/dns/v1/index");
    }

    public static boolean isGuideImShow1(){
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("guide_IM", "show1", 0) == 1;
    }

    public static boolean isGuideImShow2() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("guide_IM", "show2", 0) == 1;
    }


    public static int getChatServiceNormal() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("chatService", "normal", 0);
    }

    public static String getGuideImShowUrl() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("guide_IM", "show_url", "");
    }

    /**
     * The fallback of 300000 milliseconds is five minutes.
     */
    public static int getSectionPreloadTimeMs() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("section_preload_time", "key_preload_time_ms", 300000);
    }

    /**
     * Falls back to 3; getAudienceHdBufferDur reads the same section with a fallback of 5.
     */
    public static int getAudienceHdBufferCount() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("audience_quality_hd","buffer_count",3);
    }

    public static boolean isStreamerNineBeamVoiceDetection() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("streamer", "nine_beam_voice_detection", 0) == 1;
    }
    public static String getGameGoldRushUrl() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("gamegoldrush", "goldrush_url", "");
    }

    public static int getLanguageType() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("language","language_type",2);
    }

    /**
     * CloudDownloadConfig.isHttpTrustEnabled also calls this and additionally requires a local
     * preference to be false.
     */
    public static boolean isHttpTrustSwitchOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("http_config" , "trust_switch" , 0) == 1;
    }

    public static boolean isFirstChargeOpen() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("first_charge", "open", 1) == 1;
    }

    public static boolean isThirdCheckFbLogout() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("third_check", "fb_logout", 0) == 1;
    }

    public static boolean isTestSwitchOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("test_switch", "key_test_switch", 0) == 1;
    }

    /**
     * The splash_bak section. getSplashBakValAlt reads the same val key as getSplashBakVal and so
     * returns the same text. time falls back to 2 and type to 0.
     */
    public static String getSplashBakZip() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("splash_bak", "zip", "");
    }
    public static String getSplashBakVal() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("splash_bak", "val", "");
    }
    public static String getSplashBakValAlt() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("splash_bak", "val", "");
    }

    public static int getSplashBakTime() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("splash_bak", "time", 2);
    }

    public static int getSplashBakType() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("splash_bak", "type", 0);
    }

    /**
     * Beauty is on by default; whitening falls back to 0, and blur, eye and facey fall back to 10.
     */
    public static boolean isStBeautyOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("st_beauty","switch",1) == 1;
    }

    public static int getStBeautyWhitening() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("st_beauty","whitening",0);
    }

    public static int getStBeautyBlur() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("st_beauty","blur", 10);
    }
    public static int getStBeautyEye() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("st_beauty","eye", 10);
    }

    public static int getStBeautyFacey() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("st_beauty","facey" , 10);
    }
    /**
     * On by default, and the update interval falls back to 24.
     */
    public static boolean isSecWebviewOn() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("sec_webview","on_off",1) == 1;
    }

    public static int getSecWebviewUpdateInterval() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("sec_webview","update_interval", 24);
    }
    /**
     * Returns a fixed address and ignores the cloud config, unlike getHostCheckUrl.
     */
    public static String getDnsIndexUrl() {
        return "https://dns-service.example/dns/v1/index";

    }

        public static boolean isOfflineInviteShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("offline_invite", "show", 0) == 1;
    }

    /**
     * Falls back to an interval of 20.
     */
    public static int getSecKeeprunInterval() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("sec_keeprun","interval" , 20);
    }

    /**
     * Compares with 2 instead of 1, and the fallback is also 2. It is therefore true when the key
     * is absent and false for 1 or any other value.
     */
    public static boolean isLiveBottomTopStyle(){
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("liveBottomStyle","uptopstyle",2) == 2;
    }

    public static boolean isKdActivityAbilityShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("KD_activity_ability","show", 0) == 1;
    }

    public static int getAudienceHdBufferDur() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("audience_quality_hd","buffer_dur" , 5);
    }
    /**
     * These two webviewcash switches are also forwarded by CloudDownloadConfig.
     */
    public static boolean isManualWebClearCash() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("webviewcash", "manual_web_clear_cash", 0) == 1;
    }
    public static boolean isUseWebClear() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("webviewcash", "use_web_clear", 0) == 1;
    }

    public static boolean isQiyuServiceLogin() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("qiyu_service", "login", 0) == 1;
    }

    public static boolean isBroadcasterAbsentShown() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("broadcaster_absent", "show", 0) == 1;
    }

    public static boolean isVvgiftTrlMode() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("vvgift", "vvgift_trlmode", 0) == 1;
    }

    public static String getOrionLicenseArab() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("section_orion_license_arab", "key_orion_license_arab", "");
    }


    /**
     * Face detection is on by default; the nine-beam switch is off by default.
     */
    public static boolean isFaceDetectEnabled() {
        return CloudConfigExtra.getInt("face_detect", "switch", 1) == 1;
    }

    public static boolean isNineBeamEnabled() {
        return CloudConfigExtra.getInt("nine_beam", "switch", 0) == 1;
    }

    /**
     * Both invite switches return the raw integer, so callers decide which values mean on.
     */
    public static int getInviteSwitch() {
        return CloudConfigExtra.getInt("invite", "invite_switch", 0);
    }

    public static int getInviteDialogSwitch() {
        return CloudConfigExtra.getInt("invite", "dialog_switch", 0);
    }

    public static boolean isGameLiveEnabled() {
        return CloudConfigExtra.getInt("gamelive", "switch", 0) == 1;
    }

    public static boolean isGroupActivityEnabled() {
        return CloudConfigExtra.getInt("group_activity", "switch", 0) == 1;
    }

    /**
     * Follow and share guides and both recharge tips fall back to 1 (on); the quick tip falls back
     * to 0 (off).
     */
    public static boolean isFollowGuideEnabled() {
        return CloudConfigExtra.getInt("follow_guide", "switch", 1) == 1;
    }

    public static boolean isShareGuideEnabled() {
        return CloudConfigExtra.getInt("share_guide", "switch", 1) == 1;
    }

    public static boolean isQuickTipEnabled() {
        return CloudConfigExtra.getInt("quick_tip", "switch", 0) == 1;
    }

    public static boolean isSuccessTipEnabled() {
        return CloudConfigExtra.getInt("recharge_tip", "success_show", 1) == 1;
    }

    public static boolean isFailTipEnabled() {
        return CloudConfigExtra.getInt("recharge_tip", "fail_show", 1) == 1;
    }

    public static String getTencentSdkAppId() {
        return CloudConfigExtra.getString("tencent_sdk", "appid", "");
    }

    public static int getBeamType() {
        return CloudConfigExtra.getInt("beam", "type", 1);
    }

    /**
     * In download_resuming, stat falls back to off while retry and check fall back to on.
     * CloudDownloadConfig reads another key in this section with the opposite sense.
     */
    public static boolean isDownloadStatEnabled() {
        return CloudConfigExtra.getInt("download_resuming", "stat", 0) == 1;
    }

    public static boolean isDownloadRetryEnabled() {
        return CloudConfigExtra.getInt("download_resuming", "retry", 1) == 1;
    }

    public static boolean isDownloadCheckEnabled() {
        return CloudConfigExtra.getInt("download_resuming", "check", 1) == 1;
    }

    /** The answer delay, in seconds, of the trivia stream domain, else the common one. */
    public static int getTriviaDelaySeconds(String domain) {
        // A null domain reads the common "time" key; any other domain string is itself the key.
        // Example: domain "us" with no value and time set to 5 returns 5; with neither set, it
        // returns 3.
        return CloudConfigExtra.getInt("trivia_delay", domain == null ? "time" : domain, getTriviaDelayTime());
    }
}

/*
 * Sends categorized bug reports. Each report carries a main code naming the area (the constants
 * below, 2000 to 2025), a sub code and free text, and goes both to the application delegate and to
 * the log under the tag BugReport.
 */
package com.cmcm.util;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.util.LogHelper;

public class BugReportUtil {

    public static final int MAIN_CODE_LETTER_DB_OP = 2000;
    public static final int MAIN_CODE_WEB_SOCKET_OP = 2001;
    public static final int MAIN_CODE_APP_START_UP = 2002;
    public static final int MAIN_CODE_FRESCO = 2003;
    public static final int MAIN_CODE_REALTIME_REPORT = 2004;
    public static final int MAIN_CODE_CLOUDRES = 2005;
    public static final int MAIN_CODE_GAME_ENGINE = 2006;
    public static final int MAIN_CODE_LOSE_PERMISSIONTOOP = 2007;
    public static final int MAIN_CODE_GENTEXTURES_ERROR = 2008;
    public static final int MAIN_CODE_WORD_CHECK_PATTERN = 2009;
    public static final int MAIN_CODE_DOWNLOAD_ERROR = 2010;
    public static final int MAIN_CODE_IMAGE_WRONG_SIZE = 2011;
    public static final int MAIN_CODE_PROCESS_CHECK = 2012;
    public static final int MAIN_CODE_DOWNLOAD_DB = 2013;
    public static final int MAIN_CODE_TEXTVIEW_CRASH = 2014;
    public static final int MAIN_CODE_SENDMSG_FAILED = 2015;
    public static final int MAIN_CODE_FRESCO_INIT_FAILED = 2016;
    public static final int MAIN_JOB_INTENT_SERVICE = 2017;
    public static final int MAIN_CODE_LETTER_LIST = 2018;
    public static final int MAIN_CODE_PAYPAL = 2019;
    public static final int MAIN_CODE_VCALL_AVATAR = 2020;
    public static final int MAIN_CODE_CHANGE_ICON = 2021;
    public static final int MAIN_CODE_PARCEL_EXCEPTION = 2022;
    public static final int MAIN_CODE_SENSOR_LOGIN = 2023;
    public static final int MAIN_CODE_LIVE_DISCONNECT = 2024;
    public static final int MAIN_CODE_UPLIVE_NO_VID = 2025;

    /**
     * The report goes to the delegate first and then to the log, as "mainCode : 2006, subCode : 3,
     * reportInfo : ...". A null reportInfo appears there as the text null.
     */
    public static void reportBug(int mainCode, int subCode, String reportInfo) {
        ApplicationDelegate.reportBug(mainCode, subCode, reportInfo);
        LogHelper.x("BugReport", "mainCode : " + mainCode + ", subCode : " + subCode + ", reportInfo : " + reportInfo);
    }

    /**
     * Files a game engine report under main code 2006, with romInfo prefixed by "RomInfo :  " (two
     * spaces) as the free text.
     */
    public static void reportEngineBug(int subCode, String romInfo) {
        reportBug(MAIN_CODE_GAME_ENGINE, subCode, "RomInfo :  " + romInfo);
    }

}

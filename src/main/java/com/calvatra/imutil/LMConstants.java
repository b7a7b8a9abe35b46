/*
 * Integer codes for video-call solutions and agents. Every SOLUTION_ID except NONE takes its own
 * single bit, and no two share a bit, so any of them can be combined with OR into one int and
 * tested with AND. NONE is zero and so matches no bit in such a test.
 */
package com.calvatra.imutil;

public class LMConstants {

    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_NONE = 0x00000000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_HOST_MIX = 0x00000001;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_CLOUD_MIX = 0x00000002;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_AGORA_HOST_MIX = 0x00000004;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_AGORA_CLOUD_MIX = 0x00000008;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_CLOUD_MIX_2 = 0x00000010;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_UNITED_LIVE = 0x00000080;
    /**
     * The values are not listed in bit order; the 0x80 constant above comes before 0x20 and 0x40,
     * so going by position in this file gives the wrong order.
     */
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_HOST_MIX_2 = 0x00000020;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_CLOUD_MIX_3 = 0x00000040;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_CMBEAM = 0x00000100;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_CMBEAM_UNITED = 0x00000200;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_9BEAM = 0x00080000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_9BEAM_AUDIO = 0x00800000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_ZEGO_9BEAM = 0x00200000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_ZEGO_9BEAM_AUDIO = 0x00400000;


    /**
     * These two AGENT values are not powers of two, so unlike the solution IDs they set more than
     * one bit and share bits with solution constants in a mask test.
     */
    public static final int com_torrovex_cmvideo_chat_vcall_AGENT_TENCENT = 0x00000009;
    public static final int com_torrovex_cmvideo_chat_vcall_AGENT_AGORA =   0x0000000c;

    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_CMBEAM2 = 0x00001000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_CMBEAM_UNITED2 = 0x00002000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_CMBEAM_9BEAM = 0x00100000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_UNITED = 0x00000800;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_TENCENT_COMMON = 0x00000400;

    //zego
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_ZEGO_COMMON  = 0x00010000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_ZEGO_UNITED  = 0x00020000;

    /**
     * The highest bit used here is 0x04000000, well below the sign bit, so every constant is a
     * positive int.
     */
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_POWERINFO_9BEAM  = 0x02000000;
    public static final int com_torrovex_cmvideo_chat_vcall_SOLUTION_ID_POWERINFO_9BEAM_AUDIO  = 0x04000000;
}

/*
 * Carries timing, network and error data for one web page load as public mutable fields. toString
 * renders them with the snake_case names used in the step comment below. Times step0 to step6
 * follow the stages described there, and endStep and result summarize the outcome.
 */
package com.cm.common.webview;

public class CMWebViewStat {

    /**
     * String fields start empty rather than null, so toString never prints "null" for them.
     */
    public String url = "";
    public long step0Time;
    public long step1Time;
    public long step2Time;
    public long step3Time;
    public long step4Time;
    public long step5Time;
    public long step6Time;
    public int endStep;
    public long totalTime;
    public long totalShowTime;

    public String webType = "";
    public long webDnsTime;
    public long webConnectTime;
    public long webRequestTime;
    public long webDomTime;

    /**
     * Stays null unless set, in which case toString prints "null".
     */
    public Result result;
    public int ping;
    public int netChange;
    public int foreground;
    public int preloaded;

    public int errorCode;
    public String errorMsg = "";
    public String endRedirectUrl = "";
    public String redirectUrlPath = "";
    /**
     * CMWebViewPreLoad treats a load as successful only when a stat exists and this is false.
     */
    public boolean hasError;

    /*
     * step0：url拦截成功开始网页加载（添加到viewPager或addView）
     * step1：dns解析时间
     * step2：服务器网页准备时间 server端已经响应
     * step3：网络下载网页时间 response网络数据接收完成
     * step4: 网页绘制时间
     * step5: 页面加载成功 有了webapp的window.onload
     * step6: 用户点击返回关闭
     * end_step:0-2标识为网络类错误，3以上标识网页逻辑错误，7标识整个加载成功
     * total_t:总的加载时间
     * total_show_t：总的网页显示时间 (从step0到step6点的时间总耗时)
     * web_type:当前view(用于表示本网页是定位哪个view上的)
     *
     */

    @Override
    public String toString() {
        // Concatenates every field in declaration order and quotes only the string fields.
        return "CMWebViewStat{" +
                "url='" + url + '\'' +
                ", step0_t=" + step0Time +
                ", step1_t=" + step1Time +
                ", step2_t=" + step2Time +
                ", step3_t=" + step3Time +
                ", step4_t=" + step4Time +
                ", step5_t=" + step5Time +
                ", step6_t=" + step6Time +
                ", end_step=" + endStep +
                ", total_t=" + totalTime +
                ", total_show_t=" + totalShowTime +
                ", web_type='" + webType + '\'' +
                ", web_dns_t=" + webDnsTime +
                ", web_connect_t=" + webConnectTime +
                ", web_request_t=" + webRequestTime +
                ", web_dom_t=" + webDomTime +
                ", result=" + result +
                ", ping=" + ping +
                ", net_change=" + netChange +
                ", foreground=" + foreground +
                ", preloaded=" + preloaded +
                ", error_code=" + errorCode +
                ", error_msg='" + errorMsg + '\'' +
                ", endRedirectUrl='" + endRedirectUrl + '\'' +
                ", redirectUrlPath='" + redirectUrlPath + '\'' +
                '}';
    }

    /**
     * Outcome of a load, stored in result and printed by name in toString.
     */
    public enum Result {
        DEFAULT,
        SUCCESS,
        FAILURE,
        CANCEL
    }
}

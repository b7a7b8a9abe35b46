/*
 * Times one page's startup and its network request, then sends both spans once to the
 * kewl_page_statistics tracer. endStartup stamps the end time and reports at once. endNetRequest
 * reports only after startup has ended. The reported flag stops every later call from reporting
 * again.
 */
package com.cmcm.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;

public class StartupController {

    public String pageName;
    private String description;
    private boolean isMainPage;

    public StartupController(String pageName,String desc,boolean isMainPage){
        this.pageName = pageName;
        this.description = desc;
        this.isMainPage = isMainPage;
        new StringBuilder().append(this.pageName).append(" startupStartTime : ").append(startupStartTime);
    }

    /**
     * Field initializers run before the constructor body, so the start time is taken when the
     * object is created.
     */
    private long startupStartTime = System.currentTimeMillis();

    public long startupEndTime;

    private long netRequestStartTime;
    public long netRequestEndTime;

    public volatile boolean reported;

    public boolean ended;

    public final void endStartup(){
        if(reported){
            return;
        }

        // A second endStartup call keeps the first end time.
        if(ended){
            return;
        }

        ended = true;
        startupEndTime = System.currentTimeMillis();

        new StringBuilder().append(pageName).append(" startupEndTime : ").append(startupEndTime);

        report();
    }

    public final void startNetRequest(){
        netRequestStartTime = System.currentTimeMillis();

        new StringBuilder().append(pageName).append(" netRequestStartTime : ").append(netRequestStartTime);
    }

    public final void endNetRequest(){
        if(reported){
            return;
        }

        netRequestEndTime = System.currentTimeMillis();

        new StringBuilder().append(pageName).append(" netRequestEndTime : ").append(netRequestEndTime);

        // Before startup has ended, the request end is only recorded for a later report to
        // include.
        if(!isStartupEnded()){
            return;
        }

        report();
    }

    private boolean isStartupEnded(){
        return startupEndTime > 0 ;
    }

    public final void report(){
        if(reported){
            return;
        }

        reported = true;

        long renderTime = startupEndTime - startupStartTime;
        // If no request was timed, both request fields are 0 and reqTime is 0; if only the start
        // was recorded, reqTime is negative.
        long reqTime = netRequestEndTime - netRequestStartTime;

        new StringBuilder().append(pageName).append(" renderTime : ").append(renderTime).append(" reqTime : ").append(reqTime);

        BaseTracer tracer = DualTracerImpl.create("kewl_page_statistics");

        tracer.putString("class_name",pageName);

        // page_type is 1 for a main page and 2 otherwise.
        tracer.put("page_type",isMainPage?1:2);

        tracer.putString("description",description);

        tracer.putString("strategy","");

        tracer.putLong("render_start_time",startupStartTime);

        tracer.putLong("render_end_time",startupEndTime);

        tracer.putLong("req_start_time",netRequestStartTime);

        tracer.putLong("req_end_time",netRequestEndTime);

        tracer.putLong("render_time",renderTime);

        tracer.putLong("req_time",reqTime);

        // Total time runs from startup start to whichever end is later: start 1000, render end
        // 1500 and request end 1800 give 800, while a request end of 1200 gives renderTime, 500.
        tracer.putLong("total_time",netRequestEndTime > startupEndTime ? (netRequestEndTime - startupStartTime):
                renderTime);

        tracer.report( 10);

    }

}

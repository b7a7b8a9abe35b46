/*
 * Sends one live-playback quality report as an HTTP POST and records how the request went. The
 * constructor stores the stream identity and points the message at the quality-data upload path,
 * on a host passed through HostDefine.replaceHost. It also sets an empty text body and attaches
 * the listener. The listener stamps the start time when the request starts and, on each result
 * callback, passes that time, the finish time and the outcome to the app's network-stat reporter.
 * getLatency measures the span between the start and end samples, and compress deflates a string
 * for callers that need a compact body.
 */
package com.cmcm.live.utils;

import android.text.TextUtils;

import com.cm.common.http.HttpMsg;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.http.check.HostDefine;
import com.cmcm.kewlplayer.KewlPlayerVideoPlayStats;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.Deflater;

import org.json.JSONException;

/**
 * @ClassName LivePlayQosMsg
 * @Description 播放QoS 数据
 **/
public class LivePlayQosMsg extends HttpMsg {

  public String liveId;
  public String userId;
  public String streamUrl;
  public String cdnHost;
  public String playerId;

  /**
   * Gate for getLatency: while false it returns 0, whatever the samples hold.
   */
  public boolean hasValidSample = false;
  public long createTime;
  public KewlPlayerVideoPlayStats playStats;
  /**
   * Both samples exist from construction, so callers fill their fields in place rather than
   * assigning new objects. RawSampleData's private constructor lets only this class create them.
   */
  public RawSampleData endSample = new RawSampleData();
  public RawSampleData startSample = new RawSampleData();

  /**
   * Returns the end sample time minus the start sample time in milliseconds. It returns 0 when
   * there is no valid sample, when the start time is 0 or negative, or when the end is not after
   * the start. Example: start 1000 and end 4500 give 3500; start 0 gives 0.
   */
  public final long getLatency() {
    if (this.hasValidSample) {
      long duration;

      if (this.endSample.timestampMs > this.startSample.timestampMs
          && this.startSample.timestampMs > 0) {
        duration = this.endSample.timestampMs - this.startSample.timestampMs;
      } else {
        duration = 0;
      }

      return duration;
    }

    return 0;
  }

  /**
   * Deflates the UTF-8 bytes of str in a single deflate call into a buffer twice the input size,
   * then copies out exactly the returned byte count. Example: a 100-byte string gets a 200-byte
   * buffer; if deflate writes 40 bytes, a 40-byte array is returned. A null str throws
   * NullPointerException.
   */
  public static byte[] compress(String str) throws IOException {
    byte[] data = str.getBytes("utf-8");
    byte[] buffer = new byte[data.length * 2]; // 压缩后的数据存放到 buffer 中

    // 创建压缩器
    Deflater compresser = new Deflater();
    compresser.setInput(data);
    compresser.finish();

    // 压缩
    int cdata = compresser.deflate(buffer);

    // end() frees the deflater's native memory. It must come after deflate, because the deflater
    // cannot be used once it has ended.
    compresser.end();

    byte[] output = new byte[cdata];
    System.arraycopy(buffer, 0, output, 0, cdata);
    return output;
  }

  public final static class RawSampleData {
    public long timestampMs;
    public long framesDecoded;
    public long framesDropped;
    public long bytesReceived;
    public long packetsReceived;
    public long packetsLost;
    public long stallCount;
    public long stallDurationMs;
    public long jitterMs;
    public long rttMs;
    public long decodeTimeMs;
    public long renderTimeMs;
    public boolean hasVideo;
    public long bufferLevelMs;
    public long bitrateKbps;
    public long sampleCount;

    private RawSampleData() {
    }
  }

  public LivePlayQosMsg(String liveId, String userId, String streamUrl, String cdnHost, String playerId, KewlPlayerVideoPlayStats stats) {
    super();
    this.liveId = liveId;
    this.userId = userId;
    this.streamUrl = streamUrl;
    this.playStats = stats;

    String host = HostDefine.replaceHost("https://qos-upload.example");
    setUrl(host + "/media_pull_quality_data/");
    setMethod(Method.POST);
    // The listener field is already set here: Java runs instance field initializers after super()
    // and before the rest of the constructor body, wherever they appear in the class.
    setListener(listener);
    setReqTextData("");

    this.cdnHost = cdnHost;
    this.playerId = playerId;
  }

  private HttpMsg.HttpMsgListener listener = new HttpMsg.HttpMsgListener() {
    // Stays 0 until onRequestStart runs, so a result callback that arrives first reports a start
    // time of 0.
    long requestStartTime = 0;

    @Override
    public void onResponse(int code, HashMap<String, String> headers, int len, String ret) {
      // Reported with the success flag true before the body is read, so a 200 with a false or
      // malformed body still counts as a success to the reporter.
      ApplicationDelegate.getNetStatReporter().reportHttpResult(LivePlayQosMsg.this.getUrl(), true, requestStartTime, System.currentTimeMillis(), 0, null, null);
      boolean success = false;
      // success becomes true only for HTTP 200 with a non-empty body whose JSON holds true under
      // ret. A missing or non-boolean ret makes getBoolean throw JSONException, which leaves
      // success false.
      if (code == 200 && !TextUtils.isEmpty(ret)) {
        try {
          org.json.JSONObject jsonObj = new org.json.JSONObject(ret);
          success = jsonObj.getBoolean("ret");
        } catch (JSONException e) {
          success = false;
        }
      }
      new StringBuilder("onResponse: ").append(success ? "OK" : "FAILED");
    }

    @Override
    public void onError(Exception e) {
      // Error, failure and timeout each report a failed result that carries the exception.
      ApplicationDelegate.getNetStatReporter().reportHttpResult(LivePlayQosMsg.this.getUrl(), false, requestStartTime, System.currentTimeMillis(), 0, e, null);
    }

    @Override
    public void onStreamResponse(int i, HashMap<String, String> h, int systemReport, InputStream ins) {
      ApplicationDelegate.getNetStatReporter().reportHttpResult(LivePlayQosMsg.this.getUrl(), true, requestStartTime, System.currentTimeMillis(), 0, null, null);
    }

    @Override
    public void onBytesResponse(int i, HashMap<String, String> hashMap, int i1, byte[] bytes) {
      ApplicationDelegate.getNetStatReporter().reportHttpResult(LivePlayQosMsg.this.getUrl(), true, requestStartTime, System.currentTimeMillis(), 0, null, null);
    }

    @Override
    public void onFailure(Exception e) {
      ApplicationDelegate.getNetStatReporter().reportHttpResult(LivePlayQosMsg.this.getUrl(), false, requestStartTime, System.currentTimeMillis(), 0, e, null);
    }

    @Override
    public void onTimeout(Exception e) {
      ApplicationDelegate.getNetStatReporter().reportHttpResult(LivePlayQosMsg.this.getUrl(), false, requestStartTime, System.currentTimeMillis(), 0, e, null);
    }

    @Override
    public void onRequestSent() {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onRequestStart() {
      requestStartTime = System.currentTimeMillis();
    }

    @Override
    public void onAfterSend() {
    }

    @Override
    public void onCancel() {
    }

    public void onProgress(int i, int i1) {
    }

    @Override
    public void onRetry() {
    }

    public void onRedirect() {
    }

    @Override
    public void onFinish() {
    }
  };

}

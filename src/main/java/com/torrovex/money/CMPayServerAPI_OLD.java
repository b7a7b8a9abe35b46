/*
 * Builds and sends the app's pay-server calls for one-time orders and subscriptions: creating an
 * order, querying it, reporting a finished purchase with its signed data, creating a subscription,
 * and verifying a subscription receipt. Each public static entry point first checks its required
 * arguments. If one is empty it returns a negative code and makes no network call. Otherwise it
 * wraps the caller's listener in an AsyncActionCallback, builds a session request subclass, hands
 * it to HttpManager.send and returns 0. Each request class takes its URL from getHost, builds a
 * form-style POST body, and parses the reply into a CMPaymentBaseResult whose orderResult holds
 * the call-specific result object.
 */
package com.torrovex.money;

import android.text.TextUtils;
import android.util.Base64;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class CMPayServerAPI_OLD {
  /**
   * Every URL getter below appends its path to this base, so the host is chosen again on each call
   * rather than cached.
   */
  private static final String getHost() {
    // Test builds talk to the QA host instead of the production one.
    if (!CommonConflict.isTestEnv) {
      return HostDefine.replaceHost("https://live.service.example");
    }
    return "http://featuremix-qa.live.service.example";
  }

  public static final String getCreateOrderUrl() {
    return getHost() + "/pay/order";
  }

  public static final String getOrderUrl() {
    return getHost() + "/pay/getOrder";
  }

  public static final String getPaymentCallbackUrl() {
    return getHost() + "/pay/paymentCallback";
  }

  public static final String getCreateSubsUrl() {
    return getHost() + "/subscribe/create";
  }

  public static final String getVerifySubsUrl() {
    return getHost() + "/subscribe/verify";
  }

  /**
   * Percent-encodes a value as UTF-8 form data, so "a b&c" becomes "a+b%26c". Null or empty input
   * gives null, and so does any encoding failure, instead of throwing.
   */
  public static final String urlEncode(String value) {
    String encoded;
    if (TextUtils.isEmpty(value)) {
      return null;
    }
    try {
      encoded = URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      encoded = null;
      return encoded;
    } catch (Exception e) {
      e.printStackTrace();
      encoded = null;
      return encoded;
    } catch (Throwable e) {
      e.printStackTrace();
      encoded = null;
      return encoded;
    }
    return encoded;
  }

  /**
   * Encodes the UTF-8 bytes of a value as Base64 with flag 0, Android's DEFAULT, which wraps long
   * output into lines and ends it with a newline; "ab" becomes "YWI=" plus a newline. Empty input,
   * a failed byte conversion or an empty result all give null.
   */
  public static final String base64Encode(String value) {
    if (TextUtils.isEmpty(value)) {
      return null;
    }
    byte[] bytes = null;
    try {
      bytes = value.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    if (bytes == null || bytes.length <= 0) {
      return null;
    }
    String encoded = Base64.encodeToString(bytes, 0);
    return TextUtils.isEmpty(encoded) ? null : encoded;
  }

  /**
   * Session request that asks the server to create an order for one product. tmxSessionId is
   * package-visible and not set by the constructor, so createOrder assigns it after construction
   * and before sending.
   */
  static final class CreateOrderRequest extends SessionManager.BaseSessionHttpMsg2 {
    private String productId;
    String tmxSessionId;

    public CreateOrderRequest(String productId, AsyncActionCallback callback) {
      super(true);
      this.productId = productId;
      setNeedCheckStatus(false);
      setCallback(callback);
    }

    @Override
    public final String getBaseUrl() {
      return CMPayServerAPI_OLD.getCreateOrderUrl();
    }

    @Override
    public final Map<String, String> getGetTextParam() {
      return null;
    }

    @Override
    public final String getPostTextParam() {
      // Values go in unencoded: product "p1" with session "s1" gives
      // "product_id=p1&type=151&tmx_session_id=s1".
      return (("product_id=" + this.productId) + "&type=151" + ("&tmx_session_id=" + this.tmxSessionId)).trim();
    }

    /**
     * Returns 1 only when the reply is non-empty, has status 200 and carries a data object, and 2
     * otherwise. The parsed result is stored with setResultObject before the status check, so a
     * non-200 reply is still kept as the result object.
     */
    @Override
    public final int onRawResultContent(String content) {
      if (TextUtils.isEmpty(content)) {
        return 2;
      }
      CMPayServerAPI_NEW.CMPaymentBaseResult result = new CMPayServerAPI_NEW.CMPaymentBaseResult(content);
      // CMPaymentCreateOrderResult accepts a null data object and leaves its fields null, which is
      // why it can be built before the data check.
      result.orderResult = new CMPaymentCreateOrderResult(result.data);
      setResultObject(result);
      if (200 != result.status) {
        return 2;
      }
      return result.data == null ? 2 : 1;
    }
  }

  public static class CMPaymentCreateOrderResult {
    public String productId;
    public String orderId;
    public String transactionId;

    public CMPaymentCreateOrderResult(JSONObject object) {
      if (object != null) {
        this.productId = object.optString("product_id");
        this.orderId = object.optString("order_id");
        this.transactionId = object.optString("transaction_id");
      }
    }
  }

  /**
   * Returns -1 without sending when productId is empty, and 0 once the request is handed to
   * HttpManager. The server outcome arrives later through the listener; when the listener is null
   * the reply is dropped.
   */
  public static int createOrder(String productId, CMPayServerAPI_NEW.CMPaymentAPIResponseListener responseListener, String tmxSessionId) {
    if (TextUtils.isEmpty(productId)) {
      return -1;
    }
    AsyncActionCallback callback = new AsyncActionCallback() {
      @Override
      public final void onResult(int i, Object obj) {
        CMPayServerAPI_NEW.CMPaymentAPIResponseListener listener = responseListener;
        if (listener != null) {
          listener.onResult4(i, obj);
        }
      }
    };
    CreateOrderRequest createOrderRequest = new CreateOrderRequest(productId, callback);
    // Set before send because getPostTextParam reads this field when the body is built.
    createOrderRequest.tmxSessionId = tmxSessionId;
    HttpManager.getInstance();
    HttpManager.send(createOrderRequest);
    return 0;
  }

  /**
   * Asks the server for one order's details, identified in the body by transaction id together
   * with the signed-in user's id from AccountManager.
   */
  static final class QueryOrderRequest extends SessionManager.BaseSessionHttpMsg2 {
    private String transactionId;

    public QueryOrderRequest(String transactionId, AsyncActionCallback callback) {
      super(true);
      this.transactionId = transactionId;
      setNeedCheckStatus(false);
      setCallback(callback);
    }

    @Override
    public final String getBaseUrl() {
      return CMPayServerAPI_OLD.getOrderUrl();
    }

    @Override
    public final Map<String, String> getGetTextParam() {
      return null;
    }

    @Override
    public final String getPostTextParam() {
      // Transaction "t9" and user "u1" give "transaction_id=t9&uid=u1". The uid is read each time
      // the body is built, not at construction.
      return (("transaction_id=" + this.transactionId) + ("&uid=" + AccountManager.getInstance().getUserId())).trim();
    }

    /**
     * Same rule as CreateOrderRequest: a 1 needs a non-empty reply, status 200 and a data object,
     * otherwise 2.
     */
    @Override
    public final int onRawResultContent(String content) {
      if (TextUtils.isEmpty(content)) {
        return 2;
      }
      CMPayServerAPI_NEW.CMPaymentBaseResult result = new CMPayServerAPI_NEW.CMPaymentBaseResult(content);
      result.orderResult = new CMPaymentQueryOrderDetailsResult(result.data);
      setResultObject(result);
      if (200 != result.status) {
        return 2;
      }
      return result.data == null ? 2 : 1;
    }
  }

  /**
   * status starts at -1 and keeps that value when the data object is null. With data present,
   * optInt gives 0 for a missing key. gold and money are kept as the strings the server sent.
   */
  public static class CMPaymentQueryOrderDetailsResult {
    public int status = -1;
    public String uid;
    public String productId;
    public String orderId;
    public String transactionId;
    public String gold;
    public String money;

    public CMPaymentQueryOrderDetailsResult(JSONObject object) {
      if (object != null) {
        this.status = object.optInt("status");
        this.uid = object.optString("uid");
        this.productId = object.optString("product_id");
        this.orderId = object.optString("order_id");
        this.transactionId = object.optString("transaction_id");
        this.gold = object.optString("gold");
        this.money = object.optString("money");
      }
    }
  }

  /**
   * Returns -1 for an empty productId and -2 for an empty orderId, checked in that order, without
   * sending; otherwise 0. transactionId is passed on unchecked.
   */
  public static int queryOrder(String productId, String orderId, String transactionId, CMPayServerAPI_NEW.CMPaymentAPIResponseListener responseListener) {
    if (TextUtils.isEmpty(productId)) {
      return -1;
    }
    if (TextUtils.isEmpty(orderId)) {
      return -2;
    }
    AsyncActionCallback callback = new AsyncActionCallback() {
      @Override
      public final void onResult(int i, Object obj) {
        CMPayServerAPI_NEW.CMPaymentAPIResponseListener listener = responseListener;
        if (listener != null) {
          listener.onResult4(i, obj);
        }
      }
    };
    QueryOrderRequest queryOrderRequest = new QueryOrderRequest(transactionId, callback);
    HttpManager.getInstance();
    HttpManager.send(queryOrderRequest);
    return 0;
  }

  /**
   * Sends a finished purchase's signed data and signature to the payment callback URL, along with
   * the order, transaction and product ids. type is fixed at "151", the same value
   * CreateOrderRequest sends.
   */
  static final class ConsumeOrderRequest extends SessionManager.BaseSessionHttpMsg2 {
    private String orderId;
    private String productId;
    private String signature;
    private String signedData;
    private String transactionId;
    private String type = "151";

    public ConsumeOrderRequest(String productId, String signedData, String signature, String orderId, String transactionId, AsyncActionCallback callback) {
      super(true);
      this.productId = productId;
      this.signedData = signedData;
      this.signature = signature;
      this.orderId = orderId;
      // The transaction id is URL-encoded once here, while signature and signed data are encoded
      // when the body is built; order and product ids go in as given.
      this.transactionId = CMPayServerAPI_OLD.urlEncode(transactionId);
      setNeedCheckStatus(false);
      setCallback(callback);
    }

    @Override
    public final String getBaseUrl() {
      return CMPayServerAPI_OLD.getPaymentCallbackUrl();
    }

    @Override
    public final Map<String, String> getGetTextParam() {
      return null;
    }

    @Override
    public final String getPostTextParam() {
      // signedData is Base64-encoded and then URL-encoded, because Base64 text can hold '+', '/',
      // '=' and a trailing newline that would split or corrupt the form fields; "ab" becomes
      // "YWI=" plus newline, then "YWI%3D%0A".
      String encodedData = CMPayServerAPI_OLD.base64Encode(this.signedData);
      return (("type=" + this.type) + ("&signed_data=" + CMPayServerAPI_OLD.urlEncode(encodedData)) + ("&signature=" + CMPayServerAPI_OLD.urlEncode(this.signature)) + ("&order_id=" + this.orderId) + ("&transaction_id=" + this.transactionId) + ("&product_id=" + this.productId)).trim();
    }

    /**
     * Unlike the other requests, no status code is checked here: any non-empty reply with a data
     * object gives 1, otherwise 2.
     */
    @Override
    public final int onRawResultContent(String content) {
      if (TextUtils.isEmpty(content)) {
        return 2;
      }
      CMPayServerAPI_NEW.CMPaymentBaseResult result = new CMPayServerAPI_NEW.CMPaymentBaseResult(content);
      result.orderResult = new CMPaymentConsumeOrderResult(result.data);
      setResultObject(result);
      return result.data == null ? 2 : 1;
    }
  }

  /**
   * forceConsume is true only when force_consume is exactly 1; a missing key defaults to 0 and so
   * to false. The gold counts default to 0 when absent.
   */
  public static class CMPaymentConsumeOrderResult {
    public String productId;
    public String orderId;
    public String transactionId;
    public int totalGold;
    public int incrementGold;
    public int preGold;
    public boolean forceConsume;

    public CMPaymentConsumeOrderResult(JSONObject object) {
      if (object != null) {
        this.productId = object.optString("product_id");
        this.orderId = object.optString("order_id");
        this.transactionId = object.optString("transaction_id");
        this.incrementGold = object.optInt("increment_gold");
        this.preGold = object.optInt("pre_gold");
        this.totalGold = object.optInt("total_gold");
        this.forceConsume = 1 == object.optInt("force_consume", 0);
      }
    }
  }

  /**
   * Returns -1, -2 or -3 when productId, signedData or signature is empty, tested in that order,
   * so only the first empty one is reported. orderId and transactionId are not checked. Returns 0
   * once sent.
   */
  public static int consumeOrder(String productId, String signedData, String signature, String orderId, String transactionId, CMPayServerAPI_NEW.CMPaymentAPIResponseListener responseListener) {
    if (TextUtils.isEmpty(productId)) {
      return -1;
    }
    if (TextUtils.isEmpty(signedData)) {
      return -2;
    }
    if (TextUtils.isEmpty(signature)) {
      return -3;
    }
    AsyncActionCallback callback = new AsyncActionCallback() {
      @Override
      public final void onResult(int i, Object obj) {
        CMPayServerAPI_NEW.CMPaymentAPIResponseListener listener = responseListener;
        if (listener != null) {
          listener.onResult4(i, obj);
        }
      }
    };
    ConsumeOrderRequest consumeOrderRequest = new ConsumeOrderRequest(productId, signedData, signature, orderId, transactionId, callback);
    HttpManager.getInstance();
    HttpManager.send(consumeOrderRequest);
    return 0;
  }

  /**
   * Creates a subscription order for a product with type 26. As with CreateOrderRequest, the
   * caller assigns tmxSessionId after construction.
   */
  static final class CreateSubsRequest extends SessionManager.BaseSessionHttpMsg2 {
    private String productId;
    String tmxSessionId;

    public CreateSubsRequest(String productId, AsyncActionCallback callback) {
      super(true);
      this.productId = productId;
      setNeedCheckStatus(false);
      setCallback(callback);
    }

    @Override
    public final String getBaseUrl() {
      return CMPayServerAPI_OLD.getCreateSubsUrl();
    }

    @Override
    public final Map<String, String> getGetTextParam() {
      return null;
    }

    @Override
    public final String getPostTextParam() {
      // A StringBuilder is used so that tmx_session_id can be left out when empty: product "p1"
      // without a session gives "type=26&product_id=p1".
      StringBuilder sb = new StringBuilder();
      sb.append("type=26");
      sb.append("&product_id=" + this.productId);
      if (!TextUtils.isEmpty(this.tmxSessionId)) {
        sb.append("&tmx_session_id=" + this.tmxSessionId);
      }
      return sb.toString();
    }

    /**
     * Gives 1 for any non-empty reply with status 200, even one without a data object; in that
     * case CMPaymentCreateSubsOrderResult keeps null fields. Otherwise 2.
     */
    @Override
    public final int onRawResultContent(String content) {
      if (TextUtils.isEmpty(content)) {
        return 2;
      }
      CMPayServerAPI_NEW.CMPaymentBaseResult result = new CMPayServerAPI_NEW.CMPaymentBaseResult(content);
      result.orderResult = new CMPaymentCreateSubsOrderResult(result.data);
      setResultObject(result);
      if (200 != result.status) {
        return 2;
      }
      return 1;
    }
  }

  public static class CMPaymentCreateSubsOrderResult {
    public String productId;
    public String orderId;

    public CMPaymentCreateSubsOrderResult(JSONObject object) {
      if (object != null) {
        this.productId = object.optString("product_id");
        this.orderId = object.optString("order_id");
      }
    }
  }

  /**
   * Returns -1 without sending for an empty productId, otherwise 0 after handing the request to
   * HttpManager.
   */
  public static int createSubs(String productId, CMPayServerAPI_NEW.CMPaymentAPIResponseListener responseListener, String tmxSessionId) {
    if (TextUtils.isEmpty(productId)) {
      return -1;
    }
    AsyncActionCallback callback = new AsyncActionCallback() {
      @Override
      public final void onResult(int i, Object obj) {
        CMPayServerAPI_NEW.CMPaymentAPIResponseListener listener = responseListener;
        if (listener != null) {
          listener.onResult4(i, obj);
        }
      }
    };
    CreateSubsRequest createSubsRequest = new CreateSubsRequest(productId, callback);
    createSubsRequest.tmxSessionId = tmxSessionId;
    HttpManager.getInstance();
    HttpManager.send(createSubsRequest);
    return 0;
  }

  /**
   * Posts a code and a store receipt to the subscription verify URL. The receipt is URL-encoded
   * when the body is built; the code is not.
   */
  static final class SubsVerifyRequest extends SessionManager.BaseSessionHttpMsg2 {
    private String code;
    private String receipt;

    public SubsVerifyRequest(String code, String receipt, AsyncActionCallback callback) {
      super(true);
      this.code = code;
      this.receipt = receipt;
      setNeedCheckStatus(false);
      setCallback(callback);
    }

    @Override
    public final String getBaseUrl() {
      return CMPayServerAPI_OLD.getVerifySubsUrl();
    }

    @Override
    public final Map<String, String> getGetTextParam() {
      return null;
    }

    @Override
    public final String getPostTextParam() {
      return (("code=" + this.code) + ("&receipt=" + CMPayServerAPI_OLD.urlEncode(this.receipt))).trim();
    }

    /**
     * Only the base result is stored, with no call-specific orderResult. A 1 needs a non-empty
     * reply with status 200, otherwise 2.
     */
    @Override
    public final int onRawResultContent(String content) {
      if (TextUtils.isEmpty(content)) {
        return 2;
      }
      CMPayServerAPI_NEW.CMPaymentBaseResult result = new CMPayServerAPI_NEW.CMPaymentBaseResult(content);
      setResultObject(result);
      if (200 != result.status) {
        return 2;
      }
      return 1;
    }
  }

  /**
   * Only code is required; an empty code returns -1 without sending. The receipt is passed on
   * unchecked.
   */
  public static int verifySubs(String code, String receipt, CMPayServerAPI_NEW.CMPaymentAPIResponseListener responseListener) {
    if (TextUtils.isEmpty(code)) {
      return -1;
    }
    AsyncActionCallback callback = new AsyncActionCallback() {
      @Override
      public final void onResult(int i, Object obj) {
        CMPayServerAPI_NEW.CMPaymentAPIResponseListener listener = responseListener;
        if (listener != null) {
          listener.onResult4(i, obj);
        }
      }
    };
    SubsVerifyRequest subsVerifyRequest = new SubsVerifyRequest(code, receipt, callback);
    HttpManager.getInstance();
    HttpManager.send(subsVerifyRequest);
    return 0;
  }
}

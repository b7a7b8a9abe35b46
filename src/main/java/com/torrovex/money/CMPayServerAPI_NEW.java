/*
 * Builds and sends the two payment server calls, order creation and purchase consumption, and
 * parses their JSON replies. createOrder and consumeOrder check their inputs, wrap the caller's
 * listener in an AsyncActionCallback and hand a request message to HttpManager. They return a
 * status code at once, and the reply arrives later. Each request message supplies its URL and
 * URL-encoded POST body, then parses the raw reply into a CMPaymentBaseResult whose orderResult
 * holds the create or consume details. That wrapper is set as the result object and reaches the
 * listener's onResult4 together with the code returned by onRawResultContent.
 */
package com.torrovex.money;

import android.text.TextUtils;
import android.util.Base64;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static Server API.
 * This api for NEW server
 */
public class CMPayServerAPI_NEW {

	private static final String getServerHost() {
		// The test host is used when CommonConflict.useTestServer is set; otherwise the live host
		// is passed through HostDefine.replaceHost and its result is returned.
		if (CommonConflict.useTestServer == false) {
			String pre = "https://live-api.example";
			pre = HostDefine.replaceHost(pre);
			return pre;
		} else {
			return "http://qa-api.example";
		}
	}

	/**
	 * create order
	 */
	public static final String getCreateOrderUrl() {
		return getServerHost() + "/payx/v1/create";
	}

	/**
	 * consume order
	 */
	public static final String getConsumeOrderUrl() {
		return getServerHost() + "/payx/gp/v1/consume";
	}


	public static interface CMPaymentAPIResponseListener {
		void onResult4(int retCode, Object resultObject);
	}

	public static class CMPaymentBaseResult {
		public int status = 0;
		public String message = null;

		public JSONObject data = null;

		public Object orderResult = null;

		public String rawJson = null;

		/**
		 * Parses the common reply envelope. Empty or unparsable JSON leaves the defaults, so
		 * status stays 0 and data stays null, which both request parsers treat as failure.
		 */
		public CMPaymentBaseResult(String rawJson){
			this.rawJson = rawJson;
			if (TextUtils.isEmpty(rawJson)) {
				return;
			}
			try{
				JSONObject jo = new JSONObject(rawJson);
				// A reply without a status field reads as 0, and optString gives an empty string
				// rather than null when msg is missing.
				status = jo.optInt("status", 0);
				message = jo.optString("msg");
				data = jo.optJSONObject("data");
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}

		@Override
		public String toString() {
			return rawJson;
		}
	}

	/**
	 * json data
	 */
	public static class CMPaymentCreateOrderResult {
		public String code;
		public String payload;
		JSONObject payloadJson;

		/**
		 * code and payload become empty strings if absent. payloadJson is parsed only for a
		 * non-empty payload and stays null if that parse fails.
		 */
		public CMPaymentCreateOrderResult(JSONObject data) {
			if (null != data) {
				code = data.optString("code");
				payload = data.optString("payload");
				if (!TextUtils.isEmpty(payload)) {
					try {
						payloadJson = new JSONObject(payload);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
	}



	public static class CMPaymentConsumeOrderResult {
		/**
		 * total coins now
		 */
		public int newGold;
		public int deltaGold;
		public int oldGold;
		public boolean forceConsume;
		public String code;
		public String comId;

		public CMPaymentConsumeOrderResult(JSONObject data) {
			if (null != data) {
				comId = data.optString("com_id");
				code  =data.optString("code");
				// optInt returns 0 for a missing or non-numeric field, so absent gold counts read
				// as 0 rather than raising an error.
				newGold = data.optInt("new_gold");
				deltaGold = data.optInt("delta_gold");
				oldGold = data.optInt("old_gold");
				// Only the value 1 sets forceConsume; a missing field defaults to 0, and any other
				// number, for example 2, gives false.
				forceConsume = (1 == data.optInt("force_consume", 0));
			}
		}

	}

	//---------------------------------------------------------------
	/**
	 * HTTP Helpers
	 */
	/**
	 * URL-encodes a string as UTF-8.
	 */
	public static final String urlEncode(String src) {
		// Empty or null input returns null instead of an encoded string; non-empty input is
		// encoded, so gold 100 becomes gold+100.
		if (TextUtils.isEmpty(src)) {
			return null;
		}
		String result = null;
		try {
			result = URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return result;
	}


    /**
     * encode a string into base64 string format
     */
    private static String base64Encode(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        byte[] srcData = null;
        try {
            srcData = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // srcData is null here only when the UTF-8 conversion threw.
        if (null == srcData || srcData.length <= 0) {
            return null;
        }

        // Base64.DEFAULT wraps output lines with newlines, and those are percent-encoded later
        // when the value passes through urlEncode.
        String base64Src = Base64.encodeToString(srcData, 0/*Base64.DEFAULT*/);
        if (TextUtils.isEmpty(base64Src)) {
            return null;
        } else {
            return base64Src;
        }
    }

    /**
     * create order.
     * @return 0 if the request was sent, -1 for an empty product id, -2 for an empty payload
     */
	public static final int createOrder(String productId, String clientPayload,
			CMPaymentAPIResponseListener responseListener, String tmxSessionId) {

		// Both checks run before any request is built, so a negative return means nothing was sent
		// and the listener is never called.
		if (TextUtils.isEmpty(productId)) {
			return -1;
		}
		if (TextUtils.isEmpty(clientPayload)) {
			return -2;
		}

		AsyncActionCallback callback = new AsyncActionCallback() {
			@Override
			public final void onResult(int retCode, Object resultObj) {
				if (responseListener != null) {
					responseListener.onResult4(retCode, resultObj);
				}
			}
		};
		CreateOrderRequest msg = new CreateOrderRequest(productId, clientPayload, callback);
		msg.tmxSessionId = tmxSessionId;
		HttpManager.getInstance();
		HttpManager.send(msg);

		return 0;
	}

	static final class CreateOrderRequest extends SessionManager.BaseSessionHttpMsg2 {

		String tmxSessionId = "";
		/**
		 * id of the product to buy.
		 */
		private String productId;

		private String clientPayload;

		public CreateOrderRequest(String productId, String clientPayload, AsyncActionCallback callback) {
			super(true);
			this.productId = productId;
			this.clientPayload = clientPayload;
			setNeedCheckStatus(false);
			setCallback(callback);
		}

		@Override
		public final String getBaseUrl() {
			return getCreateOrderUrl();
		}

		@Override
		public final String getPostTextParam() {
			String postData = "";
			// The session id is appended without urlEncode. Example body for product gold 100,
			// payload p and no session id:
			// type=151&product_id=gold+100&client_payload=p&tmx_session_id=
			postData+="type=151";

			String productIdEncode = urlEncode(productId);
			String productIdP = "&product_id=" + productIdEncode;
			postData+=productIdP;


			String clientPayload_P = "&client_payload=" + urlEncode(clientPayload);
			postData+=clientPayload_P;

			String tmxSessionId = this.tmxSessionId;
			if (TextUtils.isEmpty(tmxSessionId)) {
				tmxSessionId = "";
			}
			postData+="&tmx_session_id=" + tmxSessionId;

			return postData.trim();
		}

		/**
		 * if not a 200 status or no data, we return error.
		 * else we
		 * get the order info.
		 */
		@Override
		public final int onRawResultContent(String rawResult) {
			if (TextUtils.isEmpty(rawResult)) {
				return 2;
			}

			//handle the json.
			CMPaymentBaseResult brWrap = new CMPaymentBaseResult(rawResult);
			// The wrapper is stored before the status checks, so the listener receives the parsed
			// reply even when this returns 2.
			setResultObject(brWrap);

			CMPaymentCreateOrderResult result = new CMPaymentCreateOrderResult(brWrap.data);
			brWrap.orderResult = result;

			// Returns 1 for success and 2 for failure. Success needs both status 200 and a data
			// object, so status 200 with no data still returns 2.
			if (200 != brWrap.status) {
				return 2;
			}
			if (brWrap.data == null) {
				return 2;
			}
			return 1;
		}

		/*request is a post request*/
		@Override
		public final Map<String, String> getGetTextParam() {
			return null;
		}
	}

	/**
	 * Sends the base64-encoded purchase data and its signature to the consume endpoint.
	 * @return 0 if the request was sent, -1 for empty data, -2 for an empty signature or failed encoding
     */
	public static int consumeOrder(String purchaseData, String purchaseSignature,
			CMPaymentAPIResponseListener responseListener) {

		if (TextUtils.isEmpty(purchaseData)) {
			return -1;
		}
		if (TextUtils.isEmpty(purchaseSignature)) {
			return -2;
		}

        /*base64 encode the raw purchase data*/
        String base64Data = base64Encode(purchaseData);
        // A failed encoding reuses -2, the same code as an empty signature.
        if (TextUtils.isEmpty(base64Data)) {
            return -2;
        }

		AsyncActionCallback callback = new AsyncActionCallback() {
			@Override
			public final void onResult(int retCode, Object resultObj) {
				if (responseListener != null) {
					responseListener.onResult4(retCode, resultObj);
				}
			}
		};
		ConsumeOrderRequest msg = new ConsumeOrderRequest(base64Data, purchaseSignature, callback);
		HttpManager.getInstance();
		HttpManager.send(msg);

		return 0;
	}

	/***
	 * consume Order
	 */
	static final class ConsumeOrderRequest extends SessionManager.BaseSessionHttpMsg2 {

		private String purchaseData;
		private String purchaseSignature;

		public ConsumeOrderRequest(String purchaseData, String purchaseSignature, AsyncActionCallback callback) {
            super(true);
			this.purchaseData = purchaseData;
			this.purchaseSignature = purchaseSignature;
			setNeedCheckStatus(false);
			setCallback(callback);
		}

		@Override
		public final String getBaseUrl() {
			return CMPayServerAPI_NEW.getConsumeOrderUrl();
		}

		@Override
		public final String getPostTextParam() {

			String postData = "";
			// purchaseData already holds base64 text, so URL-encoding it turns characters such as
			// + and / into %2B and %2F.
			String purchaseDataP = "purchase_data=" + CMPayServerAPI_NEW.urlEncode(purchaseData);
			postData += purchaseDataP;
			{
				String purchaseSignatureP = "&purchase_signature=" + CMPayServerAPI_NEW.urlEncode(purchaseSignature);
				postData += purchaseSignatureP;
			}

			return postData;
		}

		/**
		 * if not a 200 or 50 status, we return error.
		 * else we get the consume info
		 */
		@Override
		public final int onRawResultContent(String rawResult) {
			if (TextUtils.isEmpty(rawResult)) {
				return 2;
			}
			CMPaymentBaseResult brWrap = new CMPaymentBaseResult(rawResult);
			setResultObject(brWrap);

			CMPaymentConsumeOrderResult result = new CMPaymentConsumeOrderResult(brWrap.data);
			brWrap.orderResult = result;

			// Status 50 counts as success alongside 200, so for either value the listener gets
			// code 1 and the parsed consume details.
			if (200 == brWrap.status || 50 == brWrap.status) {
				return 1;
			} else
                return 2;
		}

		@Override
		public final Map<String, String> getGetTextParam() {
			return null;
		}
	}

}

/*
 * Reads the developer payload attached to a Play Billing purchase and derives a code and a status
 * from it. The constructor pulls developerPayload out of the purchase's original JSON and parses
 * it. It takes code from the nested "s" object's "c" field, then calls validatePayload to set
 * status. Parse failures are printed and leave the affected fields null rather than throwing.
 */
package com.torrovex.money;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GPBPayloadInApp {
  public String code;
  public String payload;
  public JSONObject payloadJson;
  /**
   * Stays -1 when the purchase is null, because validatePayload is then never called.
   */
  public int status = -1;

  public GPBPayloadInApp(Purchase purchase) {
    if (purchase != null) {
      String originalJson = purchase.getOriginalJson();
      String developerPayload = null;
      try {
        developerPayload = new JSONObject(originalJson).optString("developerPayload");
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      this.payload = null;
      this.code = null;
      this.payloadJson = null;
      this.status = -1;
      this.payload = developerPayload;
      if (!TextUtils.isEmpty(developerPayload)) {
        try {
          this.payloadJson = new JSONObject(developerPayload);
          JSONObject nestedObject = this.payloadJson.optJSONObject("s");
          if (nestedObject != null) {
            this.code = nestedObject.optString("c");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      validatePayload();
    }
  }

  @Override
  public String toString() {
    return this.payload;
  }

  /**
   * Status is 0 when the payload is absent or not JSON, -3 when the top-level "c" string is empty,
   * and -4 when that string is not a JSON object. Otherwise it is that object's "v" number, or -5
   * if "v" is missing. For a payload of {"c":"{\"v\":2}"} the status is 2. Status comes from the
   * top-level "c" string, while code comes from "s"."c".
   */
  private int validatePayload() {
    if (this.payloadJson == null) {
      this.status = 0;
      return 0;
    }
    this.status = -1;
    if (TextUtils.isEmpty(this.payload)) {
      this.status = -2;
      return -2;
    }
    try {
      this.payloadJson = new JSONObject(this.payload);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    if (this.payloadJson == null) {
      this.status = 0;
      return 0;
    }
    String innerJson = this.payloadJson.optString("c");
    if (TextUtils.isEmpty(innerJson)) {
      this.status = -3;
      return -3;
    }
    JSONObject innerObject = null;
    try {
      innerObject = new JSONObject(innerJson);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    if (innerObject == null) {
      this.status = -4;
      return -4;
    }
    this.status = innerObject.optInt("v", -5);
    return this.status;
  }
}

/*
 * Fetches the user's bag contents from /bag/homelist2 for the given uid and flattens them into one
 * list of BagProduct. The response holds a "data" array of groups, each with a "type" title and an
 * "item_info" array. onRawResultContent reads curLevel and passes the array to parseProducts,
 * which builds one BagProduct per item and keeps items in group order. Only groups with a
 * non-empty title contribute, and a few product types get extra parsing from nested objects.
 */
package com.cmcm.user.bag.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.bag.model.BagProduct;
import com.cmcm.user.fanscard.bean.FansCardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BagProductListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String uid;

    /**
     * uid and the callback are assigned before build(), so anything build reads through the
     * getters already sees them.
     */
    public BagProductListMessage(String uid, AsyncActionCallback callback) {
        super(true);
        this.uid = uid;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/bag/homelist2";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("uid", uid);
        return paramMap;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content))
            return 2;
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            Result result = new Result();
            result.curLevel = jsonObject.optInt("curLevel", 0);
            result.products = parseProducts(dataArray);

            // Success needs a non-null list, which parseProducts returns only for a present,
            // non-empty data array. A data array whose groups all turn out empty still succeeds,
            // with an empty list. curLevel defaults to 0.
            if (result.products != null) {
                setResultObject(result);
                return 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Returns null for a missing or empty array, otherwise a list that may be empty. Items go into
     * a per-group list first and are appended only once the group's title is known to be
     * non-empty, so a group with type "" drops all its items even if they parsed.
     */
    private static ArrayList<BagProduct> parseProducts(JSONArray headArray) {
        ArrayList<BagProduct> productList = null;
        if (headArray != null && headArray.length() > 0) {
            productList = new ArrayList<>();
            productList.clear();
            for (int i = 0; i < headArray.length(); i++) {
                ArrayList<BagProduct> bodyList = null;
                String headTitle = null;
                JSONObject headJson = headArray.optJSONObject(i);

                if (headJson != null) {
                    headTitle = headJson.optString("type", "");
                    JSONArray bodyArray = headJson.optJSONArray("item_info");
                    if (bodyArray != null && bodyArray.length() > 0) {
                        bodyList = new ArrayList<>();
                        BagProduct product;
                        for (int j = 0; j < bodyArray.length(); j++) {
                            JSONObject bodyJson = bodyArray.optJSONObject(j);
                            if (bodyJson != null) {
                                product = new BagProduct();
                                // Each JSON key lands in the field on its line, and absent keys
                                // take the default shown: for example, level is -1 when effect is
                                // missing and status is 1 when showCountDown is missing.
                                product.code = bodyJson.optString("id", "");
                                product.name = bodyJson.optString("name", "");
                                product.icon = bodyJson.optString("img", "");
                                product.desc = bodyJson.optString("content", "");
                                product.count = bodyJson.optInt("pCount", 0);
                                product.type = bodyJson.optInt("type", 0);
                                product.level = bodyJson.optInt("effect", -1);
                                product.price = bodyJson.optInt("lockLevel", 0);
                                product.quantity = bodyJson.optInt("consumeType", 0);
                                product.remainingSeconds = bodyJson.optInt("countDownTime", 0);
                                product.status = bodyJson.optInt("showCountDown", 1);
                                product.expireFlag = bodyJson.optInt("delayValue", -1);
                                product.validState = bodyJson.optInt("chosen", 0);
                                product.url = bodyJson.optString("url", "");
                                product.expireTime = bodyJson.optLong("expiration", 0);
                                product.sort = bodyJson.optInt("view_style", -1);
                                // No default is given, so a missing dialogImg yields the empty
                                // string from optString.
                                product.tag = bodyJson.optString("dialogImg");
                                JSONObject extObj = bodyJson.optJSONObject("ext");
                                if(extObj != null) {
                                    // Type 18 replaces the top-level name with ext.gift_name and
                                    // stores piece_limit as the payload index. Type 26 stores
                                    // ext.bgColor in extra, which the product dialog turns into
                                    // its header color.
                                    if(product.type == 18) {
                                        BagProduct.ProductFragmentData fragmentData = new BagProduct.ProductFragmentData();
                                        fragmentData.index = extObj.optInt("piece_limit");
                                        product.name = extObj.optString("gift_name");
                                        product.payload = fragmentData;
                                    } else if (product.type == 26) {
                                        product.extra = extObj.optString("bgColor");
                                    }
                                }

                                // Type 20 items are dropped entirely, via continue, when the extra
                                // object is missing or its fans value is not 100, 200 or 500. For
                                // example, fans 300 skips the item. The card's fields are filled
                                // from the keys exactly as written.
                                if (product.type == 20) {
                                    JSONObject object = bodyJson.optJSONObject("extra");
                                    if (object == null) {
                                        continue;
                                    }

                                    FansCardInfo card = new FansCardInfo();
                                    card.cardId = object.optString("cid");
                                    card.fansCount = object.optInt("status");
                                    card.level = object.optInt("fans");
                                    card.cardName = object.optString("leftTime");

                                    boolean validLevel = card.level == 200
                                            || card.level == 500
                                            || card.level == 100;
                                    if (!validLevel) {
                                        continue;
                                    }

                                    product.fansCardInfo = card;
                                }

                                bodyList.add(product);
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(headTitle)) {
                    if (bodyList != null && bodyList.size() > 0) {
                        productList.addAll(bodyList);
                    }
                }

            }
        }
        return productList;
    }


    /**
     * Parsed response: curLevel from the top level and the flattened product list, which is
     * non-null whenever it is delivered as a result.
     */
    public static class Result {
        public int curLevel;
        public ArrayList<BagProduct> products;
    }

}

/*
 * Resolves a host name through Google's public JSON DNS endpoint over HTTPS. resolve builds the
 * request and attaches a listener whose onResponse parses the Answer array and appends A and AAAA
 * addresses to a shared list. It then runs the request through HttpProtocol_1x_Manager and returns
 * that list. The other listener callbacks do nothing.
 */
package com.cm.network.dns;

import com.cm.common.http.HttpMsg;
import com.cm.common.http1.HttpProtocol_1x_Manager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDNSService {

    /**
     * Returns null when execute throws, and otherwise the list the listener appended to, which may
     * be empty.
     */
    public static List<InetAddress> resolve(String hostname) {

        final List<InetAddress> result = new ArrayList<InetAddress>();
        HttpMsg msg = new HttpMsg("https://dns.google.com/resolve?name=" + hostname);
        msg.setListener(new HttpMsg.AbstractHttpMsgListener() {
            @Override
            public void onTimeout(Exception exception) {
            }

            @Override
            public void onResponse(int code, HashMap<String, String> responseInfos, int downLength, String responseText) {
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // A body without Answer makes get throw JSONException, which the catch below
                    // logs, leaving the list empty.
                    JSONArray jsonArray = (JSONArray) jsonObject.get("Answer");

                    if (jsonArray != null && jsonArray.length() != 0) {
                        int arrayLength = jsonArray.length();
                        for (int i = 0; i < arrayLength; i++) {
                            jsonObject = (JSONObject) jsonArray.get(i);

                            // getString and getInt throw when a field is missing, which ends the
                            // whole loop through the catch below; addresses already added stay in
                            // the list.
                            String resolvedHostname = jsonObject.getString("name");
                            int ttl = jsonObject.getInt("TTL");
                            String ip = jsonObject.getString("data");

                            // Only A (1) and AAAA (28) answers carry an IP; other records such as
                            // CNAME are skipped so that getByName never performs a lookup.
                            int type = jsonObject.optInt("type");
                            if (type != 1 && type != 28) {
                                continue;
                            }
                            // For an Answer holding a CNAME followed by one A record, only the A
                            // record's address reaches this line, so the list gets one entry.
                            InetAddress address = InetAddress.getByName(ip);
                            result.add(address);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onRequestSent() {
            }

            @Override
            public void onResponseStart() {
            }

            @Override
            public void onFinish() {
            }
        });

        try {
            HttpProtocol_1x_Manager.execute(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}

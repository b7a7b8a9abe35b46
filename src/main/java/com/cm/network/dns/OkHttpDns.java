/*
 * Resolves host names for OkHttp. IP literals accepted by InetAddressValidator are converted
 * directly, and any other name goes to a chain of handlers linked in the constructor, starting at
 * a cache handler. If the chain returns null, the failure counts in IPStatusCache and the host's
 * ConnectingIPCache entry are cleared. The addresses the chain left in the scratch list are then
 * used as a fallback.
 */
package com.cm.network.dns;

import com.cm.network.NetworkModule;
import com.cm.network.dns.resolve.AbstractDnsHandler;
import com.cm.network.dns.resolve.CacheDnsHandler;
import com.cm.network.dns.resolve.GADnsHandler;
import com.cm.network.dns.resolve.GoogleHttpDnsHandler;
import com.cm.network.dns.resolve.SystemDnsHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {

    private static volatile OkHttpDns instance;

    private AbstractDnsHandler firstHandler = null;

    public static OkHttpDns getInstance() {
        if (instance == null) {
            synchronized (OkHttpDns.class) {
                if (instance == null) {
                    instance = new OkHttpDns();
                }
            }
        }
        return instance;
    }

    private OkHttpDns() {
        // 构造责任链
        firstHandler = new CacheDnsHandler();
        AbstractDnsHandler systemDnsHandler = new SystemDnsHandler();
        AbstractDnsHandler gaHandler = new GADnsHandler();
        GoogleHttpDnsHandler googleHttpDnsHandler = new GoogleHttpDnsHandler();
        // Each next field links to the following handler, giving the order cache, system, GA, then
        // Google HTTP DNS from firstHandler.
        firstHandler.next = systemDnsHandler;
        systemDnsHandler.next = gaHandler;
        gaHandler.next = googleHttpDnsHandler;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // 直接用 IP 访问的请求
        if (InetAddressValidator.isValid(hostname)) {
            "NETWORK_KEY_POINT 直接用 IP 访问的请求, ip : ".concat(String.valueOf(hostname));
            NetworkModule.trace();
            return Arrays.asList(InetAddress.getAllByName(hostname));
        }

        List<InetAddress> returnList;
        // Passed into the chain; whatever the chain adds to it is kept as the fallback below.
        List<InetAddress> temp = new ArrayList();
        returnList = firstHandler.resolve(hostname, temp);

        if (returnList != null) {
            return returnList;
        } else {
            "NETWORK_KEY_POINT 没有找到合适的 ip, 清理黑名单,清理 cache. hostname : ".concat(String.valueOf(hostname));
            NetworkModule.trace();
            IPStatusCache.getInstance().clear();
            ConnectingIPCache.getInstance().removeHost(hostname);
            // With no fallback addresses, UnknownHostException is thrown, which OkHttp treats as a
            // failed lookup; otherwise the host is recorded as a success and the fallback list is
            // returned.
            if (temp.isEmpty()) {
                throw new UnknownHostException(
                        "Broken system behaviour for dns lookup of " + hostname);
            } else {
                "NETWORK_KEY_POINT 所有DNS都已在黑名单, hostname : ".concat(String.valueOf(hostname));
                NetworkModule.trace();
                NetworkModule.recordSuccess(hostname);
                returnList = temp;
            }
        }
        return returnList;
    }

}

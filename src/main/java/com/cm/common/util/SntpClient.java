/*
 * Sends one SNTP request over UDP port 123 and uses the server's timestamps to compute the network
 * time and the elapsedRealtime tick it belongs to. requestTime returns false on any exception,
 * including the 5 s receive timeout, and leaves earlier results untouched.
 */
package com.cm.common.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
 * NTP Client，一个通过ntp服务器获取网络时间的实现
 */
public class SntpClient {

    long ntpTime;
    long ntpTimeRef;
    private long roundTripDelay;

    /*
    * @param host NTP Server 服务器
    **/
    public final boolean requestTime(String host) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(5 * 1000);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // 构建 NTP Client 请求参数
            buffer[0] = 0x1B;
            // 这里只使用一次产出 NTP Client， 直接使用System.currentTime();
            long requestTime = System.currentTimeMillis();

            // elapsedRealtime 系统启动后的时间,设备深睡后elapsedRealtime将加入睡眠时间，而SystemClock.uptimeMillis()不会。
            long requestTicks = SystemClock.elapsedRealtime();

            long requestSecond = requestTime / 1000;

            long nowMillis = (requestTime - (requestSecond * 1000));

            // NTP counts seconds from 1900, so the 1900-to-1970 offset is added.
            requestSecond += 2208988800L;

            buffer[40] = (byte) (requestSecond >> 24);
            buffer[41] = (byte) (requestSecond >> 16);
            buffer[42] = (byte) (requestSecond >> 8);
            buffer[43] = (byte) (requestSecond >> 0);

            // Leftover ms as a fraction of 2^32, so 500 ms gives 0x80000000; only its top three
            // bytes are sent, and byte 47 gets a random value.
            long fraction = nowMillis * 0x100000000L / 1000;
            buffer[44] = (byte) (fraction >> 24);
            buffer[45] = (byte) (fraction >> 16);
            buffer[46] = (byte) (fraction >> 8);

            buffer[47] = (byte) (Math.random() * 255.0);

            // The reply is read into the same buffer, overwriting the request bytes.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);

            socket.send(request);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Derived from the tick delta rather than a second wall-clock read, so a wall-clock
            // change during the request does not skew it.
            long responseTime = requestTime + (responseTicks - requestTicks);
            // NTP Client 返回的 Origin time (originate timestamp)
            long originateTime = readTimestampMillis(buffer, 24);

            // NTP Client 接收 Server 端的 Receive Timestamp
            long receiveTime = readTimestampMillis(buffer, 32);
            // NTP Client 发送 Server 端的 Transmit Timestamp
            long transmitTime = readTimestampMillis(buffer, 40);

            // Standard clock offset ((T2 - T1) + (T3 - T4)) / 2 added to the local receive time
            // T4, where T1 is the originate timestamp the server echoes back.
            ntpTime = responseTime + ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTimeRef = responseTicks;
            // Round trip minus the time the server spent between receiving and sending.
            roundTripDelay = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) socket.close();
        }
    }

    /**
     * 从Response 中读取 Timestamp 并转换成 Time millis
     *
     * @param buffer NTP Response 响应 packet byte
     * @param offset index in buffer
     * @return time millis
     */
    private static long readTimestampMillis(byte[] buffer, int offset) {
        long seconds = readTimestamp(buffer, offset);
        long fraction = readTimestamp(buffer, offset + 4);

        // Inverse of the encoding above: seconds lose the 1900 offset, and fraction 0x80000000
        // becomes 500 ms.
        return ((seconds - 2208988800L) * 1000) + (fraction * 1000L / 0x100000000L);
    }


    private static long readTimestamp(byte[] buffer, int offset) {
        long r = 0;
        for (int i = 0; i < 4; i++) {
            // Java bytes are signed, so negative values are lifted into 0..255 before shifting.
            int b = buffer[offset + i];
            if (b < 0) b += 0x100;
            r += (long) b << (8 * (3 - i));
        }
        return r;
    }
}

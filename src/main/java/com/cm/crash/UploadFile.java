/*
 * Sends one file as a single multipart/form-data POST, directly or through an HTTP proxy. It
 * writes the part header, the file bytes and the closing boundary, then judges success from the
 * first response line only. Any exception is printed and ends in false; the finally block closes
 * both streams and disconnects in every case.
 */
package com.cm.crash;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Uploads a file as multipart/form-data.
 */
public class UploadFile {

	private static final String TWO_HYPHENS = "--";
	/**
	 * The same boundary appears in the Content-Type header, the part opener and the closing
	 * delimiter, so the file's bytes must not contain it.
	 */
	private static final String BOUNDARY = "7d51e5840296";

	/**
	 * 
	 * @param fileName
	 *            file name sent in the "filename" form part
	 * @param url
	 *            target url of the upload
	 * @param file
	 *            file to upload
	 * @param ipOrDomain
	 *            usually null; otherwise the host of an HTTP proxy on port 80
	 * @return true -> 上传成功， false -> 上传失败
	 */
	public static boolean uploadFile(String fileName, String url, File file, String ipOrDomain) {
		NewsLog.debug();
		boolean b = false;
		HttpURLConnection httpUrlConnection = null;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		try {
			final int MAX_SIZE = 1024;
			byte[] data = new byte[MAX_SIZE];
			int count = 0;

			// 服务器的地址
			URL url2 = new URL(url);

			// A null or empty ipOrDomain means a direct connection; otherwise the request goes
			// through an HTTP proxy at that host on port 80.
			if (!TextUtils.isEmpty(ipOrDomain)) {
				// 后台服务的ip地址
				java.net.Proxy proxy = new java.net.Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(ipOrDomain, 80));
				httpUrlConnection = (HttpURLConnection) url2.openConnection(proxy);
			} else {
				// 不用默认的 proxy连接方式，直接用域名
				httpUrlConnection = (HttpURLConnection) url2.openConnection();
			}

			// 设置连接等待时间 10s
			httpUrlConnection.setConnectTimeout(10 * 1000);
			httpUrlConnection.setReadTimeout(10 * 1000);

			"UploadFile2222 ".concat(String.valueOf(url));
			NewsLog.debug();
			// 允许数据输出输入流
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
					+ BOUNDARY);
			httpUrlConnection
					.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;");

			NewsLog.debug();
			dataOutputStream = new DataOutputStream(
					httpUrlConnection.getOutputStream());

			NewsLog.debug();

			// The part opener is two hyphens plus the boundary, followed by the part headers and a
			// blank CRLF line that separates those headers from the file bytes.
			dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + "\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"filename\";"
					+ " filename=\"" + fileName + "\"" + "\r\n");
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.flush();
			FileInputStream fileInputStream = null;

			// 上传文件
			NewsLog.debug();
			fileInputStream = new FileInputStream(file);
			try {
				// Copies the file in chunks of up to 1024 bytes, and read returning -1 at end of
				// file stops the loop.
				while ((count = fileInputStream.read(data, 0, MAX_SIZE)) > 0) {
					dataOutputStream.write(data, 0, count);
				}
			} finally {
				fileInputStream.close();
			}

			// This CRLF ends the part body, so the closing delimiter starts on its own line.
			dataOutputStream.writeBytes("\r\n");

			// 请求结束标志
			dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + "\r\n");
			dataOutputStream.flush();
			// Closing the output stream completes the request body before getInputStream waits for
			// the server's response.
			dataOutputStream.close();

			NewsLog.debug();
			// read the first line of the response
			dataInputStream = new DataInputStream(httpUrlConnection.getInputStream());

			String result = dataInputStream.readLine();
			if (result != null) {
				result = result.trim();
				// Tests the whole trimmed first line. "0" and "success 0" pass, "success" alone
				// fails, and "error 10" fails because it lacks "success".
				if (result.equals("0") || (result.contains("success") && result.contains("0"))) {
					b = true;
				}
			}
			NewsLog.debug();
			dataInputStream.close();
			// The finally block still runs after this return, closing the streams a second time
			// and disconnecting.
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dataOutputStream != null) {
					dataOutputStream.close();
				}
			} catch (Exception e) {
			}
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
				}
			} catch (Exception e) {
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}

		// Reached only after a caught exception. b is false here unless the exception came from
		// closing the input stream after a passing response.
		return b;
	}
}

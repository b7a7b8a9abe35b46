/*
 * Downloads one request over HTTP GET into a local file, retrying failed attempts and keeping the
 * request's database record and optional listener in step. start stores the request and listener,
 * then executeDownload resets per-run fields, marks the request started and calls downloadFile
 * once per attempt, pausing longer after each failure. downloadFile resumes from downloadedLength
 * with a Range header when allowed, writes through a RandomAccessFile and saves progress in steps,
 * returning a numeric result code and setting errorMessage. After the loop the file may be
 * MD5-checked, then the request gets its final status, is saved, is removed from the thread pool
 * and is reported to the listener as state 3.
 */
package com.cm.common.download.http;

import android.text.TextUtils;

import com.cm.common.download.DownloadRequest;
import com.cm.common.download.DownloadUtil;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public final class HttpDownload extends Download {

	private static final String TAG = "HttpDownload";

	/**
	 * 结果代码
	 */
	private int resultCode;

	/**
	 * 文件长度
	 */
	private int contentLength;

	/**
	 * 已下载的文件长度
	 */
	private volatile long downloadedLength;

	/**
	 * Last percentage reported to the listener; a new report is made only once progress rises more
	 * than 5 points past it or the download reaches contentLength. No shown code resets it between
	 * runs.
	 */
	private volatile int lastProgress;

	/**
	 * The request being processed; its status, counters and sizes are changed here and written
	 * back to the database after each change.
	 */
	private DownloadRequest request;

	/**
	 * 开始下载
	 * 
	 * @param request
	 *            下载请求
	 * @param listener
	 *            状态监听
	 */
	public final boolean start(DownloadRequest request, DownloadListener listener) {
		this.request = request;
		this.listener = listener;
		// Returns true only when the file was downloaded and, if required, passed the MD5 check;
		// returns false for an empty url or path, for any failure and for cancellation.
		return executeDownload(request.url, request.path);
	}

	/**
	 * 开始下载
	 * 
	 * @param url
	 *            下载url
	 * @param path
	 *            文件存放路径
	 */
	private boolean executeDownload(String url, String path) {
		// An empty url or path returns at once, without touching the database or calling the
		// listener.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
			return false;
		}

		// Per-run fields are cleared so a reused instance does not carry over the previous result
		// or error text.
		resultCode = 0;
		errorMessage = null;
		state = 0;
		this.url = url;
		this.path = path;
		try {
			File pathFile = new File(this.path);
			// retryCount is reset here, so each start gets the full number of attempts computed
			// below.
			request.retryCount = 0;
			// 如果数据库记载有下载进度，但文件不存在，重置进度
			if (request.downloadSize > 0 && !pathFile.exists()) {
				request.downloadSize = 0;
			}
			// 如果路径已存在，但又是一个目录，删除它
			if (pathFile.exists() && pathFile.isDirectory()) {
				pathFile.delete();
			}
			// downloadedLength seeds the resume offset used by downloadFile; it is 0 when no
			// progress was saved or the saved progress was dropped above.
			downloadedLength = request.downloadSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			new StringBuilder("download :  ThreadPool size : ")
					.append(DownloadUtil.getInstance().getThreadPool().requests.size())
					.append("  ").append(request.path);
			// Before the first attempt the request is marked status 2 with code 1000, saved, and
			// the listener gets state 1.
			request.errorCode = 1000;
			request.status = 2;
			DownloadUtil.getInstance().getDatabase().updateRequest(request);
			notifyListener(1, request, 1000);

			// Attempts are the remaining retries plus one, e.g. retryTotal 3 with retryCount 0
			// gives 4 attempts.
			int retryCount = request.downloadInfo.retryTotal - request.retryCount + 1;
			// 失败重试
			for (int i = 0; i < retryCount; i++) {
				// A status of 3 set elsewhere between attempts stops the loop with 1002, which
				// skips the failure report below.
				if (request.status == 3) {
					resultCode = 1002;

					break;
				}
				new StringBuilder("download : ").append(i)
						.append(" retry : ").append(request.retryCount)
						.append("  TotalSize : ").append(request.totalSize)
						.append("  DownloadSize : ").append(request.downloadSize)
						.append("   ").append(url);
				// 开始下载
				resultCode = downloadFile(url, path);
				// errorCode follows the latest attempt, so the record saved later holds the most
				// recent outcome.
				request.errorCode = resultCode;
				if (1000 == resultCode) {
					new StringBuilder("success : ").append(i).append("   ")
							.append(request.downloadInfo.outputDir).append("   ").append(url);
					break;
				}
				// No pause or retry count is added after the final attempt.
				if (i >= retryCount - 1) {
					break;
				}
				try {
					// The pause grows linearly: 1 s after the first failure, 2 s after the second,
					// and so on.
					Thread.sleep((i + 1) * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Each retry is counted and saved, so the record shows how many retries were used.
				request.retryCount = request.retryCount + 1;
				DownloadUtil.getInstance().getDatabase().updateRequest(request);
			}
			// 完成下载
			if (1000 == resultCode) {
				// 如果是开启文件校验，并且校验失败，删除文件
				if (request.downloadInfo.checkMd5
						&& !TextUtils.isEmpty(request.downloadInfo.outputDir)
						&& !FileUtils.verifyFile(
								path, DownloadUtil.extractMd5FromUrl(url))) {
					// A failed MD5 check, done only when checkMd5 is set and outputDir is
					// non-empty, turns success into 1018, marks status 5 and deletes both the
					// outputDir path and the downloaded file before reporting state 3.
					resultCode = 1018;
					request.status = 5;
					DownloadUtil.getInstance().getThreadPool().dequeue(request);
					DownloadUtil.getInstance().getDatabase().updateRequest(request);
					try {
						File resFile = new File(request.downloadInfo.outputDir);
						File pathFile = new File(path);
						FileUtils.deleteFile(resFile);
						FileUtils.deleteFile(pathFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
					notifyListener(3, request, resultCode);
					return false;
				}
				// Status 4 marks the request done; it is dequeued and saved before the listener
				// hears state 3.
				request.status = 4;
				DownloadUtil.getInstance().getThreadPool().dequeue(request);
				// 校验成功，或没有校验，都视为下载成功
				DownloadUtil.getInstance().getDatabase().updateRequest(request);
				errorMessage = "SUCCESS";
				notifyListener(3, request, resultCode);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An unexpected exception anywhere in the flow, including database or pool calls, ends
			// the run with 1017.
			resultCode = 1017;
			errorMessage = "Exception[" + e.getMessage() + "]";
		}
		// Cancellation (1002) only saves the record; every other failure sets status 5, saves it
		// and sends a 2010 report with url, path, resume flag, offset and result code.
		if (resultCode == 1002) {
			DownloadUtil.getInstance().getDatabase().updateRequest(request);
		} else {
			request.status = 5;
			DownloadUtil.getInstance().getDatabase().updateRequest(request);

			// 下载失败，记录日志
			ApplicationDelegate.report(2010,
					0,
					"Download error :  url " + url + " path " + path
							+ " isServerDownloadResuming "
							+ ApplicationDelegate.isServerDownloadResuming()
							+ " downLength " + downloadedLength + " mErrorCode "
							+ resultCode);
		}
		// Failures and cancellations are both dequeued and reported as state 3 with their result
		// code.
		DownloadUtil.getInstance().getThreadPool().dequeue(request);
		notifyListener(3, request, resultCode);
		return false;
	}

	/**
	 * The listener is optional; with none set, state changes show only in the database record.
	 */
	private void notifyListener(int state, DownloadRequest request, int resultCode) {
		if (listener != null) {
			listener.onStateChanged(state, request, resultCode);
		}
	}

	/**
	 * 从URL下载文件<br>
	 * 
	 * @param url
	 *            下载地址
	 * @param path
	 *            文件路径
	 * @return 返回执行结果，1000 表示下载成功
	 */
	private int downloadFile(String url, String path) {
		HttpURLConnection connection = null;
		// 标记位，服务器端支持断点续传
		boolean isDownloadResuming = downloadedLength > 0 && request.downloadInfo.resumable && ApplicationDelegate.isServerDownloadResuming();
		InputStream inputStream = null;
		RandomAccessFile outputStream = null;
		try {
			// 特殊字符转换
			if (url != null) {
				// Only spaces are escaped; other characters reach URL as given.
				if (url.contains(" ")) {
					url = url.replaceAll(" ", "%20");
				}
			}
			new StringBuilder("isDownloadResuming \uff1a ").append(isDownloadResuming)
					.append("  downLength : ").append(downloadedLength);

			URL urlConnection = new URL(url);
			connection = (HttpURLConnection) urlConnection.openConnection();
			// 55 s connect and read timeouts; a stall longer than that ends the attempt with 1019.
			connection.setConnectTimeout(55000);
			connection.setReadTimeout(55000);
			connection.setRequestMethod("GET");

			// 已下载的进行断点续传
			if (isDownloadResuming) {
				// Range asks for the bytes from the saved offset onward, e.g. offset 4096 sends
				// "bytes=4096-".
				connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
			}
			connection.connect();
			int responseCode = connection.getResponseCode();

			// HTTP errors map to 2000 plus the status, e.g. 404 gives 2404, so they never equal
			// 1000 and executeDownload retries them.
			if (responseCode >= 400) {
				errorMessage = "HttpResponseCode(" + responseCode + ")";
				return 2000 + responseCode;
			}
			// 服务器未返回 206 时，从头开始写入
			if (isDownloadResuming && responseCode != HttpURLConnection.HTTP_PARTIAL) {
				// A server that ignores Range sends the whole body with another status such as
				// 200, so writing restarts at offset 0 instead of appending.
				isDownloadResuming = false;
			}
			if (!isDownloadResuming) {
				downloadedLength = 0;
			}
			// With a Range request this is the remaining length, so the bytes already written are
			// added to give the full size.
			contentLength = connection.getContentLength();
			if (contentLength > 0 && isDownloadResuming) {
				contentLength += (int) downloadedLength;
			}
			if (contentLength > 0) {
				request.totalSize = contentLength;
				DownloadUtil.getInstance().getDatabase().updateRequest(request);
			}
			inputStream = connection.getInputStream();
			// Mode "rwd" makes each write of file content reach the storage device before the call
			// returns.
			outputStream = new RandomAccessFile(new File(path), "rwd");
			// On resume, writes continue after the saved bytes; on a fresh start setLength(0)
			// drops any old content first.
			if (isDownloadResuming) {
				outputStream.seek(downloadedLength);
			} else {
				outputStream.setLength(0);
			}

			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			// The loop ends when read returns -1 at end of stream, and the attempt then returns
			// 1000.
			while ((bytesRead = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
				// 取消下载
				if (request.status == 3) {
					// The chunk just written is not added to downloadedLength or saved, so a later
					// resume starts from the last saved downloadSize.
					return 1002;
				}
				// 进度通知
				downloadedLength += bytesRead;
				long totalLength = contentLength;
				long doneLength = downloadedLength;
				int currentProgress = 0;
				if (totalLength != 0) {
					// The percentage is rounded down, e.g. 3,000 of 10,000 bytes gives 30;
					// clamping keeps it within 0 to 100.
					currentProgress = (int) (((float) doneLength / (float) totalLength) * 100);
					currentProgress = Math.max(currentProgress, 0);
					currentProgress = Math.min(currentProgress, 100);
				}
				// From lastProgress 0 the first report comes at 6%; with an unknown length of -1
				// the percentage clamps to 0, so no progress is saved or reported.
				if (currentProgress - lastProgress > 5 || contentLength == downloadedLength) {
					lastProgress = currentProgress;
					// downloadSize is the resume point for a later start, so it advances only at
					// these reports.
					request.downloadSize = downloadedLength;
					DownloadUtil.getInstance().getDatabase().updateRequest(request);
					notifyListener(2, request, 0);
				}
			}
			return 1000;
		} catch (UnknownHostException e) {
			errorMessage = "UnknownHostException[" + e.getMessage() + "]";
			// Each exception type gets its own code and errorMessage text; none is 1000, so
			// executeDownload retries them all.
			return 1011;
		} catch (SocketTimeoutException e) {
			errorMessage = "SocketTimeoutException[" + e.getMessage() + "]";
			return 1019;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errorMessage = "FileNotFoundException[" + e.getMessage() + "]";
			// Caught before IOException, which it extends; opening the target file with
			// RandomAccessFile can throw it.
			return 1018;
		} catch (IOException e) {
			errorMessage = "IOException[" + e.getMessage() + "]";
			return 1020;
		} catch (Exception e) {
			errorMessage = "NetworkException[" + e.getMessage() + "]";
			// Exceptions outside the IOException family map to 1010.
			return 1010;
		} finally {
			// Streams and connection are released on every exit, including the early 2000-range
			// and cancel returns; close failures are only printed.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}

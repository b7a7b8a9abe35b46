/*
 * Runs four worker threads from a single shared instance; they take HTTP messages from a shared
 * queue, send each with HttpURLConnection and report every stage to the message's listener. submit
 * passes a message through the optional interceptor, then enqueue gives it an id, adds it under
 * lock and wakes a waiting worker. Workers share the static counters availableWorkers, avgWorkTime
 * and throttled. When the queue is suspended and not all workers are idle, a worker sleeps for a
 * delay derived from the average work time before it polls. performRequest follows redirects and
 * delivers 200/206/304 responses as a stream, text or bytes; shouldRetry decides whether the
 * worker repeats a failed attempt; execute runs one request on the caller's thread.
 */
package com.cm.common.http1;

import android.text.TextUtils;

import com.cm.common.http.DefaultHttpQueue;
import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cm.common.http.HttpQueue;
import com.cm.common.http.MsgIdGenerator;
import com.cm.common.http.RespErrCodeException;
import com.cm.common.http.URI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HttpProtocol_1x_Manager
 * 
 * http协议层管理器
 * 
 */
public class HttpProtocol_1x_Manager {
	private static final String TAG = "HttpProtocol_1x_Manager";
	/**
	 * 对http管理器的封装的接口
	 * 
	 */
	public interface HttpManagerMessageWrapperListener {
		/**
		 * performRequest returns without sending anything when this reports zero, and the worker
		 * then treats the request as a success.
		 */
		public abstract int getActiveCount();
	}

	public static boolean enabled = true;

	public static HttpManagerMessageWrapperListener messageWrapperListener;

	// 已加入队列的请求计数器
	public static int queuedMsgCount = 0;

	/**
	 * Sets both the number of threads and the throttle arithmetic: the divisors 14, 12 and 10 in
	 * run are this value plus 10, 8 and 6.
	 */
	private static final int MAX_WORKER_NUM = 4;

	/**
	 * Count of idle workers: decremented under lock at poll, and incremented again on every exit
	 * path that handles a polled message.
	 */
	private static AtomicInteger availableWorkers = new AtomicInteger(
			MAX_WORKER_NUM);

	/**
	 * Moving average of handling time in ms, starting at 800; run keeps it at 100 or above.
	 */
	private static AtomicInteger avgWorkTime = new AtomicInteger(800);

	/**
	 * While true, every worker that checks the queue waits even if messages are queued. Clearing
	 * it sends no notify, so waiters resume on the next notify from enqueue or from a poll.
	 */
	private static AtomicBoolean throttled = new AtomicBoolean(false);

	/**
	 * Workers leave their loop when this is false, and return at once after any wait.
	 */
	private boolean running = true;

	public Worker[] workers = new Worker[MAX_WORKER_NUM];

	public HttpManager.HttpMsgInterceptor interceptor = null;

	public boolean interceptEnabled = true;

	/**
	 * volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile HttpProtocol_1x_Manager instance = null;

	public HttpQueue queue = new DefaultHttpQueue();

	/**
	 * Monitor for queue access and for the wait/notify handshake between enqueue and the workers.
	 */
	public Object lock = new Object();

	/**
	 * Each thread loops: under lock it either takes a message or claims a throttle slot, then does
	 * the slow work outside the lock.
	 */
	public final class Worker extends Thread {

		/**
		 * Set at poll and cleared when handling ends; getCurrentMsg reads it from other threads
		 * without locking.
		 */
		private HttpMsg currentMsg = null;

		private HttpMsg.HttpMsgListener currentListener = null;

		public static final HttpMsg getCurrentMsg(Worker worker) {
			return worker.currentMsg;
		}

		@Override
		public final void run() {
			// 上一轮是否已限流等待过，是则本轮直接取消息
			boolean throttlePermission = false;
			while (HttpProtocol_1x_Manager.this.running) {
				HttpMsg msg = null;
				// Stays 1 unless this round throttles.
				int allowedCount = 1;

				synchronized (HttpProtocol_1x_Manager.this.lock) {
					// The check repeats after every wake because another worker may already have
					// taken the message, or throttling may still be on.
					while (true) {
						if ((HttpProtocol_1x_Manager.this.queue.isEmpty())
								|| (throttled.get())) {
							try {
								// Releases the lock until a notify from enqueue or from a worker
								// that has just polled.
								HttpProtocol_1x_Manager.this.lock.wait();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (!HttpProtocol_1x_Manager.this.running)
								return;
							continue;
						}

						int workNum = availableWorkers.get();

						// Polls if this worker slept last round, all four workers are idle, or the
						// queue is not suspended. Example: suspended queue with 2 idle workers
						// goes to the throttle branch.
						if ((throttlePermission)
								|| (workNum > (MAX_WORKER_NUM - 1))
								|| (!HttpProtocol_1x_Manager.this.queue
										.isSuspended())) {
							msg = HttpProtocol_1x_Manager.this.queue.poll();
							this.currentMsg = msg;
							availableWorkers.decrementAndGet();
							throttlePermission = false;

							// Nothing is left to hand on, so no other worker is woken.
							if (HttpProtocol_1x_Manager.this.queue.isEmpty()) {
								break;
							}

							// Passes the wake-up on, because enqueue's notify wakes only one
							// waiter while several messages may be queued.
							HttpProtocol_1x_Manager.this.lock.notify();
							break;
						}

						// Fewer idle workers give a longer sleep: with avgWorkTime 800, 3 idle
						// gives 800/14 = 57 ms, 2 idle gives 800/12 = 66 ms, and fewer gives
						// 800/10 = 80 ms.
						if (workNum == (MAX_WORKER_NUM - 1))
							allowedCount = avgWorkTime.get()
									/ (MAX_WORKER_NUM + 10);
						else if (workNum == MAX_WORKER_NUM - 2)
							allowedCount = avgWorkTime.get()
									/ (MAX_WORKER_NUM + 8);
						else {
							allowedCount = avgWorkTime.get()
									/ (MAX_WORKER_NUM + 6);
						}

						// Next round this worker polls without checking suspension again.
						throttlePermission = true;

						new StringBuilder("wait: ").append(allowedCount)
								.append("  workNum: ").append(workNum);
						// Holds the other workers in wait while this one sleeps.
						throttled.set(true);
						break;
					}

				}

				if (throttlePermission) {
					try {
						// Capped at 500 ms, with a 10 ms floor when the integer division yields 0.
						int tempSleepTime = Math.min(allowedCount, 500);
						if (tempSleepTime <= 0){
							tempSleepTime = 10;
						}
						Thread.sleep(tempSleepTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Lets other workers take messages again.
					throttled.set(false);

				} else if (null != msg) {
					long mcStamp = System.currentTimeMillis();
					boolean succ = false;
					try {
						// A false result drops the message without any listener callback and
						// returns the slot.
						if (!msg.beforeRequestStart()) {
							this.currentMsg = null;
							availableWorkers.incrementAndGet();
							continue;
						}
					} catch (Exception e) {
						HttpMsg.HttpMsgListener listener = msg.getListener();
						if (null != listener)
							listener.onPrepareError(e);
						// A message that fails preparation gets onPrepareError only; onStart and
						// onFinish are never called for it, and the worker slot taken at poll time
						// is returned on this path.
						this.currentMsg = null;
						availableWorkers.incrementAndGet();
						continue;
					}
					this.currentListener = msg.getListener();

					// notify the request start
					if (this.currentListener != null) {
						this.currentListener.onStart();
					}
					Exception exception = null;
					// Each failure that shouldRetry accepts calls msg.retry() and onRetry, then
					// tries again.
					while (msg.getRealRetryExecuteCount() <= msg.getRetry()) {
						try {
							performRequest(msg);
							succ = true;
							break;
						} catch (Exception e) {
							exception = e;
							if (!shouldRetry(exception)) {
								break;
							}
							new StringBuilder("retry:")
									.append(msg.getRetry()).append(" msg:")
									.append(msg.getUrl()).append(" time:")
									.append(msg.getRealRetryExecuteCount());
							msg.retry();
							if (null != this.currentListener) {
								this.currentListener.onRetry(
										msg.getRealRetryExecuteCount(),
										msg.getRetry());
							}
						}
					}
					// Called after the loop on both success and failure, before onTimeout or
					// onError.
					if (null != this.currentListener)
						this.currentListener.onFinish();

					if (!succ)
						if (null != this.currentListener) {
							// If the loop body never ran, succ is false and exception null, so
							// onError receives null.
							if ((null != exception)
									&& ((exception instanceof SocketTimeoutException)))
								this.currentListener.onTimeout(exception);
							else
								this.currentListener.onError(exception);
						}
					this.currentMsg = null;
					this.currentListener = null;
					msg = null;
					// The slot is freed before the average is updated.
					int tempNum = availableWorkers.incrementAndGet();

					// The elapsed time includes all retries and is capped at 1200 ms. Example:
					// average 800 and sample 1200 give (2400 + 1200) / 4 = 900; average 120 and
					// sample 40 give (360 + 40) / 4 = 100.
					int tempWorkTime = Math.min(1200,
							(int) (System.currentTimeMillis() - mcStamp));
					int newAvgWorkTime = (avgWorkTime.get() * 3 + tempWorkTime) / 4;
					if (newAvgWorkTime <= 100)
						newAvgWorkTime = 100;
					avgWorkTime.set(newAvgWorkTime);
					new StringBuilder("incrementAndGet: ").append(tempNum)
							.append(" workTime: ").append(tempWorkTime);
				}
			}
		}
	}

	/**
	 * All four threads start here, so the first getInstance call spawns them.
	 */
	private HttpProtocol_1x_Manager() {
		for (int i = 0; i < this.workers.length; i++) {
			this.workers[i] = new Worker();
			this.workers[i].start();
		}
	}

	public static HttpProtocol_1x_Manager getInstance() {
		if (instance == null) {
			synchronized (HttpProtocol_1x_Manager.class) {
				if (instance == null)
					instance = new HttpProtocol_1x_Manager();
			}
		}
		return instance;
	}

	/**
	 * Returns 0 when the interceptor blocks the message, otherwise the id produced by enqueue.
	 */
	public final int submit(HttpMsg msg) {
		boolean blocked = false;
		if (this.interceptor != null) {
			blocked = this.interceptor.intercept(msg);
		}
		return blocked ? 0 : enqueue(msg);
	}

	private int enqueue(HttpMsg msg) {
		// This counter is guarded by the class monitor, not by lock, and is only incremented here.
		synchronized (HttpProtocol_1x_Manager.class) {
			queuedMsgCount++;
		}
		// Called before the id is set.
		msg.onMsgAddToQueue();
		synchronized (this.lock) {
			// Id assignment and add happen under the same lock that workers poll under, so a
			// worker never sees a queued message without its id.
			int messageId = MsgIdGenerator.next();
			msg.setId(messageId);
			this.queue.add(messageId, msg);
			this.lock.notify();
			return messageId;
		}
	}

	/**
	 * Delegates both checks to the platform's default X509 trust manager, which is looked up again
	 * on every call.
	 */
	public static final class MyTrustManager implements X509TrustManager {
		@Override
		public final void checkClientTrusted(X509Certificate[] chain,
				String authType) throws CertificateException {
			// 交给系统默认的信任管理器校验客户端证书
			defaultTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public final void checkServerTrusted(X509Certificate[] chain,
				String authType) throws CertificateException {
			// 交给系统默认的信任管理器校验服务端证书
			defaultTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public final X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		/**
		 * A null KeyStore makes the factory use the system trust store; the first X509TrustManager
		 * found is returned, and GeneralSecurityException is wrapped in CertificateException.
		 */
		private static X509TrustManager defaultTrustManager()
				throws CertificateException {
			try {
				TrustManagerFactory factory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager");
		}

	}

	/**
	 * 用于同步执行任务
	 * 
	 * @param msg
	 * @throws Exception
	 */

	public static void execute(HttpMsg msg) throws Exception {
		// No queue, worker accounting, retries, onStart or onFinish here; exceptions reach the
		// caller.
		performRequest(msg);
	}

	/**
	 * 执行请求
	 * 
	 * @param msg
	 * @throws Exception
	 */
	private static void performRequest(HttpMsg msg) throws Exception {

		InputStream is = null;
		HttpURLConnection conn = null;
		OutputStream os = null;

		// Number of redirects followed so far.
		int completedCount = 0;

		HttpMsg.HttpMsgListener listener = msg.getListener();
		if (null != messageWrapperListener) {
			int count = messageWrapperListener.getActiveCount();
			if (0 == count){
				return;
			}
		}
		try {
			// Each pass opens a fresh connection; only a followed redirect starts another pass.
			while (true) {
				conn = openConnection2(msg);
				// Every cancellation check returns normally with no further callbacks, which the
				// worker counts as success.
				if (msg.isCanceled()) {
					return;
				}
				if (null != listener)
					listener.onBeforeConnect();
				// For POST and PUT, getOutputStream connects implicitly, so onConnected fires
				// after it; other methods connect explicitly.
				if ((msg.getMethod() == HttpMsg.Method.POST)
						|| (msg.getMethod() == HttpMsg.Method.PUT)) {
					os = conn.getOutputStream();
					if (null != listener) {
						listener.onConnected();
						listener.onAfterConnect();
						listener.onBeforeSend();
					}
					writeBody(os, msg);
					if (null != listener)
						listener.onAfterSend();
				} else {
					conn.connect();
					if (null != listener) {
						listener.onConnected();
						listener.onAfterConnect();
					}
				}
				if (msg.isCanceled()) {
					return;
				}
				if (null != listener) {
					listener.onRequestSent();
					listener.onBeforeReceive();
				}
				int code = conn.getResponseCode();
				if (null != listener)
					listener.onReceive();
				if (msg.isCanceled())
					return;
				// Up to 5 redirects are followed; a sixth 301/302 misses this branch and is thrown
				// as RespErrCodeException.
				if (((code == 302) || (code == 301)) && completedCount < 5) {
					String url = conn.getHeaderField("Location");
					if (null != url){
						// 跟随重定向前释放当前连接
						try {
							if (null != os) {
								os.close();
							}
							conn.disconnect();
						} catch (Exception e) {
							// 忽略释放失败
						}
						// Location is resolved against the last redirect URL, or the original URL
						// on the first hop; openConnection2 then prefers it.
						msg.setRedirectUrl(URI.resolveUrl(url, URI.getSchemeCode(url), msg.getRedirectUrl() == null ? msg.getUrl() : msg.getRedirectUrl()));
					}else{
						throw new RespErrCodeException(code,"Redirect failed!");
					}
					completedCount++;
					if(msg.isCanceled())
						return;
				}else if ((code == 200) || (code == 206) || (code == 304)) {

					// Index 0 of HttpURLConnection holds the status line, whose key is null, so
					// starting there would end the loop at once. For a repeated header name, the
					// map keeps the single value getHeaderField returns.
					int headerIndex = 1;

					// 提取头信息
					HashMap<String, String> headers = new HashMap<String, String>();
					while (true) {
						String headerName = conn.getHeaderFieldKey(headerIndex);
						headerIndex++;
						if (null == headerName) {
							break;
						}
						String value = conn.getHeaderField(headerName);
						headers.put(headerName, value);
					}
					// -1 when the server sends no length.
					int length = conn.getContentLength();
					is = conn.getInputStream();
					if (null != listener)
						listener.onAfterReceive();
					// A STREAM response hands over the open stream, which the finally block closes
					// once the callback returns. With no listener, a STREAM body is read and then
					// discarded.
					if ((null != listener)
							&& (msg.getType() == HttpMsg.ResponseType.STREAM)) {
						if (msg.isCanceled()) {
							return;
						}
						listener.onStreamResponse(code, headers, length, is);
						break;
					} else {
						// A 304 has no body, so reading is skipped.
						if (code != HttpURLConnection.HTTP_NOT_MODIFIED) {
							ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
							byte[] ebbuff = new byte[1024];
							int readBytes = 0;
							while (true) {
								readBytes = is.read(ebbuff);
								if (readBytes < 0) {
									break;
								}
								if (msg.isCanceled()) {
									return;
								}
								byteBuffer.write(ebbuff, 0, readBytes);
							}

							byteBuffer.flush();
							byte[] data = byteBuffer.toByteArray();
							int dataLength = data.length;

							if (msg.getType() == HttpMsg.ResponseType.TEXT) {
								// The charset comes from Content-Type, defaulting to UTF-8. An
								// unknown name makes new String throw
								// UnsupportedEncodingException, an IOException that shouldRetry
								// accepts.
								String encoding = "UTF-8";
								if (null != conn.getContentType()) {
									encoding = parseCharset(conn
											.getContentType());
								}
								String text = new String(data, encoding);
								if (msg.isCanceled()) {
									return;
								}
								if (null != listener)
									listener.onResponse(code, headers, dataLength,
											text);
								break;
							} else if (msg.getType() == HttpMsg.ResponseType.BINARY) {
								if (msg.isCanceled()) {
									return;
								}
								if (null != listener)
									listener.onBytesResponse(code, headers, dataLength,
											data);
								break;
							} else {
								break;
							}
						}
						// 304时，未取消则按异常处理
						if (!msg.isCanceled()) {
							throw new RespErrCodeException(code, null);
						}
						break;

					}
				} else {
					// Example: a 404 is thrown here, and shouldRetry accepts it because the code
					// is at least 400.
					throw new RespErrCodeException(code, null);
				}
			}
		} catch (Exception e) {
			// Rethrown after logging; the finally block still closes the streams and the
			// connection.
			e.printStackTrace();
			throw e;
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != conn)
				conn.disconnect();
		}
		return;
	}

	/**
	 * 判断请求失败后是否需要重试
	 */
	static boolean shouldRetry(Exception e) {
		// Outcomes: SocketTimeoutException false; RespErrCodeException with code 400 or more true;
		// ProtocolException false; any other InterruptedIOException false, since timeouts were
		// excluded above; SSLHandshakeException caused by CertificateException false;
		// SSLPeerUnverifiedException false; any other IOException true; everything else false.
		if (!(e instanceof SocketTimeoutException)) {
			if ((e instanceof RespErrCodeException)
					&& (((RespErrCodeException) e).code >= 400)) {
				return true;
			}
			if (e instanceof IOException) {
				IOException ioException = (IOException) e;
				if (!(ioException instanceof ProtocolException)) {
					if (ioException instanceof InterruptedIOException) {
						return ioException instanceof SocketTimeoutException;
					}
					if (((!(ioException instanceof SSLHandshakeException)) || (!(ioException
							.getCause() instanceof CertificateException)))
							&& (!(ioException instanceof SSLPeerUnverifiedException))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取编码
	 */
	private static String parseCharset(String ct) {
		// Example: "text/html; charset=ISO-8859-1" splits into "text/html" and "
		// charset=ISO-8859-1", giving "ISO-8859-1". A bare "charset=" splits to one part and is
		// skipped; quotes around a value are kept.
		String charset = "UTF-8";
		if (ct != null) {
			String[] tokens = ct.split(";");
			if ((tokens != null) && (tokens.length > 0)) {
				for (String token : tokens) {
					if ((token.contains("charset")) && (token.contains("="))) {
						String[] kv = token.split("=");
						if ((kv != null) && (kv.length > 1)) {
							if ((kv[1] == null) || (kv[1].trim().equals(""))) {
								return "UTF-8";
							} else {
								return kv[1].trim();
							}
						}
					}
				}
			}
		}
		return charset;
	}

	private static HttpURLConnection openConnection2(HttpMsg msg)
			throws MalformedURLException, IOException {
		// A redirect target, once set, is used instead of the original URL.
		String url = msg.getRedirectUrl();
		if (TextUtils.isEmpty(url)) {
			url = msg.getUrl();
		}
		
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();

		HttpMsg.Method method = msg.getMethod();

		conn.setRequestMethod(method.name());

		if ((HttpMsg.Method.POST.equals(method))
				|| (HttpMsg.Method.PUT.equals(method))) {
			conn.setDoOutput(true);
		}
		conn.setDoInput(true);

		// 20 s each for connecting and reading; a timeout becomes SocketTimeoutException, which is
		// not retried and is reported through onTimeout.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);

		Map<String, String> headers = msg.getHeaders();
		if ((headers != null) && (!headers.isEmpty())) {
			for (Map.Entry<String, String> headerItem : headers.entrySet()) {
				conn.setRequestProperty((String) headerItem.getKey(),
						(String) headerItem.getValue());
			}
		}
		return conn;
	}

	private static void writeBody(OutputStream os, HttpMsg msg)
			throws UnsupportedEncodingException, IOException {
		// Non-multipart messages with non-empty text send it as UTF-8; otherwise binary data is
		// sent if present, and an empty body sends nothing.
		if ((false == msg.isMultipartMode())
				&& (msg.getReqTextData() != null)
				&& (msg.getReqTextData().length() > 0)) {
			byte[] bytes = msg.getReqTextData().getBytes("UTF-8");
			os.write(bytes);
			return;
		}
		if ((msg.getReqBinaryData() == null)
				|| (msg.getReqBinaryData().length <= 0))
			return;
		os.write(msg.getReqBinaryData());
	}

	/**
	 * The interceptor field is typed as HttpManager.HttpMsgInterceptor, not this nested interface.
	 */
	public static abstract interface HttpMsgInterceptor {
	}

}

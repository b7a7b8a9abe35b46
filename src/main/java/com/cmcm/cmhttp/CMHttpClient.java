/*
 * Runs HTTP GET and POST requests asynchronously through a lazily created singleton. Each execute
 * call validates the request and hands it to requestPool along with an executor. That executor
 * stamps the start time, prepares and performs the request on a fresh CMHttpConnection, and
 * disconnects. It then reports to the listener through notifyFailure or notifySuccess, which set
 * the finish time and recycle the response after the callback.
 */
package com.cmcm.cmhttp;

public class CMHttpClient {
    private static volatile CMHttpClient instance = null;
    /**
     * The three pools are built with the instance; both execute methods submit only to
     * requestPool.
     */
    private CMHttpThreadPool cachedPool = new CMHttpThreadPool(0);
    private CMHttpThreadPool workerPool = new CMHttpThreadPool(2);
    private CMHttpThreadPool requestPool = new CMHttpThreadPool(2);

    /**
     * Callbacks are invoked from inside the pool executor, and recycle() is called on the response
     * as soon as they return.
     */
    public interface CMHttpEventListener {
        void onCMHttpEventSuccessed(final CMHttpRequest cmRequest, final CMHttpResponse cmResponse);
        void onCMHttpEventFailed(final CMHttpRequest cmRequest, final CMHttpResponse cmResponse);
    }

    /**
     * Double-checked locking on a volatile field; a thread sees the reference only after
     * construction completes.
     */
    public static CMHttpClient getInstance() {
        if (instance==null) {
            synchronized (CMHttpClient.class) {
                if (instance==null) {
                    instance = new CMHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 for an invalid request, -2 when requestPool refuses the task and 0 once it is
     * accepted. The outcome of the request itself arrives only through the listener.
     */
    public final int executeGet(final CMHttpRequest request, final CMHttpResponse response, final CMHttpEventListener listener) {
        if (request.isInvalid()) {
            return -1;
        }

        if (!requestPool.execute(request, response, new CMHttpThreadPool.CMHttpThreadTaskExecutor() {
            @Override
            public final void execute(final CMHttpThreadPool.CMHttpThreadTask task) {
                // A null task, or one without a request, ends silently: the listener is never
                // called and no connection is opened.
                if (task != null) {
                    task.listener = listener;

                    if (task.request==null) {
                        return;
                    }

                    if (task.response == null) {
                        // A missing response is created here so the notify methods always have one
                        // to fill and recycle.
                        task.response = new CMHttpResponse();
                    }

                    // Set before prepareRequest, so the interval to finishTime includes connection
                    // setup as well as the transfer.
                    task.request.startTime = System.currentTimeMillis();
                    CMHttpConnection connection = new CMHttpConnection();

                    int result = connection.prepareRequest(task.request);
                    // Any nonzero result is passed to the listener as errorCode, with a message
                    // naming the failed stage.
                    if (result!=0) {
                        connection.disconnect();
                        notifyFailure(task.listener, task.request, task.response, result, "CMHTTP CONNECTION INITIALIZE GET ERROR");
                        return;
                    }

                    result = connection.performGet(task.request, task.response);
                    if (result!=0) {
                        connection.disconnect();
                        notifyFailure(task.listener, task.request, task.response, result, "CMHTTP CONNECTION PERFORM GET ERROR");
                        return;
                    }
                    // The connection is closed on every path before the listener is told.
                    connection.disconnect();
                    notifySuccess(task.listener, task.request, task.response);
                }
            }
        })) {
            return -2;
        }

        return 0;
    }

    public final int executePost(final CMHttpRequest request, final CMHttpEventListener listener) {
        if (request.isInvalid()) {
            return -1;
        }
        // Passes null for the response, which the executor replaces with a new CMHttpResponse when
        // the task has none.
        if (!requestPool.execute(request, null, new CMHttpThreadPool.CMHttpThreadTaskExecutor() {
            @Override
            public final void execute(final CMHttpThreadPool.CMHttpThreadTask task) {
                if (task != null) {
                    task.listener = listener;
                    if (task.request==null) {
                        return;
                    }
                    if (task.response == null) {
                        task.response = new CMHttpResponse();
                    }
                    task.request.startTime = System.currentTimeMillis();
                    CMHttpConnection connection = new CMHttpConnection();
                    int result = connection.prepareRequest(task.request);
                    if (result!=0) {
                        connection.disconnect();
                        notifyFailure(task.listener, task.request, task.response, result, "CMHTTP CONNECTION INITIALIZE POST ERROR");
                        return;
                    }
                    result = connection.performPost(task.request, task.response);
                    if (result!=0) {
                        connection.disconnect();
                        notifyFailure(task.listener, task.request, task.response, result, "CMHTTP CONNECTION PERFORM POST ERROR");
                        return;
                    }
                    connection.disconnect();
                    notifySuccess(task.listener, task.request, task.response);
                }
            }
        })) {
            return -2;
        }
        return 0;
    }
    private static void notifyFailure(final CMHttpEventListener listener, final CMHttpRequest request, final CMHttpResponse reponse, final int code, final String reason) {
        // Without a listener or request the response is only recycled; no finish time or error is
        // recorded.
        if (listener==null || request==null) {
            reponse.recycle();
            return;
        }
        reponse.finishTime = System.currentTimeMillis();
        reponse.errorCode = code;
        reponse.errorMessage = reason;
        listener.onCMHttpEventFailed(request, reponse);
        reponse.recycle();
    }
    private static void notifySuccess(final CMHttpEventListener listener, final CMHttpRequest request, final CMHttpResponse reponse) {
        if (listener==null || request==null) {
            reponse.recycle();
            return;
        }
        reponse.finishTime = System.currentTimeMillis();
        listener.onCMHttpEventSuccessed(request, reponse);
        reponse.recycle();
    }
}

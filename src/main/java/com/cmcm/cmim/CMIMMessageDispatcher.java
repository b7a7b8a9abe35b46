package com.cmcm.cmim;

import com.cmcm.cmtools.CMIMDebuger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * CMIM Message Dispatcher.
 *
 */
public final class CMIMMessageDispatcher {

    /**
     * Dispatcher Singleton Instance.
     */
    private static volatile CMIMMessageDispatcher instance = null;

    /**
     * Get instance of Dispatcher.
     */
    public static CMIMMessageDispatcher getInstance() {
        // Lazily creates the single dispatcher; the inner null check stops two racing callers from
        // both constructing one.
        if (instance == null) {
            synchronized (CMIMMessageDispatcher.class) {
                if (instance == null) {
                    instance = new CMIMMessageDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Dispatcher private constructor.
     *
     */
    private CMIMMessageDispatcher() {}

    /**
     * Checks whether the dispatcher state is 1 (thread started, loop not yet entered).
     *
     * @return true if state is 1.
     */
    final boolean isRunning() {
        // State values: 0 stopped, 1 thread started, 2 loop running, 3 stop requested.
        return 1 == state.get();
    }

    /**
     * Checks whether the dispatcher state is 2 (dispatch loop active).
     *
     * @return true if state is 2.
     */
    final boolean isStopping() {
        // A stop moves the state to 3, and the loop exits on its next check.
        return 2 == state.get();
    }

    /**
     * Gets all pending message count.
     *
     * @return queued count.
     */
    public final int getQueuedCount() {
        synchronized (this) {
            // Counts items already handed to the dispatch thread as well as those still waiting.
            return (pendingQueue.size() + 0) + readyQueue.size();
        }
    }

    /**
     * Start dispatching thread.
     *
     * @return ret code.
     *             0, succeeded.
     *             -2, already started.
     *             -3, try lock failed.
     */
    public final int startDispatch() {
        // Calling this again while running counts as success, and no lock is taken.
        if (isRunning() || isStopping()) {
            return 0;
        }
        synchronized (this) {
            // A thread object from an earlier start blocks a restart until a stop clears it.
            if (dispatchThread != null) {
                return -2;
            }
            // Only one caller can win the 0 to 1 transition, so at most one thread is started.
            if (!state.compareAndSet(0, 1)) {
                return -3;
            }
            CMIMCore.writeLogContent(true, "CMIM_DISPATCH_THREAD_STARTING");
            dispatchThread = new Thread(dispatchRunnable);
            dispatchThread.setName("CMIM_DISPATCH_THREAD");
            dispatchThread.start();
        }
        return 0;
    }

    /**
     * Stop dispathing thread.
     *
     * @param blockingTimeout      wait dispatching thread exits in milliseconds.
     *
     * @return ret code.
     *             0, succeeded.
     *             -1, failed.
     */
    public final int stopDispatch(int blockingTimeout) {
        synchronized (this) {
            if (dispatchThread == null) {
                return 0;
            }

            // Already stopped.
            if (state.compareAndSet(0, 0)) {
                dispatchThread = null;
                return 0;
            }

            // 1 or 2 -> 3
            if (state.compareAndSet(1, 3) || state.compareAndSet(2, 3)) {
                // Continue.
            } else {
                return 0;
            }
        }

        CMIMCore.writeLogContent(true, "CMIM_DISPATCH_THREAD_STOPING");

        // Block this thread for dispatching thread to exit.
        if (dispatchThread != null) {
            // Polls every 100 ms until the thread sets the state back to 0 or blockingTimeout
            // passes; a timeout of 0 still allows one sleep.
            final long startTimeMilliseconds = System.currentTimeMillis();
            do {
                final long currentTimeMilliseconds = System.currentTimeMillis();
                // Math.abs keeps a clock moved backwards from producing a negative elapsed time.
                final long timeoutMilliseconds = Math.abs(currentTimeMilliseconds - startTimeMilliseconds);
                if (timeoutMilliseconds > blockingTimeout) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } while (state.get() != 0);
        }

        // Thread is still alive (timeout case).
        if (state.get() != 0) {
            if (dispatchThread != null) {
                return -1;
            }
        }
        dispatchThread = null;

        return 0;
    }

    /**
     * Handle message and dispatch to listener.
     *
     * @param message        message payload.
     * @param param1         parameter 1.
     * @param param2         parameter 2.
     * @param param3         parameter 3.
     * @param listener       message listener.
     *
     * @return ret code.
     *             0, succeeded.
     *             -1, message is null.
     *             -2, listener is null.
     */
    final int dispatchMessage(final CMIMMsg message, int param1, int param2, int param3,
                              final CMIMBridger.CMIMReceiveMessageListener listener) {
        // ret holds the listener's result and is only logged; the method returns 0 whenever both
        // arguments are non-null.
        int ret = 0;
        int result = 0;

        // Checking params.
        if (message == null) {
            return -1;
        }
        if (listener == null) {
            return -2;
        }

        if (message.isType10()) {
            // Updates message state.
            result = CMIMDB.setReceiveMessageStateBySMsgID(3, message.smsgId, 4);

            // Subtype 101 goes to the debugger and never reaches the listener, for every type.
            if (101 != message.subType) {
                ret = listener.onCMIMReceiveMessageHandler(message, getQueuedCount(), param1, param2, param3);
            } else {
                // For debugger
                CMIMDebuger.handleMessage(message);
            }
        }
        else if (message.isType11()) {
            // Updates message state.
            result = CMIMDB.setReceiveMessageStateBySMsgID(2, message.smsgId, 4);

            if (101 != message.subType) {
                ret = listener.onCMIMReceiveMessageHandler(message, getQueuedCount(), param1, param2, param3);
            } else {
                // For debugger
                CMIMDebuger.handleMessage(message);
            }
        }
        else if (message.isType40()) {
            // Updates message state.
            result = CMIMDB.setReceiveMessageStateBySMsgID(4, message.smsgId, 4);

            // Type 40 handles 101 as debug, 100 as a log upload request and 0 through the
            // listener; other subtypes are only logged.
            if (101 == message.subType) {
                // For debugger
                CMIMDebuger.handleMessage(message);
            } else if (100 == message.subType) {
                // Updates log file settings.
                Map<String, String> map = CMIMJsonHelper.jsonToMap(message.getContent());
                if (map != null && map.size() > 0) {
                    // Gets file settings.
                    Map<String, String> mapFile = null;
                    Map<String, String> mapDir = null;
                    CMIMBridger.CMIMUploadLogFilterListener listenerLogFilter = CMIMBridger.mUploadLogFilterListener;
                    // Without a filter listener, uploadLogs receives null file and directory maps.
                    if (listenerLogFilter != null) {
                        // Both key spellings are accepted, "appArgs" first.
                        String appargs = map.get("appArgs");
                        if (appargs == null) {
                            appargs = map.get("appargs");
                        }

                        mapFile = listenerLogFilter.onCMIMUploadLogFilterFile(appargs);
                        mapDir = listenerLogFilter.onCMIMUploadLogFilterDirectory(appargs);
                    }
                    // Uploads log files.
                    CMIMBaseHelper.getInstance().uploadLogs(map, mapDir, mapFile);
                }
            } else if (message.subType == 0) {
                ret = listener.onCMIMReceiveMessageHandler(message, getQueuedCount(), param1, param2, param3);
            }
        } else if (message.isType20()) {
            if (101 != message.subType) {
                ret = listener.onCMIMReceiveMessageHandler(message, getQueuedCount(), param1, param2, param3);
            } else {
                // For debugger
                CMIMDebuger.handleMessage(message);
            }
        }

        // Logging.
        String log = "CMIM_DISPATCH_THREAD_HANDLE_MESSAGE RET("
                + ret + "," + result + ")"
                + " CMD(" + message.type + "," + message.subType + "," + message.getPayloadString() + ")"
                + " ID(" + message.msgId + "," + message.smsgId + "," + message.sendTime + ")"
                + " TIME(" + message.startTime + "," + message.endTime + ")"
                + " DBID(" + message.dbId + ")"
                + " ORIGIN(" + message.origin + ")"
                + " WAIT(" + getQueuedCount() + ")";
        CMIMCore.writeLogContent(true, log);

        return 0;
    }

    /**
     * Enqueue new work to be dispatched.
     *
     * @param data  data to be enqueued.
     *
     * @return ret code.
     *             0 enqueue succeeded.
     *             -2, dispatch thread is not created.
     *             -3, Dispatcher is not started.
     */
    final int enqueue(CMIMDispatcherData data) {
        int ret = 0;
        // Locks pendingQueue, the same monitor processQueue waits on, so notify can wake it.
        synchronized (pendingQueue) {
            // Request is ignored if service is stopped.
            if (dispatchThread == null) {
                ret = -2;
            } else if (1 != state.get() && 2 != state.get()) {
                ret = -3;
            } else {
                // Pending Queue size no limit.
                pendingQueue.add(data);
                // Wakes up the dispatch thread.
                pendingQueue.notify();
                ret = 0;
            }
        }

        return ret;
    }

    /**
     * Dispatches ready messages and moves pending ones to the ready queue.
     *
     * @return result code.
     */
    private int processQueue() {
        // Dispatch
        long startTimeMilliseconds = System.currentTimeMillis();
        do {
            final long currentTimeMilliseconds = System.currentTimeMillis();
            final long durangMilliseconds = Math.abs(currentTimeMilliseconds - startTimeMilliseconds);
            // Caps one dispatch pass at about 333 ms so pending items are moved over and the stop
            // state is checked regularly.
            if (durangMilliseconds > 333) {
                break;
            }

            if (readyQueue.isEmpty()) {
                break;
            }
            CMIMDispatcherData data = readyQueue.remove(0);
            if (data == null) {
                break;
            }

            // Dispatch message.
            try {
                dispatchMessage(data.message, data.param1, data.param2, data.param3, data.listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (true);

        // Handle pending.
        synchronized (pendingQueue) {
            // Request is ignored if service is stopped.
            if (dispatchThread != null) {

                // Waits for new pending data.
                if (pendingQueue.size() <= 0) {
                    try {
                        // Waits up to 167 ms for enqueue to notify, so an idle loop does not spin.
                        pendingQueue.wait(167);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if (pendingQueue.size() > 0) {
                    // Moves the whole batch at once, keeping arrival order, so enqueue holds the
                    // lock only briefly.
                    readyQueue.addAll(pendingQueue);
                    pendingQueue.clear();
                }
            }
        }

        return 0;
    }

    /**
     * Dispatch thread runnable.
     */
    private final Runnable dispatchRunnable = new Runnable() {
        /**
         * Runnable entity.
         */
        @Override
        public final void run() {

            // Fails if a stop already set state 3; the loop below then runs once and exits.
            state.compareAndSet(1, 2);

            long latestTimeMilliseconds = 0;
            long durationMilliseconds = 0;
            long waitMilliseconds = 0;

            do {
                // Initialize tracker for measuring work time.
                latestTimeMilliseconds = System.currentTimeMillis();

                // Process message queue.
                processQueue();

                // Calculate wait time.
                durationMilliseconds = Math.abs(System.currentTimeMillis() - latestTimeMilliseconds);
                // The longer a pass took, the shorter the pause: 3 ms of work sleeps 45 ms, 35 ms
                // sleeps 10 ms, 50 ms or more sleeps 5 ms.
                if (durationMilliseconds < 5L) {
                    waitMilliseconds = 45L;
                } else if (durationMilliseconds < 10L) {
                    waitMilliseconds = 40L;
                } else if (durationMilliseconds < 20L) {
                    waitMilliseconds = 30L;
                } else if (durationMilliseconds < 30L) {
                    waitMilliseconds = 20L;
                } else if (durationMilliseconds < 40L) {
                    waitMilliseconds = 10L;
                } else {
                    waitMilliseconds = 5L;
                }

                try {
                    Thread.sleep(waitMilliseconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } while (2 == state.get());

            // Sets Thread state to finished.
            state.set(0);
        }
    };

    /**
     * Dispatcher data.
     *
     */
    public static class CMIMDispatcherData {

        /**
         * One queued delivery: the message, three values passed through to the listener, and the
         * target listener.
         */
        public CMIMMsg message;
        public int param1;
        public int param2;
        public int param3;
        public CMIMBridger.CMIMReceiveMessageListener listener;
    }

    // Thread state;
    private AtomicInteger state = new AtomicInteger(0);

    // Dispatch thread object.
    private Thread dispatchThread = null;

    // Waiting queue for dispatching.
    private final List<CMIMDispatcherData> pendingQueue = new ArrayList<CMIMDispatcherData>();
    // Message queue temp list.
    private final List<CMIMDispatcherData> readyQueue = new ArrayList<CMIMDispatcherData>();
}

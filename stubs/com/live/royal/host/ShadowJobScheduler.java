/*
 * Stand-in for the system's job scheduler (android.app.JobSchedulerImpl), which under Robolectric
 * only records the jobs it is given: here the host runs them. As the system does, it creates the
 * job's service and starts the job through the service's job binder on the main thread; the job
 * takes its enqueued work items through its callback, and the job ends when none is left. Work
 * enqueued for a job that is running goes to that job.
 */
package com.live.royal.host;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobScheduler {
    private static final Map<Integer, ArrayDeque<JobWorkItem>> running = new HashMap<>();
    /** The application the running jobs belong to; a new one (the next test's) has none running. */
    private static Application owner;

    @Implementation
    protected int schedule(JobInfo job) {
        return enqueue(job, null);
    }

    @Implementation
    protected int enqueue(JobInfo job, JobWorkItem work) {
        if (ActivityThread.currentActivityThread() == null) {
            return JobScheduler.RESULT_FAILURE; // no device is running (a message left over after its test)
        }
        synchronized (running) {
            if (owner != ActivityThread.currentApplication()) {
                owner = ActivityThread.currentApplication();
                running.clear();
            }
            ArrayDeque<JobWorkItem> queue = running.get(job.getId());
            if (queue == null) {
                queue = new ArrayDeque<>();
                running.put(job.getId(), queue);
                new Handler(Looper.getMainLooper()).post(() -> start(job));
            }
            if (work != null) {
                queue.add(work);
            }
        }
        return JobScheduler.RESULT_SUCCESS;
    }

    private static void start(JobInfo job) {
        try {
            Service service = (Service) Class.forName("org.robolectric.Robolectric").getMethod("setupService", Class.class)
                    .invoke(null, Class.forName(job.getService().getClassName()));
            Binder callback = new Binder();
            callback.attachInterface((IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                    new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "dequeueWork":
                                return next(job.getId());
                            case "jobFinished":
                                synchronized (running) {
                                    running.remove(job.getId());
                                }
                                return null;
                            case "completeWork":
                                return true;
                            case "asBinder":
                                return callback;
                            default:
                                return null;
                        }
                    }), IJobCallback.class.getName());
            JobParameters params = new JobParameters(callback, null, job.getId(), job.getExtras(),
                    job.getTransientExtras(), job.getClipData(), job.getClipGrantFlags(), false, false, false,
                    null, null, null);
            IJobService.Stub.asInterface(service.onBind(new Intent().setComponent(job.getService()))).startJob(params);
        } catch (Exception e) {
            throw new IllegalStateException("job " + job.getService(), e);
        }
    }

    /** The job's next work item; none left ends the job. */
    private static JobWorkItem next(int jobId) {
        synchronized (running) {
            ArrayDeque<JobWorkItem> queue = running.get(jobId);
            JobWorkItem work = queue == null ? null : queue.poll();
            if (work == null) {
                running.remove(jobId);
            }
            return work;
        }
    }
}

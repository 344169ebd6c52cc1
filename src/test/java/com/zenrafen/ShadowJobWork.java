package com.zenrafen;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

/**
 * Robolectric's job scheduler keeps an enqueued job but drops its work; the phone hands the work
 * to the job's service (a JobIntentService, such as OneSignal's notification extender). This
 * shadow does the same on the main looper, which the driver runs.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        Intent intent = work.getIntent();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Class<?> type = Class.forName(job.getService().getClassName());
                ServiceController<? extends Service> service = Robolectric.buildService(type.asSubclass(Service.class)).create();
                Method onHandleWork = handler(type);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(service.get(), intent);
                service.destroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return super.enqueue(job, work);
    }

    /** The service's onHandleWork(Intent), declared by it or a superclass. */
    private static Method handler(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        throw new NoSuchMethodException(type + ".onHandleWork(Intent)");
    }
}

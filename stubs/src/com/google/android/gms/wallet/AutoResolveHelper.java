/*
 * Turns the task's outcome into an onActivityResult call made by reflection, choosing RESULT_OK,
 * RESULT_CANCELED or RESULT_ERROR. Unlike Google Play services, a failure that carries a
 * resolution is never shown to the user; it comes back as RESULT_ERROR.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

/**
 * Stand-in for Google Pay's result helper (not served): when the task completes, its outcome is
 * handed to the activity's onActivityResult with the request code: RESULT_OK with the payment
 * data, RESULT_CANCELED, or RESULT_ERROR with the failure's status.
 */
public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS_CODE = "com.google.android.gms.common.api.AutoResolveHelper.statusCode";
    private static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.common.api.AutoResolveHelper.statusMessage";

    private AutoResolveHelper() {
    }

    public static Status getStatusFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) {
            return null;
        }
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.INTERNAL_ERROR),
                data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static <T> void resolveTask(Task<T> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> done) {
                Intent data = new Intent();
                int resultCode;
                if (done.isSuccessful()) {
                    if (done.getResult() instanceof PaymentData) {
                        ((PaymentData) done.getResult()).putInto(data);
                    }
                    resultCode = Activity.RESULT_OK;
                } else {
                    Exception e = done.getException();
                    Status status = e instanceof ApiException
                            ? new Status(((ApiException) e).getStatusCode(), ((ApiException) e).getStatusMessage())
                            : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e));
                    if (status.isCanceled()) {
                        resultCode = Activity.RESULT_CANCELED;
                    } else {
                        resultCode = RESULT_ERROR;
                        data.putExtra(EXTRA_STATUS_CODE, status.getStatusCode());
                        data.putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
                    }
                }
                // A result that arrives after the activity has begun finishing is dropped.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
    }
}

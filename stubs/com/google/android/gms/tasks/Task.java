/* Stand-in for the Play services task: already complete, with a result or an exception. */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    public final T result;
    public final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Calls the listener synchronously, inside this call; Play services posts it to the main
        // thread instead.
        listener.onComplete(this);
        return this;
    }
}

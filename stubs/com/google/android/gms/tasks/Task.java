package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Task (not served here): an operation that completes once,
 * with a result or an exception. The stand-ins complete it; listeners run on the main looper.
 */
public class Task<T> {
    private boolean complete = false;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> completeListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) post(() -> listener.onComplete(this));
        else completeListeners.add(listener);
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        if (complete) {
            if (exception != null) post(() -> listener.onFailure(exception));
        } else {
            failureListeners.add(listener);
        }
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The result; a failed task throws its exception wrapped, as the real Task does. */
    public synchronized T getResult() {
        // An unfinished task gives null here, where the real Task throws IllegalStateException;
        // failures come wrapped differently too.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    /** Completes the task with a result (for the stand-ins that run the operation). */
    public void setResult(T value) {
        finish(value, null);
    }

    /** Completes the task with a failure (for the stand-ins that run the operation). */
    public void setException(Exception error) {
        finish(null, error);
    }

    private synchronized void finish(T value, Exception error) {
        if (complete) return;
        complete = true;
        result = value;
        exception = error;
        for (OnCompleteListener<T> listener : completeListeners) post(() -> listener.onComplete(this));
        if (error != null) for (OnFailureListener listener : failureListeners) post(() -> listener.onFailure(error));
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

// Stand-in for the Tasks API's queued listener: one listener and the executor it runs on.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public final class ListenerEntry {

    private final Executor executor;
    private final OnSuccessListener success;
    private final OnFailureListener failure;

    public ListenerEntry(Executor executor, OnSuccessListener listener) {
        this.executor = executor;
        this.success = listener;
        this.failure = null;
    }

    public ListenerEntry(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.success = null;
        this.failure = listener;
    }

    // A listener of the other kind is dropped: the finished task's outcome never changes.
    void deliver(Object result, Exception exception) {
        if (exception == null && success != null) {
            executor.execute(() -> success.onSuccess(result));
        } else if (exception != null && failure != null) {
            executor.execute(() -> failure.onFailure(exception));
        }
    }
}

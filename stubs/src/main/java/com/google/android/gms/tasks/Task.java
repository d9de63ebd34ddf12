// Stand-in for the Tasks API's task: a result or an error that arrives later, plus its listeners.
package com.google.android.gms.tasks;

import com.google.android.gms.tasks.ListenerQueue;

public final class Task {

    /**
     * Entries added here after completion wait for the next flushListeners call; the Tasks API
     * runs late listeners at once.
     */
    public final ListenerQueue listeners = new ListenerQueue();

    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    private void finish(Object value, Exception error) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("task already complete");
            }
            complete = true;
            result = value;
            exception = error;
        }
        flushListeners();
    }

    public void flushListeners() {
        Object value;
        Exception error;
        synchronized (this) {
            if (!complete) {
                return;
            }
            value = result;
            error = exception;
        }
        ListenerEntry entry;
        while ((entry = listeners.poll()) != null) {
            entry.deliver(value, error);
        }
    }
}

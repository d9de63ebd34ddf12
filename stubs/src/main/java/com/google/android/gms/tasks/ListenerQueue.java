// Stand-in for the Tasks API's listener queue: listeners waiting for their task to finish.
package com.google.android.gms.tasks;

import com.google.android.gms.tasks.ListenerEntry;

import java.util.ArrayDeque;

public final class ListenerQueue {

    private final ArrayDeque<ListenerEntry> queue = new ArrayDeque<>();

    public synchronized void add(ListenerEntry entry) {
        queue.add(entry);
    }

    public synchronized ListenerEntry poll() {
        return queue.poll();
    }
}

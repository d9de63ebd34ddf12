// Stand-in for the Tasks API's listener queue: listeners waiting for their task to finish.
package androidx.activity;

import java.util.ArrayDeque;

import tasks.ListenerEntry;

public final class r_2 {

    private final ArrayDeque<ListenerEntry> queue = new ArrayDeque<>();

    public synchronized void d(ListenerEntry entry) {
        queue.add(entry);
    }

    public synchronized ListenerEntry a() {
        return queue.poll();
    }
}

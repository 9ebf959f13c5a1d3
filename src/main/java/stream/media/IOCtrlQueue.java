/*
 * Keeps control messages in arrival order. Every method synchronizes on the queue, and poll
 * returns null instead of blocking when the queue is empty.
 */
package stream.media;

import java.util.LinkedList;

public class IOCtrlQueue {
    private volatile LinkedList<IOCtrlMessage> items = new LinkedList();

    public synchronized IOCtrlMessage poll() {
        if (!this.items.isEmpty()) {
            return (IOCtrlMessage) items.removeFirst();
        }
        return null;
    }

    public synchronized void add(int code, byte[] payload) {
        items.addLast(new IOCtrlMessage(code, payload));
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void clear() {
        if (!items.isEmpty()) {
            items.clear();
        }
    }
}

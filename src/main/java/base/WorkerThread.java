package base;

/**
 * A thread that runs while running is set; sleepFor waits and wakeUp ends the wait early.
 */
public class WorkerThread extends Thread {
    protected volatile boolean running = false;
    private final Object waitLock = new Object();

    public void startThread() {
        running = true;
        start();
    }

    public void stopThread() {
        running = false;
        wakeUp();
    }

    public void wakeUp() {
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    public void sleepFor(int ms) {
        synchronized (waitLock) {
            try {
                waitLock.wait(ms);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }
}

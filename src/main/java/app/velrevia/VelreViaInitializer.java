/*
 * Starts VelreVia in the background. init() stores the callback, loads the UID list when a context
 * is given, and starts two threads that call VelreViaP2P.d with modes 0 and 1. Each thread writes
 * its own result code to a shared static and then reports both current codes to the callback. The
 * report is success when that thread's own code is non-negative, so the callback may fire twice.
 * The other code can still be -1 at that point, and the lock covers only the starting of the
 * threads.
 */
package app.velrevia;

import android.content.Context;

import com.velrevia.getuid.HiUID;
import com.velrevia.sdk.VelreViaP2P;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.Logger;

public class VelreViaInitializer {

    /**
     * Set by init() and cleared by the worker itself once it finishes; init() replaces it without
     * waiting for an earlier thread.
     */
    private static VelreViaInitializer.UidInitThread uidThread;

    private static VelreViaInitializer.P2pInitThread p2pThread;

    /**
     * Stays -1 until the mode 0 call returns; volatile so the other worker thread reads its latest
     * value.
     */
    private static volatile int uidResult = -1;

    /**
     * Stays -1 until the mode 1 call returns.
     */
    private static volatile int p2pResult = -1;

    /**
     * Each worker increments this after storing its result and sets it back to 0 after calling
     * back.
     */
    private static volatile int pendingCount = 0;

    /**
     * Replaced on each init() call, so workers still running report to the newest callback.
     */
    private static VelreViaInitializer.InitCallback callback;

    public static void init(Context context, VelreViaInitializer.InitCallback initCallback) {
        Logger.log("", 1, 0);
        callback = initCallback;

        lock.lock();

        if (context != null) {
            HiUID.initUidList(context);
        }

        if (uidThread != null) {
            uidThread = null;
        }

        uidThread = new UidInitThread();
        uidThread.start();

        if (p2pThread != null) {
            p2pThread = null;
        }

        p2pThread = new P2pInitThread();
        p2pThread.start();

        lock.unlock();

    }

    /**
     * A fair lock, so init() callers that wait take it in arrival order.
     */
    private static Lock lock = new ReentrantLock(true);

    private static class UidInitThread extends Thread {
        public UidInitThread() {
        }

        @Override
        public void run() {
            Logger.log("hreadInitSY", 1, 0);
            int result = VelreViaP2P.d(0, "EFGNFJBOKAIEGHJOEKHAFPEDGLNMHMNHHHFKBADPAGJDLLKPDMANCCPKGFLBIBLCAMMLKHDOOKNKBPCIJEMA".getBytes());
            Logger.log("" + result, 1, 0);
            VelreViaInitializer.uidResult = result;
            ++VelreViaInitializer.pendingCount;
            Logger.log("" + result, 1, 0);
            // Reports both codes; p2pResult is still -1 if the mode 1 thread has not finished yet.
            if (result >= 0) {
                if (VelreViaInitializer.callback != null) {
                    VelreViaInitializer.callback.onSuccess(uidResult, p2pResult);
                }
            } else if (VelreViaInitializer.callback != null) {
                VelreViaInitializer.callback.onFali(uidResult, p2pResult);
            }

            VelreViaInitializer.pendingCount = 0;
            if (VelreViaInitializer.uidThread != null) {
                VelreViaInitializer.uidThread = null;
            }

        }
    }

    private static class P2pInitThread extends Thread {
        public P2pInitThread() {
        }

        @Override
        public void run() {
            Logger.log("hreadInitSY", 1, 0);
            int result = VelreViaP2P.d(1, "LPLXSXSULKPELOEHHUARENEESTPHEPIHPDHYHZAOLRICSQLNEKEJPAHXIBEMERELEILKIEHUHWEEEHEOEG-$$".getBytes());
            Logger.log("" + result, 1, 0);
            VelreViaInitializer.p2pResult = result;
            ++VelreViaInitializer.pendingCount;
            Logger.log(result + "::1:" + VelreViaInitializer.p2pResult, 1, 0);
            // uidResult here is still -1 if the mode 0 thread has not finished yet.
            if (result >= 0) {
                Logger.log(result + "::2:" + VelreViaInitializer.p2pResult, 1, 0);
                if (VelreViaInitializer.callback != null) {
                    Logger.log(result + "::3:" + VelreViaInitializer.p2pResult, 1, 0);
                    VelreViaInitializer.callback.onSuccess(uidResult, p2pResult);
                }
            } else if (VelreViaInitializer.callback != null) {
                VelreViaInitializer.callback.onFali(uidResult, p2pResult);
            }

            VelreViaInitializer.pendingCount = 0;
            if (VelreViaInitializer.p2pThread != null) {
                VelreViaInitializer.p2pThread = null;
            }

        }
    }

    /**
     * Called on whichever worker thread finishes, with both codes as read at that moment.
     */
    public interface InitCallback {
        void onSuccess(int uidResult, int p2pResult);

        /**
         * Called when the reporting thread's own code is negative.
         */
        void onFali(int uidResult, int p2pResult);
    }
}

/*
 * Buffers stream frames between producers and consumers in two lists, one for live and one for
 * playback, each capped at maxSize (default 100). Producers append with addLiveFrame or
 * addPlaybackFrame and consumers poll the head. When a list is full, adding first trims from the
 * head up to the next key frame, so the consumer resumes where decoding can restart. Each list has
 * a counter that every add, poll and clear updates along with the list.
 */
package stream.media;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.Logger;

/**
 * Bounded FIFO lists of live and playback frames; each method holds the object monitor and also the
 * fair lock for its side.
 */
public class FrameQueue implements Serializable {
    private volatile int playbackCount = 0;
    private volatile LinkedList<PlaybackFrame> playbackQueue = new LinkedList();
    /**
     * One cap is shared by both lists.
     */
    private volatile int maxSize = 100;
    private volatile boolean ready = false;
    private volatile int liveCount = 0;
    private volatile LinkedList<LiveFrame> liveQueue = new LinkedList();

    Lock liveLock = new ReentrantLock(true);

    Lock playbackLock = new ReentrantLock(true);

    public synchronized int getMaxCount() {
        return this.maxSize;
    }

    public synchronized void addLiveFrame(LiveFrame frame) {
        this.liveLock.lock();
        // ready is cleared while the live list is being changed and set again once the new frame
        // is appended.
        this.ready = false;
        String log;
        // when full, drop the head frame and then every following non-key frame
        if (this.liveCount >= this.maxSize) {
            boolean bFirst = true;
            boolean bDrop = true;
            while (bDrop && !this.liveQueue.isEmpty()) {
                LiveFrame tmp = this.liveQueue.get(0);
                if (bFirst) {
                    if (tmp.isKeyFrame()) {
                        log = "drop I frame" + this.liveQueue.size();
                    } else {
                        log = "bFirst drop p frame" + this.liveQueue.size();
                    }
                    Logger.info(log, 1, 0);
                    this.liveQueue.removeFirst();
                    this.liveCount--;
                } else if (tmp.isKeyFrame()) {
                    bDrop = false;
                } else {
                    bDrop = true;
                    Logger.info("bFirst drop p frame" + tmp.type + "size:" + this.liveQueue.size(), 1, 0);
                    this.liveQueue.removeFirst();
                    this.liveCount--;
                }
                bFirst = false;
            }
        }
        this.liveQueue.addLast(frame);
        this.liveCount++;
        this.ready = true;
        this.liveLock.unlock();
    }

    public synchronized void addPlaybackFrame(PlaybackFrame frame) {
        this.playbackLock.lock();
        // when full, drop the head frame and then every following non-key frame
        if (this.playbackCount >= this.maxSize) {
            boolean bDrop = true;
            boolean bFirst = true;
            while (bDrop && !this.playbackQueue.isEmpty()) {
                PlaybackFrame tmp = this.playbackQueue.get(0);
                if (bFirst) {
                    if (tmp.isKeyFrame()) {
                        System.out.println("drop I frame");
                    } else {
                        System.out.println("bFirst drop p frame");
                    }
                    this.playbackQueue.removeFirst();
                    this.playbackCount--;
                } else if (tmp.isKeyFrame()) {
                    bDrop = false;
                } else {
                    bDrop = true;

                    System.out.println("drop p frame Queue" + tmp.type);
                    this.playbackQueue.removeFirst();
                    this.playbackCount--;
                }
                bFirst = false;
            }
        }
        this.playbackQueue.addLast(frame);
        this.playbackCount++;
        this.playbackLock.unlock();
    }

    public synchronized int liveCount() {
        return this.liveCount;
    }

    /**
     * Returns only the playback list's size, read from the list itself rather than from
     * playbackCount.
     */
    public synchronized int totalCount() {
        return this.playbackQueue.size();
    }

    public synchronized int playbackCount() {
        return this.playbackCount;
    }

    public synchronized void clearLive() {
        this.liveLock.lock();
        if (!this.liveQueue.isEmpty()) {
            this.liveQueue.clear();
        }
        this.liveCount = 0;
        this.liveLock.unlock();
    }

    public synchronized void clearPlayback() {
        Logger.info("removeAll_New", 1, 0);
        this.playbackLock.lock();
        if (!this.playbackQueue.isEmpty()) {
            this.playbackQueue.clear();
        }
        this.playbackCount = 0;
        this.playbackLock.unlock();
    }

    /**
     * A smaller cap takes effect only on the next add, and that add trims just one
     * head-to-key-frame run.
     */
    public synchronized void setMaxCount(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized LiveFrame pollLiveFrame() {
        LiveFrame frame;
        frame = null;
        this.liveLock.lock();
        // ready is false until the first addLiveFrame, so live polls return null before then;
        // playback polls have no such gate.
        if (this.ready && this.liveCount > 0 && this.liveQueue.size() > 0) {
            frame = this.liveQueue.removeFirst();
            this.liveCount--;
        }
        this.liveLock.unlock();
        return frame;
    }

    public synchronized PlaybackFrame pollPlaybackFrame() {
        PlaybackFrame frame;
        frame = null;
        this.playbackLock.lock();
        // A frame is taken only when both the counter and the list say the playback side is
        // non-empty.
        if (this.playbackCount > 0 && this.playbackQueue.size() > 0) {
            frame = this.playbackQueue.removeFirst();
            this.playbackCount--;
        }
        this.playbackLock.unlock();
        return frame;
    }
}

package stream.media;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.Logger;

/**
 * Bounded FIFO lists of video and audio frames; each method holds the object monitor and also the
 * fair lock for its side.
 */
public class FrameQueue implements Serializable {
    /**
     * Each count changes together with its list, and polls check both before removing.
     */
    private volatile int audioCount = 0;
    private volatile LinkedList<AudioFrame> audioQueue = new LinkedList();
    private volatile int maxSize = 100;
    private volatile boolean ready = false;
    private volatile int videoCount = 0;
    private volatile LinkedList<VideoFrame> videoQueue = new LinkedList();

    Lock videoLock = new ReentrantLock(true);

    Lock audioLock = new ReentrantLock(true);

    public synchronized int getMaxCount() {
        return this.maxSize;
    }

    public synchronized void addLiveFrame(VideoFrame video) {
        this.videoLock.lock();
        this.ready = false;
        String log;
        // when full, drop the head frame and then every following non-key frame
        if (this.videoCount >= this.maxSize) {
            // The head is always removed, key frame or not; trimming then stops at the next key
            // frame, so the list restarts on one unless it empties.
            boolean bFirst = true;
            boolean bDrop = true;
            while (bDrop && !this.videoQueue.isEmpty()) {
                VideoFrame tmp = (VideoFrame) this.videoQueue.get(0);
                if (bFirst) {
                    if (tmp.isKeyFrame()) {
                        log = "drop I frame" + this.videoQueue.size();
                    } else {
                        log = "bFirst drop p frame" + this.videoQueue.size();
                    }
                    Logger.info(log, 1, 0);
                    this.videoQueue.removeFirst();
                    this.videoCount--;
                } else if (tmp.isKeyFrame()) {
                    bDrop = false;
                } else {
                    bDrop = true;
                    Logger.info("bFirst drop p frame" + tmp.type + "size:" + this.videoQueue.size(), 1, 0);
                    this.videoQueue.removeFirst();
                    this.videoCount--;
                }
                bFirst = false;
            }
        }
        this.videoQueue.addLast(video);
        this.videoCount++;
        this.ready = true;
        this.videoLock.unlock();
    }

    public synchronized void addPlaybackFrame(AudioFrame audio) {
        this.audioLock.lock();
        // when full, drop the head frame and then every following non-key frame
        if (this.audioCount >= this.maxSize) {
            boolean bDrop = true;
            boolean bFirst = true;
            while (bDrop && !this.audioQueue.isEmpty()) {
                AudioFrame tmp = (AudioFrame) this.audioQueue.get(0);
                if (bFirst) {
                    if (tmp.isKeyFrame()) {
                        System.out.println("drop I frame");
                    } else {
                        System.out.println("bFirst drop p frame");
                    }
                    this.audioQueue.removeFirst();
                    this.audioCount--;
                } else if (tmp.isKeyFrame()) {
                    bDrop = false;
                } else {
                    bDrop = true;

                    System.out.println("drop p frame Queue" + tmp.type);
                    this.audioQueue.removeFirst();
                    this.audioCount--;
                }
                bFirst = false;
            }
        }
        this.audioQueue.addLast(audio);
        this.audioCount++;
        this.audioLock.unlock();
    }

    public synchronized int liveCount() {
        return this.videoCount;
    }

    public synchronized int totalCount() {
        return this.audioQueue.size();
    }

    public synchronized int playbackCount() {
        return this.audioCount;
    }

    public synchronized void clearLive() {
        this.videoLock.lock();
        if (!this.videoQueue.isEmpty()) {
            this.videoQueue.clear();
        }
        this.videoCount = 0;
        this.videoLock.unlock();
    }

    public synchronized void clearPlayback() {
        Logger.info("removeAll_New", 1, 0);
        this.audioLock.lock();
        if (!this.audioQueue.isEmpty()) {
            this.audioQueue.clear();
        }
        this.audioCount = 0;
        this.audioLock.unlock();
    }

    /**
     * A new limit applies from the next add, and frames already above it are not removed here.
     */
    public synchronized void setMaxCount(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized VideoFrame pollLiveFrame() {
        VideoFrame frame;
        frame = null;
        this.videoLock.lock();
        // ready is false until the first addVideoFrame, so video polls return null before then;
        // audio polls have no such gate.
        if (this.ready && this.videoCount > 0 && this.videoQueue.size() > 0) {
            frame = (VideoFrame) this.videoQueue.removeFirst();
            this.videoCount--;
        }
        this.videoLock.unlock();
        return frame;
    }

    public synchronized AudioFrame pollPlaybackFrame() {
        AudioFrame frame;
        frame = null;
        this.audioLock.lock();
        if (this.audioCount > 0 && this.audioQueue.size() > 0) {
            frame = (AudioFrame) this.audioQueue.removeFirst();
            this.audioCount--;
        }
        this.audioLock.unlock();
        return frame;
    }
}

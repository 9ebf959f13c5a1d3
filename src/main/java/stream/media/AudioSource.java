/*
 * Captures microphone audio at 8000 Hz, mono, 16-bit PCM and encodes it one frame at a time. start
 * opens and starts the AudioRecord and sizes the output buffer for the chosen type: 40 bytes for
 * G.726 (1) or 160 bytes for G.711 (0). read then pulls 320 PCM bytes per call and returns the
 * encoded frame, or the raw PCM for any other type. release stops the recorder and frees the G.726
 * encoder.
 */
package stream.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velrevia.coder.HiAudioSDK;

import util.Logger;

public class AudioSource {
    private int audioType;
    private byte[] encodedBuffer;
    private int[] encodedLength = new int[1];
    private byte[] pcmBuffer;
    private AudioRecord audioRecord = null;
    private boolean recording = false;

    public AudioSource() {
    }

    public int getFormat() {
        return this.audioType;
    }

    /**
     * encodedBuffer is allocated only by start with type 0 or 1.
     */
    public int getFrameSize() {
        return this.encodedBuffer.length;
    }

    public boolean start(int audioType) {
        if (this.recording == true) {
            return false;
        }

        Logger.info("HiAudioRecord init dana audiotype " + audioType, 1, 0);
        this.audioType = audioType;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return false;
        }
        if (audioRecord == null) {
            return false;
        }

        if (audioType == 1) {
            Logger.info("HiAudioRecord init dana audiotype g726", 1, 0);
            HiAudioSDK.G726Init(HiAudioSDK.a, HiAudioSDK.b);
            this.encodedBuffer = new byte[40];
        } else if (audioType == 0) {
            this.encodedBuffer = new byte[160];
        }

        this.pcmBuffer = new byte[320];
        this.recording = true;
        return true;
    }

    public byte[] read() {
        if (this.recording != true) {
            return null;
        }

        // 320 bytes are 160 16-bit samples, which is 20 ms at 8000 Hz. A short read returns null
        // and its samples are discarded.
        int read = this.audioRecord.read(this.pcmBuffer, 0, this.pcmBuffer.length);
        if (read != 320) {
            return null;
        }
        if (this.audioType == 1) {
            if (read <= 0) {
                return null;
            }
            HiAudioSDK.G726Encode(this.pcmBuffer, read, this.encodedBuffer, this.encodedLength);
        } else if (this.audioType == 0) {
            if (read <= 0) {
                return null;
            }
            // The 160 samples encode to 160 G.711 bytes, one per sample.
            HiAudioSDK.G711Encode(this.pcmBuffer, this.encodedBuffer, 160);
        } else {
            return this.pcmBuffer;
        }
        // The same array is returned on every call, so callers must consume it before the next
        // read.
        return this.encodedBuffer;
    }

    public void release() {
        // If stop throws, the recorder reference is kept. recording is still cleared, so start can
        // run again.
        if (this.recording == true) {
            Logger.info("HiAudioRecord uninit dana audiotype " + this.audioType, 1, 0);
            if (this.audioRecord != null) {
                try {
                    this.audioRecord.stop();
                    this.audioRecord.release();
                    this.audioRecord = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            if (this.audioType == 1) {
                Logger.info("HiAudioRecord uninit dana audiotype g726 ", 1, 0);
                HiAudioSDK.G726DeInit();
            }
            this.recording = false;
        }
    }
}

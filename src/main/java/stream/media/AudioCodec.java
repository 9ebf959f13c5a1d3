/*
 * Decodes incoming audio packets and plays them through a streaming AudioTrack at 8000 Hz, mono,
 * 16-bit PCM. init must run first: it records the codec type, creates and starts the track, and
 * prepares the native decoder for that type, and play returns null until then. play picks its path
 * from audioType: 3 decodes AAC and plays it in 320-byte blocks, 1 decodes G.726 and 0 decodes
 * G.711. The last two return the first 320 decoded bytes as PCM. release stops the track and frees
 * the native decoder, after which init can run again.
 */
package stream.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velrevia.coder.EncMp4;
import com.velrevia.coder.HiAudioSDK;

import util.Logger;

public class AudioCodec {
    private AudioManager audioManager = null;
    private int audioType;
    private int channels = 1;
    /**
     * This one-element array is filled by the native decoders with the number of decoded bytes.
     */
    private int[] decodeLength = new int[1];
    private byte[] decodedBuffer = new byte[2048];
    /**
     * Holds a payload after its 4-byte prefix is stripped: 40 bytes for G.726 or 160 bytes for
     * G.711.
     */
    byte[] g726Buffer = new byte[164];
    private boolean g726Ready = false;
    private boolean initialized = false;
    private byte[] pcmBuffer = new byte[320];
    private AudioTrack audioTrack = null;
    private long sampleRate;
    /**
     * Accumulates decoded AAC PCM; bufferOffset counts the leftover bytes at its start that did
     * not fill a whole 320-byte block.
     */
    private byte[] encodedBuffer = new byte[2400];
    private int bufferOffset = 0;
    private int lastLength = 0;
    private int aacHandle = 0;

    public byte[] play(byte[] data, int length, boolean audioout) {
        if(initialized == false ) {
            return null;
        }
        int decodedSize = 0;
        switch (audioType) {
            case 3:
                if (aacHandle != 0) {
                    return null;
                }

                decodedSize = EncMp4.HIEncMp4AACDec(data, length, sampleRate, channels, decodedBuffer, decodeLength);
                // A zero return means the AAC decode succeeded, since any other value is logged as
                // an error and nothing is played.
                if (audioout == true && decodedSize == 0) {
                    // play whole 320-byte blocks and keep the remainder for the next call
                    System.arraycopy(decodedBuffer, 0, encodedBuffer, bufferOffset, decodeLength[0]);
                    int totalLength = decodeLength[0] + bufferOffset;
                    lastLength = totalLength;
                    // For example, with 100 leftover bytes and 600 newly decoded, totalLength is
                    // 700, so two blocks (640 bytes) are written and bufferOffset becomes 60.
                    int frameCount = totalLength / 320;
                    bufferOffset = totalLength % 320;
                    for (int i = 0; i < frameCount; i++) {
                        System.arraycopy(encodedBuffer, i * 320, pcmBuffer, 0, 320);
                        audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
                    }
                    // Moving the remainder to the front lets the next call append right after it
                    // at bufferOffset.
                    System.arraycopy(encodedBuffer, frameCount * 320, encodedBuffer, 0, bufferOffset);
                } else if (decodedSize != 0) {
                    Logger.info("HIEncMp4AACDec  ERROR :" + decodedSize, 1, 0);
                }
                // The AAC path never hands PCM back to the caller.
                return null;

            case 1:
                // A 44-byte packet has a 4-byte prefix before 40 G.726 bytes; any length other
                // than 44 or 40 skips decoding, so the previous contents of decodedBuffer and
                // decodeLength are played and returned.
                if (length == 44) {
                    System.arraycopy(data, 4, g726Buffer, 0, 40);
                    HiAudioSDK.G726Decode(g726Buffer, 40, decodedBuffer, decodeLength);
                } else if (length == 40) {
                    HiAudioSDK.G726Decode(data, length, decodedBuffer, decodeLength);
                }
                if (audioout == true) {
                    audioTrack.write(decodedBuffer, 0, decodeLength[0]);
                }
                // pcmBuffer is returned to the caller and is overwritten by the next call, so it
                // must be used or copied before then.
                System.arraycopy(decodedBuffer, 0, pcmBuffer, 0, 320);
                break;

            case 0:
                // A 164-byte packet has a 4-byte prefix; 160 G.711 bytes, one per sample, decode
                // to 320 bytes of 16-bit PCM.
                if (length == 164) {
                    System.arraycopy(data, 4, g726Buffer, 0, 160);
                    HiAudioSDK.G711Decode(decodedBuffer, g726Buffer, 160);
                } else if (length == 160) {
                    HiAudioSDK.G711Decode(decodedBuffer, data, length);
                }
                if (audioout == true) {
                    audioTrack.write(decodedBuffer, 0, 320);
                }
                System.arraycopy(decodedBuffer, 0, pcmBuffer, 0, 320);
                break;

            default:
                return null;
        }
        return pcmBuffer;
    }

    /**
     * Returns false if it was already initialized or the track cannot be created, and in those
     * cases no native decoder is set up.
     */
    public boolean init(int type) {
        if (initialized == true) {
            return false;
        }

        audioType = type;
        Logger.info("init dana audiotype " + type, 1, 0);
        sampleRate = 8000L;

        int audiobufSize = AudioTrack.getMinBufferSize((int) sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // An error code from getMinBufferSize means this rate and format cannot be used on the
        // device.
        if (audiobufSize == AudioTrack.ERROR_BAD_VALUE
                || audiobufSize == AudioTrack.ERROR) {
            return false;
        }
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    (int) sampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    audiobufSize,
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Logger.info("init dana audiotype " + type, 1, 0);
        audioTrack.setStereoVolume(1.0f, 1.0f);
        audioTrack.play();
        initialized = true;
        // Only types 1 and 3 get a native setup call; type 0 goes straight to decoding in play.
        if (type == 1) {
            g726Ready = true;
            HiAudioSDK.G726Init(HiAudioSDK.a, HiAudioSDK.b);
        } else if (type == 3) {
            aacHandle = EncMp4.HIEncMp4AACInit();
            Logger.info("HIEncMp4AACInit:::" + aacHandle, 1, 0);
        }
        return true;
    }

    /**
     * Only swaps audioType, which selects play's path and release's teardown; no native decoder is
     * initialized for the new type.
     */
    public void configure(int type) {
        if (audioType != type) {
            audioType = type;
        }
    }

    /**
     * Does nothing unless init succeeded; clearing initialized at the end lets init run again.
     */
    public void release() {
        if (initialized != true) {
            return;
        }

        Logger.debug("uninit dana audiotype " + audioType, 1, 0);
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        if (audioType == 1 && g726Ready) {
            HiAudioSDK.G726DeInit();
            g726Ready = false;
        } else if (audioType == 3) {
            EncMp4.HIEncMp4AACDnit();
        }
        initialized = false;
    }
}

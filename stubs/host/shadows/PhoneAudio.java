// Stand-in for the phone's microphone and speaker under Robolectric (see the class comment).
package shadows;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the phone's microphone and speaker under Robolectric: Robolectric's AudioRecord
 * shadow is given a 300 Hz tone at the pace of 8 kHz 16-bit mono, and what reaches an AudioTrack is
 * counted and logged once per second of sound.
 */
public class PhoneAudio implements ShadowAudioRecord.AudioRecordSource, ShadowAudioTrack.OnAudioDataWrittenListener {
    private static final PhoneAudio INSTANCE = new PhoneAudio();
    /** Bytes of PCM written to AudioTracks since install. */
    public static volatile long played;
    private long sample;

    /** Idempotent; the NetDeviceSDK stand-in calls it for each NativePlayerSelfImpl. */
    public static void install() {
        ShadowAudioRecord.setSource(INSTANCE);
        ShadowAudioTrack.removeAudioDataListener(INSTANCE);
        ShadowAudioTrack.addAudioDataListener(INSTANCE);
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        try {
            Thread.sleep(size / 16);
        } catch (InterruptedException e) {
            return 0;
        }
        for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
            short s = (short) (6000 * Math.sin(2 * Math.PI * 300 * sample / 8000));
            data[i] = (byte) s;
            data[i + 1] = (byte) (s >> 8);
        }
        return size;
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
        long before = played;
        played += data.length;
        if (played / 16000 != before / 16000)
            Log.i("PhoneAudio", "speaker: " + played + " bytes of PCM played");
    }
}

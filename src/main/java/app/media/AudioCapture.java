package app.media;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

/**
 * Singleton capture thread. A Thread can be started only once, so it is started on the first
 * successful start() and then loops for the life of the process. stopCapture only pauses it.
 */
public class AudioCapture extends Thread {
	private static AudioCapture instance = null;
	private volatile AudioRecord recorder = null;
	private volatile boolean recording = false;
	private boolean started = false;
	private Thread tracing_audio = null;
	private int bufferSize;
	private volatile PcmCallback callback = null;

	private AudioCapture() {
		super();
	}

	public static AudioCapture getInstance() {
		if (null == instance)
			instance = new AudioCapture();
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public int start(PcmCallback pcmCallback) {
		if (recording)
			return -1;
		Log.i("java","audio capture Start begin");
		// 8000 Hz, mono, 16-bit PCM. The read buffer in run() is sized from this value, so it must
		// be set before the thread first starts.
		bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		recorder = new AudioRecord(
				MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			// A new AudioRecord that is not STOPPED here is treated as unusable: it is released and
			// -2 returned.
			if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
				recorder.release();
				recorder = null;
				return -2;
			}
			recorder.startRecording();
			// startRecording can fail without throwing, for example when the microphone is busy.
			// The state check catches that case and releases the recorder.
			if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
				recorder.release();
				recorder = null;
				return -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			recorder.release();
			recorder = null;
			return -1;
		}

		callback = pcmCallback;

		// The recorder and callback are assigned before this flag is set, so the loop never sees
		// recording without a recorder.
		recording = true;
		// The capture thread is started once and idles while not recording
		if (!started) {
			super.start();
			started = true;
		}

		Log.i("java","audio capture Start end");
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void stopCapture() {
		Log.i("java","audio capture Stop begin");
		recording = false;

		callback = null;

		// Taken with the capture loop's read, so the recorder is not released during a read.
		synchronized (this) {
			try {
				if (recorder != null) {
					recorder.stop();
					recorder.release();
					recorder = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Log.i("java","audio capture Stop end");
	}

	@Override
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void run() {

		Log.i("java","audio capture thd run begin");
		super.run();

		long starttime = System.currentTimeMillis();
		byte[] aubuf = new byte[bufferSize];
		while (true) {
			AudioRecord rec;
			PcmCallback cb;
			// The recorder and callback are copied to locals first, so a concurrent stopCapture that
			// nulls the fields cannot cause a NullPointerException between the check and the use.
			if (recording && (rec = recorder) != null) {
				int readsize;
				synchronized (this) {
					readsize = rec == recorder ? rec.read(aubuf, 0, bufferSize) : 0;
				}
				if (readsize > 0) {
					if ((cb = callback) != null) {

						// The timestamp is in milliseconds since the thread first ran, not since
						// this recording started. It wraps after about 24.8 days in an int.
						int aupts = (int) (System.currentTimeMillis() - starttime);
						cb.PcmCall(aubuf, readsize, aupts);
					}
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}
}

/*
 * Plays 8 kHz mono 16-bit PCM through one shared AudioTrack in stream mode. play only queues each
 * chunk as a message for a handler on its own HandlerThread, so callers never wait on audio
 * output; that thread starts the track and does a blocking write. init must run before play or
 * chunks are dropped, and queued chunks are discarded while enabled is false.
 */
package app.media;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class AudioPlayer {
	private static AudioPlayer instance = null;
	private int bufferSize;

	private AudioTrack track = null;

	/**
	 * Counts play calls only to throttle logging to one line per 100 calls (at 0, 100, 200 and so
	 * on).
	 */
	private int writeCount = 0;
	private PlaybackHandler handler;
	/**
	 * Set by setEnabled from any thread and read on the handler thread when each chunk is handled,
	 * not when it is queued.
	 */
	private boolean enabled = false;

	/**
	 * Each chunk is handled on this one thread, so chunks are written in the order play sent them.
	 */
	private AudioPlayer() {
		HandlerThread thread = new HandlerThread("handler_Thread");
		thread.start();

		handler = new PlaybackHandler(thread.getLooper());
	}

	/**
	 * Creates the singleton lazily without locking, so the first call must not race with another
	 * thread.
	 */
	public static AudioPlayer getInstance() {
		if (null == instance) {
			instance = new AudioPlayer();
		}

		return instance;
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void init() {
		// The track is made once and kept, so a later init (each login) does not leak another.
		if (null != track)
			return;

		bufferSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);

	}

	@TargetApi(Build.VERSION_CODES.M)
	public void play(byte[] data, int len) {
		// Chunks that arrive before init are dropped.
		if (null == track)
			return;

		if (writeCount++ % 100 == 0) {
			Log.i("java","m_audiotrack.play call");

		}

		// Only the array reference is stored in the message, so the caller must not reuse it
		// before the handler has written it.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = data;
		msg.arg1 = len;
		handler.sendMessage(msg);
	}

	class PlaybackHandler extends Handler {
		public PlaybackHandler(Looper lp) {
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (!enabled)
					return;

				byte[] data = (byte[]) msg.obj;
				int len = msg.arg1;

				track.play();

				// WRITE_BLOCKING makes the handler thread wait until all len bytes are queued in
				// the track, so back-pressure stays on this thread and not on the caller.
				track.write(data, 0, len, AudioTrack.WRITE_BLOCKING);

			}
				break;
			default:
				break;
			}
		}

	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}
}

/*
 * Holds seven int stream-quality settings and converts them to and from a 28-byte record. One
 * constructor picks values from a preset table, one takes them directly, and one parses a received
 * record. toBytes writes the fields back through build at the same offsets the byte-array
 * constructor reads. The record puts level at offset 8, before depth, which differs from the field
 * declaration order.
 */
package camera.protocol;

import util.BufferPool;

/**
 * The QOS parameters
 */
public class QosParams {

	public int profile;
	/**
	 * Presets set this to 1 for stream 0 and to 0 for streams 1 and 2. The seven-argument
	 * constructor fills it from its audio argument, and the record carries it at offset 4.
	 */
	public int direction;
	public int depth;
	/**
	 * bit rate
	 */
	public int bitrate;
	public int channelCount;

	public int level;

	/**
	 * frame size
	 */
	public int frameSize;

	/**
	 * This is a preset table keyed by type, stream and level. Here profile is always 0 and the
	 * level field is never set. An unknown type or stream leaves every field 0, and any level
	 * other than 5 or 3 takes the last branch.
	 */
	public QosParams(int stream, int type, int level, int audio) {
		profile = 0;
		switch (type) {
		case 0:
			if (stream == 0) {
				direction = 1;
				// With audio, level 5 sets new values outright instead of doubling: frameSize 10
				// becomes 24, depth 5 becomes 6, and channelCount 3 becomes 2.
				if (level == 5) {
					depth = 5;
					bitrate = 640;
					frameSize = 10;
					channelCount = 3;
					if (audio == 1) {
						depth = 6;
						frameSize = 24;
						channelCount = 2;
					}
				} else if (level == 3) {
					depth = 6;
					bitrate = 896;
					frameSize = 12;
					channelCount = 1;
					if (audio == 1) {
						// With audio, frameSize 12 becomes 24.
						frameSize *= 2;
					}
				} else {
					depth = 5;
					bitrate = 256;
					frameSize = 10;
					channelCount = 2;
					if (audio == 1) {
						frameSize *= 2;
					}
				}
			} else if (stream == 1) {
				direction = 0;
				depth = 12;
				bitrate = 256;
				frameSize = 24;
				channelCount = 2;
				if (audio == 1) {
					frameSize *= 2;
				}
			} else if (stream == 2) {
				direction = 0;
				depth = 10;
				bitrate = 128;
				frameSize = 10;
				channelCount = 3;
				if (audio == 1) {
					// With audio, stream 2 quadruples frameSize (10 becomes 40), while most other
					// presets double it.
					frameSize *= 4;
				}
			}
			break;
		case 1:
			if (stream == 0) {
				direction = 1;
				// Depth is 4 for every type 1 stream 0 level, so only bitrate, frameSize and
				// channelCount vary by level.
				depth = 4;
				if (level == 5) {
					bitrate = 384;
					frameSize = 8;
					channelCount = 4;
					if (audio == 1) {
						// With audio, level 5 doubles frameSize from 8 to 16 and also lowers
						// channelCount from 4 to 2, which the other type 1 levels do not.
						frameSize *= 2;
						channelCount = 2;
					}
				} else if (level == 3) {
					bitrate = 256;
					frameSize = 8;
					channelCount = 4;
					if (audio == 1) {
						frameSize *= 2;
					}
				} else {
					bitrate = 128;
					frameSize = 8;
					channelCount = 2;
					if (audio == 1) {
						frameSize *= 2;
					}
				}
			} else if (stream == 1) {
				direction = 0;
				depth = 6;
				bitrate = 128;
				frameSize = 12;
				channelCount = 2;
				if (audio == 1) {
					frameSize *= 2;
				}
			} else if (stream == 2) {
				direction = 0;
				depth = 6;
				bitrate = 128;
				frameSize = 12;
				channelCount = 3;
				if (audio == 1) {
					frameSize *= 2;
				}
			}
			break;
		case 2:
			if (stream == 0) {
				direction = 1;
				if (level == 5) {
					depth = 10;
					bitrate = 1536;
					frameSize = 20;
					if (audio == 1) {
						// With audio, type 2 level 5 sets values outright: depth 10 becomes 11 and
						// frameSize 20 becomes 44, not the doubled 40.
						depth = 11;
						frameSize = 44;
					}
				} else if (level == 3) {
					depth = 12;
					bitrate = 1792;
					frameSize = 24;
					if (audio == 1) {
						frameSize *= 2;
					}
				} else {
					depth = 12;
					bitrate = 1024;
					frameSize = 24;
					if (audio == 1) {
						frameSize *= 2;
					}
				}
				// Every type 2, stream 0 preset uses one channel.
				channelCount = 1;
			} else if (stream == 1) {
				direction = 0;
				depth = 15;
				bitrate = 400;
				frameSize = 15;
				channelCount = 1;
				if (audio == 1) {
					// With audio, stream 1 of type 2 quadruples frameSize, so 15 becomes 60.
					frameSize *= 4;
				}
			} else if (stream == 2) {
				direction = 0;

				depth = 10;
				bitrate = 256;
				frameSize = 10;
				channelCount = 1;
				if (audio == 1) {
					frameSize *= 4;
				}
			}
			break;
		default:
			break;
		}
	}

	public QosParams(int profile, int audio, int level, int depth,
			int bitRate, int channel, int frame) {
		this.profile = profile;
		// The audio argument is stored in direction, which build also writes in its audio slot at
		// offset 4.
		direction = audio;
		this.depth = depth;
		bitrate = bitRate;
		channelCount = channel;
		this.level = level;
		frameSize = frame;
	}

	public QosParams(byte result[]) {
		// A record shorter than 28 bytes leaves every field 0 instead of throwing.
		if (result.length >= 28) {
			profile = BufferPool.readInt(result, 0);
			direction = BufferPool.readInt(result, 4);
			level = BufferPool.readInt(result, 8);
			depth = BufferPool.readInt(result, 12);
			bitrate = BufferPool.readInt(result, 16);
			channelCount = BufferPool.readInt(result, 20);
			frameSize = BufferPool.readInt(result, 24);
		}
	}

	public static byte[] build(int profile, int audio, int level,
			int depth, int bitrate, int channel, int frame) {
		// Seven 4-byte values fill the 28 bytes exactly: profile at 0, audio at 4, level at 8,
		// depth at 12, bitrate at 16, channel at 20 and frame at 24.
		byte result[] = new byte[28];
		byte b1[] = BufferPool.intToBytes(profile);
		byte b2[] = BufferPool.intToBytes(audio);
		byte b3[] = BufferPool.intToBytes(level);
		byte b4[] = BufferPool.intToBytes(depth);
		byte b5[] = BufferPool.intToBytes(bitrate);
		byte b6[] = BufferPool.intToBytes(channel);
		byte b7[] = BufferPool.intToBytes(frame);
		System.arraycopy(b1, 0, result, 0, 4);
		System.arraycopy(b2, 0, result, 4, 4);
		System.arraycopy(b3, 0, result, 8, 4);
		System.arraycopy(b4, 0, result, 12, 4);
		System.arraycopy(b5, 0, result, 16, 4);
		System.arraycopy(b6, 0, result, 20, 4);
		System.arraycopy(b7, 0, result, 24, 4);
		return result;
	}

	/**
	 * output to bytes
	 * 
	 * @return
	 */
	public byte[] toBytes() {
		// direction goes in the audio slot, so the field order matches the offsets the byte-array
		// constructor reads.
		return build(profile, direction, level, depth, bitrate,
				channelCount, frameSize);
	}

}

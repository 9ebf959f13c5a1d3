/*
 * Builds a 24-byte time-range request from a channel and two epoch-millisecond bounds, read in the
 * default time zone. Each bound is split into calendar fields and packed by
 * DateTime.buildDateBytes into 8 bytes. Byte 20 takes the hours argument. When timezone is 1, byte
 * 21 takes a code for the default zone's raw offset, raised by one during daylight time. Log and
 * console lines echo both bounds and the current time.
 */
package camera.protocol;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import util.Logger;
import util.BufferPool;

public class TimeRangeEncoder {

	/**
	 * build time range request
	 */
	public static byte[] encodeTimeRange(int ch, long start, long end, byte hours, int timezone) {

		TimeZone zone = TimeZone.getDefault();
		// The raw offset in milliseconds divided by 36000 gives hours times 100, with a half hour
		// counted as 50. UTC+8 gives 800, UTC+5:30 gives 550, and UTC-3 gives -300.
		int tzOffset = zone.getRawOffset() / 3600 / 10;
		Calendar cl = Calendar.getInstance(TimeZone.getDefault());
		Calendar cl2 = Calendar.getInstance(TimeZone.getDefault());
		cl.setTimeInMillis(start);
		cl2.setTimeInMillis(end);
		Logger.log("search from " + cl.get(Calendar.YEAR) + "/" + cl.get(Calendar.MONTH) + "/" + cl.get(Calendar.DAY_OF_MONTH) + " " +
				cl.get(Calendar.HOUR_OF_DAY) + ":" + cl.get(Calendar.MINUTE) + ":" + cl.get(Calendar.SECOND), 1, 0);
		Logger.log("       to   " + cl2.get(Calendar.YEAR) + "/" + cl2.get(Calendar.MONTH) + "/" + cl2.get(Calendar.DAY_OF_MONTH) + " " +
				cl2.get(Calendar.HOUR_OF_DAY) + ":" + cl2.get(Calendar.MINUTE) + ":" + cl2.get(Calendar.SECOND), 1, 0);
		long curTime = System.currentTimeMillis();
		Calendar gc = Calendar.getInstance(TimeZone.getDefault());
		gc.setTimeInMillis(curTime);
		System.out.println("       to   " + gc.get(Calendar.YEAR) + "/" + gc.get(Calendar.MONTH) + "/" + gc.get(Calendar.DAY_OF_MONTH) + " " +
				gc.get(Calendar.HOUR_OF_DAY) + ":" + gc.get(Calendar.MINUTE) + ":" + gc.get(Calendar.SECOND));
		DateFormat fmt = new SimpleDateFormat();
		fmt.setTimeZone(TimeZone.getDefault());
		System.out.println(" curtime:" + fmt.format(gc.getTime()));
		byte result[] = new byte[24];
		byte b1[] = BufferPool.intToBytes(ch);

		// Calendar.MONTH is zero-based, so adding 1 stores months 1 to 12. The log lines above
		// print the zero-based month.
		byte b2[] = DateTime.buildDateBytes(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH),
				cl.get(Calendar.DAY_OF_WEEK), cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE), cl.get(Calendar.SECOND));
		byte b3[] = DateTime.buildDateBytes(cl2.get(Calendar.YEAR), cl2.get(Calendar.MONTH) + 1, cl2.get(Calendar.DAY_OF_MONTH), cl2.get(Calendar.DAY_OF_WEEK), cl2.get(Calendar.HOUR_OF_DAY),
				cl2.get(Calendar.MINUTE), cl2.get(Calendar.SECOND));

		System.arraycopy(b1, 0, result, 0, 4);
		System.arraycopy(b2, 0, result, 4, 8);
		System.arraycopy(b3, 0, result, 12, 8);
		result[20]=hours;
		if(1==timezone) {
			int tz = 0;
			// Whole positive hours map to themselves, so 800 gives 8. Zero or whole negative hours
			// add 24, so UTC gives 24 and -300 gives 27. Positive half hours add 72, so 550 gives
			// 77. Negative half hours, where Java's % yields -50, add 48, so -350 gives 51. Any
			// other remainder, such as 575 for +5:45, leaves tz 0.
			if (tzOffset > 0 && tzOffset % 100 == 0) {
				tz = tzOffset / 100;
			}
			else if (tzOffset <= 0 && tzOffset % 100 == 0) {
				tz = (-tzOffset / 100) + 24;
			}
			else if (tzOffset > 0 && tzOffset % 100 == 50) {
				tz = (tzOffset / 100) + 72;
			}
			else if (tzOffset <= 0 && tzOffset % 100 == -50) {
				tz = (-tzOffset / 100) + 48;
			}
			// Daylight time is tested at the current moment, not at either search bound.
			boolean inDaylightTime = zone.inDaylightTime(gc.getTime());
			Logger.log("fffffff" + inDaylightTime + ":::::" + tz, 1, 0);
			if (inDaylightTime) {
				tz += 1;
			}
			Logger.log("fffffff" + inDaylightTime + ":::::" + tz, 1, 0);
			result[21] = (byte) tz;
			Logger.log("timezone:" + tz + ";;;;;;;;;;;", 1, 0);
		}
		return result;
	}

}

/*
 * Represents an 8-byte wire date: a 2-byte year via ByteUtils, then one byte each for month
 * (1-based), day, hour, minute, second and weekday. A DateTime is parsed from a payload, written
 * back in the same layout by toBytes, converted to epoch millis in GMT or the default zone, and
 * shifted in place by whole hours through a GMT round trip. buildDateBytes produces the same
 * layout from ints without an instance.
 */
package camera.protocol;

import util.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTime {
    public short year;
    public byte month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
    public byte weekday;

    public DateTime(byte[] payload, int offset) {
        // Checks payload.length against 8 regardless of offset; shorter payloads leave all fields
        // 0.
        if (payload.length < 8) return;

        this.year = ByteUtils.bytesToShort(payload, offset + 0);

        // Single bytes are signed in Java, so wire values above 127 read back negative; month
        // stays 1-based and is converted only when passed to Calendar.
        this.month = payload[offset + 2];
        this.day = payload[offset + 3];
        this.hour = payload[offset + 4];
        this.minute = payload[offset + 5];
        this.second = payload[offset + 6];
        this.weekday = payload[offset + 7];
    }

    /**
     * Weekday is the fourth parameter but is written to byte 7, after second; every int is
     * truncated to its low byte.
     */
    public static byte[] buildDateBytes(int year, int month, int day, int weekday, int hour, int minute, int second) {
        byte[] result = new byte[8];
        byte[] yearBytes = ByteUtils.shortToBytes((short) year);
        System.arraycopy(yearBytes, 0, result, 0, 2);
        result[2] = (byte) month;
        result[3] = (byte) day;
        result[4] = (byte) hour;
        result[5] = (byte) minute;
        result[6] = (byte) second;
        result[7] = (byte) weekday;
        return result;
    }

    public long toMillisGmt() {
        Calendar c = Calendar.getInstance();
        c.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
        // Interprets the fields as GMT wall time; the second Calendar is the one whose millis are
        // returned.
        c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        c.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
        // Calendar.getInstance starts at the current time, so without clearing MILLISECOND the
        // result would carry the current millisecond.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public long toMillisLocal() {
        // Same conversion in the default zone. In UTC+8 the result is 8 hours of millis smaller
        // than toMillisGmt for the same fields.
        Calendar c = Calendar.getInstance();
        c.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public byte[] toBytes() {
        byte[] r = new byte[8];
        byte[] sb = ByteUtils.shortToBytes(this.year);
        r[0] = sb[0];
        r[1] = sb[1];
        r[2] = this.month;
        r[3] = this.day;
        r[4] = this.hour;
        r[5] = this.minute;
        r[6] = this.second;
        r[7] = this.weekday;
        return r;
    }

    public void shiftByHours(int hours) {
        long ms = this.toMillisGmt();
        // The product is computed in int, so |hours| must stay at or below 596 to avoid wrapping.
        ms += hours * 60 * 60 * 1000;
        // Converting back in GMT lets Calendar roll the day, month and year: 23:00 shifted by 2
        // becomes 01:00 on the next day.
        Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        c1.setTimeInMillis(ms);
        this.year = (short) c1.get(Calendar.YEAR);
        this.month = (byte) (c1.get(Calendar.MONTH) + 1);
        this.day = (byte) c1.get(Calendar.DAY_OF_MONTH);
        this.hour = (byte) c1.get(Calendar.HOUR_OF_DAY);
        this.minute = (byte) c1.get(Calendar.MINUTE);
        this.second = (byte) c1.get(Calendar.SECOND);
        // The weekday becomes Calendar's DAY_OF_WEEK numbering, 1 for Sunday to 7 for Saturday.
        this.weekday = (byte) c1.get(Calendar.DAY_OF_WEEK);
    }

    @Override
    public String toString() {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
        Date date = c.getTime();
        // The pattern has no millisecond part, so the current millisecond left in the Calendar
        // does not appear in the text.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(date);
    }
}
